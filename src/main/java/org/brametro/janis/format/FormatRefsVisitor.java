/*
 * Declares one visit method per concrete format refs class, used through FormatRefs.accept to
 * handle the refs of each format without instanceof tests. A new refs class needs a method here
 * and in every implementation.
 */
package org.brametro.janis.format;

import org.brametro.janis.format.boxer.BOXER_Refs;
import org.brametro.janis.format.cinda.CINDA_Refs;
import org.brametro.janis.format.coverx.COVERX_Refs;
import org.brametro.janis.format.endf.ENDF_Refs;
import org.brametro.janis.format.errorr.ERRORR_Refs;
import org.brametro.janis.format.exfor.EXFOR_Refs;
import org.brametro.janis.format.gendf.GENDF_Refs;
import org.brametro.janis.format.inter.INTER_Refs;
import org.brametro.janis.format.nubase.NUBASE_Refs;

/**
 * Visitor of the format references, one method per format.
 */
public interface FormatRefsVisitor {

	/**
	 * The methods follow the order of FormatIdVisitor, without AUTO.
	 */
	public void visitBOXER(BOXER_Refs refs);

	public void visitCINDA(CINDA_Refs refs);

	public void visitCOVERX(COVERX_Refs refs);

	public void visitENDF(ENDF_Refs refs);

	public void visitERRORR(ERRORR_Refs refs);

	public void visitEXFOR(EXFOR_Refs refs);

	public void visitGENDF(GENDF_Refs refs);

	public void visitINTER(INTER_Refs refs);

	public void visitNUBASE(NUBASE_Refs refs);

}

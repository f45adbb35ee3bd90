/*
 * Declares one visit method per concrete format id class, to be used through FormatId.accept so
 * that callers can branch on the format without instanceof tests. Adding a format means adding a
 * method here, which every implementation must then provide.
 */
package org.brametro.janis.format;

import org.brametro.janis.format.auto.AUTO_FormatId;
import org.brametro.janis.format.boxer.BOXER_FormatId;
import org.brametro.janis.format.cinda.CINDA_FormatId;
import org.brametro.janis.format.coverx.COVERX_FormatId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.errorr.ERRORR_FormatId;
import org.brametro.janis.format.exfor.EXFOR_FormatId;
import org.brametro.janis.format.gendf.GENDF_FormatId;
import org.brametro.janis.format.inter.INTER_FormatId;
import org.brametro.janis.format.nubase.NUBASE_FormatId;

/**
 * Visitor of the format ids, one method per format.
 */
public interface FormatIdVisitor {

	/**
	 * AUTO has a visit method here but no counterpart in FormatRefsVisitor.
	 */
	public void visitAUTO(AUTO_FormatId formatId);

	public void visitBOXER(BOXER_FormatId formatId);

	public void visitCINDA(CINDA_FormatId formatId);

	public void visitCOVERX(COVERX_FormatId formatId);

	public void visitENDF(ENDF_FormatId formatId);

	public void visitERRORR(ERRORR_FormatId formatId);

	public void visitEXFOR(EXFOR_FormatId formatId);

	public void visitGENDF(GENDF_FormatId formatId);

	public void visitINTER(INTER_FormatId formatId);

	public void visitNUBASE(NUBASE_FormatId formatId);

}

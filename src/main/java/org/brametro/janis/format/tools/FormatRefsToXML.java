/*
 * Writes each kind of format reference as one self-closing refs element through a shared indented
 * writer. The format attribute comes from whichever visit method the reference dispatches to, and
 * the value attribute comes from the reference's toString. The indent is not fixed, so one visitor
 * can be reused at several nesting levels by calling setIndent before each visit.
 */
package org.brametro.janis.format.tools;

import static org.brametro.tools.XMLToolbox.doubleQuoted;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.FormatRefsVisitor;
import org.brametro.janis.format.boxer.BOXER_Refs;
import org.brametro.janis.format.cinda.CINDA_Refs;
import org.brametro.janis.format.coverx.COVERX_Refs;
import org.brametro.janis.format.endf.ENDF_Refs;
import org.brametro.janis.format.errorr.ERRORR_Refs;
import org.brametro.janis.format.exfor.EXFOR_Refs;
import org.brametro.janis.format.gendf.GENDF_Refs;
import org.brametro.janis.format.inter.INTER_Refs;
import org.brametro.janis.format.nubase.NUBASE_Refs;
import org.brametro.tools.io.IndentedPrintWriter;

/**
 * Writes format references in an XML log, as
 * <code>&lt;refs format="ENDF" value="MAT=125,MF=3,MT=1"/&gt;</code> at the current indent.
 */
public class FormatRefsToXML implements FormatRefsVisitor {

	private final IndentedPrintWriter pw;

	/**
	 * Not final, since setIndent changes it between visits.
	 */
	private int indent;

	public FormatRefsToXML(IndentedPrintWriter pw, int indent) {
		this.pw = pw;
		this.indent = indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	private void write(String format, FormatRefs refs) {
		// Each reference is written on its own line at the current indent, with both attribute
		// values passed through doubleQuoted.
		pw.println(indent, "<refs format=" + doubleQuoted(format) + " value=" + doubleQuoted(refs.toString()) + "/>");
	}

	/**
	 * Each visit method only picks the format name; the reference itself supplies the value text.
	 */
	@Override
	public void visitBOXER(BOXER_Refs refs) {
		write("BOXER", refs);
	}

	@Override
	public void visitCINDA(CINDA_Refs refs) {
		write("CINDA", refs);
	}

	@Override
	public void visitCOVERX(COVERX_Refs refs) {
		write("COVERX", refs);
	}

	@Override
	public void visitENDF(ENDF_Refs refs) {
		write("ENDF", refs);
	}

	@Override
	public void visitERRORR(ERRORR_Refs refs) {
		write("ERRORR", refs);
	}

	@Override
	public void visitEXFOR(EXFOR_Refs refs) {
		write("EXFOR", refs);
	}

	@Override
	public void visitGENDF(GENDF_Refs refs) {
		write("GENDF", refs);
	}

	@Override
	public void visitINTER(INTER_Refs refs) {
		write("INTER", refs);
	}

	@Override
	public void visitNUBASE(NUBASE_Refs refs) {
		write("NUBASE", refs);
	}

}

/*
 * Visitor over single BIB codes: a code's accept calls the one method for its kind, so handlers
 * branch by kind without casts.
 */
package org.brametro.janis.format.exfor.data;

import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_Facility;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_Institute;

/**
 * Double dispatch on the kinds of single BIB codes.
 */
public interface EXFOR_BIBAbstractCodeVisitor {

	void visitCodeGeneric(EXFOR_BIBCode code);

	/**
	 * Unknown codes arrive here, not at visitCodeGeneric, even though their class extends
	 * EXFOR_BIBCode.
	 */
	void visitCodeGenericUnknown(EXFOR_BIBCodeUnknown code);

	void visitCodeGenericDict(EXFOR_BIBCodeDict code);

	void visitCodeFacility(EXFOR_Facility facility);

	void visitCodeInstitute(EXFOR_Institute institute);

	void visitCodeAuthor(EXFOR_Author author);
}

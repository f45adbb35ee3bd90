/*
 * Immutable holder for one BIB line, split into a keyword, a one-character pointer and an
 * information field. The no-argument constructor builds an empty record with a null keyword and
 * pointer.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_BIBRecord extends EXFOR_Record {

	private final String keyword;
	private final Character pointer;
	private final String informationField;
	
	public EXFOR_BIBRecord() {
		this.keyword = null;
		this.pointer = null;
		// Set to the empty string rather than null, so hasOpeningParenthesis on an empty record
		// returns false instead of throwing.
		this.informationField = "";
	}
	
	public EXFOR_BIBRecord(String keyword, Character pointer, String informationField) {
		this.keyword = keyword;
		this.pointer = pointer;
		this.informationField = informationField;
	}

	public Character getPointer() {
		return pointer;
	}

	public String getInformationField() {
		return informationField;
	}

	public String getKeyword() {
		return keyword;
	}
	
	/**
	 * Throws NullPointerException if the three-argument constructor was given a null information
	 * field.
	 */
	public boolean hasOpeningParenthesis() {
		return informationField.startsWith("(");
	}
}

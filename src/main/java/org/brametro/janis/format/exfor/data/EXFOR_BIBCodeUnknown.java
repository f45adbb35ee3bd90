package org.brametro.janis.format.exfor.data;

/**
 * A code missing from the dictionary of its keyword: kept as written and shown as unknown.
 */
public class EXFOR_BIBCodeUnknown extends EXFOR_BIBCode {

	public static final long serialVersionUID = 5350643909130537284L;

	public EXFOR_BIBCodeUnknown(String keyword, String code) {
		super(keyword, code);
	}

	@Override
	public void accept(EXFOR_BIBAbstractCodeVisitor visitor) {
		// Dispatches to its own visit method so visitors can show the code as unknown instead of
		// as a plain EXFOR_BIBCode.
		visitor.visitCodeGenericUnknown(this);
	}
}

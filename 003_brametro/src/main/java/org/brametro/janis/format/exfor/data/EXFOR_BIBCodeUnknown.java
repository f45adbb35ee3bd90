package org.brametro.janis.format.exfor.data;

/**
 * A code missing from the dictionary of its keyword: kept as written and shown as unknown.
 */
public class EXFOR_BIBCodeUnknown extends EXFOR_BIBAbstractCode {

	public static final long serialVersionUID = 5350643909130537284L;

	private final String keyword;
	private final String code;

	public EXFOR_BIBCodeUnknown(String keyword, String code) {
		this.keyword = keyword;
		this.code = code;
	}

	public String getKeyword() {
		return keyword;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void accept(EXFOR_BIBAbstractCodeVisitor visitor) {
		visitor.visitCodeGenericUnknown(this);
	}
}

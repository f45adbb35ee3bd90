package org.brametro.janis.format.exfor.data;

/**
 * A code of a keyword that has no dictionary (or an unknown keyword): kept as written.
 */
public class EXFOR_BIBCode extends EXFOR_BIBAbstractCode {

	public static final long serialVersionUID = 5350643909130537284L;

	private final String keyword;
	private final String code;

	public EXFOR_BIBCode(String keyword, String code) {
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
		// EXFOR_BIBCodeUnknown overrides this, so visitCodeGeneric is reached only for codes kept
		// as written and not flagged unknown.
		visitor.visitCodeGeneric(this);
	}
}

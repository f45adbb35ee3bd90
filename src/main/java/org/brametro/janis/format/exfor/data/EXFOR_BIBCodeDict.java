package org.brametro.janis.format.exfor.data;

import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * A code found in the dictionary of its keyword: the dictionary entry gives its expansion.
 */
public class EXFOR_BIBCodeDict extends EXFOR_BIBAbstractCode {

	public static final long serialVersionUID = 5350643909130537284L;

	private final String keyword;
	private final ArcDicEntryAdapter entry;

	public EXFOR_BIBCodeDict(String keyword, ArcDicEntryAdapter entry) {
		this.keyword = keyword;
		this.entry = entry;
	}

	public String getKeyword() {
		return keyword;
	}

	public ArcDicEntryAdapter getEntry() {
		return entry;
	}

	@Override
	public String getCode() {
		// The code is read from the dictionary entry's key rather than stored apart, so the entry
		// must be non-null.
		return entry.getKey();
	}

	/**
	 * @return the dictionary expansion of the code, <code>null</code> when the entry has none
	 */
	public String getCodeExpansion() {
		return entry.getExpansion();
	}

	@Override
	public void accept(EXFOR_BIBAbstractCodeVisitor visitor) {
		// Dispatches to its own visit method so visitors can use the entry's expansion, which
		// plain codes lack.
		visitor.visitCodeGenericDict(this);
	}
}

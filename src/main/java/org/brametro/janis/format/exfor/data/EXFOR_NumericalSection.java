/*
 * Gives each COMMON or DATA section one numerical table, created empty at construction with the
 * given column and row counts.
 */
package org.brametro.janis.format.exfor.data;

import java.io.Serializable;

/**
 * A section holding a table of values, COMMON or DATA.
 */
public abstract class EXFOR_NumericalSection implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The reference is final, but the table's headings and values remain writable through its own
	 * setters.
	 */
	private final EXFOR_NumericalTable numericalTable;

	protected EXFOR_NumericalSection(final int nbColumns, final int nbRows) {
		this.numericalTable = new EXFOR_NumericalTable(nbColumns, nbRows);
	}

	public EXFOR_NumericalTable getNumericalTable() {
		return numericalTable;
	}
}

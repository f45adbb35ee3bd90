package org.brametro.janis.filters;

/**
 * Something exported as a table of texts.
 */
public interface TableExportable extends Exportable {

	/**
	 * @return the header rows (outermost groups first, the column names last), one text per
	 *         column each
	 */
	public String[][] getExportTableHeaders();

	/**
	 * @param keepUnits true to write the values with their units
	 * @return the rows of the table, one text per column each
	 */
	public String[][] getExportTableCells(boolean keepUnits);
}

package org.brametro.janis.database.cinda;

/**
 * A column of a table of search results: its header and the class of its values.
 */
public interface SearchResultColumn
{
	/**
	 * Header text for this column.
	 */
	public String getColumnName();

	/**
	 * Class of the values in this column's cells.
	 */
	public Class<?> getColumnClass();
}

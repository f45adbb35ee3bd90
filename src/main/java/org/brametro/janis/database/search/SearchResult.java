package org.brametro.janis.database.search;

import java.io.Serializable;

/**
 * A row of search results.
 */
public interface SearchResult extends Serializable
{

	/**
	 * @return the value of the column, of the class its results give for it
	 */
	public Object getValueAt(int columnIndex);

	/**
	 * Tells whether a table may let the user edit this cell of the row.
	 */
	public boolean isCellEditable(int columnIndex);

	/**
	 * @return what opens the data behind the row, or null if there is nothing to open
	 */
	public SearchOpenObject getOpenObject();

}

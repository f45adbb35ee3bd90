/*
 * Keeps a private copy of a page's rows and answers cell values by asking the row, while
 * subclasses supply the column count, classes and names.
 */
package org.brametro.janis.database.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A page of search results: some rows, with the description of their columns.
 * 
 * @param <R>
 *            the rows
 */
public abstract class SearchResultsPage<R extends SearchResult> implements Serializable
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final List<R> rows;

	protected SearchResultsPage(final List<R> rows)
	{
		// Copying the list means later changes to the caller's list do not alter the page.
		this.rows = new ArrayList<R>(rows);
	}

	public List<R> getRows()
	{
		return Collections.unmodifiableList(rows);
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public R getRow(final int rowIndex)
	{
		// An index outside 0 to getRowCount() - 1 throws IndexOutOfBoundsException.
		return rows.get(rowIndex);
	}

	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		return rows.get(rowIndex).getValueAt(columnIndex);
	}

	public abstract int getColumnCount();

	public abstract Class<?> getColumnClass(int columnIndex);

	public abstract String getColumnName(int columnIndex);

}

/*
 * Iterates SearchResult rows through hasNext and next, releases them with close, and describes
 * their columns by index.
 */
package org.brametro.janis.database.search;

public interface SearchResults {
	public boolean hasNext() throws SearchException;

	public SearchResult next() throws SearchException;

	public void close() throws SearchException;

	public int getColumnCount();

	public Class<?> getColumnClass(int columnIndex);

	public String getColumnName(int columnIndex);
}

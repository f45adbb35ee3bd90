package org.brametro.janis.database.search;

import org.brametro.janis.database.BaseException;

/**
 * A search of one type, offered by a base.
 * 
 * @param <R>
 *            the rows of its results
 */
public interface Search<R extends SearchResult>
{

	/**
	 * The search type this object runs, which is also the key used to look it up in a base.
	 */
	public SearchType getType();

	public SearchLookupValues getLookupValues() throws BaseException;

	/**
	 * Returns every result as a cursor; SearchesResults closes such cursors once done.
	 */
	public SearchResults search(SearchParameters parameters) throws BaseException, SearchException;

	public int count(SearchParameters parameters) throws BaseException, SearchException;

	public SearchResultsPage<R> search(SearchParameters parameters, int offset, int pageSize)
			throws BaseException, SearchException;

}

/*
 * Runs one search type across several bases and shows the results as one list. Counts are summed,
 * lookup values are merged, and pages are cut from the per-base results laid end to end in list
 * order. Paging needs each search's count first, to know how many rows that search would
 * contribute.
 */
package org.brametro.janis.database.union;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchResultsPage;
import org.brametro.janis.database.search.SearchType;

/**
 * A search of one type run on several bases: its results are those of the first base, then those
 * of the next one...
 * 
 * @param <R>
 *            the rows of the results
 */
public class UnionSearch<R extends SearchResult> implements Search<R>
{
	private final SearchType searchType;

	private final List<Search<R>> searchList;

	public UnionSearch(SearchType searchType, List<Search<R>> searchList)
	{
		this.searchType = searchType;
		this.searchList = searchList;
	}

	@Override
	public SearchType getType()
	{
		return searchType;
	}

	@Override
	public SearchLookupValues getLookupValues() throws BaseException
	{
		// Starts from the first search's values as they are and folds the others in with
		// unionWith; with no searches the result stays null.
		SearchLookupValues result = null;
		for (Search<R> search : searchList)
		{
			SearchLookupValues slv = search.getLookupValues();
			result = result == null ? slv : result.unionWith(slv);
		}
		return result;
	}

	@Override
	public SearchResults search(SearchParameters parameters) throws BaseException, SearchException
	{
		List<SearchResults> results = new ArrayList<SearchResults>(searchList.size());
		for (Search<R> search : searchList)
			results.add(search.search(parameters));
		return new UnionSearchResults(results);
	}

	@Override
	public int count(SearchParameters parameters) throws BaseException, SearchException
	{
		// Plain sum of the per-base counts; a row found in several bases is counted once for each.
		int result = 0;
		for (Search<R> search : searchList)
			result += search.count(parameters);
		return result;
	}

	/**
	 * The rows offset to offset + pageSize - 1 of the results put end to end.
	 */
	@Override
	public SearchResultsPage<R> search(SearchParameters parameters, int offset, int pageSize)
			throws BaseException, SearchException
	{
		final List<R> rows = new ArrayList<R>();
		SearchResultsPage<R> model = null;
		// Example: offset 12, pageSize 10, counts 5 and 20. The first search is skipped and skip
		// drops to 7; the second is asked for 10 rows from its row 7, then the loop stops full.
		int skip = offset;
		for (Search<R> search : searchList)
		{
			if (rows.size() >= pageSize)
				break;
			int count = search.count(parameters);
			if (skip >= count)
			{
				skip -= count;
				continue;
			}
			SearchResultsPage<R> page = search.search(parameters, skip, pageSize - rows.size());
			// Later searches start at their first row, as the offset has been used up.
			skip = 0;
			if (model == null)
				model = page;
			rows.addAll(page.getRows());
		}
		if (model == null)
		{
			// no row: the page of the first search gives the columns
			model = searchList.get(0).search(parameters, 0, 0);
		}
		final SearchResultsPage<R> columns = model;
		// Rows come from all the searches, but column names and classes come from the first page
		// read.
		return new SearchResultsPage<R>(rows)
		{
			public static final long serialVersionUID = 5350643909130537284L;

			@Override
			public int getColumnCount()
			{
				return columns.getColumnCount();
			}

			@Override
			public Class<?> getColumnClass(int columnIndex)
			{
				return columns.getColumnClass(columnIndex);
			}

			@Override
			public String getColumnName(int columnIndex)
			{
				return columns.getColumnName(columnIndex);
			}
		};
	}
}

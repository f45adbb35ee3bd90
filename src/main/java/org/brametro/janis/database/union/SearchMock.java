/*
 * Stands in for an ENDF search over one dataset: a search whose dataset criteria match the
 * configured library name yields nbResults synthetic rows, and otherwise none. Rows are generated
 * on demand from their index, all sharing the same datatype, dataset and isotope and differing
 * only in the last constructor argument. The streaming search and count both use the criteria
 * check and nbResults, so count equals the number of rows the iterator yields.
 */
package org.brametro.janis.database.union;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.endf.ENDFSearchParameters;
import org.brametro.janis.database.endf.ENDFSearchResult;
import org.brametro.janis.database.endf.ENDFSearchResults;
import org.brametro.janis.database.endf.ENDFSearchResultsPage;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchResultsPage;
import org.brametro.janis.database.search.SearchType;

/**
 * Mock ENDF search for a single dataset.
 * Assume that the search for the library gives <i>nbResults</i> rows.
 */
class SearchMock implements Search<ENDFSearchResult>
{

	/**
	 * Built from libName; both the generated rows and the criteria match use it.
	 */
	private final DataSetId	datasetId;
	private final int		nbResults;

	public SearchMock( String libName, int nbResults )
	{
		this.datasetId = new DataSetId( libName );
		this.nbResults = nbResults;
	}

	@Override
	public SearchType getType()
	{
		return SearchType.ENDF;
	}

	@Override
	public SearchLookupValues getLookupValues() throws BaseException
	{
		// Lookup values are not supported; callers get an unchecked exception.
		throw new UnsupportedOperationException();
	}

	private ENDFSearchResult generateRow( int iRow )
	{
		// Row iRow carries iRow + 1 as its last argument, so row 0 gets 1 and row 2 gets 3.
		return new ENDFSearchResult( DataTypeId.INTER_NEUTRON, this.datasetId, new IsotopeMaterialId( 13, 14, 0 ),
				3, iRow + 1 );
	}

	/**
	 * The criteria are sufficient, if the dataset criteria matches the dataset
	 * 
	 * @param parameters
	 * @return <code>true</code> if the criteria match parameters, and the search can give some results
	 */
	private boolean parametersMatchMock( SearchParameters parameters )
	{
		// Requires ENDF parameters; any other SearchParameters type raises a ClassCastException.
		ENDFSearchParameters endfParameters = (ENDFSearchParameters) parameters;
		return endfParameters.getDatasetCriteria().stringMatch( this.datasetId.getName(), true );
	}

	@Override
	public SearchResults search( final SearchParameters parameters ) throws BaseException, SearchException
	{
		// The match is computed once per call, so the returned results object never changes its
		// mind about having rows.
		final boolean hasResults = parametersMatchMock( parameters );
		return new ENDFSearchResults()
		{
			// Per-results cursor: each search call gets its own, starting at 0.
			private int	currentIndex	= 0;

			@Override
			public boolean hasNext()
			{
				// With nbResults 3 and matching criteria, this is true for indexes 0, 1 and 2 and
				// false after the third next call.
				return hasResults && (currentIndex < SearchMock.this.nbResults);
			}

			@Override
			public SearchResult next() throws SearchException
			{
				// When exhausted or unmatched, next raises SearchException rather than returning
				// null.
				if( !hasResults )
				{
					throw new SearchException( "No row #" + currentIndex + " (empty results)" );
				}
				if( currentIndex >= SearchMock.this.nbResults )
				{
					throw new SearchException( "No row #" + currentIndex );
				}
				SearchResult result = generateRow( currentIndex );
				currentIndex++;
				return result;
			}

			@Override
			public int getColumnCount()
			{
				// Column metadata comes from the static ENDFSearchResults tables, identical for
				// every results object.
				return ENDFSearchResults.columnsHeaders.length;
			}

			@Override
			public String getColumnName( int columnIndex )
			{
				return ENDFSearchResults.columnsHeaders[columnIndex];
			}

			@Override
			public Class<?> getColumnClass( int columnIndex )
			{
				return ENDFSearchResults.columnsClasses[columnIndex];
			}

			@Override
			public void close()
			{
			}
		};
	}

	@Override
	public int count( SearchParameters parameters ) throws BaseException, SearchException
	{
		boolean hasResults = parametersMatchMock( parameters );
		return hasResults ? this.nbResults : 0;
	}

	@Override
	public SearchResultsPage<ENDFSearchResult> search( SearchParameters parameters, int offset, int pageSize )
			throws BaseException, SearchException
	{
		List<ENDFSearchResult> rows = new ArrayList<ENDFSearchResult>();
		// Stops at the earlier of offset + pageSize and nbResults; e.g. nbResults 5, offset 3,
		// pageSize 4 gives rows 3 and 4, and an offset at or past nbResults gives an empty page.
		for( int i = offset; (i < (offset + pageSize)) && (i < this.nbResults); i++ )
		{
			rows.add( generateRow( i ) );
		}

		return new ENDFSearchResultsPage( rows );
	}

}

/*
 * Presents a list of bases as one base by passing each query to the bases in list order. Presence
 * checks return true as soon as one base answers yes; id queries merge every base's ids into a
 * set, dropping duplicates. Datatype and search lookups collect the matches and return a single
 * match directly or wrap several in a union object. shutdown stops each base in turn and reports
 * failures only after all have been tried.
 */
package org.brametro.janis.database.union;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseVisitor;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.db.AbsoluteRefs;

public class UnionBase extends UnionDatabaseLevel implements Base
{

	private final List<Base>	basesList;

	public UnionBase( BaseId baseId, List<Base> basesList )
	{
		super( baseId, null );
		// The list is stored as given, so later changes to it by the caller show up in every
		// query.
		this.basesList = basesList;
	}

	@Override
	public BaseId getBaseId()
	{
		return (BaseId) id;
	}

	@Override
	public AbsoluteRefs getRefs()
	{
		// A new AbsoluteRefs is built on each call from the base id alone.
		return new AbsoluteRefs( (BaseId) id );
	}

	public List<Base> getBasesList()
	{
		return basesList;
	}

	@Override
	public boolean isDatatypePresent( DataTypeId datatypeId ) throws BaseException
	{
		for( Base b : basesList )
		{
			if( b.isDatatypePresent( datatypeId ) )
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public Set<DataTypeId> getDatatypesIds() throws BaseException
	{
		Set<DataTypeId> result = new HashSet<DataTypeId>();
		for( Base b : basesList )
		{
			result.addAll( b.getDatatypesIds() );
		}
		return result;
	}

	@Override
	public DataType getDataType( DataTypeId datatypeId ) throws BaseException
	{
		List<DataType> datatypeList = new ArrayList<DataType>();
		for( Base b : basesList )
		{
			// Only bases that report the datatype are asked for it.
			if( b.isDatatypePresent( datatypeId ) )
			{
				DataType datatype = b.getDataType( datatypeId );
				datatypeList.add( datatype );
			}
		}

		// If there is only one datatype matching, do not create a union type
		if( datatypeList.size() == 1 )
		{
			return datatypeList.get( 0 );
		}

		// Reached with zero or several matches; with none, the union wraps an empty list and no
		// exception is raised.
		return new UnionDatatype( this, datatypeId, datatypeList );
	}

	@Override
	public Set<CategoryId> getKnownCategoryIds() throws BaseException
	{
		Set<CategoryId> result = new HashSet<CategoryId>();
		for( Base b : basesList )
		{
			result.addAll( b.getKnownCategoryIds() );
		}
		return result;
	}

	@Override
	public boolean isSearchPresent( SearchType searchType ) throws BaseException
	{
		for( Base b : basesList )
		{
			if( b.isSearchPresent( searchType ) )
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public Search<?> getSearch( SearchType searchType ) throws BaseException
	{
		List<Search<?>> searchList = new ArrayList<Search<?>>();
		for( Base b : basesList )
		{
			if( b.isSearchPresent( searchType ) )
			{
				searchList.add( b.getSearch( searchType ) );
			}
		}
		// E.g. three bases of which two have the search type give a UnionSearch over those two, in
		// list order.
		switch (searchList.size())
		{
			case 0:
				throw new BaseException( "No " + searchType + " search in " + id );
			case 1:
				return searchList.get( 0 );
			default:
				@SuppressWarnings({ "unchecked", "rawtypes" })
				UnionSearch search = new UnionSearch( searchType, searchList );
				return search;
		}
	}

	@Override
	public void shutdown() throws BaseException
	{
		// Failures are collected rather than thrown at once, so the remaining bases still get shut
		// down.
		BaseException lastExceptionCaught = null;
		int nbExceptions = 0;
		for( Base base : basesList )
		{
			try
			{
				base.shutdown();
			}
			catch( BaseException e )
			{
				lastExceptionCaught = e;
				nbExceptions++;
			}
		}
		switch (nbExceptions)
		{
			case 0:
				return;
			case 1:
				throw new BaseException( "shutdown failed", lastExceptionCaught );
			default:
				// Only the last exception is attached as the cause; e.g. with three failures the
				// message says 3 and the cause is the third.
				throw new BaseException( "shutdown failed : " + nbExceptions + " exceptions, last one:",
						lastExceptionCaught );
		}
	}

	@Override
	public void accept( BaseVisitor visitor )
	{
		// Double dispatch: the visitor picks its union-base handling.
		visitor.visitUnionBase( this );
	}

}

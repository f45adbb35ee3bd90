/*
 * Presents a local CINDA base through the Base interface. It reports no data types, categories or
 * data, and offers only the CINDA search. isSearchPresent picks the lines table that matches the
 * schema of the connection and asks whether it holds a row. getSearch builds a CINDALocalSearch on
 * the same connection and dictionary provider. The connection given to the constructor serves
 * every query and is shut down by shutdown.
 */
package org.brametro.janis.database.local.cinda;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;

import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseVisitor;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchType;

/**
 * The CINDA part of a local base. CINDA lines are bibliographic: they hold no data, only the CINDA
 * search.
 */
public class CINDABase extends LocalDatabaseLevel implements Base
{
	private final LocalDicProvider dicProvider;

	public CINDABase(AbstractLocalBaseId id, LocalConnection connection, LocalDicProvider dicProvider)
	{
		// The superclass gets a null second argument; the connection field is set right after, so
		// every method here uses the connection passed in.
		super(id, null);
		this.connection = connection;
		this.dicProvider = dicProvider;
	}

	public LocalDicProvider getDicProvider()
	{
		return dicProvider;
	}

	@Override
	public BaseId getBaseId()
	{
		// The id is kept by the superclass; the cast relies on the id given to the constructor
		// also being a BaseId.
		return (BaseId) id;
	}

	@Override
	public boolean isDatatypePresent(DataTypeId datatypeId) throws BaseException
	{
		return false;
	}

	@Override
	public Set<DataTypeId> getDatatypesIds() throws BaseException
	{
		return Collections.emptySet();
	}

	@Override
	public DataType getDataType(DataTypeId datatypeId) throws BaseException
	{
		// isDatatypePresent is always false here, so any call to this method ends in this
		// exception.
		throw new BaseException("No " + datatypeId + " in " + id + " : CINDA holds no data");
	}

	@Override
	public Set<CategoryId> getKnownCategoryIds() throws BaseException
	{
		return Collections.emptySet();
	}

	/**
	 * The CINDA search is present when at least one line is stored.
	 */
	@Override
	public boolean isSearchPresent(SearchType searchType) throws BaseException
	{
		if (!SearchType.CINDA.equals(searchType))
		{
			return false;
		}
		String table;
		try
		{
			// The legacy schema keeps its lines in cinda2002. The table name is chosen before the
			// query, since a table name cannot be a bound parameter.
			table = CINDASchema.isLegacySchema(connection) ? "cinda2002" : "cinda_lines";
		}
		catch (SQLException e)
		{
			throw new CINDABaseException(e);
		}
		// The query only needs to find one row; SELECT 1 reads no column of it.
		return safeExistQuery("SELECT 1 FROM " + table);
	}

	@Override
	public Search<?> getSearch(SearchType searchType) throws BaseException
	{
		if (SearchType.CINDA.equals(searchType))
		{
			return new CINDALocalSearch(connection, dicProvider);
		}
		throw new BaseException("Unsupported search " + searchType + " in " + id);
	}

	@Override
	public void shutdown() throws BaseException
	{
		try
		{
			connection.shutdown();
		}
		catch (SQLException e)
		{
			throw new BaseException("shutdown failed", e);
		}
	}

	@Override
	public void accept(BaseVisitor visitor)
	{
		visitor.visitCINDABase(this);
	}
}

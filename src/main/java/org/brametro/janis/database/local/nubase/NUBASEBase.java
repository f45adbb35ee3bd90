/*
 * Top level of a local NUBASE base. It keeps the LocalConnection it is given and exposes the
 * nuclear properties data type only while nubase_materials holds at least one row, building a
 * NUBASEDatatype on request. Its only known category is basic, it supports no search, shutdown
 * closes the connection, and visitors are dispatched to visitNUBASEBase.
 */
package org.brametro.janis.database.local.nubase;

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
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchType;

/**
 * The NUBASE part of a local base: the nuclear properties (basic properties of the nuclides), one
 * data set per NUBASE version imported. It offers no search.
 */
public class NUBASEBase extends LocalDatabaseLevel implements Base
{
	public NUBASEBase(AbstractLocalBaseId id, LocalConnection connection)
	{
		// Root level with no parent; it keeps the connection it was given.
		super(id, null);
		this.connection = connection;
	}

	@Override
	public BaseId getBaseId()
	{
		return (BaseId) id;
	}

	/**
	 * @return true if at least one NUBASE line is stored
	 */
	private boolean isAnyMaterialPresent() throws BaseException
	{
		// An existence test over the whole table: a row of any version counts.
		return safeExistQuery("SELECT 1 FROM nubase_materials");
	}

	/**
	 * NUBASE data are always nuclear properties.
	 */
	@Override
	public boolean isDatatypePresent(DataTypeId datatypeId) throws BaseException
	{
		// The id is checked first, so the table is queried only for the nuclear properties id.
		return DataTypeId.NUCLEAR_PROPERTIES.equals(datatypeId) && isAnyMaterialPresent();
	}

	@Override
	public Set<DataTypeId> getDatatypesIds() throws BaseException
	{
		// An empty table gives an empty set, which matches isDatatypePresent.
		if (isAnyMaterialPresent())
		{
			return Collections.singleton(DataTypeId.NUCLEAR_PROPERTIES);
		}
		return Collections.emptySet();
	}

	@Override
	public DataType getDataType(DataTypeId datatypeId) throws BaseException
	{
		// Presence is queried again on each call; nothing is cached.
		if (isDatatypePresent(datatypeId))
		{
			return new NUBASEDatatype(this, datatypeId);
		}
		throw new BaseException("No " + datatypeId + " in " + id);
	}

	@Override
	public Set<CategoryId> getKnownCategoryIds() throws BaseException
	{
		// Basic is reported even when the base holds no line, unlike the data types.
		return Collections.singleton(CategoryId.BASIC);
	}

	@Override
	public boolean isSearchPresent(SearchType searchType) throws BaseException
	{
		return false;
	}

	@Override
	public Search<?> getSearch(SearchType searchType) throws BaseException
	{
		// isSearchPresent always returns false, so every call to this method throws.
		throw new BaseException("Unsupported search");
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
			// SQL failures are rethrown as BaseException with the cause attached.
			throw new BaseException("shutdown failed", e);
		}
	}

	@Override
	public void accept(BaseVisitor visitor)
	{
		visitor.visitNUBASEBase(this);
	}
}

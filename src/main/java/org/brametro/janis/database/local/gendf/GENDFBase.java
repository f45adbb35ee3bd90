package org.brametro.janis.database.local.gendf;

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
 * The GENDF part of a local base: group cross sections (incident neutrons) by library, material
 * and temperature. It offers no search.
 */
public class GENDFBase extends LocalDatabaseLevel implements Base
{
	/**
	 * The base owns this connection: shutdown() closes it.
	 */
	public GENDFBase(AbstractLocalBaseId id, LocalConnection connection)
	{
		// The parent gets a null connection, so the field is set right after.
		super(id, null);
		this.connection = connection;
	}

	@Override
	public BaseId getBaseId()
	{
		// The cast holds only if the id given to the constructor is also a BaseId.
		return (BaseId) id;
	}

	/**
	 * @return true if at least one GENDF material is stored
	 */
	private boolean isAnyMaterialPresent() throws BaseException
	{
		// Nothing is cached, so every call runs the query again.
		return safeExistQuery("SELECT 1 FROM gendf_materials");
	}

	/**
	 * GENDF data are always incident neutron data.
	 */
	@Override
	public boolean isDatatypePresent(DataTypeId datatypeId) throws BaseException
	{
		// Any other data type answers false without querying the base.
		return DataTypeId.INTER_NEUTRON.equals(datatypeId) && isAnyMaterialPresent();
	}

	@Override
	public Set<DataTypeId> getDatatypesIds() throws BaseException
	{
		// A base with no material lists no data type at all.
		if (isAnyMaterialPresent())
			return Collections.singleton(DataTypeId.INTER_NEUTRON);
		return Collections.emptySet();
	}

	@Override
	public DataType getDataType(DataTypeId datatypeId) throws BaseException
	{
		// Each call builds a new GENDFDatatype.
		if (isDatatypePresent(datatypeId))
			return new GENDFDatatype(this, datatypeId);
		throw new BaseException("No " + datatypeId + " in " + id);
	}

	@Override
	public Set<CategoryId> getKnownCategoryIds() throws BaseException
	{
		return Collections.singleton(CategoryId.CROSS);
	}

	@Override
	public boolean isSearchPresent(SearchType searchType) throws BaseException
	{
		// Callers must check this first, since getSearch always throws.
		return false;
	}

	@Override
	public Search<?> getSearch(SearchType searchType) throws BaseException
	{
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
			// The SQLException is kept as the cause.
			throw new BaseException("shutdown failed", e);
		}
	}

	@Override
	public void accept(BaseVisitor visitor)
	{
		visitor.visitGENDFBase(this);
	}
}

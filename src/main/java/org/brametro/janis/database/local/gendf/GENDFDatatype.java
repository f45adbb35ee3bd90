/*
 * Lists and resolves the GENDF libraries in gendf_libraries, and each one resolved becomes a
 * GENDFDataset. Listing reads all names in one query. Resolving turns a name into its lib_key,
 * where a negative key means the library is absent. The key is then handed to the dataset, so its
 * later queries filter by key.
 */
package org.brametro.janis.database.local.gendf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;

/**
 * The incident neutron data type of the GENDF part of a local base: its datasets are the GENDF
 * libraries.
 */
public class GENDFDatatype extends LocalDatabaseLevel implements DataType
{
	public GENDFDatatype(GENDFBase parent, DataTypeId id)
	{
		super(id, parent);
	}

	@Override
	public DataTypeId getDatatypeId()
	{
		return (DataTypeId) id;
	}

	@Override
	public Set<DataSetId> getDatasetsIds() throws BaseException
	{
		// A HashSet, so the names come back in no set order, unlike
		// GENDFFileManager.getLibrariesList, which sorts them by name.
		Set<DataSetId> result = new HashSet<DataSetId>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			conn = connection.takeConnection();
			pst = conn.prepareStatement("SELECT lib_name FROM gendf_libraries");
			rs = pst.executeQuery();
			while (rs.next())
			{
				result.add(new DataSetId(rs.getString(1)));
			}
			// Returned inside the try; the finally block still runs and releases the connection,
			// statement and result set.
			return result;
		}
		catch (SQLException e)
		{
			// SQL failures reach callers as GENDFBaseException.
			throw new GENDFBaseException(e);
		}
		finally
		{
			closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * @return the key of the library in gendf_libraries, -1 if it is not there
	 */
	private int getLibKey(DataSetId datasetId) throws BaseException
	{
		return safeQueryForIntKey("SELECT lib_key FROM gendf_libraries WHERE lib_name=?",
				new PreparedStatementPart("lib_name=?", datasetId.getName()));
	}

	@Override
	public boolean isDatasetPresent(DataSetId datasetId) throws BaseException
	{
		// Presence costs one keyed query, and getDataset runs the same query again, so calling
		// both means two lookups.
		return getLibKey(datasetId) >= 0;
	}

	@Override
	public DataSet getDataset(DataSetId datasetId) throws BaseException
	{
		int lib_key = getLibKey(datasetId);
		// A negative key means no row has that name.
		if (lib_key < 0)
			throw new BaseException("No " + datasetId + " in " + id);
		return new GENDFDataset(this, datasetId, lib_key);
	}
}

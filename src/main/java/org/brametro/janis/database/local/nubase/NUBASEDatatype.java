/*
 * Lists and resolves the NUBASE versions of a local base, each as a NUBASEDataset bound to its
 * version_key. Listing joins nubase_versions with nubase_materials, so only versions with at least
 * one line appear. Resolving looks the name up in nubase_versions alone, where a negative key
 * means absent.
 */
package org.brametro.janis.database.local.nubase;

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
 * The nuclear properties data type of the NUBASE part of a local base: its datasets are the NUBASE
 * versions.
 */
public class NUBASEDatatype extends LocalDatabaseLevel implements DataType
{
	public NUBASEDatatype(NUBASEBase parent, DataTypeId id)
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
		Set<DataSetId> result = new HashSet<DataSetId>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			conn = connection.takeConnection();
			// DISTINCT because the join gives one row per line. A version row with no lines is
			// therefore not listed, although isDatasetPresent still finds it.
			pst = conn.prepareStatement("SELECT DISTINCT version_name FROM nubase_versions v "
					+ "INNER JOIN nubase_materials m ON m.version_key=v.version_key");
			rs = pst.executeQuery();
			while (rs.next())
			{
				result.add(new DataSetId(rs.getString(1)));
			}
			return result;
		}
		catch (SQLException e)
		{
			throw new NUBASEBaseException(e);
		}
		finally
		{
			closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * @return the key of the version in nubase_versions, -1 if it is not there
	 */
	private int getVersionKey(DataSetId datasetId) throws BaseException
	{
		return safeQueryForIntKey("SELECT version_key FROM nubase_versions WHERE version_name=?",
				new PreparedStatementPart("version_name=?", datasetId.getName()));
	}

	@Override
	public boolean isDatasetPresent(DataSetId datasetId) throws BaseException
	{
		// One keyed query; getDataset runs the same lookup again.
		return getVersionKey(datasetId) >= 0;
	}

	@Override
	public DataSet getDataset(DataSetId datasetId) throws BaseException
	{
		int versionKey = getVersionKey(datasetId);
		// A negative key means no version has that name.
		if (versionKey < 0)
		{
			throw new BaseException("No " + datasetId + " in " + id);
		}
		// The key is passed so NUBASEDataset.buildDatasetCondition filters lines by version_key.
		return new NUBASEDataset(this, datasetId, versionKey);
	}
}

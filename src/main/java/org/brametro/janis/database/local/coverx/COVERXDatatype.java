/*
 * Datatype level for COVERX data, fixed to incident neutron, which lists and resolves libraries
 * from the coverx_libraries table. A dataset name is resolved to a lib_key, with -1 meaning the
 * library is missing. getDataset turns a missing library into an exception, and isDatasetPresent
 * turns it into false. Each query takes a connection from the shared local connection and releases
 * it with closeSQL in a finally block.
 */
package org.brametro.janis.database.local.coverx;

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
 * COVERX datatype implementation
 */
public class COVERXDatatype extends LocalDatabaseLevel implements DataType {
	public COVERXDatatype(LocalDatabaseLevel parent) {
		super(DataTypeId.INTER_NEUTRON, parent);
	}

	@Override
	public DataSet getDataset(DataSetId datasetId) throws BaseException {
		int lib_key = getDatasetLibKey(datasetId);
		// Zero is a valid key; only the -1 marker from getDatasetLibKey means absent.
		if (lib_key >= 0) {
			return new COVERXDataset(this, datasetId, lib_key);
		}
		throw new COVERXBaseException("No "+datasetId+" in "+id);
	}

	@Override
	public Set<DataSetId> getDatasetsIds() throws BaseException {
		// With DISTINCT in the query and a set as the result, each library name appears once.
		Set<DataSetId> result = new HashSet<DataSetId>();
		
		String sql = "SELECT DISTINCT lib_name FROM coverx_libraries";

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			
			while (rs.next()) {
				String lib_name = rs.getString(1);
				DataSetId datasetId = new DataSetId(lib_name);
				result.add(datasetId);
			}
			
			return result;
		} catch (SQLException e) {
			throw new COVERXBaseException(e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}
	}

	private int getDatasetLibKey(DataSetId datasetId) throws BaseException {
		// Reusing the dataset's own name condition keeps this WHERE clause and its bound values in
		// the same form that COVERXDataset produces.
		PreparedStatementPart psDataset = COVERXDataset.buildDatasetCondition(datasetId);

		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT lib_key FROM coverx_libraries ");
		sbSql.append("WHERE ").append(psDataset.getSQL());

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			for (Object val : psDataset.getValues()) {
				pst.setObject(iParam++, val);
			}
			rs = pst.executeQuery();
			
			// Only the first row is read, so if several rows share a name, the lib_key of
			// whichever row the database returns first is used; -1 works as the not-found marker
			// only while real keys are non-negative.
			boolean exists = rs.next();
			int result = -1;
			if (exists) {
				result = rs.getInt(1);
			}
			return result;
		} catch (SQLException e) {
			throw new COVERXBaseException(e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}
	}

	@Override
	public DataTypeId getDatatypeId() {
		return (DataTypeId)id;
	}

	@Override
	public boolean isDatasetPresent(DataSetId datasetId) throws BaseException {
		int lib_key = getDatasetLibKey(datasetId);
		return lib_key >= 0;
	}
}

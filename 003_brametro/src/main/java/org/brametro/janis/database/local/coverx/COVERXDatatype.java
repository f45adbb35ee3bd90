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
 * COVERX-specific (interaction neutron) implementation of the {@link DataType} interface.
 */
public class COVERXDatatype extends LocalDatabaseLevel implements DataType {

    /**
     * Default constructor.
     *  @param parent The parent object.
     */
    public COVERXDatatype(LocalDatabaseLevel parent) {
        super(DataTypeId.INTER_NEUTRON, parent);
    }

    /**
     * Returns an object which asbtracts a given dataset.
     *
     * @param datasetId The identifier of the dataset.
     * @return A dataset object.
     * @throws org.brametro.janis.database.BaseException
     */
    @Override
    public DataSet getDataset(DataSetId datasetId) throws BaseException {
        // A negative key is the "not found" signal from getDatasetLibKey, so any key of zero or
        // more is treated as an existing library.
        int lib_key = getDatasetLibKey(datasetId);
        if (lib_key >= 0)
            return new COVERXDataset(this, datasetId, lib_key);
        // An unknown dataset is reported as an exception here rather than returned as null.
        throw new COVERXBaseException("No " + datasetId + " in " + id);
    }

    /**
     * Returns the dataset identifiers contained in this datatype object.
     *
     * @return A set of dataset identifers.
     * @throws org.brametro.janis.database.BaseException
     */
    @Override
    public Set<DataSetId> getDatasetsIds() throws BaseException {
        // DISTINCT in the query plus the set means a library name stored several times yields one
        // identifier.
        Set<DataSetId> result = new HashSet<>();
        // Get library names
        String sql = "SELECT DISTINCT lib_name FROM coverx_libraries";
        // Get target data
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                result.add(DataSetId.of(rs.getString(1)));
            }
        } catch (SQLException e) {
            throw new COVERXBaseException(e);
        } finally {
            // Runs on success and on failure, so the connection, statement and result set go back
            // even when the query throws.
            closeSQL(connection, conn, pst, rs);
        }
        return result;
    }

    /**
     * Internal method: checks if a given dataset id exists in the datatype object.
     *
     * @param datasetId The dataset identifier to be searched.
     * @return A valid Library key if the dataset exists, -1 otherwise.
     * @throws BaseException
     */
    private int getDatasetLibKey(DataSetId datasetId) throws BaseException {
        // Check if release exists
        PreparedStatementPart psDataset = COVERXDataset.buildDatasetConditionFor(datasetId);
        // Build SQL
        StringBuilder sbSql = new StringBuilder();
        // The WHERE clause and its bound values both come from the same PreparedStatementPart, so
        // placeholders and values stay in step.
        sbSql.append("SELECT lib_key FROM coverx_libraries ");
        sbSql.append("WHERE ").append(psDataset.getSQL());
        // Get target data
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sbSql.toString());
            // JDBC parameter indexes start at 1, not 0.
            int iParam = 1;
            for (Object val : psDataset.getValues()) {
                pst.setObject(iParam++, val);
            }
            rs = pst.executeQuery();
            // Only the first matching row is read; if several rows match, the first key the
            // database returns wins.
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

    /**
     * Returns the datatype identifier.
     *
     * @return a DataTypeId object.
     */
    @Override
    public DataTypeId getDatatypeId() {
        // The cast relies on the constructor always passing DataTypeId.INTER_NEUTRON as the id.
        return (DataTypeId) id;
    }

    /**
     * Checks if the given dataset is found in the datatype.
     *
     * @param datasetId An object representing the dataset to be checked.
     * @return True or false according to the search result.
     */
    @Override
    public boolean isDatasetPresent(DataSetId datasetId) throws BaseException {
        int lib_key = getDatasetLibKey(datasetId);
        return lib_key >= 0;
    }

}

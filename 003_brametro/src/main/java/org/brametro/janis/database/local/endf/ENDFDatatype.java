/*
 * Represents one data type of the ENDF local database and answers which datasets, stored as
 * libraries, hold it. The type id is converted into one or more NSUB numbers, and
 * buildDatatypeConditionFor turns them into an nsub SQL condition with matching bind values. The
 * query methods add that condition to WHERE clauses over endf_materials and endf_covariances.
 * Results from both sections are merged, and the covariance side depends on the base's
 * isTableCovariancesStoreNSUB flag. getDataset finds the dataset's lib_key and wraps it in an
 * ENDFDataset.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;

/**
 * Datatype for JANIS/ENDF format
 */
public class ENDFDatatype extends LocalDatabaseLevel implements DataType {

    public ENDFDatatype(ENDFBase parent, DataTypeId id) {
        super(id, parent);
    }

    @Override
    public DataTypeId getDatatypeId() {
        // The cast holds because the constructor only accepts a DataTypeId, which the superclass
        // stores as id.
        return (DataTypeId) id;
    }

    protected ENDFBase getBase() {
        // The parent given to the constructor is always an ENDFBase, so this cast matches what was
        // stored.
        return (ENDFBase) parent;
    }

    /**
     * Build condition part for current type
     * @param tableName Name of table or null
     * @return Condition part
     * @throws BaseException
     */
    PreparedStatementPart buildDatatypeCondition(String tableName) throws BaseException {
        // Same as the static builder, using this instance's own type id.
        return buildDatatypeConditionFor(tableName, getDatatypeId());
    }

    /**
     * Build condition part {@link #buildDatatypeConditionFor(java.lang.String, java.util.Set)  }
     */
    static PreparedStatementPart buildDatatypeConditionFor(String tableName, DataTypeId datatypeId) throws BaseException {
        return buildDatatypeConditionFor(tableName, Collections.singleton(datatypeId));
    }

    /**
     * Build condition part from datatypes
     * @param tableName Name of table or null
     * @param datatypeIds Datatypes
     * @return Condition part
     * @throws BaseException
     */
    static PreparedStatementPart buildDatatypeConditionFor(String tableName, Set<DataTypeId> datatypeIds) throws BaseException {
        // The TreeSet removes duplicates and sorts the numbers. If two ids map to the same NSUB,
        // it is bound once, and the order of the placeholders stays stable.
        SortedSet<Integer> NSUBs = new TreeSet<Integer>();
        for (DataTypeId id : datatypeIds) {
            int[] idNSUBs = ENDF_DatabaseIdConverter.DatatypeId2NSUB(id);
            // Any id that converts to no NSUB aborts the whole build with ENDFBaseException
            // instead of being skipped.
            if (idNSUBs.length <= 0)
                throw new ENDFBaseException("Can't convert datatype [" + id + "]");
            for (int i = 0; i < idNSUBs.length; i++)
                NSUBs.add(idNSUBs[i]);
        }

        StringBuilder sbSql = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        // A table name adds a qualifier: "covs" gives "covs.nsub", while null leaves "nsub"
        // unqualified.
        if (tableName != null)
            sbSql.append(tableName).append('.');
        sbSql.append("nsub");
        // Example: NSUBs {4} gives "nsub=?" with values [4]. NSUBs {4,10} gives "nsub IN (?,?)"
        // with values [4,10].
        if (NSUBs.size() == 1) {
            sbSql.append("=?");
            values.add(NSUBs.first());
        } else {
            sbSql.append(" IN (");
            int i = 0;
            for (Integer nsub : NSUBs) {
                values.add(nsub);
                // A comma goes before every placeholder except the first.
                if (i > 0)
                    sbSql.append(',');
                sbSql.append('?');
                i++;
            }
            sbSql.append(')');
        }

        // The SQL placeholders and the values array are in the same order, so callers bind the
        // values from JDBC index 1 in sequence.
        return new PreparedStatementPart(sbSql.toString(), values.toArray());
    }

    @Override
    public Set<DataSetId> getDatasetsIds() throws BaseException {
        Set<DataSetId> result = new HashSet<DataSetId>();
        // The HashSet merges the two sections, so a library found in both appears once.
        result.addAll(getDatasetsIdsENDF());
        result.addAll(getDatasetsIdsCovariances());
        return result;
    }

    /**
     * @return Set of datasets from 'endf' section
     * @throws BaseException
     */
    private Set<DataSetId> getDatasetsIdsENDF() throws BaseException {
        // The nsub condition is unqualified here. Its values are bound in order by the loop
        // further down.
        PreparedStatementPart psDatatype = buildDatatypeConditionFor(null, getDatatypeId());

        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT DISTINCT lib_name ");
        sbSql.append("FROM endf_libraries INNER JOIN endf_materials ON endf_libraries.lib_key=endf_materials.lib_key ");
        sbSql.append("WHERE ").append(psDatatype.getSQL());

        Set<DataSetId> result = new HashSet<DataSetId>();

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            // The finally block passes the connection, statement and result set to closeSQL,
            // whether the query succeeded or threw.
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sbSql.toString());
            int iParam = 1;
            // JDBC parameter indexes start at 1.
            for (Object val : psDatatype.getValues())
                pst.setObject(iParam++, val);
            rs = pst.executeQuery();
            while (rs.next())
                result.add(DataSetId.of(rs.getString(1)));
        } catch (SQLException e) {
            // SQL failures reach callers as ENDFBaseException.
            throw new ENDFBaseException(e);
        } finally {
            closeSQL(connection, conn, pst, rs);
        }
        return result;
    }

    /**
     * @return Set of datasets from 'covariances' section
     * @throws BaseException
     */
    private Set<DataSetId> getDatasetsIdsCovariances() throws BaseException {
        boolean tableCovariancesStoreNSUB = getBase().isTableCovariancesStoreNSUB();
        // If the covariances table has no NSUB column, only the INTER_NEUTRON type is treated as
        // having covariance datasets. Every other type gets an empty set without querying.
        if (!tableCovariancesStoreNSUB && !DataTypeId.INTER_NEUTRON.equals(getDatatypeId()))
            return Collections.emptySet();

        // The "covs" qualifier matches the alias given to endf_covariances in the FROM clause
        // below.
        PreparedStatementPart psDatatype = buildDatatypeCondition("covs");

        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT DISTINCT lib_name ");
        sbSql.append("FROM endf_libraries libs INNER JOIN endf_covariances covs ON libs.lib_key=covs.lib_key ");
        // Without an NSUB column there is no WHERE clause, so every library with at least one
        // covariance row is returned.
        if (tableCovariancesStoreNSUB)
            sbSql.append("WHERE ").append(psDatatype.getSQL());

        Set<DataSetId> result = new HashSet<DataSetId>();

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sbSql.toString());
            // Values are bound only when the WHERE clause was appended. Otherwise the statement
            // has no placeholders.
            if (tableCovariancesStoreNSUB) {
                int iParam = 1;
                for (Object val : psDatatype.getValues())
                    pst.setObject(iParam++, val);
            }
            rs = pst.executeQuery();
            while (rs.next())
                result.add(DataSetId.of(rs.getString(1)));
        } catch (SQLException e) {
            throw new ENDFBaseException(e);
        } finally {
            closeSQL(connection, conn, pst, rs);
        }
        return result;
    }

    @Override
    public boolean isDatasetPresent(DataSetId datasetId) throws BaseException {
        // The covariance check runs only when the endf section returns false.
        return isDatasetPresentENDF(datasetId) || isDatasetPresentCovariances(datasetId);
    }

    /**
     * @param datasetId Dataset
     * @return If dataset is in 'endf' section
     * @throws BaseException
     */
    private boolean isDatasetPresentENDF(DataSetId datasetId) throws BaseException {
        PreparedStatementPart psDatatype = buildDatatypeCondition(null);
        // Both conditions are unqualified. The datatype condition comes first in the SQL, so its
        // values must be bound first.
        PreparedStatementPart psDataset = ENDFDataset.buildDatasetConditionFor(null, datasetId);

        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT 1 FROM endf_libraries INNER JOIN endf_materials ON endf_libraries.lib_key=endf_materials.lib_key ");
        sbSql.append("WHERE ").append(psDatatype.getSQL());
        sbSql.append(" AND ").append(psDataset.getSQL());

        // The parts are passed in the same order their conditions appear in the SQL, so the
        // placeholders line up with the values.
        return safeExistQuery(sbSql.toString(), psDatatype, psDataset);
    }

    /**
     * @param datasetId Dataset
     * @return If dataset is in 'covariances' section
     * @throws BaseException
     */
    private boolean isDatasetPresentCovariances(DataSetId datasetId) throws BaseException {
        boolean tableCovariancesStoreNSUB = getBase().isTableCovariancesStoreNSUB();
        // This is the same rule as in getDatasetsIdsCovariances: without an NSUB column, only
        // INTER_NEUTRON can match.
        if (!tableCovariancesStoreNSUB && !DataTypeId.INTER_NEUTRON.equals(getDatatypeId()))
            return false;

        PreparedStatementPart psDatatype = buildDatatypeCondition(null);
        // The dataset condition is qualified with endf_libraries, the joined table it is meant to
        // filter.
        PreparedStatementPart psDataset = ENDFDataset.buildDatasetConditionFor("endf_libraries", datasetId);
        if (tableCovariancesStoreNSUB) {
            StringBuilder sbSql = new StringBuilder();
            sbSql.append("SELECT 1 FROM endf_libraries INNER JOIN endf_covariances ON endf_libraries.lib_key=endf_covariances.lib_key ");
            sbSql.append("WHERE ").append(psDatatype.getSQL());
            sbSql.append(" AND ").append(psDataset.getSQL());
            return safeExistQuery(sbSql.toString(), psDatatype, psDataset);
        } else {
            StringBuilder sbSql = new StringBuilder();
            sbSql.append("SELECT 1 FROM endf_libraries INNER JOIN endf_covariances ON endf_libraries.lib_key=endf_covariances.lib_key ");
            sbSql.append("WHERE ").append(psDataset.getSQL());
            // Only the dataset values are bound here, because this SQL has no nsub condition.
            return safeExistQuery(sbSql.toString(), psDataset);
        }
    }

    @Override
    public DataSet getDataset(DataSetId datasetId) throws BaseException {
        int lib_key = getDatasetLibKey(datasetId);
        // A negative key is treated as "no such library".
        if (lib_key >= 0)
            return new ENDFDataset(this, datasetId, lib_key);
        throw new BaseException("No " + datasetId + " in " + id);
    }

    /**
     * @param datasetId Dataset
     * @return Key of dataset in 'endf_libraries'
     * @throws BaseException
     */
    private int getDatasetLibKey(DataSetId datasetId) throws BaseException {
        // The key is looked up in endf_libraries by dataset only. This type's NSUB plays no part,
        // so getDataset does not check whether the type is present.
        PreparedStatementPart psDataset = ENDFDataset.buildDatasetConditionFor(null, datasetId);

        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT lib_key FROM endf_libraries ");
        sbSql.append("WHERE ").append(psDataset.getSQL());

        return safeQueryForIntKey(sbSql.toString(), psDataset);
    }
}

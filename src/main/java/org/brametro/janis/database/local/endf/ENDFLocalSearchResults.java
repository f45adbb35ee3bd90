/*
 * Turns an open JDBC result set from an ENDF search into ENDFSearchResult objects, one row per
 * next() call. The base class holds the connection, statement, result set and hasNext flag. The
 * column layout is fixed by the SELECT list in ENDFLocalSearch.buildQuery.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ENDFSearchResult;
import org.brametro.janis.database.endf.ENDFSearchResults;
import org.brametro.janis.database.local.LocalSearchResults;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.jdbc.DBConnection;

/**
 * Implements iterator over search results for ENDF local database.
 */
public class ENDFLocalSearchResults extends LocalSearchResults implements ENDFSearchResults {

    public ENDFLocalSearchResults(DBConnection connection, Connection jdbcConnection,
            PreparedStatement sqlPst, ResultSet sqlRs) throws SearchException {
        super(connection, jdbcConnection, sqlPst, sqlRs);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // columnIndex is 0-based; an index outside the columnsClasses array throws
        // ArrayIndexOutOfBoundsException.
        return columnsClasses[columnIndex];
    }

    @Override
    public int getColumnCount() {
        return columnsClasses.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnsHeaders[columnIndex];
    }

    /**
     * Reads the row the cursor is on, then advances it. With two rows, the first call returns row
     * one and leaves hasNext true; the second returns row two and sets hasNext to false.
     */
    @Override
    public ENDFSearchResult next() throws SearchException {
        try {
            String lib_name = sqlRs.getString(1);
            int nsub = sqlRs.getInt(2);
            int z = sqlRs.getInt(3);
            String aStr = sqlRs.getString(4);
            int state = sqlRs.getInt(5);
            int mf = sqlRs.getInt(6);
            int mt = sqlRs.getInt(7);
            // create result
            DataTypeId datatypeId = ENDF_DatabaseIdConverter.NSUB2DatatypeId(nsub);
            DataSetId datasetId = new DataSetId(lib_name);
            MaterialId materialId=ENDFMaterial.dbZAStateToMaterialId(z, aStr, state);
            ENDFSearchResult result = new ENDFSearchResult(datatypeId, datasetId, materialId, mf, mt);
            // check if is next
            hasNext = sqlRs.next();
            return result;
        } catch (SQLException e) {
            throw new SearchException(e);
        }
    }
}

/*
 * Turns each row of the resonance query into a result object. Columns are read by position, so the
 * code depends on the column order set in ENDFResonancesSearch.buildQuery: lib_name, nsub, z, a,
 * state, isotope_a, energy. The result set and the hasNext flag come from LocalSearchResults.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ResonancesSearchResult;
import org.brametro.janis.database.endf.ResonancesSearchResults;
import org.brametro.janis.database.local.LocalSearchResults;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.jdbc.DBConnection;

public class ENDFResonancesSearchResults extends LocalSearchResults
        implements ResonancesSearchResults {
    public ENDFResonancesSearchResults(
            DBConnection connection, Connection jdbcConnection,
            PreparedStatement sqlPst, ResultSet sqlRs) throws
                                                       SearchException {
        super(connection, jdbcConnection, sqlPst, sqlRs);
    }

    /**
     * Reads the row the cursor is on now, then advances the cursor; hasNext records whether
     * another row exists.
     */
    @Override
    public ResonancesSearchResult next() throws SearchException {
        try {
            String lib_name = sqlRs.getString(1);
            int nsub = sqlRs.getInt(2);
            int z = sqlRs.getInt(3);
            int a = sqlRs.getInt(4);
            int state = sqlRs.getInt(5);
            // JDBC getInt returns 0 for SQL NULL, so a NULL isotope_a is passed on as 0 here.
            // getMaterials, by contrast, checks wasNull for this column.
            int iso = sqlRs.getInt(6);
            double energy = sqlRs.getDouble(7);
            DataTypeId datatypeId = ENDF_DatabaseIdConverter.NSUB2DatatypeId(nsub);
            DataSetId datasetId = DataSetId.of(lib_name);
            MaterialId materialId = ENDF_DatabaseIdConverter.ZA2MaterialId(z, a, state);
            // The converter's result is cast to IsotopeMaterialId; any other type makes this line
            // throw ClassCastException.
            IsotopeMaterialId isotopeId = (IsotopeMaterialId) ENDF_DatabaseIdConverter.ZA2MaterialId(z, iso, state);
            ResonancesSearchResult result = new ResonancesSearchResult(datatypeId, datasetId, materialId, isotopeId, new Double(energy));
            // The cursor is advanced only after the result is built, so a failure while reading
            // leaves it on the same row.
            hasNext = sqlRs.next();
            return result;
        } catch (SQLException e) {
            throw new SearchException(e);
        }
    }

}

/*
 * Wraps the open JDBC result set of a resonance search and turns each row into a
 * ResonancesSearchResult. Ownership of the connection, statement and result set, and the hasNext
 * flag, come from LocalSearchResults. Callers alternate hasNext() and next(), as the paged search
 * does.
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

public class ENDFResonancesSearchResults extends LocalSearchResults implements ResonancesSearchResults {
	public ENDFResonancesSearchResults(DBConnection connection, Connection jdbcConnection, PreparedStatement sqlPst,
			ResultSet sqlRs) throws SearchException {
		super(connection, jdbcConnection, sqlPst, sqlRs);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Valid indexes run from 0 to getColumnCount() - 1; anything outside throws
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

	@Override
	public ResonancesSearchResult next() throws SearchException {
		try {
			// Columns are read by position, matching the select order set in
			// ENDFResonancesSearch.buildQuery.
			final String lib_name = sqlRs.getString(1);
			final int nsub = sqlRs.getInt(2);
			final int z = sqlRs.getInt(3);
			final int a = sqlRs.getInt(4);
			final int state = sqlRs.getInt(5);
			final int iso = sqlRs.getInt(6);
			final double energy = sqlRs.getDouble(7);
			final DataTypeId datatypeId = ENDF_DatabaseIdConverter.NSUB2DatatypeId(nsub);
			final DataSetId datasetId = new DataSetId(lib_name);
			final MaterialId materialId = ENDF_DatabaseIdConverter.ZA2MaterialId(z, a, state);
			// The isotope column is converted with the same z and state, and the cast fails with
			// ClassCastException unless the converter returns an IsotopeMaterialId for these
			// values.
			final IsotopeMaterialId isotopeId = (IsotopeMaterialId) ENDF_DatabaseIdConverter.ZA2MaterialId(z, iso, state);
			ResonancesSearchResult result = new ResonancesSearchResult(datatypeId, datasetId, materialId, isotopeId, new Double(
					energy));
			// The cursor advances only after the row is read, so it must already sit on a row when
			// next() is called; at the end hasNext becomes false.
			hasNext = sqlRs.next();
			return result;
		} catch (SQLException e) {
			throw new SearchException(e);
		}
	}
}

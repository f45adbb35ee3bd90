/*
 * Turns the live rows of a covariance select into ENDFCovariancesSearchResult objects one at a
 * time. It works over the JDBC connection, statement and result set handed to LocalSearchResults.
 * next reads the current row by column position, in the order ENDFCovariancesSearch.buildQuery
 * selects them, then advances the cursor.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.CovariancesSearchResult;
import org.brametro.janis.database.endf.CovariancesSearchResults;
import org.brametro.janis.database.local.LocalSearchResults;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.jdbc.DBConnection;

public class ENDFCovariancesSearchResults extends LocalSearchResults implements CovariancesSearchResults {

	public ENDFCovariancesSearchResults(DBConnection connection, Connection jdbcConnection, PreparedStatement sqlPst, ResultSet sqlRs) throws SearchException {
		super(connection, jdbcConnection, sqlPst, sqlRs);
	}

	@Override
	public CovariancesSearchResult next() throws SearchException {
		try {
			// Positions count from 1 and follow the select list: library, format, nsub, then z, a,
			// state, MAT, MF and MT for side 1, and the same five material fields for side 2.
			int c = 1;
			final String lib_name = sqlRs.getString(c++);
			final int formatCode = sqlRs.getInt(c++);
			final int nsub = sqlRs.getInt(c++);
			final int z1 = sqlRs.getInt(c++);
			final int a1 = sqlRs.getInt(c++);
			final int state1 = sqlRs.getInt(c++);
			final int mat1 = sqlRs.getInt(c++);
			final int mf1 = sqlRs.getInt(c++);
			final int mt1 = sqlRs.getInt(c++);
			final int z2 = sqlRs.getInt(c++);
			final int a2 = sqlRs.getInt(c++);
			final int state2 = sqlRs.getInt(c++);
			final int mat2 = sqlRs.getInt(c++);
			final int mf2 = sqlRs.getInt(c++);
			final int mt2 = sqlRs.getInt(c++);

			final CovariancesFormat format = CovariancesFormat.valueOfDb(formatCode);
			// When the table stores no NSUB, this value is the constant from the select list.
			final DataTypeId datatypeId = ENDF_DatabaseIdConverter.NSUB2DatatypeId(nsub);
			final DataSetId datasetId = DataSetId.of(lib_name);
			final MaterialId materialId1 = ENDF_DatabaseIdConverter.ZA2MaterialId(z1, a1, state1);
			final MaterialId materialId2 = ENDF_DatabaseIdConverter.ZA2MaterialId(z2, a2, state2);
			// The two-argument conversion gives a single category and datablock pair per side, and
			// only its datablock id is kept.
			final ENDF_DatabaseIdConverter.CategoryIdDatablockId cd1 = ENDF_DatabaseIdConverter.MfMt2CategoryIdDatablockId(mf1, mt1);
			final ENDF_DatabaseIdConverter.CategoryIdDatablockId cd2 = ENDF_DatabaseIdConverter.MfMt2CategoryIdDatablockId(mf2, mt2);
			final DataBlockId datablockId1 = cd1.getDatablockId();
			final DataBlockId datablockId2 = cd2.getDatablockId();
			final CovariancesSearchResult result = new ENDFCovariancesSearchResult(
					datatypeId, datasetId, format, 
					materialId1, datablockId1, mat1, mf1, mt1, 
					materialId2, datablockId2, mat2, mf2, mt2);
			// next expects the cursor to already be on a row. The cursor moves only after the row
			// is fully converted, so hasNext tells whether another row waits, and a conversion
			// failure leaves the cursor on the failing row.
			hasNext = sqlRs.next();
			return result;
		} catch (ENDF_Exception e) {
			throw new SearchException(e);
		} catch (SQLException e) {
			throw new SearchException(e);
		}
	}

}

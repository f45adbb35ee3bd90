/*
 * Turns rows of an open JDBC result set into COVERX covariance search results, one row per call to
 * next. The result set and the hasNext flag come from the LocalSearchResults base. next reads the
 * current row and converts the two SCALE material and MT numbers into material and data block ids.
 * It then advances the cursor, so hasNext tells whether another row remains. Column count, classes
 * and names are read from inherited columnsClasses and columnsHeaders arrays.
 */
package org.brametro.janis.database.local.coverx;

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
import org.brametro.janis.format.coverx.COVERX_DatabaseIdConverter;
import org.brametro.janis.format.coverx.COVERX_Exception;
import org.brametro.jdbc.DBConnection;

/**
 * COVERX covariances search results implementation.
 */
public class COVERXCovariancesSearchResults extends LocalSearchResults
		implements CovariancesSearchResults {
	public COVERXCovariancesSearchResults(DBConnection connection,
			Connection jdbcConnection, PreparedStatement sqlPst, ResultSet sqlRs)
			throws SearchException {
		super(connection, jdbcConnection, sqlPst, sqlRs);
	}

	@Override
	public int getColumnCount() {
		return columnsClasses.length;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnsClasses[columnIndex];
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnsHeaders[columnIndex];
	}

	@Override
	public CovariancesSearchResult next() throws SearchException {
		try {
			// JDBC columns are 1-based, and c is incremented after each read, so the five reads
			// must follow the SELECT column order: library name, first material, first MT, second
			// material, second MT.
			int c = 1;
			
			String lib_name = sqlRs.getString(c++);
			int smat1 = sqlRs.getInt(c++);
			int smt1 = sqlRs.getInt(c++);
			int smat2 = sqlRs.getInt(c++);
			int smt2 = sqlRs.getInt(c++);
			
			CovariancesFormat format = CovariancesFormat.COVERX;
			
			// Every row is reported as incident-neutron data whatever it contains, and the library
			// name alone becomes the dataset id.
			DataTypeId datatypeId = DataTypeId.INTER_NEUTRON;
			DataSetId datasetId = new DataSetId(lib_name);
			MaterialId materialId1 = COVERX_DatabaseIdConverter.scaleMatIdToMaterialId(smat1);
			MaterialId materialId2 = COVERX_DatabaseIdConverter.scaleMatIdToMaterialId(smat2);
			DataBlockId datablock1 = COVERX_DatabaseIdConverter.scaleMtToDataBlockId(smt1);
			DataBlockId datablock2 = COVERX_DatabaseIdConverter.scaleMtToDataBlockId(smt2);
			
			CovariancesSearchResult result = new COVERXCovariancesSearchResult(
					datatypeId, datasetId, format, 
					materialId1, datablock1, smat1, smt1, 
					materialId2, datablock2, smat2, smt2);
			
			// The cursor moves only after the whole row has been read and converted, because
			// reading after next() would return the following row; on the last row hasNext becomes
			// false.
			hasNext = sqlRs.next();
			return result;
		} catch (COVERX_Exception e) {
			throw new SearchException(e);
		} catch (SQLException e) {
			throw new SearchException(e);
		}
	}
}

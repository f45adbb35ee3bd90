package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.LinesSearchResult;
import org.brametro.janis.database.endf.LinesSearchResults;
import org.brametro.janis.database.local.LocalSearchResults;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.jdbc.DBConnection;

/**
 * This class implements the result of a lines based search (the result is a table)
 * 
 */
public class ENDFLinesSearchResults extends LocalSearchResults implements LinesSearchResults {
	
	private final boolean newSchema;
	
	/**
	 * Create the result object based on a Query which produces a result set on a LinesSearch
	 * @param connection the connection for the Query
	 * @param jdbcConnection the jdbc connection
	 * @param sqlPst the prepared statement
	 * @param sqlRs the result set
	 * @param newSchema true if the result set contains the energy and intensity error columns
	 * @throws SearchException if a JANIS Exception occurs
	 */
	public ENDFLinesSearchResults(DBConnection connection, Connection jdbcConnection, PreparedStatement sqlPst, ResultSet sqlRs, boolean newSchema) throws SearchException {
		// The connection, statement and result set passed here stay open for as long as this
		// object reads rows.
		super(connection, jdbcConnection, sqlPst, sqlRs);
		this.newSchema = newSchema;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return this.columnsClasses[columnIndex];
	}
	
	@Override
	public int getColumnCount() {
		return this.columnsClasses.length;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return this.columnsHeaders[columnIndex];
	}
	
	@Override
	public LinesSearchResult next() throws SearchException {
		try {
			// Reads columns by position in the order chosen by ENDFLinesSearch.buildQuery; a
			// change there must be repeated here.
			int i=1;
			
			String lib_name = this.sqlRs.getString(i++);
			int z = this.sqlRs.getInt(i++);
			int a = this.sqlRs.getInt(i++);
			int state = this.sqlRs.getInt(i++);
			int styp = this.sqlRs.getInt(i++);
			double energy = sqlRs.getDouble(i++);
			double intensity = sqlRs.getDouble(i++);
			// In the older schema the error values stay NaN, marking them as not available rather
			// than zero.
			double energyError = Double.NaN;
			double intensityError = Double.NaN;
			if (newSchema) { 
				energyError = sqlRs.getDouble(i++);
				intensityError = sqlRs.getDouble(i++);
			}
			double halflife = sqlRs.getDouble(i++);
			
			DataSetId datasetId = new DataSetId(lib_name);
			MaterialId materialId = ENDF_DatabaseIdConverter.ZA2MaterialId(z, a, state);
			LinesSearchResult result = new LinesSearchResult(datasetId, energy, intensity,energyError,intensityError, materialId, halflife,styp);

			// Moves the cursor forward after reading, so the current row must already be loaded
			// when next() is called and hasNext tells whether another row follows.
			this.hasNext = this.sqlRs.next();
			return result;
		} 
		catch (SQLException e) {
			throw new SearchException(e);
		}
	}

}

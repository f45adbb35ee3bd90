/*
 * Builds the ENDF tables of the local database through the connection's DatabasePolicy, and
 * afterwards fills or adjusts some of them. Each create step first asks the policy whether its
 * table exists and does nothing when it does, so createSchema can run against a partly built
 * schema. Sequences and extra indexes are set up only in the pass that actually creates their
 * table. The static probes inspect column metadata so callers can adapt to the column layout
 * found. rebuildLookupTables refills the lookup tables from ENDF_MATERIALS joined with the search
 * tables, and toggleConstraints switches named foreign keys on or off; both borrow a raw JDBC
 * Connection from the LocalConnection and hand it back in a finally block.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.local.AbstractLocalSchema;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.jdbc.DatabasePolicy.Column;

/**
 * The tables form a tree of keys: ENDF_FILES, ENDF_LIBRARIES, ENDF_MATERIALS, ENDF_SECTIONS and
 * ENDF_COVARIANCES get sequence-backed keys, while the other tables reuse a parent's key as their
 * own primary key or as part of it.
 */
public class ENDFSchema extends AbstractLocalSchema {

	// Static values
	
	private static final Logger logger = Logger.getLogger(ENDFSchema.class);
	
	/**
	 * Eight distinct integer codes, 1 through 8, one per kind of covariance content; the CONTENT
	 * column of ENDF_COVARIANCES is NUMERIC with precision 2, which holds any of them.
	 */
	public static final int COVARIANCES_CONTENT_GROUPS                  = 1;
	public static final int COVARIANCES_CONTENT_CROSSSECTION            = 2;
	public static final int COVARIANCES_CONTENT_STDDEV                  = 3;
	public static final int COVARIANCES_CONTENT_REL_STDDEV              = 4;
	public static final int COVARIANCES_CONTENT_COVARIANCE_MATRIX       = 5;
	public static final int COVARIANCES_CONTENT_REL_COVARIANCE_MATRIX   = 6;
	public static final int COVARIANCES_CONTENT_CORRELATION_MATRIX      = 7;
	public static final int COVARIANCES_CONTENT_REL_CORRELATION_MATRIX  = 8;
	
	// Object methods
	
	public ENDFSchema(LocalConnection connection) {
		super(connection);
	}
	
	/**
	 * Creates the tables in dependency order: a FOREIGN KEY ... REFERENCES clause needs its target
	 * table to exist. ENDF_FILES, ENDF_LIBRARIES and ENDF_MATERIALS therefore come before the
	 * tables that point at them, and ENDF_COVARIANCES comes before ENDF_COV_LOCATIONS; moving a
	 * call earlier can make its CREATE TABLE fail.
	 */
	@Override
	public void createSchema() throws BaseException {
		// A failure part way leaves the tables created so far in place; rerunning skips them
		// because every step checks tableExist first.
		try {
			createTableFiles();
			createTableLibraries();
			createTableMaterials();
			createTableSections();
			createTableLocations();
			createTableMatrixDecay();
			createTableMatrixFission();
			createTableSearchResonances();
			createTableSearchDecayLines();
			createTableInter();
			createTableCovariances();
			createTableCovLocations();
			createTablesLookups();
			
		}
		catch(SQLException ex) {
			// Every SQLException from the steps above leaves as an ENDFBaseException, which
			// matches the BaseException contract of createSchema.
			throw new ENDFBaseException(ex);
		}
	}

	/**
	 * Holds the file entries that ENDF_INTER and both location tables point to through FILE_KEY.
	 */
	private void createTableFiles() throws SQLException {

		if(!connection.getPolicy().tableExist(connection, "ENDF_FILES")) {
			String [] constraints = {"CONSTRAINT pk_endf_files PRIMARY KEY (FILE_KEY)"};
			
			connection.getPolicy().createTable(connection, "ENDF_FILES", 
					new Column[] {
						new Column("FILE_KEY", Types.INTEGER, Column.PRIMARY_KEY), 
						new Column("FILE_NAME", Types.VARCHAR, 4000, Column.NOT_INDEXED), 
						new Column("ZIP_ENTRY", Types.VARCHAR, 4000, Column.NOT_INDEXED)
					}, constraints);
			
			// The sequence exists only for a freshly created table; when ENDF_FILES was already
			// present, this step is skipped together with the CREATE.
			connection.getPolicy().initSequenceForTable(connection, "ENDF_FILES", "FILE_KEY");
		}	
	}
	
	/**
	 * ENDF_INTER has a composite primary key, so each MAT_KEY and MT pair has at most one row. It
	 * gets no sequence, because MAT_KEY is a foreign key into ENDF_MATERIALS rather than a
	 * generated value.
	 */
	private void createTableInter() throws SQLException {

		if(!connection.getPolicy().tableExist(connection, "ENDF_INTER")) {
			// The names fk_endf_inter_mat_key and fk_endf_inter_file_key are also used by
			// toggleConstraints; renaming one here breaks the ALTER TABLE that refers to it.
			String [] constraints = {"CONSTRAINT pk_endf_inter PRIMARY KEY (MAT_KEY, MT)",
								     "CONSTRAINT fk_endf_inter_mat_key FOREIGN KEY (MAT_KEY) REFERENCES ENDF_MATERIALS",
								     "CONSTRAINT fk_endf_inter_file_key FOREIGN KEY (FILE_KEY) REFERENCES ENDF_FILES"};
			
			connection.getPolicy().createTable(connection, "ENDF_INTER", 
					new Column[] {
						new Column("MAT_KEY", Types.INTEGER, Column.PRIMARY_KEY), 
						new Column("MT", Types.NUMERIC, 3, 1), 
						new Column("SIG2200", Types.DOUBLE, Column.NOT_INDEXED), 
						new Column("SIGE0", Types.DOUBLE, Column.NOT_INDEXED), 
						new Column("AVGSIG", Types.DOUBLE, Column.NOT_INDEXED), 
						new Column("GFACT", Types.DOUBLE, Column.NOT_INDEXED), 
						new Column("RESINTEG", Types.DOUBLE, Column.NOT_INDEXED), 
						new Column("SIGFISS", Types.DOUBLE, Column.NOT_INDEXED), 
						new Column("SIGE14", Types.DOUBLE, Column.NOT_INDEXED), 
						new Column("FILE_KEY", Types.INTEGER, Column.NOT_INDEXED), 
						new Column("LINE", Types.INTEGER, Column.NOT_INDEXED)
					}, constraints);
		}
	}
	
	/**
	 * LIB_KEY is a SMALLINT here, and every LIB_KEY column elsewhere (materials, covariances and
	 * both library lookup tables) uses the same type, so joins compare like with like.
	 */
	private void createTableLibraries() throws SQLException {

		if(!connection.getPolicy().tableExist(connection, "ENDF_LIBRARIES")) {
			String [] constraints = {"CONSTRAINT pk_endf_libraries PRIMARY KEY (LIB_KEY)"};
			
			connection.getPolicy().createTable(connection, "ENDF_LIBRARIES", new Column[] {
					new Column("LIB_KEY", Types.SMALLINT, Column.PRIMARY_KEY), new Column("LIB_NAME", Types.VARCHAR, 255, Column.NOT_INDEXED) }, constraints);
			
			connection.getPolicy().initSequenceForTable(connection, "ENDF_LIBRARIES", "LIB_KEY");
		}
	}
	
	private void createTableLocations() throws SQLException {
		// With table endf_locations and column SEC_KEY, the helper names the constraints
		// pk_endf_locations, fk_endf_locations_key and fk_endf_locations_files; toggleConstraints
		// refers to the last two names.
		createTableLocationsImpl("endf_locations", "SEC_KEY", "ENDF_SECTIONS");
	}
	
	private void createTableCovLocations() throws SQLException {
		// Same layout keyed by COV_KEY, referencing ENDF_COVARIANCES, which createSchema builds
		// just before this call.
		createTableLocationsImpl("endf_cov_locations", "COV_KEY", "ENDF_COVARIANCES");
	}
	
	/**
	 * Shared by both location tables. The key column is at once the primary key and a foreign key
	 * to the parent, so each parent row has at most one location row, tied to one file through
	 * FILE_KEY. The names of all three constraints are built from the table argument.
	 */
	private void createTableLocationsImpl(String table, String foreignKeyColumn, String referencedTable) throws SQLException {

		if(!connection.getPolicy().tableExist(connection, table)) {
			String [] constraints = {"CONSTRAINT pk_" + table + " PRIMARY KEY (" + foreignKeyColumn + ")",
					                  "CONSTRAINT fk_" + table + "_key FOREIGN KEY (" + foreignKeyColumn + ") REFERENCES " + referencedTable,
					                  "CONSTRAINT fk_" + table + "_files FOREIGN KEY (FILE_KEY) REFERENCES ENDF_FILES"};
			
			connection.getPolicy().createTable(connection, table, 
					new Column[] {
										new Column(foreignKeyColumn, Types.INTEGER, Column.PRIMARY_KEY), 
										new Column("FILE_KEY", Types.INTEGER, Column.FOREIGN_KEY),
										new Column("LOC_OFFSET", Types.NUMERIC, 12, Column.NOT_INDEXED),
										new Column("LOC_LENGTH", Types.NUMERIC, 10, Column.NOT_INDEXED)
										}, constraints);
		}
	}
	
	/**
	 * Both ENDF_SECTIONS and ENDF_INTER reference this table, and rebuildLookupTables reads its Z,
	 * A, STATE, LIB_KEY and NSUB columns.
	 */
	private void createTableMaterials() throws SQLException {

		if(!connection.getPolicy().tableExist(connection, "ENDF_MATERIALS"))
		{
			String [] constraints = {"CONSTRAINT pk_endf_materials PRIMARY KEY (MAT_KEY)",
									"CONSTRAINT fk_endf_materials_lib FOREIGN KEY (LIB_KEY) REFERENCES ENDF_LIBRARIES"};
			
			connection.getPolicy().createTable(connection, "ENDF_MATERIALS", 
					new Column[] {
										new Column("MAT_KEY", Types.INTEGER, Column.PRIMARY_KEY), 
										new Column("LIB_KEY", Types.SMALLINT, Column.FOREIGN_KEY),
										new Column("NSUB", Types.SMALLINT, 0),
										new Column("MAT", Types.SMALLINT, 1),
										new Column("Z", Types.NUMERIC, 3, 2),
										new Column("A", Types.VARCHAR, 8, 2),
										new Column("STATE", Types.NUMERIC, 2, 2)
									}, constraints);
			
			// MAT_KEY values come from this sequence; child tables such as ENDF_MATRIX_DECAY and
			// ENDF_MATRIX_FISSION store the same value instead of generating their own.
			connection.getPolicy().initSequenceForTable(connection, "ENDF_MATERIALS", "MAT_KEY");
			
			// The index is created on a raw JDBC connection borrowed from the LocalConnection. It
			// is released in finally so that it goes back even if the statement throws, and the
			// null check covers a takeConnection that failed before assigning.
			Connection conn = null;
			try {
				conn = connection.takeConnection();
				
				// Creates indices
				DBConnection.safeExecuteUpdate(conn, "CREATE INDEX idx_endf_materials_lib_key ON endf_materials (lib_key)");
			}
			finally {
				if( conn != null )
					connection.releaseConnection(conn);
			}
		}
	}
	
	/**
	 * One row per material, because MAT_KEY serves as both primary and foreign key. The three
	 * DECAYMODE and BRANCHING pairs give a fixed number of slots per material.
	 */
	private void createTableMatrixDecay() throws SQLException {
		
		if(!connection.getPolicy().tableExist(connection, "ENDF_MATRIX_DECAY")) {
			String [] constraints = {"CONSTRAINT pk_endf_matrix_decay PRIMARY KEY (MAT_KEY)",
									"CONSTRAINT fk_endf_matrix_decay FOREIGN KEY (MAT_KEY) REFERENCES endf_materials"};

			
			connection.getPolicy().createTable(connection, "ENDF_MATRIX_DECAY", 
					new Column[] {
										new Column("MAT_KEY", Types.INTEGER, Column.PRIMARY_KEY), 
										new Column("EEX", Types.DOUBLE, Column.NOT_INDEXED),
										new Column("DECAYMODE1", Types.NUMERIC, 8, 6, Column.NOT_INDEXED),
										new Column("BRANCHING1", Types.NUMERIC, 0, Column.NOT_INDEXED),
										new Column("DECAYMODE2", Types.NUMERIC, 8, 6, Column.NOT_INDEXED),
										new Column("BRANCHING2", Types.NUMERIC, 0, Column.NOT_INDEXED),
										new Column("DECAYMODE3", Types.NUMERIC, 8, 6, Column.NOT_INDEXED),
										new Column("BRANCHING3", Types.NUMERIC, 0, Column.NOT_INDEXED),
										new Column("SPIN", Types.NUMERIC, 0, Column.NOT_INDEXED),
										new Column("PARITY", Types.SMALLINT, Column.NOT_INDEXED),
										new Column("HALFLIFE", Types.NUMERIC, 0, Column.NOT_INDEXED),
										new Column("STABLE", Types.BIT, Column.NOT_INDEXED)
									}, constraints);
		}
	}
	
	/**
	 * Determines whether the columns DECAYMODE1, DECAYMODE2 and DECAYMODE3 of table 
	 * ENDF_MATRIX_DECAY accept floats. If this function returns FALSE then the columns
	 * accept only integers.     
	 * 
	 * @param connection a connection
	 * @return TRUE if the columns accept floats
	 * @throws SQLException if something fails
	 */
	public static boolean isTableMatrixDecayModesColumnsAcceptFloats(LocalConnection connection) throws SQLException {
		// Checks the decay modes columns; the policy looks the names up in the case the database
		// stores them in, and throws when the column is not found.
		Integer decimalDigits = connection.getPolicy().getColumnDecimalDigits(connection, "ENDF_MATRIX_DECAY", "DECAYMODE1");
		// A scale above 0 means fractional decay modes can be stored. A scale of 0, or none, means
		// integers only.
		return decimalDigits != null && decimalDigits > 0;
	}
	
	/**
	 * Unlike most other foreign keys here, this one names the referenced column mat_key
	 * explicitly. A bare REFERENCES clause, as used in the other tables, targets the referenced
	 * table's primary key, which is the same column.
	 */
	private void createTableMatrixFission() throws SQLException {
		if(!connection.getPolicy().tableExist(connection, "ENDF_MATRIX_FISSION")) {
			String [] constraints = {
					"CONSTRAINT pk_endf_matrix_fission PRIMARY KEY (mat_key)",
					"CONSTRAINT fk_endf_matrix_fission_mat_key FOREIGN KEY (mat_key) REFERENCES endf_materials (mat_key)" };
			connection.getPolicy().createTable(connection, "ENDF_MATRIX_FISSION",
					new Column[] { 
								new Column("MAT_KEY", Types.INTEGER, Column.PRIMARY_KEY),
			                    new Column("PRODUCT", Types.BIT, Column.NOT_INDEXED),
			                },
			                constraints);
		}
	}
	
	/**
	 * An empty constraints array is passed, so this table gets no named primary or foreign key,
	 * and toggleConstraints has nothing to switch for it.
	 */
	private void createTableSearchDecayLines() throws SQLException {
		if(!connection.getPolicy().tableExist(connection, "ENDF_SEARCH_DECAYLINES")) {
			String [] constraints = new String[0];
			
			connection.getPolicy().createTable(connection, "ENDF_SEARCH_DECAYLINES", 
					new Column[] {
										new Column("MAT_KEY", Types.INTEGER, Column.PRIMARY_KEY),
										new Column("STYP", Types.SMALLINT, 0),
										new Column("ENERGY", Types.NUMERIC, 0, 1),
										new Column("ENERGY_SCALE", Types.NUMERIC, 2, Column.NOT_INDEXED),
										new Column("INTENSITY", Types.DOUBLE, 2),
										new Column("ENERGY_ERROR", Types.NUMERIC, 0, Column.NOT_INDEXED),
										new Column("ENERGY_ERROR_SCALE", Types.NUMERIC, 2, Column.NOT_INDEXED),
										new Column("INTENSITY_ERROR", Types.DOUBLE, Column.NOT_INDEXED)
									}, constraints);
		}
	}	
	
	/**
	 * Both columns must exist for a true result; when ENERGY_ERROR is missing, the && skips the
	 * second lookup.
	 */
	public static boolean isTableSearchDecayLinesErrorColumnsPresent(LocalConnection connection) throws SQLException {
		return connection.getPolicy().columnExist(connection, "ENDF_SEARCH_DECAYLINES", "ENERGY_ERROR")
				&& connection.getPolicy().columnExist(connection, "ENDF_SEARCH_DECAYLINES", "INTENSITY_ERROR");
	}
	
	/**
	 * Asks the JDBC metadata for BRANCHING1 of ENDF_MATRIX_DECAY. A true result means the driver
	 * reports no scale for the column, and a reported scale of any value, 0 included, gives false.
	 */
	public static boolean isTableMatrixDecayUseBigDecimals(LocalConnection connection) throws SQLException {
		Connection conn = null;
		ResultSet rs = null;
		try {
			// The borrowed connection is used only for its metadata; the finally block closes the
			// ResultSet before handing the connection back.
			conn = connection.takeConnection();
			
			// The table and column names are passed in upper case, so the match depends on how the
			// database reports identifier case.
			rs = conn.getMetaData().getColumns(null, null, "ENDF_MATRIX_DECAY", "BRANCHING1");
			rs.next();
			boolean useBigDecimals = false;
		
			// Column 9 of the metadata is DECIMAL_DIGITS
			rs.getInt(9);
			// getInt returns 0 for SQL NULL, so only wasNull can tell a missing DECIMAL_DIGITS
			// from a real scale of 0.
			if( rs.wasNull() ) 
				useBigDecimals = true;
			
			return useBigDecimals;
		}
		finally {
			if( rs != null )
				rs.close();
			
			if( conn != null )
				connection.releaseConnection(conn);
		}
	}
	
	/**
	 * Like the decay-lines search table, this one is created without table constraints. ISOTOPE_A
	 * is read from here, not from ENDF_MATERIALS, when the resonance lookup is rebuilt.
	 */
	private void createTableSearchResonances() throws SQLException {
		
		if(!connection.getPolicy().tableExist(connection, "ENDF_SEARCH_RESONANCES")) {
			String [] constraints = new String[0];
			
			connection.getPolicy().createTable(connection, "ENDF_SEARCH_RESONANCES", 
					new Column[] {
										new Column("MAT_KEY", Types.INTEGER, Column.PRIMARY_KEY), 
										new Column("ISOTOPE_A", Types.VARCHAR, 8, 0),
										new Column("ENERGY", Types.NUMERIC, 0, 1),
										new Column("ENERGY_SCALE", Types.NUMERIC, 2, Column.NOT_INDEXED)
									}, constraints);
		}	
	}	

	/**
	 * Each section belongs to one material through MAT_KEY, and its SEC_KEY is reused as the key
	 * of ENDF_LOCATIONS.
	 */
	private void createTableSections() throws SQLException {
		
		if(!connection.getPolicy().tableExist(connection, "ENDF_SECTIONS")) {
			String [] constraints = {"CONSTRAINT pk_endf_sections PRIMARY KEY (SEC_KEY)",
									"CONSTRAINT fk_endf_sections_mat FOREIGN KEY (MAT_KEY) REFERENCES ENDF_MATERIALS"};
			
			connection.getPolicy().createTable(connection, "ENDF_SECTIONS", 
					new Column[] {
										new Column("SEC_KEY", Types.INTEGER, Column.PRIMARY_KEY), 
										new Column("MAT_KEY", Types.INTEGER, Column.FOREIGN_KEY),
										new Column("MF", Types.NUMERIC, 2, 1),
										new Column("MT", Types.NUMERIC, 3, 1)
									}, constraints);
			
			// The sequence and the mat_key index below are set up only when the table is new, in
			// the same guarded branch as the CREATE.
			connection.getPolicy().initSequenceForTable(connection, "ENDF_SECTIONS", "SEC_KEY");

			Connection conn = null;
			try {
				conn = connection.takeConnection();
				
				// Creates indices
				DBConnection.safeExecuteUpdate(conn, "CREATE INDEX idx_endf_sections_mat_key ON endf_sections (mat_key)");
			}
			finally {
				if( conn != null )
					connection.releaseConnection(conn);
			}
		}
	}
	
	/**
	 * Covariance rows point at a library directly through LIB_KEY, not at a material, and identify
	 * both sides of a pair with MAT1/MF1/MT1 and MAT2/MF2/MT2.
	 */
	private void createTableCovariances() throws SQLException {
		if( !connection.getPolicy().tableExist(connection, "ENDF_COVARIANCES") ) {
			String[] constraints = {
					"CONSTRAINT pk_endf_covariances PRIMARY KEY (COV_KEY)",
					"CONSTRAINT fk_endf_covariances_lib FOREIGN KEY (LIB_KEY) REFERENCES endf_libraries" };

			connection.getPolicy().createTable(connection, "ENDF_COVARIANCES",
					new Column[] { new Column("COV_KEY", Types.INTEGER, Column.PRIMARY_KEY),
							new Column("LIB_KEY", Types.SMALLINT, Column.FOREIGN_KEY),
							new Column("FORMAT", Types.NUMERIC, 2, 1),
							new Column("CONTENT", Types.NUMERIC, 2, 1),
							new Column("NSUB", Types.SMALLINT, Column.NOT_INDEXED),							
							new Column("MAT1", Types.NUMERIC, 4, 2),
							new Column("MF1", Types.NUMERIC, 2, 2),
							new Column("MT1", Types.NUMERIC, 3, 2),
							new Column("MAT2", Types.NUMERIC, 4, 3),
							new Column("MF2", Types.NUMERIC, 2, 3),
							new Column("MT2", Types.NUMERIC, 3, 3), },
					constraints);

			connection.getPolicy().initSequenceForTable(connection, "ENDF_COVARIANCES", "COV_KEY");
			
			Connection conn = null;
			try {
				conn = connection.takeConnection();
				
				// Creates indices
				DBConnection.safeExecuteUpdate(conn, "CREATE INDEX idx_endf_cov_lib_key ON endf_covariances (lib_key)");
				// The index on (mf1, mt1) covers lookups by the first side only; the wider index
				// below lists ten columns, starting with lib_key and nsub.
				DBConnection.safeExecuteUpdate(conn, "CREATE INDEX idx_endf_cov_mf1mt1 ON endf_covariances (mf1, mt1)");
				DBConnection.safeExecuteUpdate(conn, 
						"CREATE INDEX idx_endf_cov_full ON endf_covariances " +
						"(lib_key, nsub, mat1, mat2, mt1, mt2, mf1, mf2, content, format)");
			}
			finally {
				if( conn != null )
					connection.releaseConnection(conn);
			}			
		}
	}	
	
	/**
	 * Checks if the current database schema stores the NSUB column inside the covariances table.
	 * @param connection the connection to the database. 
	 * @return <code>true</code> if column NSUB is contained in table <code>endf_covariances</code>.
	 * @throws LocalBaseException if a SQL exception occurs
	 */
	public static boolean isTableCovariancesStoreNSUB(LocalConnection connection) throws LocalBaseException {
		
		// Measures how long the metadata lookup takes so that the debug line below can report it.
		final long ts0 = System.nanoTime();
		
		try {
			// The result tells the caller whether the ENDF_COVARIANCES found in the database has
			// an NSUB column at all.
			final boolean r = connection.getPolicy().columnExist(connection, "ENDF_COVARIANCES", "NSUB");
			final long elapsed = System.nanoTime() - ts0;
			// Locale.US fixes the decimal point, so for example 1,500,000 ns elapsed is logged as
			// 1.500 ms.
			logger.debug(String.format(Locale.US, "isTableCovariancesStoreNSUB -> %b (%.3f ms)", r, elapsed / 1e6));
			
			return r;
		}
		catch(SQLException ex) {
			// The SQLException is wrapped so the method keeps to its declared LocalBaseException
			// signature.
			throw new ENDFBaseException( ex );
		}	
	}
	
	/**
	 * Five lookup tables, each guarded by its own tableExist check. They hold only key columns,
	 * and their primary keys cover every column, so each distinct value set can appear only once;
	 * rebuildLookupTables is what fills them.
	 */
	private void createTablesLookups() throws SQLException {
		
		// Creates table ENDF_RESONANCES_MATERIALS
		
		if( !connection.getPolicy().tableExist(connection, "ENDF_RESONANCES_MATERIALS") ) {
			
			// The primary key spans all four columns, so the same Z, A and STATE may appear once
			// per distinct ISOTOPE_A.
			connection.getPolicy().createTable(
					connection,
					"ENDF_RESONANCES_MATERIALS",
					new Column[] {
							new Column("Z", Types.NUMERIC, 3, 1),
							new Column("A", Types.VARCHAR, 8, 1),
							new Column("STATE", Types.NUMERIC, 2, 1),
							new Column("ISOTOPE_A", Types.VARCHAR, 8, 0), 
							}, 
					new String[] {
							"CONSTRAINT pk_endf_resonances_materials PRIMARY KEY (Z, A, STATE, ISOTOPE_A)"
							}
				);
		}
		
		// Creates table ENDF_RESONANCES_LIBRARIES
		
		if( !connection.getPolicy().tableExist(connection, "ENDF_RESONANCES_LIBRARIES") ) {
			
			// Lists the libraries that have resonance data; LIB_KEY is its only column and also
			// its primary key.
			connection.getPolicy().createTable(
					connection,
					"ENDF_RESONANCES_LIBRARIES",
					new Column[] {
							new Column("LIB_KEY", Types.SMALLINT, Column.PRIMARY_KEY), 
							}, 
					new String[] {
							"CONSTRAINT pk_endf_resonances_libraries PRIMARY KEY (LIB_KEY)"
							}
					);
		}
		
		// Creates table ENDF_RESONANCES_NSUB
		
		if( !connection.getPolicy().tableExist(connection, "ENDF_RESONANCES_NSUB") ) {
			
			// Lists each NSUB value that occurs among materials with resonance data.
			connection.getPolicy().createTable(
					connection,
					"ENDF_RESONANCES_NSUB",
					new Column[] {
							new Column("NSUB", Types.SMALLINT, Column.PRIMARY_KEY), 
							}, 
					new String[] {
							"CONSTRAINT pk_endf_resonances_nsub PRIMARY KEY (NSUB)"
							}
					);

		}
		
		// Creates table ENDF_DECAYLINES_MATERIALS
		
		if( !connection.getPolicy().tableExist(connection, "ENDF_DECAYLINES_MATERIALS") ) {
			
			// Same material triple as the resonances lookup, minus ISOTOPE_A, because the
			// decay-lines search table has no such column.
			connection.getPolicy().createTable(
					connection,
					"ENDF_DECAYLINES_MATERIALS",
					new Column[] {
							new Column("Z", Types.NUMERIC, 3, Column.PRIMARY_KEY),
							new Column("A", Types.VARCHAR, 8, Column.PRIMARY_KEY),
							new Column("STATE", Types.NUMERIC, 2, Column.PRIMARY_KEY),
							}, 
					new String[] {
							"CONSTRAINT pk_endf_decaylines_materials PRIMARY KEY (Z, A, STATE)"
							}
				);
		}

		// Creates table ENDF_DECAYLINES_LIBRARIES
		
		if( !connection.getPolicy().tableExist(connection, "ENDF_DECAYLINES_LIBRARIES") ) {
			
			// Lists the libraries that have decay-line data; like the resonances library table, it
			// keeps one row per LIB_KEY.
			connection.getPolicy().createTable(
					connection,
					"ENDF_DECAYLINES_LIBRARIES",
					new Column[] {
							new Column("LIB_KEY", Types.SMALLINT, Column.PRIMARY_KEY), 
							}, 
					new String[] {
							"CONSTRAINT pk_endf_decaylines_libraries PRIMARY KEY (LIB_KEY)"
							}
					);
		}		
	}
	
	/**
	 * Rebuilds the lookup tables that store all available materials/libraries/NSUB for 
	 * resonances and decay lines.
	 * 
	 * @throws SQLException if a SQL error occurs
	 */
	public void rebuildLookupTables() throws SQLException {
		
		// The inserts run on this borrowed connection, while the deletes go through the policy
		// with the LocalConnection; the finally block returns the borrowed one in both the success
		// and the failure path.
		Connection conn = null;
		
		try {
			conn = connection.takeConnection();
			
			// Each lookup table goes through deleteTable before the inserts refill it. Every
			// lookup primary key covers all of its columns, so re-inserting a row that is already
			// there would violate it.
			final DatabasePolicy policy = connection.getPolicy();
			
			// Deletes the tables
			policy.deleteTable(connection, "endf_resonances_materials");
			policy.deleteTable(connection, "endf_resonances_libraries");
			policy.deleteTable(connection, "endf_resonances_nsub");
			policy.deleteTable(connection, "endf_decaylines_materials");
			policy.deleteTable(connection, "endf_decaylines_libraries");
			
			// Rebuilds the tables
			DBConnection.safeExecuteUpdate(conn, 
					"INSERT INTO endf_resonances_materials(z, a, state, isotope_a) \n" +
					"SELECT DISTINCT z, a, state, isotope_a FROM endf_materials, endf_search_resonances \n" +
					"  WHERE endf_materials.mat_key=endf_search_resonances.mat_key");
			
			// A library appears here only if at least one of its materials has a resonance row;
			// DISTINCT keeps one row per LIB_KEY, as the primary key requires.
			DBConnection.safeExecuteUpdate(conn, 
					"INSERT INTO endf_resonances_libraries (lib_key) \n" +
					"SELECT DISTINCT lib_key FROM endf_materials, endf_search_resonances \n" +
					"  WHERE endf_materials.mat_key=endf_search_resonances.mat_key");
			
			// NSUB comes from ENDF_MATERIALS, so each subsystem value is listed once if any
			// material using it has resonance rows.
			DBConnection.safeExecuteUpdate(conn, 
					"INSERT INTO endf_resonances_nsub (nsub) \n" +
					"SELECT DISTINCT nsub FROM endf_materials, endf_search_resonances \n" +
					"  WHERE endf_materials.mat_key=endf_search_resonances.mat_key");
			
			// Decay-line materials are keyed by Z, A and STATE only; DISTINCT removes repeats from
			// materials with several lines.
			DBConnection.safeExecuteUpdate(conn, 
					"INSERT INTO endf_decaylines_materials(z, a, state)  \n" +
					"SELECT DISTINCT z, a, state FROM endf_materials, endf_search_decaylines \n" +
					"	WHERE endf_materials.mat_key=endf_search_decaylines.mat_key");
			
			// Collects the libraries of materials that have decay lines, one row per LIB_KEY.
			DBConnection.safeExecuteUpdate(conn, 
					"INSERT INTO endf_decaylines_libraries (lib_key) \n" +
					"SELECT DISTINCT lib_key FROM endf_materials, endf_search_decaylines \n" +
					"  WHERE endf_materials.mat_key=endf_search_decaylines.mat_key");			
			
		}
		finally {
			if( conn != null )
				connection.releaseConnection(conn);
		}
	}
	
	/**
	 * Enables or disables the foreign key constraints of the ENDF tables.
	 *
	 * @param enabled if <code>true</code> the constraints are enabled; otherwise the constraints are disabled
	 * @throws SQLException if a SQL error occurs
	 */
	public void toggleConstraints(boolean enabled) throws SQLException {
		
		// The same statements serve both directions; only this keyword changes between ENABLE and
		// DISABLE.
		final String kw = enabled ? "ENABLE" : "DISABLE" ; 
		
		Connection conn = null;
		try {
			conn = connection.takeConnection();
			
			// Enables or disables foreign keys
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE endf_inter        " + kw + " CONSTRAINT fk_endf_inter_mat_key");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE endf_inter        " + kw + " CONSTRAINT fk_endf_inter_file_key");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE endf_locations    " + kw + " CONSTRAINT fk_endf_locations_key"); 
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE endf_locations    " + kw + " CONSTRAINT fk_endf_locations_files");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE endf_materials    " + kw + " CONSTRAINT fk_endf_materials_lib");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE endf_matrix_decay " + kw + " CONSTRAINT fk_endf_matrix_decay");
			// The statements run one at a time on the same borrowed connection, which is returned
			// in finally whatever happens.
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE endf_sections     " + kw + " CONSTRAINT fk_endf_sections_mat");
		}
		finally {
			if( conn != null )
				connection.releaseConnection(conn);
		}
	}
}

/*
 * Creates and maintains the local CINDA database schema: dictionary tables, a lines table, a files
 * table, a locations table that links lines to files, and lookup tables that hold the distinct
 * values found in the lines. createSchema always creates the dictionaries, and creates the user
 * tables only when asked. User tables are created through the DatabasePolicy of the inherited
 * connection, and any table that already exists is skipped. rebuildLookupTables refills the
 * lookups from CINDA_LINES, so it is only meaningful after lines are loaded. toggleConstraints
 * switches the location foreign keys, and isLegacySchema tells a CINDA_LINES schema from a
 * CINDA2002 one.
 */
package org.brametro.janis.database.local.cinda;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.local.AbstractLocalSchema;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.jdbc.DatabasePolicy.Column;

public class CINDASchema extends AbstractLocalSchema {

	/**
	 * Dictionary ids handed to createAndFillTablesDictionaries; createSchema fills these
	 * dictionaries even when the user tables are skipped.
	 */
	private static final int [] USED_DICTIONARIES = new int[] {3, 4, 5, 6, 7, 45, 47,
		48, 52, 113, 144, 207, 235};
	
	public CINDASchema(LocalConnection connection) {
		super(connection);
	}
	
	/**
	 * Returns a fresh copy, so a caller that changes the result cannot alter the shared static
	 * array.
	 */
	public static int [] getUsedDictionaries() {
		int [] r = new int[USED_DICTIONARIES.length];
		System.arraycopy(USED_DICTIONARIES, 0, r, 0, r.length);
		return r;
	}
	
	/*
	 * Creates the required tables
	 */
	public void createSchema(boolean dictionariesOnly) throws BaseException {
		// All SQLExceptions from the table creation steps are caught below and rethrown as
		// CINDABaseException, so callers only see BaseException.
		try {
			DatabasePolicy policy = connection.getPolicy();
			
			// Dictionaries are handled first and unconditionally; with dictionariesOnly true,
			// nothing else is touched.
			createAndFillTablesDictionaries(policy, USED_DICTIONARIES);
			
			if (! dictionariesOnly) {
				// Create user tables
				createTableLines(policy);
				// Files are created after lines and before locations, because locations carries
				// foreign keys to both tables and they must already exist.
				createTableFiles(policy);
				// Must stay last among the user tables, since its constraints reference
				// CINDA_LINES and CINDA_FILES.
				createTableLocations(policy);
				createTableLookups(policy);
			}
			
		}
		catch (SQLException e) {
			throw new CINDABaseException(e);
		}
	}
	
	
	/**
	 * FILE_KEY is a SMALLINT, so the number of file rows is bounded by that type's range (at most
	 * 32767 positive keys).
	 */
	private void createTableFiles(DatabasePolicy policy) throws SQLException {
		if (! policy.tableExist(connection, "CINDA_FILES")) {
			String [] constraints = {
				"CONSTRAINT PK_CINDA_FILES PRIMARY KEY (FILE_KEY)"
			};
			policy.createTable(connection, "CINDA_FILES", new Column[] {
				new Column("FILE_KEY", Types.SMALLINT, Column.PRIMARY_KEY),
				new Column("FILE_NAME", Types.VARCHAR, 4000, Column.NOT_INDEXED),
				new Column("ZIP_ENTRY", Types.VARCHAR, 4000, Column.NOT_INDEXED)
			}, constraints);
			// The key sequence is only initialised when the table is newly created, so a rerun of
			// createSchema keeps the existing sequence.
			policy.initSequenceForTable(connection, "CINDA_FILES", "FILE_KEY");
		}
	}
	
	/**
	 * ID is both the primary key and a foreign key to CINDA_LINES.ID, so each line has at most one
	 * location. A location is an offset and length within a file row.
	 */
	private void createTableLocations(DatabasePolicy policy) throws SQLException {
		if (! policy.tableExist(connection, "CINDA_LOCATIONS")) {
			String [] constraints = {
				"CONSTRAINT PK_CINDA_LOCATIONS PRIMARY KEY (ID)",
				"CONSTRAINT FK_CINDA_LOCATIONS_ENTRIES FOREIGN KEY (ID) REFERENCES CINDA_LINES (ID)",
				"CONSTRAINT FK_CINDA_LOCATIONS_FILES FOREIGN KEY (FILE_KEY) REFERENCES CINDA_FILES"
			};
			// The files foreign key names no column, so under standard SQL it refers to the
			// primary key of CINDA_FILES, which is FILE_KEY.
			policy.createTable(connection, "CINDA_LOCATIONS", new Column[] {
				new Column("ID", Types.NUMERIC, 7, Column.PRIMARY_KEY),
				new Column("FILE_KEY", Types.SMALLINT, Column.FOREIGN_KEY),
				new Column("LOC_OFFSET", Types.NUMERIC, 10, Column.NOT_INDEXED),
				new Column("LOC_LENGTH", Types.NUMERIC, 10, Column.NOT_INDEXED)
			}, constraints);
		}
	}
		
	/**
	 * The unique constraint spans the twelve identifying columns, from BLOCK to LAB. Two lines
	 * that agree on all of them are rejected even if their other fields differ.
	 */
	private void createTableLines(DatabasePolicy policy) throws SQLException {
		if (! policy.tableExist(connection, "CINDA_LINES")) {
			// Create the table
			String [] constraints = {
					"CONSTRAINT PK_LINES PRIMARY KEY (ID)",
					"CONSTRAINT CK_BLOCK_ID UNIQUE (BLOCK, SEQUENCE, Z_NO, A, STATE, Q, OLDQ, "
						+ "REACTION_IN, REACTION_OUT, AREA, COUNTRY, LAB)"
			};
			// Widths chosen here must match the lookup tables, because rebuildLookupTables copies
			// these columns straight into them with INSERT ... SELECT.
			policy.createTable(connection, "CINDA_LINES", new Column[] {
				new Column("ID", Types.NUMERIC, 7, Column.PRIMARY_KEY),
				new Column("BLOCK", Types.VARCHAR, 5, 1),
				new Column("SEQUENCE", Types.NUMERIC, 4, 1),
				new Column("Z_NO", Types.NUMERIC, 3, 1),
				new Column("A", Types.VARCHAR, 3, 1),
				new Column("STATE", Types.NUMERIC, 1, 1),
				new Column("REACTION_IN", Types.VARCHAR, 15, 1),
				new Column("REACTION_OUT", Types.VARCHAR, 15, 1),
				new Column("Q", Types.VARCHAR, 3, 1),
				new Column("OLDQ", Types.VARCHAR, 3, 1),
				new Column("AREA", Types.NUMERIC, 1, 1),
				new Column("COUNTRY", Types.VARCHAR, 3, 1),
				new Column("LAB", Types.VARCHAR, 3, 1),
				new Column("WORKTYPE", Types.VARCHAR, 1, Column.NOT_INDEXED),
				new Column("READERCODE", Types.VARCHAR, 2, Column.NOT_INDEXED),
				new Column("EMIN", Types.DOUBLE, Column.NOT_INDEXED),
				new Column("EMAX", Types.DOUBLE, Column.NOT_INDEXED),
				new Column("E_MIN", Types.VARCHAR, 7, Column.NOT_INDEXED),
				new Column("E_MAX", Types.VARCHAR, 7, Column.NOT_INDEXED),
				new Column("HIERARCHY", Types.NUMERIC, 1, Column.NOT_INDEXED),
				new Column("REFERENCE", Types.VARCHAR, 22, Column.NOT_INDEXED),
				new Column("REFTYPE", Types.VARCHAR, 1, Column.NOT_INDEXED),
				new Column("REFERENCE_CODE", Types.VARCHAR, 22, Column.NOT_INDEXED),
				new Column("REFDATEYEAR", Types.NUMERIC, 4, Column.NOT_INDEXED),
				new Column("REFDATEMONTH", Types.NUMERIC, 2, Column.NOT_INDEXED),
				new Column("COMMENTS", Types.VARCHAR, 38, Column.NOT_INDEXED),
				new Column("MODDATE", Types.DATE, Column.NOT_INDEXED),
				new Column("MORELABS", Types.VARCHAR, 255, Column.NOT_INDEXED),
				new Column("NUCPROD", Types.VARCHAR, 255, Column.NOT_INDEXED),
				new Column("X4REAC", Types.VARCHAR, 255, Column.NOT_INDEXED)
			}, constraints);
			// ID values for new lines come from the sequence set up here; the locations table
			// reuses the same ID.
			policy.initSequenceForTable(connection, "CINDA_LINES", "ID");
		}
	}
	
	/**
	 * Each lookup table's primary key is exactly the set of columns it copies from CINDA_LINES, so
	 * the DISTINCT inserts cannot collide with one another.
	 */
	private void createTableLookups(DatabasePolicy policy) throws SQLException {
		// Create the lookup tables if they do not exist
		if (! policy.tableExist(connection, "CINDA_LOOKUPS_MATERIALS")) {
			String [] constraints = {
					"CONSTRAINT PK_CINDA_LOOKUPS_MATERIALS PRIMARY KEY (Z_NO, A, STATE)"
			};
			policy.createTable(connection, "CINDA_LOOKUPS_MATERIALS", new Column[] {
				new Column("Z_NO", Types.NUMERIC, 3, Column.PRIMARY_KEY),
				new Column("A", Types.VARCHAR, 3, Column.PRIMARY_KEY),
				new Column("STATE", Types.NUMERIC, 1, Column.PRIMARY_KEY)
			}, constraints);
		}
		if (! policy.tableExist(connection, "CINDA_LOOKUPS_REACTION_INS")) {
			String [] constraints = {
					"CONSTRAINT PK_CINDA_LOOKUPS_REACTION_INS PRIMARY KEY (REACTION_IN)"
			};
			policy.createTable(connection, "CINDA_LOOKUPS_REACTION_INS", new Column[] {
				new Column("REACTION_IN", Types.VARCHAR, 15, Column.PRIMARY_KEY)
			}, constraints);
		}
		if (! policy.tableExist(connection, "CINDA_LOOKUPS_REACTION_OUTS")) {
			String [] constraints = {
					"CONSTRAINT PK_CINDA_LOOKUPS_REACTION_OUTS PRIMARY KEY (REACTION_OUT)"
			};
			policy.createTable(connection, "CINDA_LOOKUPS_REACTION_OUTS", new Column[] {
				new Column("REACTION_OUT", Types.VARCHAR, 15, Column.PRIMARY_KEY)
			}, constraints);
		}
		if (! policy.tableExist(connection, "CINDA_LOOKUPS_QUANTITIES")) {
			String [] constraints = {
					"CONSTRAINT PK_CINDA_LOOKUPS_QUANTITIES PRIMARY KEY (Q)"
			};
			policy.createTable(connection, "CINDA_LOOKUPS_QUANTITIES", new Column[] {
				new Column("Q", Types.VARCHAR, 3, Column.PRIMARY_KEY)
			}, constraints);
		}
		if (! policy.tableExist(connection, "CINDA_LOOKUPS_INSTITUTES")) {
			String [] constraints = {
					"CONSTRAINT PK_CINDA_LOOKUPS_INSTITUTES PRIMARY KEY (AREA, COUNTRY, LAB)"
			};
			policy.createTable(connection, "CINDA_LOOKUPS_INSTITUTES", new Column[] {
				new Column("AREA", Types.NUMERIC, 1, Column.PRIMARY_KEY),
				new Column("COUNTRY", Types.VARCHAR, 3, Column.PRIMARY_KEY),
				new Column("LAB", Types.VARCHAR, 3, Column.PRIMARY_KEY)
			}, constraints);
		}
		if (! policy.tableExist(connection, "CINDA_LOOKUPS_REFERENCES")) {
			String [] constraints = {
					"CONSTRAINT PK_CINDA_LOOKUPS_REFERENCES PRIMARY KEY (REFTYPE, REFERENCE_CODE)"
			};
			policy.createTable(connection, "CINDA_LOOKUPS_REFERENCES", new Column[] {
				new Column("REFTYPE", Types.VARCHAR, 1, Column.PRIMARY_KEY),
				new Column("REFERENCE_CODE", Types.VARCHAR, 22, Column.PRIMARY_KEY)
			}, constraints);
		}
		if (! policy.tableExist(connection, "CINDA_LOOKUPS_WORKTYPES")) {
			String [] constraints = {
					"CONSTRAINT PK_CINDA_LOOKUPS_WORKTYPES PRIMARY KEY (WORKTYPE)"
			};
			policy.createTable(connection, "CINDA_LOOKUPS_WORKTYPES", new Column[] {
				new Column("WORKTYPE", Types.VARCHAR, 1, Column.PRIMARY_KEY)
			}, constraints);
		}
	}
	
	/**
	 * The connection is borrowed from the LocalConnection and returned in the finally block, even
	 * when a statement throws.
	 */
	public void toggleConstraints(boolean enabled) throws SQLException {
		Connection conn = null;
		// For example, enabled=false produces "ALTER TABLE cinda_locations  DISABLE CONSTRAINT
		// fk_cinda_locations_entries". The constraint names must match those given in
		// createTableLocations.
		String kw = enabled ? "ENABLE" : "DISABLE";
		try {
			conn = this.connection.takeConnection();

			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE cinda_locations  " +
					kw + " CONSTRAINT fk_cinda_locations_entries");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE cinda_locations  " +
					kw + " CONSTRAINT fk_cinda_locations_files");
		}
		finally {
			// conn stays null if takeConnection itself threw, so nothing is released in that case.
			if (conn != null)
				this.connection.releaseConnection(conn);
		}

	}
	
	/**
	 * Each lookup is emptied and then refilled with the distinct values now in CINDA_LINES, so
	 * entries whose lines were removed disappear. The tables are independent, so their order does
	 * not matter.
	 */
	public void rebuildLookupTables() throws SQLException {
		// Clear and re-fill the lookup tables from the lines table
		Connection conn = null;
		
		try {
			// Inserts run on this borrowed connection, while the deletes go through the policy
			// with the LocalConnection itself.
			conn = this.connection.takeConnection();
			DatabasePolicy policy = this.connection.getPolicy();
			String sql;
			
			policy.deleteTable(connection, "cinda_lookups_materials");
			sql = "INSERT INTO cinda_lookups_materials SELECT " +
					"DISTINCT z_no, a, state FROM cinda_lines";
			DBConnection.safeExecuteUpdate(conn, sql);
			
			policy.deleteTable(connection, "cinda_lookups_reaction_ins");
			sql = "INSERT INTO cinda_lookups_reaction_ins SELECT " +
					"DISTINCT reaction_in FROM cinda_lines";
			DBConnection.safeExecuteUpdate(conn, sql);
			
			policy.deleteTable(connection, "cinda_lookups_reaction_outs");
			sql = "INSERT INTO cinda_lookups_reaction_outs SELECT " +
					"DISTINCT reaction_out FROM cinda_lines";
			DBConnection.safeExecuteUpdate(conn, sql);
			
			policy.deleteTable(connection, "cinda_lookups_quantities");
			// Null quantities are filtered out, because Q is the primary key of the lookup and
			// cannot hold null.
			sql = "INSERT INTO cinda_lookups_quantities SELECT " +
					"DISTINCT q FROM cinda_lines " +
					"WHERE q IS NOT NULL";
			DBConnection.safeExecuteUpdate(conn, sql);
			
			policy.deleteTable(connection, "cinda_lookups_references");
			// Only reference types in the listed letter set with a non-null code are copied. A
			// line with reftype 'X', for example, adds no row here.
			sql = "INSERT INTO cinda_lookups_references SELECT " +
					"DISTINCT reftype, reference_code" +
					" FROM cinda_lines WHERE reftype" +
						" IN ('A','B','C','J','K','P','R','S') AND reference_code" +
						" IS NOT NULL";
			DBConnection.safeExecuteUpdate(conn, sql);
			
			policy.deleteTable(connection, "cinda_lookups_institutes");
			// Only AREA is tested for null; COUNTRY and LAB are copied as they are.
			sql = "INSERT INTO cinda_lookups_institutes SELECT " +
					"DISTINCT area, country, lab " +
					"FROM cinda_lines " + "WHERE " +
					"area IS NOT NULL";
			DBConnection.safeExecuteUpdate(conn, sql);
			
			policy.deleteTable(connection, "cinda_lookups_worktypes");
			// Null worktypes are skipped for the same reason as quantities: WORKTYPE is the
			// table's primary key.
			sql = "INSERT INTO cinda_lookups_worktypes SELECT DISTINCT " +
					"worktype FROM cinda_lines" +
					" WHERE worktype IS NOT NULL";
			DBConnection.safeExecuteUpdate(conn, sql);
		}
		finally {
			if (conn != null)
				this.connection.releaseConnection(conn);
		}
	}
	
	/**
	 * Both table checks run first. The result is false when only CINDA_LINES exists and true when
	 * only CINDA2002 exists. Having both, or neither, throws SQLException, so callers get an
	 * answer only for an unambiguous schema.
	 */
	public static boolean isLegacySchema(LocalConnection connection) throws SQLException {
		boolean newCinda = connection.getPolicy().tableExist(connection, "CINDA_LINES");
		boolean legacyCinda = connection.getPolicy().tableExist(connection, "CINDA2002");
		if (newCinda) {
			if (legacyCinda)
				throw new SQLException("Both CINDA_LINES and CINDA2002 tables are present");
			return false;
		}
		else if (legacyCinda)
			return true;
		else
			throw new SQLException("Neither CINDA_LINES nor CINDA2002 tables are present");
	}
	
}

/*
 * Creates on demand the tables that hold COVERX libraries. Each create method asks the database
 * policy whether its table exists and builds it only if not, so createSchema can run on a base
 * that already has some or all of them. Libraries, files and locations draw their keys from
 * sequences set up right after creation, while materials are keyed on the SCALE number itself. The
 * cross section and matrix tables point at a library and at a location, which gives the file,
 * offset and length of the stored block. toggleConstraints switches the foreign keys declared here
 * on or off by name.
 */
package org.brametro.janis.database.local.coverx;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.local.AbstractLocalSchema;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;

/**
 * Tables of the COVERX part of a local base: libraries, SCALE materials, files, locations of the
 * blocks in the files, cross sections with uncertainties (xsuncs) and matrices.
 */
public class COVERXSchema extends AbstractLocalSchema {

	public COVERXSchema(LocalConnection connection) {
		super(connection);
	}

	/**
	 * Creates the missing tables, parents first so that each foreign key refers to an existing
	 * table.
	 */
	@Override
	public void createSchema() throws BaseException {
		try {
			// Libraries, materials and files refer to nothing; locations need files, and the last
			// two tables need libraries and locations.
			createTableLibraries();
			createTableMaterials();
			createTableFiles();
			createTableLocations();
			createTableXsUncs();
			createTableMatrices();
		} catch (SQLException e) {
			// An SQLException from any step stops the sequence, leaving the tables created so far
			// in place.
			throw new COVERXBaseException(e);
		}
	}

	private void createTableLibraries() throws SQLException {
		DatabasePolicy policy = connection.getPolicy();
		if (!policy.tableExist(connection, "coverx_libraries")) {
			policy.createTable(connection, "coverx_libraries",
				new DatabasePolicy.Column[] {
					new DatabasePolicy.Column("LIB_KEY", Types.SMALLINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("LIB_NAME", Types.VARCHAR, 255, DatabasePolicy.Column.NOT_INDEXED),
				},
				new String[] {"CONSTRAINT pk_coverx_libraries PRIMARY KEY (lib_key)"});
			// Keys of new libraries are drawn from this sequence; it is set up only when the table
			// is created, not for a table that already exists.
			policy.initSequenceForTable(connection, "coverx_libraries", "lib_key");
		}
	}

	private void createTableMaterials() throws SQLException {
		DatabasePolicy policy = connection.getPolicy();
		if (!policy.tableExist(connection, "coverx_materials")) {
			policy.createTable(connection, "coverx_materials",
				new DatabasePolicy.Column[] {
					new DatabasePolicy.Column("SMAT", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("Z", Types.NUMERIC, 3, 1),
					new DatabasePolicy.Column("A", Types.VARCHAR, 8, 1),
					new DatabasePolicy.Column("STATE", Types.NUMERIC, 2, 1),
				},
				new String[] {"CONSTRAINT pk_coverx_materials PRIMARY KEY (smat)"});
		}
	}

	private void createTableFiles() throws SQLException {
		DatabasePolicy policy = connection.getPolicy();
		if (!policy.tableExist(connection, "coverx_files")) {
			policy.createTable(connection, "coverx_files",
				new DatabasePolicy.Column[] {
					new DatabasePolicy.Column("FILE_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("FILE_NAME", Types.VARCHAR, 4000, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("ZIP_ENTRY", Types.VARCHAR, 4000, DatabasePolicy.Column.NOT_INDEXED),
				},
				new String[] {"CONSTRAINT pk_coverx_files PRIMARY KEY (file_key)"});
			policy.initSequenceForTable(connection, "coverx_files", "file_key");
		}
	}

	private void createTableLocations() throws SQLException {
		DatabasePolicy policy = connection.getPolicy();
		if (!policy.tableExist(connection, "coverx_locations")) {
			policy.createTable(connection, "coverx_locations",
				new DatabasePolicy.Column[] {
					new DatabasePolicy.Column("LOC_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("FILE_KEY", Types.INTEGER, DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("IS_HEADER", Types.BIT, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("LOC_OFFSET", Types.NUMERIC, 12, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("LOC_LENGTH", Types.NUMERIC, 10, DatabasePolicy.Column.NOT_INDEXED),
				},
				new String[] {
					"CONSTRAINT pk_coverx_locations PRIMARY KEY (loc_key)",
					"CONSTRAINT fk_coverx_locations_files FOREIGN KEY (file_key) REFERENCES coverx_files",
				});
			policy.initSequenceForTable(connection, "coverx_locations", "loc_key");
		}
	}

	private void createTableXsUncs() throws SQLException {
		DatabasePolicy policy = connection.getPolicy();
		if (!policy.tableExist(connection, "coverx_xsuncs")) {
			policy.createTable(connection, "coverx_xsuncs",
				new DatabasePolicy.Column[] {
					new DatabasePolicy.Column("LIB_KEY", Types.SMALLINT, DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("LOC_KEY", Types.INTEGER, DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("SMAT", Types.INTEGER, 1),
					new DatabasePolicy.Column("SMT", Types.INTEGER, 1),
					new DatabasePolicy.Column("NB_GROUPS", Types.INTEGER, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("NTYPE", Types.SMALLINT, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("WEIGHTING", Types.INTEGER, DatabasePolicy.Column.NOT_INDEXED),
				},
				new String[] {
					"CONSTRAINT fk_coverx_xsuncs_lib FOREIGN KEY (lib_key) REFERENCES coverx_libraries",
					"CONSTRAINT fk_coverx_xsuncs_loc FOREIGN KEY (loc_key) REFERENCES coverx_locations",
				});
		}
	}

	private void createTableMatrices() throws SQLException {
		DatabasePolicy policy = connection.getPolicy();
		if (!policy.tableExist(connection, "coverx_matrices")) {
			policy.createTable(connection, "coverx_matrices",
				new DatabasePolicy.Column[] {
					new DatabasePolicy.Column("LIB_KEY", Types.SMALLINT, DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("LOC_KEY", Types.INTEGER, DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("SMAT1", Types.INTEGER, 1),
					new DatabasePolicy.Column("SMT1", Types.INTEGER, 1),
					new DatabasePolicy.Column("SMAT2", Types.INTEGER, 2),
					new DatabasePolicy.Column("SMT2", Types.INTEGER, 2),
					new DatabasePolicy.Column("NB_GROUPS", Types.INTEGER, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("NTYPE", Types.SMALLINT, DatabasePolicy.Column.NOT_INDEXED),
				},
				new String[] {
					"CONSTRAINT fk_coverx_matrices_lib FOREIGN KEY (lib_key) REFERENCES coverx_libraries",
					"CONSTRAINT fk_coverx_matrices_loc FOREIGN KEY (loc_key) REFERENCES coverx_locations",
				});
		}
	}

	/**
	 * Enables or disables the foreign key constraints of the COVERX tables.
	 */
	public void toggleConstraints(boolean enabled) throws SQLException {
		// One keyword serves both directions, e.g. false gives "ALTER TABLE coverx_xsuncs DISABLE
		// CONSTRAINT fk_coverx_xsuncs_lib".
		String kw = enabled ? "ENABLE" : "DISABLE";
		Connection conn = null;
		try {
			conn = connection.takeConnection();
			// The five constraint names must match those declared in the create methods; each
			// statement goes through safeExecuteUpdate.
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE coverx_locations " + kw + " CONSTRAINT fk_coverx_locations_files");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE coverx_xsuncs " + kw + " CONSTRAINT fk_coverx_xsuncs_lib");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE coverx_xsuncs " + kw + " CONSTRAINT fk_coverx_xsuncs_loc");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE coverx_matrices " + kw + " CONSTRAINT fk_coverx_matrices_lib");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE coverx_matrices " + kw + " CONSTRAINT fk_coverx_matrices_loc");
		} finally {
			// conn stays null when takeConnection itself fails, and then nothing is released.
			if (conn != null) {
				connection.releaseConnection(conn);
			}
		}
	}
}

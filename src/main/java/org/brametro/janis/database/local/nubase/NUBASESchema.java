/*
 * Creates and inspects the local tables that hold NUBASE data: a versions table and a materials
 * table keyed by version, A, Z and state. Each table is created only when absent, and versions
 * comes first because the materials table's foreign key references it. The foreign key can be
 * switched on or off by name, and the schema version is inferred from which optional columns the
 * materials table has. Each method that borrows a pooled connection releases it in a finally
 * block.
 */
package org.brametro.janis.database.local.nubase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.local.AbstractLocalSchema;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy.Column;

public class NUBASESchema extends AbstractLocalSchema {

	/**
	 * Constants run from oldest to newest, and atLeast relies on that declaration order through
	 * compareTo, so a new version must be appended after the ones it follows.
	 */
	public static enum Version {
		V1997,
		V2012,
		V2016;
		
		public boolean atLeast(Version other) {
			return compareTo(other) >= 0;
		}
	};
	
	public NUBASESchema(LocalConnection connection) {
		super(connection);
	}

	/**
	 * SQL errors are wrapped as NUBASEBaseException. If the call fails after the versions table is
	 * made, that table stays, and a later call skips it because it then exists.
	 */
	public void createSchema() throws BaseException {
		try {
			createTableVersions();
			createTableMaterials();
		} catch(SQLException e) {
			throw new NUBASEBaseException(e);
		}
	}
	
	private void createTableMaterials() throws SQLException {
		if(connection.getPolicy().tableExist(connection, "NUBASE_MATERIALS") == false) {
			// toggleConstraints refers to fk_nubase_materials_versions by this exact name.
			String[] constraints = {
				"CONSTRAINT pk_nubase_materials PRIMARY KEY (VERSION_KEY, A, Z, STATE)",
				"CONSTRAINT fk_nubase_materials_versions FOREIGN KEY (VERSION_KEY) REFERENCES NUBASE_VERSIONS"
			};
			
			connection.getPolicy().createTable(connection, "NUBASE_MATERIALS", new Column[] {
					new Column("VERSION_KEY", Types.SMALLINT, Column.PRIMARY_KEY),
					new Column("A", Types.NUMERIC, 3, Column.PRIMARY_KEY),
					new Column("Z", Types.NUMERIC, 3, Column.PRIMARY_KEY),
					new Column("STATE", Types.NUMERIC, 2, Column.PRIMARY_KEY),//2: for - isomer code
					new Column("MASS_EXCESS", Types.VARCHAR, 12, Column.NOT_INDEXED),
					new Column("MASS_EXCESS_UNCERTAINTY", Types.VARCHAR, 9, Column.NOT_INDEXED),
					new Column("EXCITATION_ENERGY", Types.VARCHAR, 10, Column.NOT_INDEXED),
					new Column("EXCITATION_ENERGY_UNCERTAINTY", Types.VARCHAR, 8, Column.NOT_INDEXED),
					new Column("FLAGS", Types.VARCHAR, 4, Column.NOT_INDEXED),
					new Column("HALFLIFE", Types.VARCHAR, 9, Column.NOT_INDEXED),
					new Column("HALFLIFE_UNIT", Types.VARCHAR, 3, Column.NOT_INDEXED),
					new Column("HALFLIFE_UNCERTAINTY", Types.VARCHAR, 7, Column.NOT_INDEXED),
					new Column("SPIN_PARITY", Types.VARCHAR, 14, Column.NOT_INDEXED),
					new Column("ISOSPIN_MULTIPLET", Types.VARCHAR, 14, Column.NOT_INDEXED),
					new Column("ENSDF_ARCHIVAL_YEAR", Types.NUMERIC, 4, Column.NOT_INDEXED),
					new Column("NUBASE_REFERENCES", Types.VARCHAR, 9, Column.NOT_INDEXED),
					new Column("DISCOVERY_YEAR", Types.NUMERIC, 4, Column.NOT_INDEXED),
					new Column("DECAY_MODES", Types.VARCHAR, 100, Column.NOT_INDEXED),
			},
			constraints);
			connection.getPolicy().initSequenceForTable(connection, "NUBASE_MATERIALS", "VERSION_KEY");
		}
	}

	private void createTableVersions() throws SQLException {
		if(connection.getPolicy().tableExist(connection, "NUBASE_VERSIONS") == false) {
			String[] constraints = { "CONSTRAINT pk_nubase_versions PRIMARY KEY (VERSION_KEY)" };
			connection.getPolicy().createTable(connection, "NUBASE_VERSIONS", new Column[] {
					new Column("VERSION_KEY", Types.SMALLINT, Column.PRIMARY_KEY),
					new Column("VERSION_NAME", Types.VARCHAR, 20, Column.NOT_INDEXED),
			},
			constraints);
			connection.getPolicy().initSequenceForTable(connection, "NUBASE_VERSIONS", "VERSION_KEY");
		}
	}
	
	/**
	 * Builds ALTER TABLE with ENABLE or DISABLE CONSTRAINT for the materials foreign key. While
	 * the key is disabled, the database does not check VERSION_KEY against the versions table.
	 */
	public void toggleConstraints(boolean doEnable) throws SQLException {
		String kw = doEnable ? "ENABLE" : "DISABLE";
		Connection sql = null;
		try {
			sql = connection.takeConnection();
			DBConnection.safeExecuteUpdate(sql, "ALTER TABLE nubase_materials " + kw + " CONSTRAINT fk_nubase_materials_versions");
		} finally {
			if(sql != null) connection.releaseConnection(sql);
		}
	}
	
	/**
	 * Checks for the newest schema's column first. DISCOVERY_YEAR gives V2016; otherwise
	 * ISOSPIN_MULTIPLET gives V2012; otherwise the result is V1997, which is also what comes back
	 * when the table is missing, since no column is then found.
	 */
	public static Version getSchemaVersion(LocalConnection connection) throws SQLException {
		Connection sql = null;
		ResultSet result = null;
		try {
			sql = connection.takeConnection();
			// names in the case the database stores them (lower case on PostgreSQL)
			boolean lower = sql.getMetaData().storesLowerCaseIdentifiers();
			//A DISCOVERY_YEAR column means the 2016 schema
			result = sql.getMetaData().getColumns(null, null, lower ? "nubase_materials" : "NUBASE_MATERIALS", lower ? "discovery_year" : "DISCOVERY_YEAR");
			if(result.next()) {
				return Version.V2016;
			} else {
				// The first result set is closed before it is replaced, so only one is open at a
				// time; the finally block closes whichever one remains.
				result.close();
				result = null;
				//An ISOSPIN_MULTIPLET column means the 2012 schema
				result = sql.getMetaData().getColumns(null, null, lower ? "nubase_materials" : "NUBASE_MATERIALS", lower ? "isospin_multiplet" : "ISOSPIN_MULTIPLET");
				if(result.next()) {
					return Version.V2012;
				} else {
					//Return the default
					return Version.V1997;
				}
			}
		} finally {
			if(result != null) result.close();
			if(sql != null) connection.releaseConnection(sql);
			
		}
	}
}

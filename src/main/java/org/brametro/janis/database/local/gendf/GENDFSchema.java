/*
 * Builds the five gendf_ tables of the local database when they are absent, and can switch their
 * foreign key constraints on or off. createSchema creates libraries before materials, materials
 * before sections, and files and sections before locations, so each table exists before a table
 * whose foreign key references it. Each table is created only if tableExist reports it missing, so
 * running createSchema again on an existing database changes nothing. A sequence is initialised
 * only together with a newly created table.
 */
package org.brametro.janis.database.local.gendf;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.local.AbstractLocalSchema;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;

/**
 * Creates schema for GENDF files.
 */
public class GENDFSchema extends AbstractLocalSchema
{
	public GENDFSchema(LocalConnection connection)
	{
		super(connection);
	}


	public void createSchema() throws BaseException
	{
		try
		{
			// This order matters: gendf_materials references gendf_libraries, gendf_sections
			// references gendf_materials, and gendf_locations references both gendf_sections and
			// gendf_files.
			createTableFiles();
			createTableLibraries();
			createTableMaterials();
			createTableSections();
			createTableLocations();
		} catch (SQLException e)
		{
			// A failure in any step surfaces as a GENDFBaseException; the steps after it are not
			// attempted.
			throw new GENDFBaseException(e);
		}
	}

	private void createTableFiles() throws SQLException
	{
		if (!connection.getPolicy().tableExist(connection,"gendf_files"))
		{
			String[] constraints=new String[]{"CONSTRAINT pk_gendf_files PRIMARY KEY (file_key)"};
			connection.getPolicy().createTable(connection,"gendf_files",
				new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("FILE_KEY",Types.INTEGER,DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("FILE_NAME",Types.VARCHAR,4000,DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("ZIP_ENTRY",Types.VARCHAR,4000,DatabasePolicy.Column.NOT_INDEXED),
				},
				constraints
			);

			// This sequence supplies the file keys that GENDFFilterOutput draws through
			// nextvalForTable.
			connection.getPolicy().initSequenceForTable(connection,"gendf_files","file_key");
		}
	}

	/**
	 * gendf_locations has no sequence: its primary key is the sec_key copied from its section, so
	 * one section has at most one location.
	 */
	private void createTableLocations() throws SQLException
	{
		if (!connection.getPolicy().tableExist(connection,"gendf_locations"))
		{
			String[] constraints=new String[]
			{
				"CONSTRAINT pk_gendf_locations PRIMARY KEY (sec_key)",
				"CONSTRAINT fk_gendf_locations_sections FOREIGN KEY (sec_key) REFERENCES gendf_sections",
				"CONSTRAINT fk_gendf_locations_files FOREIGN KEY (file_key) REFERENCES gendf_files",
			};

			connection.getPolicy().createTable(connection,"gendf_locations",
				new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("SEC_KEY",Types.INTEGER,DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("FILE_KEY",Types.INTEGER,DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("LOC_OFFSET",Types.NUMERIC,10,DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("LOC_LENGTH",Types.NUMERIC,10,DatabasePolicy.Column.NOT_INDEXED),
				},
				constraints
			);
		}
	}


	private void createTableSections() throws SQLException
	{
		if (!connection.getPolicy().tableExist(connection,"gendf_sections"))
		{
			String[] constraints=new String[]
			{
				"CONSTRAINT pk_gendf_sections PRIMARY KEY (sec_key)",
				"CONSTRAINT fk_gendf_sections_mat FOREIGN KEY (mat_key) REFERENCES gendf_materials",
			};

			connection.getPolicy().createTable(connection,"gendf_sections",
				new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("SEC_KEY",Types.INTEGER,DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("MAT_KEY",Types.INTEGER,DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("MF",Types.NUMERIC,2,1),
					new DatabasePolicy.Column("MT",Types.NUMERIC,3,2),
					new DatabasePolicy.Column("TEMP",Types.DOUBLE,3),
				},
				constraints
			);

			connection.getPolicy().initSequenceForTable(connection,"gendf_sections","sec_key");
		}
	}


	private void createTableMaterials() throws SQLException
	{
		if (!connection.getPolicy().tableExist(connection,"gendf_materials"))
		{
			String[] constraints=new String[]
			{
				"CONSTRAINT pk_gendf_materials PRIMARY KEY (mat_key)",
				"CONSTRAINT fk_gendf_materials_lib FOREIGN KEY (lib_key) REFERENCES gendf_libraries",
			};

			// LIB_KEY uses SMALLINT here as it does in gendf_libraries, so the foreign key joins
			// columns of the same type.
			connection.getPolicy().createTable(connection,"gendf_materials",
				new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("MAT_KEY",Types.INTEGER,DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("LIB_KEY", Types.SMALLINT,DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("MAT",Types.SMALLINT,1),
					new DatabasePolicy.Column("Z",Types.NUMERIC,3,1),
					new DatabasePolicy.Column("A",Types.NUMERIC,3,1),
					new DatabasePolicy.Column("STATE",Types.NUMERIC,2,1),
				},
				constraints
			);

			connection.getPolicy().initSequenceForTable(connection,"gendf_materials","mat_key");
		}
	}

	private void createTableLibraries() throws SQLException
	{
		if (!connection.getPolicy().tableExist(connection,"gendf_libraries"))
		{
			String[] constraints=new String[]
			{
				"CONSTRAINT pk_gendf_libraries PRIMARY KEY (lib_key)",
			};

			connection.getPolicy().createTable(connection,"gendf_libraries",
				new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("LIB_KEY", Types.SMALLINT,DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("LIB_NAME",Types.VARCHAR,255,DatabasePolicy.Column.NOT_INDEXED),
				},
				constraints
			);

			connection.getPolicy().initSequenceForTable(connection,"gendf_libraries","lib_key");
		}
	}

	/**
	 * Enables or disables the foreign key constraints of the GENDF tables.
	 */
	public void toggleConstraints(boolean enabled) throws SQLException
	{
		// The same keyword goes into every ALTER statement, so all four constraints are switched
		// together.
		String kw=enabled ? "ENABLE" : "DISABLE";

		Connection conn=null;
		try
		{
			conn=connection.takeConnection();
			// These constraint names must match the ones declared in the create methods; renaming
			// one means changing both places.
			DBConnection.safeExecuteUpdate(conn,"ALTER TABLE gendf_locations "+kw+" CONSTRAINT fk_gendf_locations_sections");
			DBConnection.safeExecuteUpdate(conn,"ALTER TABLE gendf_locations "+kw+" CONSTRAINT fk_gendf_locations_files");
			DBConnection.safeExecuteUpdate(conn,"ALTER TABLE gendf_materials "+kw+" CONSTRAINT fk_gendf_materials_lib");
			DBConnection.safeExecuteUpdate(conn,"ALTER TABLE gendf_sections  "+kw+" CONSTRAINT fk_gendf_sections_mat");
		} finally
		{
			// The connection is released even when one of the ALTER statements throws.
			if (conn!=null) connection.releaseConnection(conn);

		}
	}

}

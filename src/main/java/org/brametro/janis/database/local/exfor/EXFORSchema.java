/*
 * Builds and maintains the relational schema that holds EXFOR data in a local database, with all
 * DDL going through the connection's DatabasePolicy. createSchema creates the dictionary tables
 * first. Unless only dictionaries are wanted, it then creates the data tables in an order where
 * every foreign key points at a table that already exists: entries and files come before
 * locations, locations before pointers, and pointers before reactions, codes, authors and
 * references. Every create step checks tableExist first, so a rerun only adds the tables that are
 * missing. Separate public methods drop the dictionary tables, switch named foreign keys on or
 * off, refill the lookup tables from the loaded data, and read column types from JDBC metadata,
 * caching each answer in a field.
 */
package org.brametro.janis.database.local.exfor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.local.AbstractLocalSchema;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;

public class EXFORSchema extends AbstractLocalSchema {

	/**
	 * Numbers of the dictionary tables this schema uses; each number n maps to a table named
	 * dic_n, for example 236 becomes dic_236. createSchema creates these tables and
	 * dropDictionariesTables drops them, both in array order.
	 */
	private static final int[] USED_DICTIONARIES = new int[]{2, 3, 4, 5, 6, 7, 8, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 30, 31, 32, 33, 34, 35, 37, 38, 113, 144, 207, 209, 213, 236};
	/**
	 * Cached answer of isEnergyRangeColumnsDecimal; null means the database has not been asked
	 * yet. Once set it is never reset on this instance.
	 */
	private Boolean energyRangeColumnsDecimal = null;
	/**
	 * Cached answer of isReactionsProductStateColumnVarchar, with the same null-until-first-query
	 * rule as the field above.
	 */
	private Boolean reactionsProductStateColumnVarchar = null;

	public EXFORSchema(LocalConnection connection) {
		super(connection);
	}

	/**
	 * Returns a fresh copy made with System.arraycopy, so a caller that writes into the result
	 * cannot change the static list that createSchema and dropDictionariesTables read.
	 */
	public static int[] getUsedDictionaries() {
		int[] r = new int[USED_DICTIONARIES.length];
		System.arraycopy(USED_DICTIONARIES, 0, r, 0, r.length);
		return r;
	}

	/**
	 * Creates any tables that are missing, in dependency order. When dictionariesOnly is true,
	 * only the dictionary tables are created. SQL failures are wrapped in an EXFORBaseException,
	 * so callers see only BaseException.
	 */
	public void createSchema(boolean dictionariesOnly) throws BaseException {
		try {
			DatabasePolicy policy = connection.getPolicy();
			// Dictionaries must come first: createTableReactions builds an index on DIC_213, which
			// would fail if that table did not exist yet.
			createAndFillTablesDictionaries(policy, USED_DICTIONARIES);
			if (!dictionariesOnly) {
				createTableEntries(policy);
				createTableFiles(policy);
				// Locations has foreign keys to both EXFOR_ENTRIES and EXFOR_FILES, so it must
				// follow both calls above; the trailing comments on the next lines record the same
				// dependency for later tables.
				createTableLocations(policy);// ref to files, entries
				createTablePtrs(policy);// ref to locations
				createTableCodes(policy);
				// The free-text table is created only when at least one entry of the
				// storeKeywordFreetexts map is Boolean.TRUE; with an empty map, or one holding
				// only false values, the table is skipped.
				if (EXFORFilterOutput.storeKeywordFreetexts.containsValue(Boolean.TRUE)) {
					createTableFreeTexts(policy);
				}
				createTableReactions(policy);// ref to ptrs
				createTablesReactionsSF(policy);
				createTableAuthors(policy);// ref to ptrs
				createTableReferences(policy);
				createTableRelReferences(policy);
				createTableMonitReferences(policy);
				createTableColumns(policy);
			}
		} catch (SQLException e) {
			throw new EXFORBaseException(e);
		}
	}

	/**
	 * Files get a SMALLINT surrogate key, which under standard SQL limits the key to 32767.
	 * FILE_NAME and ZIP_ENTRY each hold up to 4000 characters.
	 */
	private void createTableFiles(DatabasePolicy policy) throws SQLException {
		if (!policy.tableExist(connection, "EXFOR_FILES")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_EXFOR_FILES PRIMARY KEY (FILE_KEY)",
			};
			policy.createTable(connection, "EXFOR_FILES", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("FILE_KEY", Types.SMALLINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("FILE_NAME", Types.VARCHAR, 4000, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("ZIP_ENTRY", Types.VARCHAR, 4000, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
			// The key sequence is set up only when the table is newly created, so a rerun does not
			// reset it.
			policy.initSequenceForTable(connection, "EXFOR_FILES", "FILE_KEY");
		}
	}

	/**
	 * Records where each subentry, keyed by ACC (up to 5 characters) and SUBACC (up to 3 digits),
	 * sits inside a stored file, as an offset and a length of up to 10 digits each. The files
	 * foreign key gives no column list, so under SQL rules it refers to the primary key of
	 * EXFOR_FILES, which is FILE_KEY.
	 */
	private void createTableLocations(DatabasePolicy policy) throws SQLException {
		if (!policy.tableExist(connection, "EXFOR_LOCATIONS")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_EXFOR_LOCATIONS PRIMARY KEY (ACC, SUBACC)",
					"CONSTRAINT FK_EXFOR_LOCATIONS_ENTRIES FOREIGN KEY (ACC) REFERENCES EXFOR_ENTRIES (ACC)",
					"CONSTRAINT FK_EXFOR_LOCATIONS_FILES FOREIGN KEY (FILE_KEY) REFERENCES EXFOR_FILES",
			};
			policy.createTable(connection, "EXFOR_LOCATIONS", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("ACC", Types.VARCHAR, 5, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("SUBACC", Types.NUMERIC, 3, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("FILE_KEY", Types.SMALLINT, DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("LOC_OFFSET", Types.NUMERIC, 10, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("LOC_LENGTH", Types.NUMERIC, 10, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
		}
	}

	/**
	 * One row per accession number. It exists to be the target of the ACC foreign keys in
	 * EXFOR_LOCATIONS and EXFOR_COLUMNS, so those tables reject accessions that are not listed
	 * here.
	 */
	private void createTableEntries(DatabasePolicy policy) throws SQLException {
		if (!policy.tableExist(connection, "EXFOR_ENTRIES")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_ENTRIES PRIMARY KEY (ACC)",
			};
			policy.createTable(connection, "EXFOR_ENTRIES", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("ACC", Types.VARCHAR, 5, DatabasePolicy.Column.PRIMARY_KEY),
			}, constraints);
		}
	}

	/**
	 * Gives each (ACC, SUBACC, PTR) triple an integer PTR_KEY from a sequence; the UNIQUE
	 * constraint allows only one key per triple. PTR is a single character. The composite foreign
	 * key requires the subentry to exist in EXFOR_LOCATIONS first.
	 */
	private void createTablePtrs(DatabasePolicy policy) throws SQLException {
		if (!policy.tableExist(connection, "EXFOR_PTRS")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_PTRS PRIMARY KEY (PTR_KEY)",
					"CONSTRAINT FK_PTRS_ACC_SUBACC FOREIGN KEY (ACC, SUBACC) REFERENCES EXFOR_LOCATIONS (ACC, SUBACC)",
					"CONSTRAINT CHK_PTRS_UNIQUE UNIQUE (ACC, SUBACC, PTR)",
			};
			policy.createTable(connection, "EXFOR_PTRS", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("PTR_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("ACC", Types.VARCHAR, 5, DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("SUBACC", Types.NUMERIC, 3, DatabasePolicy.Column.FOREIGN_KEY),
					new DatabasePolicy.Column("PTR", Types.VARCHAR, 1, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
			policy.initSequenceForTable(connection, "EXFOR_PTRS", "PTR_KEY");
		}
	}

	/**
	 * The reactions table is keyed by pointer plus COMPONENT. Because COMPONENT is NUMERIC(1), one
	 * pointer can have at most the ten values 0 to 9. Energy bounds are stored as DECIMAL values
	 * with separate SMALLINT scale columns. Some columns pass plain numbers to the Column
	 * constructor where other tables pass named constants.
	 */
	private void createTableReactions(DatabasePolicy policy) throws SQLException {
		if (!policy.tableExist(connection, "EXFOR_REACTIONS")) {
			DatabasePolicy.Column[] columns = new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("PTR_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("COMPONENT", Types.NUMERIC, 1, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("TARGET_Z", Types.TINYINT, 0),
					new DatabasePolicy.Column("TARGET_A", Types.VARCHAR, 4, 0),
					new DatabasePolicy.Column("TARGET_STATE", Types.TINYINT, 0),
					new DatabasePolicy.Column("PRODUCT_Z", Types.TINYINT, 1),
					new DatabasePolicy.Column("PRODUCT_A", Types.VARCHAR, 4, 1),
					new DatabasePolicy.Column("PRODUCT_STATE", Types.VARCHAR, 12, 1),
					new DatabasePolicy.Column("SF1", Types.VARCHAR, 20, 2),
					new DatabasePolicy.Column("SF2", Types.VARCHAR, 20, 3),
					new DatabasePolicy.Column("SF3", Types.VARCHAR, 20, 4),
					new DatabasePolicy.Column("SF4", Types.VARCHAR, 20, 5),
					new DatabasePolicy.Column("SF5", Types.VARCHAR, 20, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("SF6", Types.VARCHAR, 20, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("SF7", Types.VARCHAR, 20, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("SF8", Types.VARCHAR, 20, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("SF9", Types.VARCHAR, 15, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("QUANTITY", Types.VARCHAR, 30, 6),
					new DatabasePolicy.Column("GENERAL_MODIFIERS", Types.VARCHAR, 20, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("NB_PTS", Types.INTEGER, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("E_MIN", Types.DECIMAL, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("E_MIN_SCALE", Types.SMALLINT, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("E_MAX", Types.DECIMAL, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("E_MAX_SCALE", Types.SMALLINT, DatabasePolicy.Column.NOT_INDEXED),
			};
			String[] constraints = new String[]{
					"CONSTRAINT PK_REACTIONS PRIMARY KEY (PTR_KEY, COMPONENT)",
					"CONSTRAINT FK_REACTIONS_PTR_KEY FOREIGN KEY (PTR_KEY) REFERENCES EXFOR_PTRS (PTR_KEY)",
			};
			policy.createTable(connection, "EXFOR_REACTIONS", columns, constraints);
			// The composite indexes below are issued as raw SQL on a borrowed connection, after
			// createTable, and only in the run that creates EXFOR_REACTIONS. The connection is
			// returned in the finally block even if a statement throws.
			Connection conn = null;
			try {
				conn = connection.takeConnection();
				DBConnection.safeExecuteUpdate(conn, "CREATE INDEX REACTIONS_SF2_QUANTITY ON EXFOR_REACTIONS (QUANTITY, SF2)");
				DBConnection.safeExecuteUpdate(conn, "CREATE INDEX REACTIONS_SF34 ON EXFOR_REACTIONS (SF4, SF3)");
				DBConnection.safeExecuteUpdate(conn, "CREATE INDEX REACTIONS_QTY_SF12 ON EXFOR_REACTIONS (QUANTITY, SF1, SF2)");
				DBConnection.safeExecuteUpdate(conn, "CREATE INDEX REACTIONS_QTY_SF1234 ON EXFOR_REACTIONS (QUANTITY, SF4, SF1, SF3, SF2)");
				// This index is on the dictionary table DIC_213, not on reactions, and needs its
				// REACTION_TYPE and WEB_QUANTITY columns to exist already.
				DBConnection.safeExecuteUpdate(conn, "CREATE INDEX DIC_213_REACTION_TYPE_WEB_QTY ON DIC_213 (REACTION_TYPE, WEB_QUANTITY)");
			} finally {
				if (conn != null)
					connection.releaseConnection(conn);
			}
		}
		// Lookup table
		if (!policy.tableExist(connection, "EXFOR_QUANTITIES")) {
			DatabasePolicy.Column[] columns = new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("QUANTITY", Types.VARCHAR, 30, DatabasePolicy.Column.PRIMARY_KEY),
			};
			String[] constraints = new String[]{
					"CONSTRAINT PK_QUANTITIES PRIMARY KEY (QUANTITY)",
			};
			policy.createTable(connection, "EXFOR_QUANTITIES", columns, constraints);
		}
	}

	/**
	 * Creates nine one-column lookup tables matching the SF1 to SF9 columns of EXFOR_REACTIONS;
	 * for i = 3 this gives table EXFOR_SF3S with a VARCHAR(20) column SF3. rebuildLookupTables
	 * refills them.
	 */
	private void createTablesReactionsSF(DatabasePolicy policy) throws SQLException {
		// Lookup tables
		for (int i = 1; i <= 9; i++) {
			if (!policy.tableExist(connection, "EXFOR_SF" + i + "S")) {
				String[] constraints = new String[]{};
				policy.createTable(connection, "EXFOR_SF" + i + "S", new DatabasePolicy.Column[]{
						new DatabasePolicy.Column("SF" + i, Types.VARCHAR, 20, DatabasePolicy.Column.PRIMARY_KEY),
				}, constraints);
			}
		}
	}

	/**
	 * Coded values are stored once in EXFOR_CODE_VALUES under a SMALLINT key, and the UNIQUE(CODE)
	 * constraint stops the same text being stored twice. EXFOR_CODES then refers to that key for
	 * each code position of each information line, keyword and pointer. The values table must be
	 * created first because EXFOR_CODES has a foreign key to it.
	 */
	private void createTableCodes(DatabasePolicy policy) throws SQLException {
		if (!policy.tableExist(connection, "EXFOR_CODE_VALUES")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_CODE_VALUES PRIMARY KEY (CODE_VALUE_KEY)",
					"CONSTRAINT CODE_UNIQUE_IDX UNIQUE(CODE)",
			};
			policy.createTable(connection, "EXFOR_CODE_VALUES", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("CODE_VALUE_KEY", Types.SMALLINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("CODE", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
			policy.initSequenceForTable(connection, "EXFOR_CODE_VALUES", "CODE_VALUE_KEY");
		}
		if (!policy.tableExist(connection, "EXFOR_CODES")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_CODES PRIMARY KEY (PTR_KEY, KW_KEY, INFO_LINE_INDEX, CODE_INDEX)",
					"CONSTRAINT FK_CODES_PTR_KEY FOREIGN KEY (PTR_KEY) REFERENCES EXFOR_PTRS (PTR_KEY)",
					"CONSTRAINT FK_CODES_CODE_VALUE_KEY FOREIGN KEY (CODE_VALUE_KEY) REFERENCES EXFOR_CODE_VALUES (CODE_VALUE_KEY)",
			};
			policy.createTable(connection, "EXFOR_CODES", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("PTR_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("KW_KEY", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("INFO_LINE_INDEX", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("CODE_INDEX", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("CODE_VALUE_KEY", Types.SMALLINT, DatabasePolicy.Column.FOREIGN_KEY),
			}, constraints);
		}
		// Holds the distinct (KW_KEY, CODE) pairs; rebuildLookupTables derives them from the two
		// tables above.
		if (!policy.tableExist(connection, "EXFOR_LOOKUPS_CODEDS")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_LOOKUPS_CODEDS PRIMARY KEY (KW_KEY, CODE)",
			};
			policy.createTable(connection, "EXFOR_LOOKUPS_CODEDS", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("KW_KEY", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("CODE", Types.VARCHAR, 55, DatabasePolicy.Column.PRIMARY_KEY),
			}, constraints);
		}
	}

	/**
	 * Mirrors the EXFOR_CODES key layout, but stores each free-text piece of up to 55 characters
	 * inline instead of through a value table.
	 */
	private void createTableFreeTexts(DatabasePolicy policy) throws SQLException {
		if (!policy.tableExist(connection, "EXFOR_FREETEXTS")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_FREETEXTS PRIMARY KEY (PTR_KEY, KW_KEY, INFO_LINE_INDEX, FREETEXT_INDEX)",
					"CONSTRAINT FK_FREETEXTS_PTR_KEY FOREIGN KEY (PTR_KEY) REFERENCES EXFOR_PTRS (PTR_KEY)",
			};
			policy.createTable(connection, "EXFOR_FREETEXTS", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("PTR_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("KW_KEY", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("INFO_LINE_INDEX", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("FREETEXT_INDEX", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("FREETEXT", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
		}
	}

	/**
	 * Authors are keyed by pointer and AUTHOR_INDEX, so the same name may appear under one pointer
	 * at different positions, but each position holds only one name.
	 */
	private void createTableAuthors(DatabasePolicy policy) throws SQLException {
		if (!policy.tableExist(connection, "EXFOR_AUTHORS")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_AUTHORS PRIMARY KEY (PTR_KEY, AUTHOR_INDEX)",
					"CONSTRAINT FK_AUTHORS_PTR_KEY FOREIGN KEY (PTR_KEY) REFERENCES EXFOR_PTRS (PTR_KEY)",
			};
			policy.createTable(connection, "EXFOR_AUTHORS", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("PTR_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("AUTHOR", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("AUTHOR_INDEX", Types.SMALLINT, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
		}
	}

	/**
	 * Currently not used.
	 *
	 * @param policy
	 * @throws SQLException
	 */
	private void createTableHistory(DatabasePolicy policy) throws SQLException {
		// One row per information line of a pointer, holding a one-character history code and a
		// DATE.
		if (!policy.tableExist(connection, "EXFOR_HISTORY")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_HISTORY PRIMARY KEY (PTR_KEY, INFO_LINE_INDEX)",
					"CONSTRAINT FK_HISTORY_PTR_KEY FOREIGN KEY (PTR_KEY) REFERENCES EXFOR_PTRS (PTR_KEY)",
			};
			policy.createTable(connection, "EXFOR_HISTORY", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("PTR_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("INFO_LINE_INDEX", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("HISTORY_CODE", Types.VARCHAR, 1, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("HISTORY_DATE", Types.DATE, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
		}
	}

	/**
	 * Currently not used.
	 *
	 * @param policy
	 * @throws SQLException
	 */
	private void createTableStatuses(DatabasePolicy policy) throws SQLException {
		// Status rows carry two foreign keys: one to the pointer and one to the subentry named by
		// ACC and SUBACC, so both must already exist in EXFOR_PTRS and EXFOR_LOCATIONS.
		if (!policy.tableExist(connection, "EXFOR_STATUSES")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_STATUSES PRIMARY KEY (PTR_KEY, INFO_LINE_INDEX)",
					"CONSTRAINT FK_STATUSES_PTR_KEY FOREIGN KEY (PTR_KEY) REFERENCES EXFOR_PTRS (PTR_KEY)",
					"CONSTRAINT FK_STATUSES_ACC_SUBACC FOREIGN KEY (ACC, SUBACC) REFERENCES EXFOR_LOCATIONS (ACC, SUBACC)",
			};
			policy.createTable(connection, "EXFOR_STATUSES", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("PTR_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("INFO_LINE_INDEX", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("STATUS_CODE_INDEX", Types.TINYINT, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("STATUS_CODE", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("ACC", Types.VARCHAR, 5, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("SUBACC", Types.NUMERIC, 3, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
		}
	}

	/**
	 * Reference texts, plus the lookup table of reference type and code.
	 *
	 * @param policy
	 * @throws SQLException
	 */
	private void createTableReferences(DatabasePolicy policy) throws SQLException {
		// COMPONENT is part of the key, so a single information line can hold up to ten
		// references. The reference date is split into separate numeric year, month and day
		// columns.
		if (!policy.tableExist(connection, "EXFOR_REFERENCES")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_REFERENCES PRIMARY KEY (PTR_KEY, INFO_LINE_INDEX, COMPONENT)",
					"CONSTRAINT FK_REFERENCES_PTR_KEY FOREIGN KEY (PTR_KEY) REFERENCES EXFOR_PTRS (PTR_KEY)",
			};
			policy.createTable(connection, "EXFOR_REFERENCES", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("PTR_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("INFO_LINE_INDEX", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("COMPONENT", Types.NUMERIC, 1, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("REFERENCE", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_TYPE", Types.VARCHAR, 1, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_CODE", Types.VARCHAR, 21, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_DATE_YEAR", Types.NUMERIC, 4, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_DATE_MONTH", Types.NUMERIC, 2, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_DATE_DAY", Types.NUMERIC, 2, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_AUTHOR", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
		}
		// Keyed by the (type, code) pair; rebuildLookupTables fills it from EXFOR_REFERENCES,
		// keeping only the listed reference types.
		if (!policy.tableExist(connection, "EXFOR_LOOKUPS_REFERENCES")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_LOOKUPS_REFERENCES PRIMARY KEY (REFERENCE_TYPE, REFERENCE_CODE)",
			};
			policy.createTable(connection, "EXFOR_LOOKUPS_REFERENCES", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("REFERENCE_TYPE", Types.VARCHAR, 1, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("REFERENCE_CODE", Types.VARCHAR, 21, DatabasePolicy.Column.PRIMARY_KEY),
			}, constraints);
		}
	}

	/**
	 * Related references: author, ACC, SUBACC and reference of a related work.
	 *
	 * @param policy
	 * @throws SQLException
	 */
	private void createTableRelReferences(DatabasePolicy policy) throws SQLException {
		// One related work per information line. ACC and SUBACC here are plain columns with no
		// foreign key, so they may name entries that are not loaded.
		if (!policy.tableExist(connection, "EXFOR_REL_REFERENCES")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_REL_REFS PRIMARY KEY (PTR_KEY, INFO_LINE_INDEX)",
					"CONSTRAINT FK_REL_REFS_PTR_KEY FOREIGN KEY (PTR_KEY) REFERENCES EXFOR_PTRS (PTR_KEY)",
			};
			policy.createTable(connection, "EXFOR_REL_REFERENCES", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("PTR_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("INFO_LINE_INDEX", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("CODE", Types.VARCHAR, 1, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("AUTHOR", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("ACC", Types.VARCHAR, 5, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("SUBACC", Types.NUMERIC, 3, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_TYPE", Types.VARCHAR, 1, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_CODE", Types.VARCHAR, 21, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_DATE_YEAR", Types.NUMERIC, 4, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_DATE_MONTH", Types.NUMERIC, 2, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_DATE_DAY", Types.NUMERIC, 2, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_AUTHOR", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
		}
	}

	/**
	 * Monitor references: heading, author, ACC, SUBACC and reference of the monitor.
	 *
	 * @param policy
	 * @throws SQLException
	 */
	private void createTableMonitReferences(DatabasePolicy policy) throws SQLException {
		// Same layout as the related-reference table, plus a HEADING of up to 22 characters. Its
		// ACC and SUBACC columns likewise have no foreign key.
		if (!policy.tableExist(connection, "EXFOR_MONIT_REFERENCES")) {
			String[] constraints = new String[]{
					"CONSTRAINT PK_MONIT_REFS PRIMARY KEY (PTR_KEY, INFO_LINE_INDEX)",
					"CONSTRAINT FK_MONIT_REFS_PTR_KEY FOREIGN KEY (PTR_KEY) REFERENCES EXFOR_PTRS (PTR_KEY)",
			};
			policy.createTable(connection, "EXFOR_MONIT_REFERENCES", new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("PTR_KEY", Types.INTEGER, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("INFO_LINE_INDEX", Types.TINYINT, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("HEADING", Types.VARCHAR, 22, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("AUTHOR", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("ACC", Types.VARCHAR, 5, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("SUBACC", Types.NUMERIC, 3, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_TYPE", Types.VARCHAR, 1, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_CODE", Types.VARCHAR, 21, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_DATE_YEAR", Types.NUMERIC, 4, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_DATE_MONTH", Types.NUMERIC, 2, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_DATE_DAY", Types.NUMERIC, 2, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("REFERENCE_AUTHOR", Types.VARCHAR, 55, DatabasePolicy.Column.NOT_INDEXED),
			}, constraints);
		}
	}

	/**
	 * Each column of a data section is keyed by subentry, section character and column index, and
	 * holds its heading, pointer and unit. The only foreign key is ACC to EXFOR_ENTRIES, so SUBACC
	 * is not checked against EXFOR_LOCATIONS.
	 */
	private void createTableColumns(DatabasePolicy policy) throws SQLException {
		if (!policy.tableExist(connection, "EXFOR_COLUMNS")) {
			DatabasePolicy.Column[] columns = new DatabasePolicy.Column[]{
					new DatabasePolicy.Column("ACC", Types.VARCHAR, 5, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("SUBACC", Types.NUMERIC, 3, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("SECTION", Types.CHAR, 1, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("COL_INDEX", Types.TINYINT, 2, DatabasePolicy.Column.PRIMARY_KEY),
					new DatabasePolicy.Column("HEADING", Types.VARCHAR, 11, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("PTR", Types.VARCHAR, 1, DatabasePolicy.Column.NOT_INDEXED),
					new DatabasePolicy.Column("UNIT", Types.VARCHAR, 11, DatabasePolicy.Column.NOT_INDEXED)
			};
			String[] constraints = new String[]{
					"CONSTRAINT PK_COLUMNS PRIMARY KEY (ACC, SUBACC, SECTION, COL_INDEX)",
					"CONSTRAINT FK_COLUMNS_ACC FOREIGN KEY (ACC) REFERENCES EXFOR_ENTRIES (ACC)",
			};
			policy.createTable(connection, "EXFOR_COLUMNS", columns, constraints);
		}
	}

	/**
	 * Drops every dic_n table in USED_DICTIONARIES, for example dic_2 first. It first disables
	 * fk_reaction_type on dic_236 so that constraint cannot block the drops. The borrowed
	 * connection is released in finally.
	 */
	public void dropDictionariesTables() throws SQLException {
		Connection conn = null;
		try {
			conn = connection.takeConnection();
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE dic_236 DISABLE CONSTRAINT fk_reaction_type");
			for (int i = 0; i < USED_DICTIONARIES.length; i++)
				DBConnection.safeExecuteUpdate(conn, "DROP TABLE dic_" + USED_DICTIONARIES[i]);
		} finally {
			if (conn != null)
				connection.releaseConnection(conn);
		}
	}

	/**
	 * Builds one ALTER TABLE statement per foreign key created by this class, with the keyword set
	 * from the flag: true gives ENABLE and false gives DISABLE. Constraint names must match the
	 * CONSTRAINT names in the create methods; a renamed constraint must be changed in both places.
	 */
	public void toggleConstraints(boolean enabled) throws SQLException {
		String kw = enabled ? "ENABLE" : "DISABLE";
		Connection conn = null;
		try {
			conn = connection.takeConnection();
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_authors    " + kw + " CONSTRAINT fk_authors_ptr_key");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_codes      " + kw + " CONSTRAINT fk_codes_code_value_key");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_codes      " + kw + " CONSTRAINT fk_codes_ptr_key");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_columns    " + kw + " CONSTRAINT fk_columns_acc");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_freetexts  " + kw + " CONSTRAINT fk_freetexts_ptr_key");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_locations  " + kw + " CONSTRAINT fk_exfor_locations_entries");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_locations  " + kw + " CONSTRAINT fk_exfor_locations_files");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_ptrs       " + kw + " CONSTRAINT fk_ptrs_acc_subacc");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_reactions  " + kw + " CONSTRAINT fk_reactions_ptr_key");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_references " + kw + " CONSTRAINT fk_references_ptr_key");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_monit_references " + kw + " CONSTRAINT fk_monit_refs_ptr_key");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE exfor_rel_references " + kw + " CONSTRAINT fk_rel_refs_ptr_key");
			DBConnection.safeExecuteUpdate(conn, "ALTER TABLE dic_236 DISABLE CONSTRAINT fk_reaction_type");
		} finally {
			if (conn != null)
				connection.releaseConnection(conn);
		}
	}

	/**
	 * For each lookup table, empties it through the policy and then refills it with an INSERT ...
	 * SELECT from its source table. Calling this before the source tables are loaded leaves the
	 * lookups empty.
	 */
	public void rebuildLookupTables() throws SQLException {
		Connection conn = null;
		try {
			conn = connection.takeConnection();
			DatabasePolicy policy = connection.getPolicy();
			for (int i = 1; i <= 9; i++) {
				// For i = 2 this empties EXFOR_SF2S and copies each distinct non-null SF2 from
				// EXFOR_REACTIONS. The NULL filter matters because SF2 is the lookup table's only
				// column.
				policy.deleteTable(connection, "EXFOR_SF" + i + "S");
				DBConnection.safeExecuteUpdate(conn, "INSERT INTO EXFOR_SF" + i + "S (SF" + i + ") SELECT DISTINCT SF" + i + " FROM EXFOR_REACTIONS WHERE SF" + i + " IS NOT NULL");
			}
			policy.deleteTable(connection, "EXFOR_QUANTITIES");
			// Copies every distinct QUANTITY value from reactions into the one-column quantities
			// table.
			DBConnection.safeExecuteUpdate(conn, "INSERT INTO EXFOR_QUANTITIES SELECT DISTINCT QUANTITY FROM EXFOR_REACTIONS");
			policy.deleteTable(connection, "EXFOR_LOOKUPS_REFERENCES");
			// Only the reference types in the IN list are copied, and DISTINCT keeps each (type,
			// code) pair once to match the primary key.
			DBConnection.safeExecuteUpdate(conn, "INSERT INTO EXFOR_LOOKUPS_REFERENCES " +
							"SELECT DISTINCT REFERENCE_TYPE, REFERENCE_CODE " +
							"FROM EXFOR_REFERENCES " +
							"WHERE REFERENCE_TYPE IN ('A','B','C','J','K','P','R','S')"
			);
			policy.deleteTable(connection, "EXFOR_LOOKUPS_CODEDS");
			// Joins each code row to its value text. GROUP BY yields each (kw_key, code) pair
			// once, matching the primary key of exfor_lookups_codeds.
			DBConnection.safeExecuteUpdate(conn, "INSERT INTO exfor_lookups_codeds SELECT kw_key, code " +
					"FROM exfor_codes c " +
					"INNER JOIN exfor_code_values cv ON c.code_value_key=cv.code_value_key " +
					"GROUP BY kw_key, code");
		} finally {
			if (conn != null)
				connection.releaseConnection(conn);
		}
	}

	/**
	 * Reports whether EXFOR_REACTIONS.PRODUCT_STATE has JDBC type VARCHAR. The database is queried
	 * only on the first call; after that the cached field answers.
	 */
	public boolean isReactionsProductStateColumnVarchar() throws SQLException {
		if (reactionsProductStateColumnVarchar == null) {
			Connection conn = null;
			ResultSet rs = null;
			try {
				conn = connection.takeConnection();
				// The table and column names must match the identifier case the database stores
				// (lower case on PostgreSQL), or no row is found and the SQLException below is
				// thrown.
				boolean lower = conn.getMetaData().storesLowerCaseIdentifiers();
				rs = conn.getMetaData().getColumns(null, null, lower ? "exfor_reactions" : "EXFOR_REACTIONS", lower ? "product_state" : "PRODUCT_STATE");
				// If the column is missing, the SQLException is thrown before the field is set, so
				// the next call queries the metadata again.
				boolean columnFound = rs.next();
				if (!columnFound)
					throw new SQLException("Cannot find column PRODUCT_STATE in table EXFOR_REACTIONS");
				// Column 5 of a DatabaseMetaData.getColumns row is DATA_TYPE, a java.sql.Types
				// code. For example, a VARCHAR column gives Types.VARCHAR and the cached answer
				// becomes true.
				int sqlType = rs.getInt(5);
				reactionsProductStateColumnVarchar = Boolean.valueOf(sqlType == Types.VARCHAR);
			} finally {
				if (rs != null)
					rs.close();
				if (conn != null)
					connection.releaseConnection(conn);
			}
		}
		return reactionsProductStateColumnVarchar.booleanValue();
	}

	/**
	 * Reports whether EXFOR_REACTIONS.E_MIN has JDBC type DECIMAL, using the same lookup, case
	 * handling and caching as the PRODUCT_STATE check above.
	 */
	public boolean isEnergyRangeColumnsDecimal() throws SQLException {
		if (energyRangeColumnsDecimal == null) {
			Connection conn = null;
			ResultSet rs = null;
			try {
				conn = connection.takeConnection();
				// The identifier case follows the database, as in the PRODUCT_STATE check.
				boolean lower = conn.getMetaData().storesLowerCaseIdentifiers();
				rs = conn.getMetaData().getColumns(null, null, lower ? "exfor_reactions" : "EXFOR_REACTIONS", lower ? "e_min" : "E_MIN");
				boolean columnFound = rs.next();
				if (!columnFound)
					throw new SQLException("Cannot find column E_MIN in table EXFOR_REACTIONS");
				int sqlType = rs.getInt(5);
				// Only an exact Types.DECIMAL match counts; any other numeric type, such as
				// NUMERIC, caches false.
				energyRangeColumnsDecimal = Boolean.valueOf(sqlType == Types.DECIMAL);
			} finally {
				if (rs != null)
					rs.close();
				if (conn != null)
					connection.releaseConnection(conn);
			}
		}
		return energyRangeColumnsDecimal.booleanValue();
	}
}

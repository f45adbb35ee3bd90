package org.brametro.janis.database.local;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicDics;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.jdbc.DatabasePolicy.Column;

/**
 * Creates the tables of a kind of local base. A schema overrides {@link #createSchema()}, or
 * {@link #createSchema(boolean)} when it has dictionary tables.
 */
public abstract class AbstractLocalSchema {
	private static final Logger logger = Logger.getLogger(AbstractLocalSchema.class);

	/** Number of rows inserted per batch when filling a dictionary table */
	private static final int BATCH_SIZE = 500;

	protected final LocalConnection connection;

	protected AbstractLocalSchema(LocalConnection connection) {
		this.connection = connection;
	}

	/**
	 * Creates the tables that are missing.
	 */
	public void createSchema() throws BaseException {
		createSchema(false);
	}

	/**
	 * Creates the tables that are missing, or only the dictionary tables. A schema with no
	 * dictionary table has nothing to create for the dictionaries only.
	 */
	public void createSchema(boolean dictionariesOnly) throws BaseException {
		if (!dictionariesOnly) {
			createSchema();
		}
	}

	/**
	 * Creates the table <code>dic_N</code> of each dictionary that has none, and fills it with the
	 * dictionary of the program. The first column is the key of the entries, the next ones their
	 * fields (see {@link ArcDicDics#getColumnsNames(int)}), then alter_flag, status_code and
	 * last_update.
	 */
	protected void createAndFillTablesDictionaries(DatabasePolicy policy, int[] dicNumbers) throws SQLException {
		for (int dicNumber : dicNumbers) {
			// An existing table is left as it is and is not refilled.
			if (policy.tableExist(connection, "dic_" + dicNumber)) {
				continue;
			}
			if (!ArcDicResourceProvider.INSTANCE.hasDictionary(dicNumber)) {
				// A missing dictionary is only logged, and the others are still created.
				logger.warn("Dictionary " + dicNumber + " not available, table DIC_" + dicNumber + " not created");
				continue;
			}
			ArcDic dic = ArcDicResourceProvider.INSTANCE.getRawDictionary(dicNumber);
			String[] columnsNames = ArcDicDics.getColumnsNames(dicNumber);
			// The whole list goes along so that the foreign key from 236 to 213 is added only when
			// 213 is among the dictionaries asked for.
			createDictionaryTable(policy, dicNumber, dic, columnsNames, dicNumbers);
			fillDictionaryTable(dicNumber, dic, columnsNames);
		}
	}

	/**
	 * @return the SQL type of a field: integer or real when all its values are, else text
	 */
	private static int getFieldType(ArcDic dic, int iField) {
		// Null and missing fields are ignored. A field with no value at all becomes VARCHAR.
		boolean allIntegers = true;
		boolean allNumbers = true;
		boolean oneValue = false;
		for (ArcDicEntry entry : dic.getEntries()) {
			Serializable[] fields = entry.getFields();
			Serializable value = (fields != null && iField < fields.length) ? fields[iField] : null;
			if (value == null) {
				continue;
			}
			oneValue = true;
			// Only Integer, Short and Byte count as integers. Any other Number, Long included,
			// makes the column DOUBLE.
			if (!(value instanceof Integer || value instanceof Short || value instanceof Byte)) {
				allIntegers = false;
			}
			if (!(value instanceof Number)) {
				allNumbers = false;
			}
		}
		if (!oneValue) {
			return Types.VARCHAR;
		}
		if (allIntegers) {
			return Types.INTEGER;
		}
		return allNumbers ? Types.DOUBLE : Types.VARCHAR;
	}

	private void createDictionaryTable(DatabasePolicy policy, int dicNumber, ArcDic dic, String[] columnsNames,
			int[] dicNumbers) throws SQLException {
		List<Column> columns = new ArrayList<Column>();
		// Upper-case names, as those of the other tables: where the policy quotes the column names
		// (Derby, HSQLDB), the unquoted names of the constraints and queries still find them
		columns.add(new Column(columnsNames[0].toUpperCase(Locale.ROOT), Types.VARCHAR, 255, Column.PRIMARY_KEY));
		for (int i = 1; i < columnsNames.length; i++) {
			// Column 0 is the key, so column i holds field i-1.
			int type = getFieldType(dic, i - 1);
			if (type == Types.VARCHAR) {
				// the reaction types of dictionary 236 take the type of the key of 213 they refer to
				int length = columnsNames[i].equals("reaction_type") ? 255 : 4000;
				columns.add(new Column(columnsNames[i].toUpperCase(Locale.ROOT), Types.VARCHAR, length, Column.NOT_INDEXED));
			} else {
				columns.add(new Column(columnsNames[i].toUpperCase(Locale.ROOT), type, Column.NOT_INDEXED));
			}
		}
		columns.add(new Column("ALTER_FLAG", Types.VARCHAR, 1, Column.NOT_INDEXED));
		columns.add(new Column("STATUS_CODE", Types.VARCHAR, 16, Column.NOT_INDEXED));
		columns.add(new Column("LAST_UPDATE", Types.DATE, Column.NOT_INDEXED));
		List<String> constraints = new ArrayList<String>();
		constraints.add("CONSTRAINT pk_dic_" + dicNumber + " PRIMARY KEY (" + columnsNames[0] + ")");
		// The quantities of dictionary 236 refer to the reaction types of dictionary 213
		if (dicNumber == 236 && contains(dicNumbers, 213) && contains(columnsNames, "reaction_type")) {
			String[] columns213 = ArcDicDics.getColumnsNames(213);
			constraints.add("CONSTRAINT fk_reaction_type FOREIGN KEY (reaction_type) REFERENCES dic_213 ("
					+ columns213[0] + ")");
		}
		policy.createTable(connection, "dic_" + dicNumber, columns.toArray(new Column[columns.size()]),
				constraints.toArray(new String[constraints.size()]));
	}

	private static boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(String[] values, String value) {
		for (String v : values) {
			if (v.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	private void fillDictionaryTable(int dicNumber, ArcDic dic, String[] columnsNames) throws SQLException {
		StringBuilder sql = new StringBuilder("INSERT INTO dic_").append(dicNumber).append(" (");
		for (String name : columnsNames) {
			sql.append(name).append(", ");
		}
		sql.append("alter_flag, status_code, last_update) VALUES (");
		// Three more placeholders are for alter_flag, status_code and last_update. E.g. 4 names
		// (key and 3 fields) give 7 placeholders.
		int nbValues = columnsNames.length + 3;
		for (int i = 0; i < nbValues; i++) {
			sql.append(i > 0 ? ", ?" : "?");
		}
		sql.append(')');
		Connection conn = null;
		PreparedStatement pst = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql.toString());
			int inBatch = 0;
			for (ArcDicEntry entry : dic.getEntries()) {
				int c = 1;
				pst.setString(c++, entry.getKey());
				Serializable[] fields = entry.getFields();
				// This uses the same field shift as getFieldType: column names 1 to n-1 hold
				// fields 0 to n-2. Fields past the end of the array are written as NULL.
				for (int i = 0; i < columnsNames.length - 1; i++) {
					Serializable value = (fields != null && i < fields.length) ? fields[i] : null;
					if (value == null) {
						pst.setNull(c++, Types.VARCHAR);
					} else if (value instanceof Number) {
						// Numbers keep their Java type, matching the INTEGER or DOUBLE chosen for
						// the column.
						pst.setObject(c++, value);
					} else {
						pst.setString(c++, value.toString());
					}
				}
				char alterFlag = entry.getAlterFlag();
				// A zero char means no flag and is stored as NULL.
				pst.setString(c++, alterFlag == 0 ? null : String.valueOf(alterFlag));
				pst.setString(c++, entry.getEntryStatusCode() == null ? null : entry.getEntryStatusCode().name());
				pst.setDate(c++, entry.getLastUpdate() == null ? null : new java.sql.Date(entry.getLastUpdate().getTime()));
				pst.addBatch();
				// E.g. 1200 entries run batches at 500 and 1000, and the remaining 200 go after
				// the loop.
				if (++inBatch >= BATCH_SIZE) {
					pst.executeBatch();
					inBatch = 0;
				}
			}
			if (inBatch > 0) {
				pst.executeBatch();
			}
			// There is one commit, after the last batch.
			conn.commit();
		} finally {
			// The nested finally releases the connection even when closing the statement throws.
			try {
				if (pst != null) {
					pst.close();
				}
			} finally {
				if (conn != null) {
					connection.releaseConnection(conn);
				}
			}
		}
	}
}

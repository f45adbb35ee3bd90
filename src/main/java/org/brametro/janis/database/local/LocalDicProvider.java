/*
 * Loads numbered code dictionaries from dic_<number> tables into memory once, at construction, and
 * serves them by number afterwards. The static getUsedDictionaries() gathers the numbers needed by
 * the EXFOR and CINDA schemas, and the constructor loads each one whose table exists.
 * hasDictionary() and getRawDictionary() only read the resulting map and never touch the database.
 */
package org.brametro.janis.database.local;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicDics;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryStatus;
import org.brametro.janis.data.dictionaries.ArcDicException;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.database.local.cinda.CINDASchema;
import org.brametro.janis.database.local.exfor.EXFORSchema;
import org.brametro.jdbc.DBConnection;
import org.brametro.tools.ArraysToolbox;
import org.brametro.tools.StringToolbox;

/**
 * Dictionary provider from a local base comming from either CINDA or EXFOR base
 * 
 */
public class LocalDicProvider extends ArcDicProvider {

	private static final Logger logger = Logger.getLogger(LocalDicProvider.class);
	private final Map<Integer, ArcDic> dictionariesMap;

	/**
	 * @param dbConnection
	 *            the database connection
	 * @param usedDictionnaries
	 *            sorted list of used dictionaries
	 * @throws LocalBaseException
	 */
	public LocalDicProvider(DBConnection dbConnection, int[] usedDictionnaries) throws LocalBaseException {
		// Holds only dictionaries whose table existed and whose rows were all read; a missing
		// table leaves no key, which hasDictionary() reports as false.
		dictionariesMap = new HashMap<Integer, ArcDic>();
		Connection conn = null;
		try {
			conn = dbConnection.takeConnection();
			for (int dicNumber : usedDictionnaries) {
				if (dbConnection.getPolicy().tableExist(dbConnection, "dic_" + dicNumber)) {
					loadDictionary(conn, dicNumber);
				} else {
					logger.warn(
							"Table DIC_" + dicNumber + " not present, dictionary " + dicNumber + " not loaded");
				}
			}
		} catch (SQLException e) {
			throw new LocalBaseException(e);
		} finally {
			try {
				// Runs on success and failure alike so the taken connection goes back; an
				// exception thrown here replaces any exception from the try block.
				dbConnection.releaseConnection(conn);
			} catch (SQLException e) {
				throw new LocalBaseException(e);
			}

		}
	}

	public static int[] getUsedDictionaries() {
		int[] exfor = EXFORSchema.getUsedDictionaries();
		int[] cinda = CINDASchema.getUsedDictionaries();
		// Both arrays are sorted in place first, to give mergeSortedArrays the sorted inputs it
		// works on.
		Arrays.sort(exfor);
		Arrays.sort(cinda);
		return ArraysToolbox.mergeSortedArrays(exfor, cinda);
	}

	@Override
	public boolean hasDictionary(int dicNumber) {
		return dictionariesMap.containsKey(dicNumber);
	}

	@Override
	public ArcDic getRawDictionary(int dicNumber) {
		ArcDic r = dictionariesMap.get(dicNumber);
		// Asking for a number that was never loaded, including one whose table was absent, fails
		// here; callers can test hasDictionary() first.
		if (r == null) {
			throw new IllegalArgumentException("Unknown dictionary : " + dicNumber);
		}
		return r;
	}

	/**
	 * load a dictionary from the database
	 * 
	 * @param conn
	 *            database connection
	 * @param dicNumber
	 *            number of the dictionary to load
	 * @throws LocalBaseException
	 */
	private void loadDictionary(Connection conn, int dicNumber) throws LocalBaseException {
		// The query selects the dictionary's own columns, the first of which is read as the entry
		// key, then the three fixed columns, e.g. SELECT c1, c2, c3, alter_flag, status_code,
		// last_update FROM dic_8.
		String[] columnNames = ArcDicDics.getColumnsNames(dicNumber);
		String[] fixedColumnNames = { "alter_flag", "status_code", "last_update" };
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(StringToolbox.join(", ", columnNames));
		sb.append(", ");
		sb.append(StringToolbox.join(", ", fixedColumnNames));
		sb.append(" FROM dic_");
		sb.append(dicNumber);
		ArcDic dic = new ArcDic(dicNumber);

		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = conn.prepareStatement(sb.toString());
			rs = pst.executeQuery();
			while (rs.next()) {
				String key = rs.getString(1);
				// The key column is not among the fields, so with 3 dictionary columns, fields has
				// 2 slots read from result columns 2 and 3. alter_flag is then column 4,
				// status_code column 5 and last_update column 6.
				Serializable[] fields = new Serializable[columnNames.length - 1];
				for (int i = 0; i < fields.length; i++) {
					fields[i] = (Serializable) rs.getObject(2 + i);
				}
				ArcDicEntry entry = new ArcDicEntry(key);
				entry.setFields(fields);
				String alterFlagStr = rs.getString(fields.length + 2);
				if (alterFlagStr != null) {
					// Only the first character of the flag is kept; a null flag leaves the entry's
					// flag unset.
					entry.setAlterFlag(alterFlagStr.charAt(0));
				}
				String statusCode = rs.getString(fields.length + 3);
				entry.setEntryStatusCode(ArcDicEntryStatus.valueOf(statusCode));
				entry.setLastUpdate(new Date(rs.getDate(fields.length + 4).getTime()));
				dic.addEntry(entry);
			}
			rs.close();
			rs = null;
			pst.close();
			pst = null;
			// The dictionary is registered only after every row has been read, so a failure
			// partway through leaves no partial dictionary in the map.
			dictionariesMap.put(dicNumber, dic);

		} catch (ArcDicException e) {
			throw new LocalBaseException(e);
		} catch (SQLException e) {
			throw new LocalBaseException(e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					throw new LocalBaseException(e);
				}
			}
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException e) {
					throw new LocalBaseException(e);
				}
			}

		}

	}
}

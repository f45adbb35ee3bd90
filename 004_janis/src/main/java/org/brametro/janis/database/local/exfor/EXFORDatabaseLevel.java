package org.brametro.janis.database.local.exfor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.db.JanisId;

/**
 * A level of the local EXFOR base: the dictionaries are shared from the base down to the
 * datablocks.
 */
public abstract class EXFORDatabaseLevel extends LocalDatabaseLevel {

	/** Dictionaries of the base */
	protected final LocalDicProvider dicProvider;

	/**
	 * The base level.
	 */
	protected EXFORDatabaseLevel(AbstractLocalBaseId id, LocalDicProvider dicProvider) {
		super(id, null);
		this.dicProvider = dicProvider;
	}

	/**
	 * A level below another one, sharing its dictionaries.
	 */
	protected EXFORDatabaseLevel(JanisId id, EXFORDatabaseLevel parent) {
		super(id, parent);
		this.dicProvider = parent.dicProvider;
	}

	/**
	 * @return <code>true</code> when the query returns at least one row
	 */
	protected boolean safeExistQuery(String sql) throws EXFORBaseException {
		return safeExistQuery(sql, new PreparedStatementPart(""));
	}

	/**
	 * @param part the values bound to the parameters of the query, in order
	 * @return <code>true</code> when the query returns at least one row
	 */
	protected boolean safeExistQuery(String sql, PreparedStatementPart part) throws EXFORBaseException {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			int iParam = 1;
			for (Object val : part.getValues()) {
				pst.setObject(iParam++, val);
			}
			pst.setMaxRows(1);
			rs = pst.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			throw new EXFORBaseException(e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}
	}
}

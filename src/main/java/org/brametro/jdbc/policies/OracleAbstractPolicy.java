/*
 * Common base for policies whose database offers DUAL, the user_* dictionary views and table_seq
 * sequences; subclasses supply the remaining policy methods. Right outer joins use the older
 * two-part form: the FROM text only lists the tables, and the WHERE text carries the conditions
 * with the optional side marked by (+). Existence checks compare names in lower case or upper case
 * against the dictionary views.
 */
package org.brametro.jdbc.policies;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.brametro.jdbc.AbstractDatabasePolicy;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.OuterJoinCondition;

public abstract class OracleAbstractPolicy extends AbstractDatabasePolicy
{
	@Override
	public String buildConcatClause(String[] columns)
	{
		return SQL92Policy.buildConcatClause(columns);
	}

	@Override
	public String buildRightOuterJoinFromClause(String tableLeft, String tableRight,
		OuterJoinCondition[] conditions)
	{
		// Conditions go in the WHERE text, so the FROM text is only "A, B".
		return tableLeft + ", " + tableRight;
	}

	@Override
	public String buildRightOuterJoinWhereClause(String tableLeft, String tableRight,
		OuterJoinCondition[] conditions)
	{
		// Each condition gets "(+)" after its left expression, e.g. (a.id, =, b.id) gives "a.id
		// (+) = b.id"; several are joined with AND.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < conditions.length; i++)
		{
			if (i > 0)
				sb.append(" AND ");
			sb.append(conditions[i].expressionLeft);
			sb.append(" (+) ");
			sb.append(conditions[i].expressionMiddle);
			sb.append(' ');
			sb.append(conditions[i].expressionRight);
		}
		return sb.toString();
	}

	@Override
	public void createUser(DBConnection connection, String userName, String userPassword) throws SQLException
	{
		connection.safeExecuteUpdate("CREATE USER " + userName + " IDENTIFIED BY " + userPassword);
	}

	@Override
	public void deleteTable(DBConnection connection, String tableName) throws SQLException
	{
		SQL92Policy.deleteTable(connection, tableName);
	}

	@Override
	public int nextvalForTable(Connection jdbcConnection, String tableName, String columnName) throws SQLException
	{
		try (Statement st = jdbcConnection.createStatement()) {
			// The sequence name comes from the table, e.g. table "orders" reads
			// "orders_seq.NEXTVAL".
			try (ResultSet rs = st.executeQuery("SELECT " + tableName + "_seq.NEXTVAL FROM DUAL")) {
				if (!rs.next())
					throw new SQLException("Can't get NEXTVAL");
				return rs.getInt(1);
			}
		}
	}

	@Override
	public boolean tableExist(DBConnection connection, String tableName) throws SQLException
	{
		// Names are compared in lower case against tables, then views, then synonyms; a match in
		// any of them counts.
		if (connection.safeExecuteExistsQuery("user_tables", "LOWER(table_name) = '" + tableName.toLowerCase() + "'"))
			return true;
		if (connection.safeExecuteExistsQuery("user_views", "LOWER(view_name) = '" + tableName.toLowerCase() + "'"))
			return true;
		if (connection.safeExecuteExistsQuery("user_synonyms", "LOWER(synonym_name) = '" + tableName.toLowerCase() + "'"))
			return true;
		return false;
	}

	@Override
	public boolean columnExist(DBConnection connection, String tableName, String columnName) throws SQLException
	{
		// Adds the column count reached through a synonym of that name to the count in an owned
		// table of that name; a total of 1 or more means the column exists.
		String sql = 
				"SELECT ( \n"
				+ "  SELECT COUNT(1)\n"
				+ "  FROM user_synonyms us \n"
				+ "    INNER JOIN all_tab_columns atc ON atc.owner=us.table_owner AND atc.table_name=us.table_name \n"
				+ "  WHERE us.synonym_name=? \n"
				+ "    AND atc.column_name=? \n"
				+ ")"
				+ "+( \n"
				+ "  SELECT COUNT(1) \n"
				+ "  FROM user_tab_columns utc \n"
				+ "  WHERE utc.table_name=? \n"
				+ "    AND utc.column_name=? \n"
				+ ") AS nb FROM DUAL";
		Connection conn  = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, tableName.toUpperCase());
			pst.setString(2, columnName.toUpperCase());
			pst.setString(3, tableName.toUpperCase());
			pst.setString(4, columnName.toUpperCase());
			rs = pst.executeQuery();
			if (!rs.next())
				throw new SQLException("No result for SELECT COUNT?");
			int nb = rs.getInt(1);
			return nb >= 1;
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if (pst != null)
				try {
					pst.close();
				} catch (SQLException e) {
				}
			if (conn != null)
				try {
					connection.releaseConnection(conn);
				} catch (SQLException e) {
				}
		}
	}

	@Override
	public boolean userExist(DBConnection connection, String userName) throws SQLException
	{
		// The user name is uppercased before the exact match on all_users.username.
		return connection.safeExecuteExistsQuery("all_users", "username = '" + userName.toUpperCase() + "'");
	}

	@Override
	public String quoteColumnName(String columnName)
	{
		return SQL92Policy.quoteColumnName(columnName);
	}

	@Override
	public String quoteTableName(String tableName)
	{
		return SQL92Policy.quoteColumnName(tableName);
	}

	@Override
	public void setClob(Connection jdbcConnection, String tableName, String columnName,
		Object[][] whereColumns, String longString) throws SQLException
	{
		// whereColumns holds (name, value) pairs; e.g. two pairs give "UPDATE t SET c=? WHERE k1=?
		// AND k2=?" with quoted names, where parameter 1 is the text and the key values are bound
		// from parameter 2 on.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(quoteTableName(tableName));
		sql.append(" SET ");
		sql.append(quoteColumnName(columnName));
		sql.append("=? WHERE ");
		for (int i = 0; i < whereColumns.length; i++)
		{
			if (i > 0)
				sql.append(" AND ");
			String col = (String) whereColumns[i][0];
			sql.append(quoteColumnName(col));
			sql.append("=?");
		}
		try (PreparedStatement pst = jdbcConnection.prepareStatement(sql.toString())) {
			// A null string is stored as a CLOB-typed SQL NULL; any other string is streamed with
			// its character length.
			if (longString != null)
			{
				Reader r = new StringReader(longString);
				pst.setCharacterStream(1, r, longString.length());
			}
			else {
				pst.setNull(1, Types.CLOB);
			}
			for (int i = 0; i < whereColumns.length; i++)
			{
				pst.setObject(i + 2, whereColumns[i][1]);
			}
			int nbUpdated = pst.executeUpdate();
			// Exactly one row must change; 0 or several updated rows throw SQLException.
			if (nbUpdated != 1)
				throw new SQLException("UPDATE SET CLOB has updated " + nbUpdated + " rows");
		}
	}

	@Override
	public void dropIndex(DBConnection connection, String tableName, String indexName) throws SQLException
	{
		SQL92Policy.dropIndex(connection, tableName, indexName);
	}
}

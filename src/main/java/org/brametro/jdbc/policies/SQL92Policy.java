package org.brametro.jdbc.policies;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.brametro.jdbc.DBConnection;

/**
 *
 * Encapsulates SQL-92 database specific policies.
 *
 *
 */
public class SQL92Policy {

    /**
     * Only static helpers, so no instances.
     */
    private SQL92Policy() {
    }


    /**
     * Builds SQL the concat clause.
     *
     * Each JDBC driver has a different version of the concat ins SQL clauses
     *
     * @param columns the columns to be concatenated.
     * @return the built SQL clause.
     */
    public static String buildConcatClause(String[] columns) {
        // Columns are joined with the SQL-92 || operator, e.g. {a, b, c} gives "a || b || c"; an
        // empty array gives "".
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(" || ");
            }

            sb.append(columns[i]);
        }
        return sb.toString();
    }

    /**
     * Delete all table rows.
     *
     * @param connection   the DBConnection.
     * @param tableName    the table name.
     *
     * @throws java.sql.SQLException Database access error.
     */
    public static void deleteTable(DBConnection connection,  String tableName)
            throws SQLException {

        connection.safeExecuteUpdate("DELETE FROM " + tableName);
    }

    public static String quoteColumnName(String columnName) {
        // Double quotes make the name a delimited identifier, so its case is kept and reserved
        // words are allowed.
        return "\""+columnName+"\"";
    }

    public static String quoteTableName(String tableName) {
        return "\""+tableName+"\"";
    }

    public static void setClobAsString(
            Connection jdbcConnection,
            String tableName,
            String columnName,
            Object[][] whereColumns,
            java.lang.String longString)
throws SQLException {

        StringBuilder sbSql = new StringBuilder();
        sbSql.append("UPDATE ");
        sbSql.append( quoteTableName(tableName));
        sbSql.append(" SET ");
        sbSql.append(quoteColumnName(columnName));
        sbSql.append("= ?");
        // With an empty whereColumns the statement ends in " WHERE " and has no condition after
        // it.
        sbSql.append(" WHERE ");
        // Columnas del where
        for (int i = 0; i < whereColumns.length; i++) {
            if (i > 0) {
                sbSql.append(" AND ");
            }
            // Each whereColumns entry is a pair: index 0 is the column name, index 1 is the value
            // bound to its placeholder.
            String col = whereColumns[i][0].toString();
            sbSql.append(quoteColumnName( col ));
            sbSql.append("=?");
        }


        try (PreparedStatement pst = jdbcConnection.prepareStatement(sbSql.toString())) {
            pst.setObject(1,longString);
            for (int i = 0; i < whereColumns.length; i++) {
                // Parameter 1 is the SET value, so where-value i binds at index i + 2, matching
                // the order the placeholders were appended.
                pst.setObject(i + 2, whereColumns[i][1]);
            }
            pst.executeUpdate();
        }
    }

    public static void dropIndex(DBConnection connection, String tableName, String indexName)
            throws SQLException { 
                
        StringBuilder sb = new StringBuilder();
        // The index name is quoted with quoteTableName, so it gets the same double quotes as a
        // table name.
        sb.append("DROP INDEX ").append(quoteTableName(indexName));
        sb.append(" ON ").append(quoteTableName(tableName));
        connection.safeExecuteUpdate(sb.toString());
    }
}

/*
 * Supplies the H2 dialect: column type names, CACHED table and index creation, CONCAT and right
 * outer join text, LIMIT/OFFSET pagination, the log directory taken from the URL, and
 * database-side key sequences. Each sequence is a real H2 object named after its table with a _seq
 * suffix. initSequenceForTable creates it if absent, nextvalForTable draws from it and
 * resetSequenceForTable restarts it at 1, so the sequence must exist before values are drawn. Most
 * DDL and existence checks go through DBConnection, and the class is used only through its single
 * shared instance, which holds no state.
 */
package org.brametro.jdbc.policies;

import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.jdbc.AbstractDatabasePolicy;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.jdbc.DatabasePolicyVisitor;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.brametro.jdbc.JDBCUrlParser;
import org.brametro.jdbc.OuterJoinCondition;
import org.brametro.jdbc.SQLType;

public class H2Policy extends AbstractDatabasePolicy {

    public static final H2Policy instance = new H2Policy();

    private H2Policy() {
    }

    @Override
    public void accept(DatabasePolicyVisitor visitor) {
        visitor.visitH2();
    }

    @Override
    public String getDriverClassName() {
        return "org.h2.Driver";
    }

    @Override
    public String getPolicyName() {
        return "H2";
    }

    @Override
    public String getDatabaseProductName() {
        return "H2";
    }

    @Override
    public String getUrlPrefix() {
        return "jdbc:h2:";
    }

    /**
     * Returns the parent directory of the file database named in the URL, or null when the URL is
     * not an H2 file URL, its path is missing or blank, or it cannot be turned into a path.
     */
    @Override
    public Path getLogDirectory(String jdbcUrl) {
        try {
            JDBCUrlParser.Result r = JDBCUrlParser.parseSemicolonForm(jdbcUrl);
            if (!"h2".equals(r.getProtocol())) {
                return null;
            }
            // when no subprotocol then it's file
            if (r.getSubprotocol() != null) {
                if (!"file".equals(r.getSubprotocol())) {
                    return null;
                }
            }
            String urlPath = r.getPath();
            if (urlPath == null) {
                return null;
            }
            // Rejecting a blank path matters: Paths.get("") would resolve to the working
            // directory, and that directory's parent would be returned.
            urlPath = urlPath.trim();
            if (urlPath.isEmpty()) {
                return null;
            }
            Path path = Paths.get(urlPath).toAbsolutePath();
            return path.getParent();
        } catch (IllegalArgumentException | IOError | SecurityException e) {
            return null;
        }
    }

    @Override
    public int getTransactionIsolationForImport() {
        return Connection.TRANSACTION_READ_UNCOMMITTED;
    }

    /**
     * Builds a single CONCAT call with the expressions as given: A, B, C gives CONCAT(A,B,C), and
     * an empty array gives CONCAT().
     */
    @Override
    public String buildConcatClause(String[] colArray) {
        StringBuilder sb = new StringBuilder();
        sb.append("CONCAT(");
        for (int i = 0; i < colArray.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(colArray[i]);
        }
        sb.append(')');
        return sb.toString();
    }

    @Override
    public String buildRightOuterJoinFromClause(String tableLeft, String tableRight, OuterJoinCondition[] conditions) {
        StringBuilder sb = new StringBuilder();
        sb.append(tableLeft);
        sb.append(" RIGHT OUTER JOIN ");
        sb.append(tableRight);
        sb.append(" ON ");
        for (int i = 0; i < conditions.length; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append(conditions[i].expressionLeft);
            sb.append(' ');
            sb.append(conditions[i].expressionMiddle);
            sb.append(' ');
            sb.append(conditions[i].expressionRight);
        }
        return sb.toString();
    }

    @Override
    public String buildRightOuterJoinWhereClause(String tableLeft, String tableRight, OuterJoinCondition[] conditions) {
        /**
         * in the case of H2, there is nothing to do in the WHERE clause, since
         * all is done by the join in the FROM clause.
         */
        return null;
    }

    @Override
    public JDBCConnectionProperties createDatabase(String jdbcUrl, String adminUser, String adminPassword) throws IOException, SQLException {
        if (!"sa".equals(adminUser)) {
            throw new SQLException("adminuser must be 'sa' [" + adminUser + "]");
        }
        JDBCConnectionProperties result = new JDBCConnectionProperties();
        result.setProperty("label", "H2");
        result.setProperty("url", jdbcUrl);
        result.setProperty("user", adminUser);
        result.setProperty("password", adminPassword);
        return result;
    }

    @Override
    public void createTable(DBConnection connection, String tableName, DatabasePolicy.Column[] columns, String[] constraints) throws SQLException {
        // Création de la table
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE CACHED TABLE ").append(tableName).append(" (\n");
        // les colonnes
        for (int i = 0; i < columns.length; i++) {
            DatabasePolicy.Column col = columns[i];
            if (i > 0) {
                sbTable.append(",\n");
            }
            sbTable.append("  ").append(col.getName()).append(' ').append(getDatabaseType(col.getSqlType()));
            // Primary-key columns get only NOT NULL; a key clause has to come in through
            // constraints.
            if (col.getIndexGroup() == DatabasePolicy.Column.PRIMARY_KEY) {
                sbTable.append(" NOT NULL");
            }
        }
        // les contraintes
        for (int i = 0; i < constraints.length; i++) {
            sbTable.append(",\n");
            sbTable.append(constraints[i]);
        }
        sbTable.append(')');
        connection.safeExecuteUpdate(sbTable.toString());
        // Détecter les colonnes à indexer
        SortedSet<Integer> toCreate = new TreeSet<>();
        for (int i = 0; i < columns.length; i++) {
            DatabasePolicy.Column col = columns[i];
            // The sorted set drops repeated groups and orders them, so groups 1, 0, 1 create T_0
            // and then T_1 for table T.
            if (col.getIndexGroup() >= 0) {
                toCreate.add(col.getIndexGroup());
            }
        }
        // Indexation
        for (Integer indexI : toCreate) {
            String indexName = tableName + '_' + indexI;
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE INDEX ").append(indexName).append(" ON ").append(tableName).append(" (\n");
            boolean firstColumn = true;
            for (int i = 0; i < columns.length; i++) {
                DatabasePolicy.Column col = columns[i];
                if (col.getIndexGroup() == indexI) {
                    if (!firstColumn) {
                        sb.append(',');
                    }
                    sb.append("\n  ").append(col.getName());
                    firstColumn = false;
                }
            }
            sb.append(')');
            connection.safeExecuteUpdate(sb.toString());
        }
    }

    @Override
    public void createUser(DBConnection connection, String userName, String userPassword) throws SQLException {
        // The name is concatenated as given and the password is placed inside single quotes.
        connection.safeExecuteUpdate("CREATE USER " + userName + " PASSWORD '" + userPassword + "'");
    }

    @Override
    public boolean databaseExists(String jdbcUrl) throws IOException, SQLException {
        return true;
    }

    /**
     * True only when databasePath plus .properties names an existing file.
     */
    private boolean databaseExistsEmbedded(String databasePath) {
        File propertiesFile = new File(databasePath + ".properties");
        if (!propertiesFile.exists()) {
            return false;
        }
        return true;
    }

    @Override
    public void deleteTable(DBConnection connection, String tableName) throws SQLException {
        SQL92Policy.deleteTable(connection, tableName);
    }

    @Override
    public void dropIndex(DBConnection connection, String tableName, String indexName) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP INDEX ").append(quoteTableName(indexName));
        connection.safeExecuteUpdate(sb.toString());
    }

    @Override
    public String getDatabaseType(SQLType sqlType) throws SQLException {
        Integer precision = sqlType.getPrecision();

        switch (sqlType.getSqlType()) {
            case Types.CHAR:
                if (precision == null) {
                    throw new SQLException("Provide a precision for CHAR");
                }
                return "CHAR(" + precision + ')';

            case Types.VARCHAR:
                if (precision == null) {
                    throw new SQLException("Provide a precision for VARCHAR");
                }
                return "VARCHAR(" + precision + ')';

            case Types.CLOB:
                // CLOB columns become VARCHAR with no length.
                return "VARCHAR";

            case Types.TINYINT:
                return "TINYINT";

            case Types.SMALLINT:
                return "SMALLINT";

            case Types.INTEGER:
                return "INTEGER";

            case Types.NUMERIC:
                if (precision == null) {
                    throw new SQLException("Provide a precision for NUMERIC");
                }
                // Any positive scale gives DECIMAL before the precision is looked at, so
                // NUMERIC(5,2) keeps its fractional digits (DECIMAL alone has none in H2 2).
                if (sqlType.getScale() != null && sqlType.getScale() > 0) {
                    return "DECIMAL(" + precision + "," + sqlType.getScale() + ")";
                }
                // No digit count: DECFLOAT keeps each value as given
                if (precision == 0) {
                    return "DECFLOAT";
                }
                // With no positive scale, the precision picks the smallest integer type:
                // NUMERIC(2) gives TINYINT, NUMERIC(4) SMALLINT, NUMERIC(9) INTEGER, NUMERIC(18)
                // BIGINT and NUMERIC(19) the DECIMAL below; a negative precision also yields
                // TINYINT.
                if (precision <= 2) {
                    return "TINYINT";
                }
                if (precision <= 4) {
                    return "SMALLINT";
                }
                if (precision <= 9) {
                    return "INTEGER";
                }
                if (precision <= 18) {
                    return "BIGINT";
                }
                return "DECIMAL";

            case Types.DECIMAL:
                // A plain DECIMAL carries no digit count, so it is mapped like NUMERIC with
                // precision 0.
                return "DECFLOAT";

            case Types.FLOAT:
                return "FLOAT";

            case Types.DOUBLE:
                return "DOUBLE";

            case Types.DATE:
                return "DATE";

            case Types.TIME:
                return "TIME";

            case Types.TIMESTAMP:
                return "TIMESTAMP";

            case Types.BOOLEAN:
                return "BOOLEAN";

            case Types.BIT:
                return "BIT";

            default:
                throw new SQLException("Unexpected sql type : " + sqlType.getSqlType());

        }
    }

    @Override
    public void initSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
        String sequenceName = tableName + "_seq";
        boolean exist = connection.safeExecuteExistsQuery("INFORMATION_SCHEMA.SEQUENCES",
                "UPPER(SEQUENCE_NAME) = '" + sequenceName.toUpperCase() + '\'');

        if (!exist) {
            StringBuilder sbSql = new StringBuilder();
            sbSql.append("CREATE SEQUENCE ").append(sequenceName).append(" \n");
            // No START WITH is given, so the new sequence starts at H2's default of 1.
            sbSql.append("  INCREMENT BY 1");
            connection.safeExecuteUpdate(sbSql.toString());
        }
    }

    @Override
    public void resetSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
        String sequenceName = tableName + "_seq";
        String sql = new StringBuilder("ALTER SEQUENCE ").append(sequenceName).append(" RESTART WITH 1").toString();
        connection.safeExecuteUpdate(sql);
    }

    @Override
    public int nextvalForTable(Connection jdbcConnection, String tableName, String columnName) throws SQLException {
        try (Statement st = jdbcConnection.createStatement()) {
            try (ResultSet rs = st.executeQuery("CALL NEXT VALUE FOR " + tableName + "_seq")) {
                if (rs.next()) {
                    return rs.getInt(1);
                } else {
                    throw new SQLException("Can't get NEXTVAL");
                }
            }
        }
    }

    @Override
    public void shutdown(DBConnection connection) throws SQLException {
        // SHUTDOWN closes the H2 database this connection points at.
        connection.safeExecuteUpdate("SHUTDOWN");
    }

    @Override
    public boolean tableExist(DBConnection connection, String tableName) throws SQLException {
        return connection.safeExecuteExistsQuery("INFORMATION_SCHEMA.TABLES",
                "UPPER(TABLE_NAME) = '" + tableName.toUpperCase() + '\'');
    }

    @Override
    public boolean userExist(DBConnection connection, String userName) throws SQLException {
        return connection.safeExecuteExistsQuery("INFORMATION_SCHEMA.USERS",
                "UPPER(USER_NAME) = '" + userName.toUpperCase() + '\'');
    }

    @Override
    public String quoteColumnName(String columnName) {
        return SQL92Policy.quoteColumnName(columnName);
    }

    @Override
    public String quoteTableName(String tableName) {
        return SQL92Policy.quoteTableName(tableName);
    }

    @Override
    public void setClob(Connection jdbcConnection, String tableName, String columnName, Object[][] whereColumns, String longString) throws SQLException {
        SQL92Policy.setClobAsString(jdbcConnection, tableName, columnName, whereColumns, longString);
    }

    @Override
    public String paginationProlog() {
        return "";
    }

    @Override
    public String paginationEpilog(int offset, int pageSize) {
        return " LIMIT " + pageSize + " OFFSET " + offset;
    }

}

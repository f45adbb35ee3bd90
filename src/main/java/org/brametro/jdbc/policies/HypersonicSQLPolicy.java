/*
 * Adapts the shared database policy to HSQLDB by turning generic requests into HSQLDB SQL text and
 * running them through DBConnection. Covered requests include column types, joins, concatenation,
 * and table, user and sequence management. Table deletion, quoting, index removal and CLOB writes
 * are handed to SQL92Policy's static helpers. Per-table sequences follow the naming rule tableName
 * + "_seq", which initSequenceForTable, resetSequenceForTable and nextvalForTable all rely on; the
 * sequence must exist before nextvalForTable can return a value. Existence checks query
 * INFORMATION_SCHEMA system views, comparing uppercased names.
 */
package org.brametro.jdbc.policies;

import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.brametro.jdbc.AbstractDatabasePolicy;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.jdbc.DatabasePolicyVisitor;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.brametro.jdbc.JDBCUrlParser;
import org.brametro.jdbc.OuterJoinCondition;
import org.brametro.jdbc.SQLType;

public class HypersonicSQLPolicy extends AbstractDatabasePolicy {

    /**
     * Shared singleton; the private constructor keeps callers from making others.
     */
    public static final HypersonicSQLPolicy instance = new HypersonicSQLPolicy();

    private HypersonicSQLPolicy() {
    }

    // Doubles single quotes so the value can sit inside an SQL string literal.
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String buildConcatClause(String[] columns) {
        // Joins the column expressions with commas inside one CONCAT call, e.g. {"A","B","C"}
        // gives CONCAT(A,B,C).
        StringBuilder sb = new StringBuilder();
        sb.append("CONCAT(");
        for(int i=0; i<columns.length; i++) {
            if (i>0) sb.append(',');
            sb.append(columns[i]);
        }
        sb.append(')');
        return sb.toString();
    }

    @Override
    public String buildRightOuterJoinFromClause(String tableLeft, String tableRight,   OuterJoinCondition[] conditions) {
        // Puts the whole join, conditions included, in the FROM clause. Each condition renders as
        // left, middle and right separated by spaces, and conditions are joined by AND, e.g. two
        // give "T1 RIGHT OUTER JOIN T2 ON a = b AND c = d".
        StringBuilder sb = new StringBuilder();
        sb.append(tableLeft);
        sb.append(" RIGHT OUTER JOIN ");
        sb.append(tableRight);
        sb.append(" ON ");
        for(int i=0; i<conditions.length; i++) {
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
        // No WHERE-side join condition is produced; the join is carried wholly by
        // buildRightOuterJoinFromClause.
        return null;
    }

    @Override
    public JDBCConnectionProperties createDatabase(String jdbcUrl, String adminUser, String adminPassword) throws IOException, SQLException {
        
        // Si adminuser est <> de "sa" jeter une exception.
        if (! "sa".equals(adminUser)) {
            throw new SQLException("adminuser must be 'sa' ["+adminUser+"]");
        }
        
        // No database is created here; the method only packs the URL and credentials into
        // connection properties under the label HypersonicSQL.
        JDBCConnectionProperties result = new JDBCConnectionProperties();
        result.setProperty("label", "HypersonicSQL");
        result.setProperty("url",      jdbcUrl);
        result.setProperty("user",        adminUser);
        result.setProperty("password",    adminPassword);
        
        return result;
    }

    @Override
    public void createTable(DBConnection connection, String tableName, DatabasePolicy.Column[] columns, String[] constraints) throws SQLException {
        System.out.println("createTable");
        
        // Builds a CREATE CACHED TABLE statement with one column per line: the name passed through
        // quoteColumnName, then the type from getDatabaseType. Each constraint's text follows
        // after a comma, e.g. column ID plus "PRIMARY KEY (ID)" puts the constraint line before
        // the closing parenthesis. An unmapped type throws before any SQL is run.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE CACHED TABLE ").append(tableName).append(" (\n");
        for(int i=0; i<columns.length; i++) {
            DatabasePolicy.Column col = columns[i];
            if(i>0) sb.append(",\n");
            sb.append("  ").append(quoteColumnName(col.getName())).append(' ').append(getDatabaseType(col.getSqlType()));
        }
        for(int i=0; i<constraints.length; i++) {
            sb.append(",\n");
            sb.append(constraints[i]);
        }
        sb.append(')');
        
        connection.safeExecuteUpdate(sb.toString());    
    }

    @Override
    public void createUser(DBConnection connection, String userName, String userPassword) throws SQLException {
        
        // Only the password sits in a string literal, so only it goes through escapeLiteral; the
        // user name is placed as given.
        connection.safeExecuteUpdate("CREATE USER "+userName+" PASSWORD '"+escapeLiteral(userPassword)+"'");
    }

    @Override
    public boolean databaseExists(String jdbcUrl) throws IOException, SQLException {
        // Always reported as existing.
        return true; 
    }

    private boolean databaseExistsEmbedded(String databasePath) {
        // Treats a database path as present when a file named path plus ".properties" exists.
        File propertiesFile = new File(databasePath+".properties");
        if (!propertiesFile.exists()) return false;
        return true;
    }

    @Override
    public void deleteTable(DBConnection connection, String tableName) throws SQLException {
        SQL92Policy.deleteTable(connection, tableName);
    }

    @Override
    public String getDatabaseType(SQLType sqlType) throws SQLException {
        
        // Precision is boxed and may be null; only NUMERIC, CHAR and VARCHAR need it and throw
        // when it is missing.
        final Integer precision = sqlType.getPrecision();
        
        switch (sqlType.getSqlType()) {
        case java.sql.Types.BIT: return "BIT";
        case java.sql.Types.TINYINT: return "TINYINT";
        case java.sql.Types.SMALLINT: return "SMALLINT";
        case java.sql.Types.INTEGER: return "INTEGER";
        case java.sql.Types.BIGINT: return "BIGINT";
        case java.sql.Types.FLOAT: return "FLOAT";
        case java.sql.Types.DOUBLE: return "DOUBLE";
        case java.sql.Types.NUMERIC: 
            if (precision == null) {
                throw new SQLException("Provide a precision for NUMERIC");
            }
            // Precision 0 maps to a DECIMAL wide enough for any value (DECIMAL alone has no
            // fractional digits in HSQLDB 2); 1 to 18 pick the smallest integer type holding that
            // many digits, e.g. 5 digits gives INTEGER, 12 gives BIGINT.
            if (precision == 0) {
                return "DECIMAL(128,32)";
            }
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
            // More than 18 digits exceeds BIGINT, e.g. precision 20 falls through to plain
            // DECIMAL.
            return "DECIMAL";
        case java.sql.Types.DECIMAL: return "DECIMAL(128,32)";
            
        // CLOB is mapped to HSQLDB's CLOB type; long text goes through setClobAsString as a
        // plain string.
        case java.sql.Types.CLOB: return "CLOB";
        case java.sql.Types.CHAR:
            if (precision == null) {
                throw new SQLException("Provide a precision for CHAR");
            }
            return "CHAR("+precision+")";
        case java.sql.Types.VARCHAR:
            if (precision == null) {
                throw new SQLException("Provide a precision for VARCHAR");
            }
            return "VARCHAR("+precision+")";
            
            
        case java.sql.Types.BOOLEAN: return "BOOLEAN";
        case java.sql.Types.DATE: return "DATE";
        case java.sql.Types.TIME: return "TIME";
        case java.sql.Types.TIMESTAMP: return "TIMESTAMP";
        }
        
        // Any java.sql.Types code not listed above, such as BLOB, ends here.
        throw new SQLException("Unexpected sql type : "+sqlType);
    }

    @Override
    public String getDriverClassName() {
        return "org.hsqldb.jdbcDriver";
    }

    @Override
    public Path getLogDirectory(String jdbcUrl) {
        // Only HSQLDB URLs with subprotocol file or none yield a directory: the parent of the
        // absolute database path. For example, a path data/mydb resolves against the working
        // directory and returns its data folder. Other URLs, a missing path or path errors give
        // null rather than an exception.
        try {
            JDBCUrlParser.Result r = JDBCUrlParser.parseSemicolonForm(jdbcUrl);
            if (!"hsqldb".equals(r.getProtocol())) return null;
            if (r.getSubprotocol() != null && !"file".equals( r.getSubprotocol() )) {
                return null;
            }
            String urlPath = r.getPath();
            if (urlPath == null) {
                return null;
            }
            Path path = Paths.get(urlPath).toAbsolutePath();
            return path.getParent();
        }
        catch(IllegalArgumentException | IOError | SecurityException e) {
            return null;
        }
    }

    @Override
    public String getPolicyName() {
        return "HypersonicSQL";
    }

    @Override
    public String getDatabaseProductName() {
        return "HSQL Database Engine";
    }

    @Override
    public String getUrlPrefix() {
        return "jdbc:hsqldb:";
    }
    
    @Override
    public int getTransactionIsolationForImport() {
        return java.sql.Connection.TRANSACTION_READ_UNCOMMITTED;
    }
    
    @Override
    public void initSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {

        // Sequence name shared with resetSequenceForTable and nextvalForTable, e.g. table ORDERS
        // uses ORDERS_seq.
        String sequenceName = tableName + "_seq";

        // Both sides are compared uppercased, so the check matches however the name was cased; the
        // sequence is created only when no match exists, so repeated calls create nothing new.
        boolean exist = connection.safeExecuteExistsQuery("INFORMATION_SCHEMA.SYSTEM_SEQUENCES", "UPPER(SEQUENCE_NAME) = '" + escapeLiteral(sequenceName.toUpperCase()) + "'");
        if (!exist) {

            StringBuilder sbSql = new StringBuilder();
            sbSql.append("CREATE SEQUENCE ").append(sequenceName).append(" \n");
            sbSql.append("  INCREMENT BY 1");

            connection.safeExecuteUpdate(sbSql.toString());
        }
    }

    @Override
    public void resetSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {

        String sequenceName = tableName + "_seq";
        // Dropping first makes the existence check in initSequenceForTable find nothing, so a
        // fresh sequence is created.
        String sql = new StringBuilder("DROP SEQUENCE ").append(sequenceName).toString();
        connection.safeExecuteUpdate(sql);
        initSequenceForTable(connection, tableName, columnName);
    }

    @Override
    public int nextvalForTable(java.sql.Connection jdbcConnection, String tableName, String columnName) throws SQLException {
        try (Statement st = jdbcConnection.createStatement()) {
            // Uses the same tableName + "_seq" name as initSequenceForTable; the first column of
            // the returned row is the next value, and an empty result becomes an SQLException.
            try (ResultSet rs = st.executeQuery("CALL NEXT VALUE FOR " + tableName + "_seq")) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
                else {
                    throw new SQLException("Can't get NEXTVAL");
                }
            }
        }
    }
    
    @Override
    public void shutdown(DBConnection connection) throws SQLException {
        // Sends HSQLDB's SHUTDOWN statement through the given connection.
        connection.safeExecuteUpdate("SHUTDOWN");
    }

    @Override
    public boolean tableExist(DBConnection connection, String tableName) throws SQLException {

        // Comparing uppercased names against SYSTEM_TABLES makes the lookup case-insensitive; the
        // name is escaped because it is embedded in a string literal.
        return connection.safeExecuteExistsQuery("INFORMATION_SCHEMA.SYSTEM_TABLES", "UPPER(TABLE_NAME) = '" + escapeLiteral(tableName.toUpperCase()) + "'");
    }

    @Override
    public boolean userExist(DBConnection connection, String userName) throws SQLException {
        
        // Same uppercased, escaped lookup as tableExist, against the system users view.
        return connection.safeExecuteExistsQuery("INFORMATION_SCHEMA.SYSTEM_USERS", "UPPER(USER_NAME) = '"+escapeLiteral(userName.toUpperCase())+"'");
    }

    @Override
    public String quoteColumnName(String columnName) {
        // Quoting and index removal follow SQL92Policy's rules.
        return SQL92Policy.quoteColumnName(columnName);
    }

    @Override
    public String quoteTableName(String tableName) {
        return SQL92Policy.quoteTableName(tableName);
    }

    @Override
    public void setClob(java.sql.Connection jdbcConnection, String tableName, String columnName, Object[][] whereColumns, String longString) throws SQLException {
        // Writes the long value with SQL92Policy's string-based helper, passing whereColumns
        // through unchanged.
        SQL92Policy.setClobAsString(jdbcConnection, tableName, columnName, whereColumns, longString);
    }

    @Override
    public void accept(DatabasePolicyVisitor visitor) {
        // Dispatches to the HSQLDB-specific visitor callback.
        visitor.visitHypersonicSQL();
    }

    @Override
    public void dropIndex(DBConnection connection, String tableName, String indexName) throws SQLException {
        SQL92Policy.dropIndex(connection, tableName, indexName);
    }

    @Override
    public String paginationProlog() {
        // Pagination is not offered here; both prolog and epilog throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("pagination");
    }

    @Override
    public String paginationEpilog(int offset, int pageSize) {
        throw new UnsupportedOperationException("pagination");
    }
}

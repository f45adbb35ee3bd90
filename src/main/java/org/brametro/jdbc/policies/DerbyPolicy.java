/*
 * Supplies the Derby dialect for the JDBC layer: column type names, CREATE TABLE and index
 * statements, right outer join text, the log directory taken from the URL, engine shutdown and
 * per-table key counters. The class is used only through its single shared instance, so
 * sequencesMap is state shared by every caller. Counters live in memory, keyed by table name
 * alone, and are seeded from the key column's MAX on first use. Call initSequenceForTable, or let
 * nextvalForTable create the counter on demand; resetSequenceForTable only rewinds a counter that
 * already exists.
 */
package org.brametro.jdbc.policies;

import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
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

public class DerbyPolicy extends AbstractDatabasePolicy {

    public static final DerbyPolicy instance = new DerbyPolicy();

    /**
     * Counters per table name, written by createSequenceForTable and read by nextvalForTable and
     * resetSequenceForTable; the key column name is not part of the key, so a table has at most
     * one counter.
     */
    private final Map<String, TableSequence> sequencesMap = new HashMap<>();

    /**
     * In-memory key counter for one table: firstVal is fixed at construction and nextVal moves up
     * by one on each call.
     */
    public static class TableSequence {

        private final int firstVal;

        private int nextVal;

        public TableSequence(int firstVal) {
            this.firstVal = firstVal;
            this.nextVal = firstVal;
        }

        /**
         * Returns the current value, then increments. Seeded with 6 (a table whose MAX is 5), the
         * first call returns 6 and the second returns 7.
         */
        public int nextVal() {
            return nextVal++;
        }

        /**
         * Rewinds to the seed given at construction without re-reading the table, so the next
         * nextVal call returns firstVal again.
         */
        public void reset() {
            this.nextVal = firstVal;
        }

    }

    private DerbyPolicy() {
    }

    public String buildConcatClause(String[] colArray) {
        return SQL92Policy.buildConcatClause(colArray);
    }

    /**
     * Joins the conditions with AND, each written as left, middle and right separated by spaces;
     * for A, B and one condition (A.id, =, B.id) it gives A RIGHT OUTER JOIN B ON A.id = B.id.
     */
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

    public String buildRightOuterJoinWhereClause(String tableLeft, String tableRight, OuterJoinCondition[] conditions) {
        /**
         * in the case of Derby, there is nothing to do in the WHERE clause,
         * since all is done by the join in the FROM clause.
         */
        return null;
    }

    /**
     * Only fills connection properties (label, url, user, password); nothing is opened or created
     * here.
     */
    public JDBCConnectionProperties createDatabase(String jdbcUrl, String adminUser, String adminPassword) throws IOException, SQLException {
        // The admin user passed in is replaced, so the returned user property is always sa.
        adminUser = "sa";
        JDBCConnectionProperties result = new JDBCConnectionProperties();
        result.setProperty("label", "Derby");
        result.setProperty("url", jdbcUrl);
        result.setProperty("user", adminUser);
        result.setProperty("password", adminPassword);
        return result;
    }

    /**
     * Runs CREATE TABLE first and then one CREATE INDEX per distinct index group, so the index
     * statements run only after the table exists. Each column type comes from getDatabaseType,
     * whose SQLException for a missing precision or an unlisted type stops the method before any
     * SQL runs.
     */
    public void createTable(DBConnection connection, String tableName, DatabasePolicy.Column[] columns, String[] constraints) throws SQLException {
        // Création de la table
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE ").append(tableName).append(" (\n");
        // les colonnes
        for (int i = 0; i < columns.length; i++) {
            DatabasePolicy.Column col = columns[i];
            if (i > 0) {
                sbTable.append(",\n");
            }
            sbTable.append("  ").append(quoteColumnName(col.getName())).append(' ').append(getDatabaseType(col.getSqlType()));
            // Primary-key columns get only NOT NULL here; a key clause has to come in through
            // constraints.
            if (col.getIndexGroup() == DatabasePolicy.Column.PRIMARY_KEY) {
                sbTable.append(" NOT NULL");
            }
        }
        // les contraintes
        for (int i = 0; i < constraints.length; i++) {
            // Each constraint string is appended as given after the columns; an empty array adds
            // nothing.
            sbTable.append(",\n");
            sbTable.append(constraints[i]);
        }
        sbTable.append(')');
        connection.safeExecuteUpdate(sbTable.toString());
        // Détecter les colonnes à indexer
        SortedSet<Integer> toCreate = new TreeSet<>();
        // The TreeSet keeps one entry per group in ascending order, so groups 2, 0, 2 give indexes
        // for group 0 and then group 2; negative groups get no index.
        for (int i = 0; i < columns.length; i++) {
            DatabasePolicy.Column col = columns[i];
            if (col.getIndexGroup() >= 0) {
                toCreate.add(col.getIndexGroup());
            }
        }
        // Indexation
        for (Integer indexI : toCreate) {
            // Index names are the table name, an underscore and the group number, e.g. T_0 and T_2
            // for table T.
            String indexName = tableName + '_' + indexI;
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE INDEX ").append(indexName).append(" ON ").append(tableName).append(" (\n");
            boolean firstColumn = true;
            // Columns sharing the group enter the index in their array order, separated by commas.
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

    /**
     * The user name is inserted as given and the password inside single quotes, both by string
     * concatenation.
     */
    public void createUser(DBConnection connection, String userName, String userPassword) throws SQLException {
        connection.safeExecuteUpdate("CREATE USER " + userName + " PASSWORD '" + userPassword + "'");
    }

    /**
     * Reports true for any URL without inspecting it.
     */
    @Override
    public boolean databaseExists(String jdbcUrl) throws IOException, SQLException {
        return true;
    }

    /**
     * True only when a file named databasePath plus .properties exists.
     */
    private boolean databaseExistsEmbedded(String databasePath) {
        File propertiesFile = new File(databasePath + ".properties");
        if (!propertiesFile.exists()) {
            return false;
        }
        return true;
    }

    public void deleteTable(DBConnection connection, String tableName) throws SQLException {
        SQL92Policy.deleteTable(connection, tableName);
    }

    /**
     * Maps a java.sql.Types code to Derby column type text; CHAR, VARCHAR and NUMERIC throw
     * SQLException without a precision, as does any type code not listed.
     */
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
                // CLOB is mapped to Derby's CLOB type.
                return "CLOB";

            // Derby has no TINYINT, so the next larger integer type is used.
            case Types.TINYINT:
                return "SMALLINT";

            case Types.SMALLINT:
                return "SMALLINT";

            case Types.INTEGER:
                return "INTEGER";

            case Types.DECIMAL:
                // DECIMAL alone is DECIMAL(5,0) in Derby, and its 31 digits at most cannot hold
                // every value (half-lives from 1e-22 to 1e32 s)
                return "DOUBLE";

            case Types.NUMERIC:
                if (precision == null) {
                    throw new SQLException("Provide a precision for NUMERIC");
                }
                // A precision of 0 means no digit count: as DECIMAL above.
                if (precision == 0) {
                    return "DOUBLE";
                }
                // Precisions 1 to 4 give SMALLINT through either branch, and a negative precision
                // also lands here. NUMERIC(7) passes both tests and returns INTEGER; NUMERIC(12)
                // returns BIGINT.
                if (precision <= 2) {
                    return "SMALLINT";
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
                // Above 18 digits the value exceeds BIGINT range, so DOUBLE is used, as for DECIMAL above.
                return "DOUBLE";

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

            case Types.BIT:
                // Derby has no BIT type (Cloudscape had); its BOOLEAN takes the same values
                return "BOOLEAN";

            default:
                throw new SQLException("Unexpected sql type : " + sqlType);

        }
    }

    public String getDriverClassName() {
        return "org.apache.derby.jdbc.EmbeddedDriver";
    }

    /**
     * Returns the parent of the database directory named in the URL, or null when the URL is not a
     * Derby directory URL, has no path, or cannot be turned into a path.
     */
    @Override
    public Path getLogDirectory(String jdbcUrl) {
        try {
            JDBCUrlParser.Result r = JDBCUrlParser.parseSemicolonForm(jdbcUrl);
            if (!"derby".equals(r.getProtocol())) {
                return null;
            }
            // when no subprotocol then it's directory
            if (r.getSubprotocol() != null) {
                if (!"directory".equals(r.getSubprotocol())) {
                    return null;
                }
            }
            String urlPath = r.getPath();
            if (urlPath == null) {
                return null;
            }
            // A relative path is resolved against the working directory first, so data/db gives
            // the working directory's data folder; the parent is returned, not the database
            // directory itself.
            Path path = Paths.get(urlPath).toAbsolutePath();
            return path.getParent();
        } catch (IllegalArgumentException | IOError | SecurityException e) {
            return null;
        }
    }

    public String getPolicyName() {
        return "Derby";
    }

    public String getDatabaseProductName() {
        return "Derby";
    }

    public String getUrlPrefix() {
        return "jdbc:derby:";
    }

    @Override
    public int getTransactionIsolationForImport() {
        return Connection.TRANSACTION_READ_UNCOMMITTED;
    }

    /**
     * Reads the key column's current maximum and stores a counter seeded one above it, replacing
     * any counter already held for the table; for a MAX of 41 the first value handed out is 42.
     */
    private TableSequence createSequenceForTable(Connection jdbcConnection, String tableName, String columnName) throws SQLException {
        int maxVal;
        try (Statement st = jdbcConnection.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT MAX(" + columnName + ") FROM " + tableName)) {
                // MAX over an empty table returns one row holding NULL; getInt then gives 0.
                if (rs.next()) {
                    maxVal = rs.getInt(1);
                } else {
                    maxVal = 0;
                }
            }
        }
        // The first value handed out follows the current maximum (1 for an empty table).
        TableSequence result = new TableSequence(maxVal + 1);
        sequencesMap.put(tableName, result);
        return result;
    }

    /**
     * Borrows a connection only to read the maximum, and the finally block hands it back even when
     * the query fails; calling this again re-reads MAX and replaces the counter.
     */
    public void initSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
        Connection conn = null;
        try {
            conn = connection.takeConnection();
            createSequenceForTable(conn, tableName, columnName);
        } finally {
            connection.releaseConnection(conn);
        }
    }

    /**
     * Rewinds the stored counter to its seed without querying the database; a table with no
     * counter is left as is, and columnName is not used.
     */
    public void resetSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
        TableSequence seq = sequencesMap.get(tableName);
        if (seq != null) {
            seq.reset();
        }
    }

    /**
     * Creates the counter on first use through the given connection, then returns its current
     * value and advances it; later values come from memory only, so rows inserted by other means
     * after seeding are not seen.
     */
    public int nextvalForTable(Connection jdbcConnection, String tableName, String columnName) throws SQLException {
        TableSequence seq = sequencesMap.get(tableName);
        if (seq == null) {
            seq = createSequenceForTable(jdbcConnection, tableName, columnName);
        }
        return seq.nextVal();
    }

    /**
     * Derby signals a completed engine shutdown by throwing SQLException from the shutdown URL, so
     * the exception is the success path and an opened connection means failure; the connection
     * argument is not used.
     */
    public void shutdown(DBConnection connection) throws SQLException {
        boolean throwException = false;
        try {
            // The URL names no database, so the shutdown applies to the whole Derby engine.
            try (Connection conn = DriverManager.getConnection(this.getUrlPrefix() + ";shutdown=true")) {
                // A connection was successfully established ?
                conn.isClosed(); // will work anyway
                throwException = true;
            }
        } catch (SQLException e) {
            // if we get an exception, then Derby has shutdown ;-)
            throwException = false;
        }
        // True here only when getConnection returned normally.
        if (throwException) {
            throw new SQLException("Expected exception not thrown, Derby not shutdown?");
        }
    }

    /**
     * Both sides are upper-cased, so Foo, FOO and foo all match a table stored as FOO in
     * SYS.SYSTABLES.
     */
    public boolean tableExist(DBConnection connection, String tableName) throws SQLException {
        return connection.safeExecuteExistsQuery("SYS.SYSTABLES", "UPPER(TABLENAME) = '" + tableName.toUpperCase() + '\'');
    }

    public boolean userExist(DBConnection connection, String userName) throws SQLException {
        // Make test always true
        return true;
    }

    public String quoteColumnName(String columnName) {
        return SQL92Policy.quoteColumnName(columnName);
    }

    public String quoteTableName(String tableName) {
        return SQL92Policy.quoteTableName(tableName);
    }

    public void setClob(Connection jdbcConnection, String tableName, String columnName, Object[][] whereColumns, String longString) throws SQLException {
        SQL92Policy.setClobAsString(jdbcConnection, tableName, columnName, whereColumns, longString);
    }

    @Override
    public void accept(DatabasePolicyVisitor visitor) {
        visitor.visitDerby();
    }

    @Override
    public void dropIndex(DBConnection connection, String tableName, String indexName) throws SQLException {
        SQL92Policy.dropIndex(connection, tableName, indexName);
    }

    /**
     * Derby supplies no pagination text here; both pagination methods throw
     * UnsupportedOperationException.
     */
    @Override
    public String paginationProlog() {
        throw new UnsupportedOperationException("pagination");
    }

    @Override
    public String paginationEpilog(int offset, int pageSize) {
        throw new UnsupportedOperationException("pagination");
    }

}

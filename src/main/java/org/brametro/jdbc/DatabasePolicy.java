package org.brametro.jdbc;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Per-product SQL dialect and administration operations. Instances come from AllPolicies and are
 * chosen by JDBC URL prefix in DatabasePolicyFactory.
 */
public interface DatabasePolicy {

    // =============================================================== Content

    /**
     * Policy-specific way to build a concatenation of strings and variables in
     * a UNION query
     *
     * @param parts
     *            the fragments to concatenate.
     * @return a string containing the SQL expression corresponding to the
     *         concatenation of the part
     */
    String buildConcatClause(String[] parts);

    /**
     * Build the "from" part of an outer join.
     *
     * @param fromTable1
     *            the name of the first table in "from".
     * @param joinClause1
     *            specifies the elements of the condition to join with
     *            fromTable1.
     * @return if joinClause's are {@code {"v", "k", "0"}, {"p", "s", "1"}} then
     *         the result should be {@code LEFT OUTER JOIN f f VAR ON ( (VAR.v =
     *         f.k AND f.l = 0) OR (VAR.p = f.s AND f.l = 1))} (Oracle syntax)
     *         or {@code ON (VAR.v = f.k AND f.l = 0) OR (VAR.p = f.s AND f.l =
     *         1))} (MSAccess / Microsoft SQL Server syntax)
     */
    String buildRightOuterJoinFromClause(String fromTable1, String alias, OuterJoinCondition[] joinClause1);

    /**
     * Build the "where" part of an outer join.
     *
     * @param fromTable1
     *            the name of the first table in "from".
     * @return according to the database syntax, this can be empty (Oracle,
     *         SQLServer), {@code f.k = var.v (+)} (Access) or {@code f.k =
     *         var.v} (PostgreSQL)
     */
    String buildRightOuterJoinWhereClause(String fromTable1, String alias, OuterJoinCondition[] joinClause1);

    // =============================================================== Sequence

    /**
     * Initialize the sequence used for indexing table
     *
     * @param connection
     *            connection properties
     * @param table
     *            the table to initialize the sequence
     * @param pkCol
     *            name of the primary key column used as index
     */
    void initSequenceForTable(DBConnection connection, String table, String pkCol) throws SQLException;

    /**
     * Reset the sequence to 1.
     */
    void resetSequenceForTable(DBConnection connection, String table, String pkCol) throws SQLException;

    /**
     * Sequentially increase the value of identifier for a table.
     *
     * @param conn
     *            connection to ACEM database
     * @param table
     *            the table name
     * @param pkCol
     *            name of the primary key column used as index
     * @return the value of the sequence added by one.
     */
    int nextvalForTable(Connection conn, String table, String pkCol) throws SQLException;

    // =============================================================== Database

    /**
     * Create a new database.
     *
     * @param dbName
     *            the name of the database.
     * @param userName
     *            the name of the user with administration rights to the
     *            database
     * @param userPassword
     *            the password of the user with administration rights to the
     *            database.
     * @return the connection properties required to open the created database.
     */
    JDBCConnectionProperties createDatabase(String dbName, String userName, String userPassword)
            throws IOException, SQLException;

    /**
     * Check whether the database already exists.
     *
     * @param dbName
     *            the name of the database to check.
     * @return true if the database already exists.
     */
    boolean databaseExists(String dbName) throws IOException, SQLException;

    // =============================================================== Table

    /**
     * The type of an SQL column.
     */
    public static class Column {

        /**
         * A constant value of {@code indexGroup} indicating that the field is
         * not indexed.
         */
        public static final int NOT_INDEXED = -1;

        /**
         * Indicate that the field is indexed independantly, whatever other
         * fields are indexed by the second index.
         */
        public static final int PRIMARY_KEY = -2;

        /**
         * Indicate that the field is a secondary index.
         */
        public static final int FOREIGN_KEY = -3;

        /**
         * Column name as used in generated SQL.
         */
        private final String name;

        /**
         * Type, precision and scale wrapped together.
         */
        private final SQLType sqlType;

        /**
         * NOT_INDEXED, PRIMARY_KEY, FOREIGN_KEY, or another value giving an index group.
         */
        private final int indexGroup;

        /**
         * Takes a prebuilt type; the other constructors build one from a java.sql.Types code.
         */
        public Column(String name, SQLType type, int indexGroup) {
            this.name = name;
            this.sqlType = type;
            this.indexGroup = indexGroup;
        }

        public Column(String name, int sqlTypeCode, int precision, int scale, int indexGroup) {
            this.name = name;
            this.sqlType = new SQLType(sqlTypeCode, precision, scale);
            this.indexGroup = indexGroup;
        }

        public Column(String name, int sqlTypeCode, int precision, int indexGroup) {
            this.name = name;
            this.sqlType = new SQLType(sqlTypeCode, precision);
            this.indexGroup = indexGroup;
        }

        public Column(String name, int sqlTypeCode, int indexGroup) {
            this.name = name;
            this.sqlType = new SQLType(sqlTypeCode);
            this.indexGroup = indexGroup;
        }

        public String getName() {
            return name;
        }

        public SQLType getSqlType() {
            return sqlType;
        }

        /**
         * Delegates to the SQL type, so the result is an Integer and may be null.
         */
        public Integer getPrecision() {
            return sqlType.getPrecision();
        }

        public int getIndexGroup() {
            return indexGroup;
        }
    }

    /**
     * Create a standard ACEM {@code CREATE TABLE} statement and execute it.
     *
     * @param conn
     *            the database connection.
     * @param tableName
     *            the name of the created table.
     * @param columns,
     *            one per created column.
     * @param pkIndexedColumns,
     *            the non-null columns that must be indexed.
     */
    void createTable(DBConnection conn, String tableName, Column[] columns, String[] pkIndexedColumns)
            throws SQLException;

    /**
     * Delete a table and execute the statements before and after this delete to
     * ensure that no ACEM index data remains from previous installations.
     *
     * @param conn
     *            the database connection.
     * @param tableName
     *            the name of the table to delete.
     */
    void deleteTable(DBConnection conn, String tableName) throws SQLException;

    /**
     * Set the content of a clob column for matching line.
     *
     * @param conn
     *            the connection to the database.
     * @param table
     *            the table to update.
     * @param column
     *            the column with updated clob data.
     * @param content
     *            the content of the clob. There is a clob per line.
     * @param selectConditions
     *            the value or values to select a line. Use {@code null}, a
     *            constant, an Integer id or your choice.
     */
    void setClob(Connection conn, String table, String column, Object[][] content, String selectConditions)
            throws SQLException;

    /**
     * Check whether a table exists.
     *
     * @param conn
     *            the connection to the database.
     * @param tableName
     *            the name of the required table.
     * @return true if the table exists.
     * @throws SQLException
     *             in case of errors
     */
    boolean tableExist(DBConnection conn, String tableName) throws SQLException;

    /**
     * Check whether a column exists.
     *
     * @param conn
     *            the connection to the database.
     * @param tableName
     *            the name of the required table.
     * @param columnName
     *            the name of the required column.
     * @return true if the column exists.
     * @throws SQLException
     *             in case of errors
     */
    boolean columnExist(DBConnection conn, String tableName, String columnName) throws SQLException;

    /**
     * Returns the DATA_TYPE code from column metadata, a java.sql.Types value. Throws SQLException
     * if the column is not found.
     */
    int getColumnDatatype(DBConnection conn, String tableName, String columnName) throws SQLException;

    /**
     * Get the value of the {@code DECIMAL_DIGITS} field of the metadata.
     */
    Integer getColumnDecimalDigits(DBConnection conn, String tableName, String columnName) throws SQLException;

    // =============================================================== User

    /**
     * Create a new user with the given name and password. The user does not
     * have any access rights. Not all product support this function an should
     * throw an {@code UnsupportedOperationException} for other products.
     *
     * @param conn
     *            the connection to the database.
     * @param userName
     *            the user to create.
     * @param userPassword
     *            the user's password.
     * @throws UnsupportedOperationException
     *             if this function is not supported on the target database
     *             product.
     */
    void createUser(DBConnection conn, String userName, String userPassword) throws SQLException;

    /**
     * Check whether a database user exists.
     *
     * @param conn
     *            the connection to the database.
     * @param userName
     *            the user to check.
     * @return true if the user exists.
     * @throws UnsupportedOperationException
     *             if this function is not supported on the target database
     *             product.
     */
    boolean userExist(DBConnection conn, String userName) throws SQLException;

    // =============================================================== Index

    /**
     * Delete an index.
     *
     * @param conn
     *            the database connection.
     * @param tableName
     *            the table name to use.
     * @param indexName
     *            the name of the index to drop.
     */
    void dropIndex(DBConnection conn, String tableName, String indexName) throws SQLException;

    // =============================================================== Non stadard SQL

    /**
     * Shutdown the database. This command is needed with hsqldb and Derby.
     */
    void shutdown(DBConnection conn) throws SQLException;

    // ===== Human readable names =====

    String getPolicyName();

    /**
     * Human readable product name, for messages.
     */
    String getDatabaseProductName();

    // ===== What Kind of Database ? =====

    boolean isKnownUrl(String url);

    /**
     * URL start used by isKnownUrl, e.g. a prefix such as "jdbc:h2:".
     */
    String getUrlPrefix();

    /**
     * Driver class loaded by JDBCConnectionProperties before connecting.
     */
    String getDriverClassName();

    /**
     * Maps a column type to this product's SQL type text.
     */
    String getDatabaseType(SQLType javaType) throws SQLException;

    /**
     * In case of JDBC connection via datasource, use usual transaction
     * isolation
     */
    int getTransactionIsolationForImport();

    // ===== Path on the filesystem =====

    /**
     * Get the log directory for a database.
     *
     * @param jdbcUrl
     *            the JDBC url for the database. For the embedded databases, an
     *            url like {@code jdbc:dbpolicyname:/path/to/directory} should
     *            be used.
     */
    Path getLogDirectory(String jdbcUrl);

    // ===== Other =====

    /**
     * Quote a column name.
     *
     * @param name
     *            the unquoted name.
     * @return the quoted name to use in SQL.
     */
    String quoteColumnName(String name);

    /**
     * Quote a table name.
     *
     * @param name
     *            the unquoted name.
     * @return the quoted name to use in SQL.
     */
    String quoteTableName(String name);

    /**
     * A prolog to embed in a statement in order to obtain a limited list of
     * elements.
     * 
     * @return a string, possibly empty
     */
    String paginationProlog();

    /**
     * An epilog prolog embedded to a select statement in order to obtain a
     * limited list of elements.
     * 
     * @param skip
     *            number of skipped elements
     * @param limit
     *            maximum number of elements to return
     * @return a string, possibly empty
     */
    String paginationEpilog(int skip, int limit);

	/**
	 * Double dispatch: each policy calls the visitor method for its own product.
	 */
	void accept(DatabasePolicyVisitor visitor);

}

package org.brametro.janis.database.local.coverx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalFileEntry;
import org.brametro.janis.database.local.LocalFileManager;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;

/**
 * COVERX-specific implementation of the {@link org.brametro.janis.database.local.LocalFileManager} class.
 */
public class COVERXFileManager extends LocalFileManager {

    /**
     * Specialized logger.
     */
    private final static Logger logger = Logger.getLogger(COVERXFileManager.class);

    /**
     * Default constructor.
     *
     * @param parentBase The parent connection object.
     */
    public COVERXFileManager(LocalDatabaseLevel parentBase) {
        super("COVERX", parentBase);
    }

    /**
     * Returns the list of available libraries in the local COVERX database.
     *
     * @return The library list or an exception.
     */
    @Override
    public List<String> getLibrariesList() throws LocalBaseException {
        return getLibrariesListImpl("SELECT lib_name FROM coverx_libraries ORDER BY lib_name");
    }

    /**
     * Deletes a given library from the local COVERX database.
     *
     * @param libraryName The name of the library to be deleted.
     * @throws LocalBaseException Embedded exceptions
     */
    @Override
    public void deleteLibrary(String libraryName) throws LocalBaseException {
        // Every step below runs on one connection and is committed once at the end, so a failure
        // before commit leaves nothing committed by this method.
        logger.debug("Delete COVERX library [" + libraryName + "]");
        // First, let's delete atomic records to respect foreign keys
        Connection conn = null;
        try {
            conn = connection.takeConnection();
            // 1. Delete from coverx_matrices
            DBConnection.safeExecuteUpdate(conn,
                    "DELETE FROM coverx_matrices WHERE lib_key IN ("
                            + "SELECT lib_key FROM coverx_libraries WHERE lib_name=?)",
                    new Object[] { libraryName });
            // 2. Delete coverx_xsuncs
            DBConnection.safeExecuteUpdate(conn,
                    "DELETE FROM coverx_xsuncs "
                            + "WHERE lib_key IN (SELECT lib_key FROM coverx_libraries WHERE lib_name=?)",
                    new Object[] { libraryName });
            // 3. Delete from coverx_materials
            DBConnection.safeExecuteUpdate(conn,
                    "DELETE FROM coverx_materials m "
                            + "WHERE NOT EXISTS (SELECT 1 FROM coverx_matrices t WHERE t.smat1=m.smat OR t.smat2=m.smat)");
            // 4. Delete from coverx_locations (delete locations which are of type header but have not any linked
            // matrices or XS/uncertainties)
            DBConnection.safeExecuteUpdate(
                    conn,
                    "DELETE FROM coverx_locations lh "
                            + "WHERE is_header=? "
                            + "AND NOT EXISTS ( "
                            + " SELECT 1 FROM coverx_locations l "
                            + "WHERE l.file_key=lh.file_key "
                            + "   AND (EXISTS (SELECT 1 FROM coverx_matrices m WHERE m.loc_key=l.loc_key) "
                            + "   OR EXISTS (SELECT 1 FROM coverx_xsuncs x WHERE x.loc_key=l.loc_key)))",
                    new Object[] { Boolean.TRUE });
            // Plain locations go only once no matrix or XS/uncertainty row of any library points
            // at them, so data shared with other libraries stays; header rows were handled in the
            // step above.
            DBConnection.safeExecuteUpdate(
                    conn,
                    "DELETE FROM coverx_locations l "
                            + "WHERE is_header=? "
                            + " AND NOT EXISTS (SELECT 1 FROM coverx_matrices m WHERE m.loc_key=l.loc_key) "
                            + " AND NOT EXISTS (SELECT 1 FROM coverx_xsuncs x WHERE x.loc_key=l.loc_key)",
                    Boolean.FALSE);
            // 5. Delete from coverx_files IF they have no locations anymore
            DBConnection.safeExecuteUpdate(conn,
                    "DELETE FROM coverx_files f "
                            + "WHERE NOT EXISTS (SELECT file_key FROM coverx_locations t WHERE t.file_key=f.file_key)");
            // The library row goes last because the earlier subqueries look up lib_key by lib_name
            // and would match nothing once it is gone.
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM coverx_libraries WHERE lib_name=?", new Object[] { libraryName });
            // Without this commit the deletes are not made durable, assuming auto-commit is off on
            // this connection.
            conn.commit();
        } catch (SQLException e) {
            throw new LocalBaseException(e);
        } finally {
            // Release can itself fail, and that failure is rethrown, replacing any exception
            // raised in the try block.
            if (conn != null) {
                try {
                    connection.releaseConnection(conn);
                } catch (SQLException e) {
                    throw new LocalBaseException(e);
                }
            }
        }
    }

    /**
     * Returns the list of available files in the local COVERX database.
     *
     * @return The file list or an exception.
     * @throws org.brametro.janis.database.local.LocalBaseException Any embedded exceptions will be forwarded through this one
     */
    @Override
    public List<LocalFileEntry> getFilesList() throws LocalBaseException {
        return getFilesList("coverx_files");
    }

    /**
     * Deletes a (possibly existing) file from the local database.
     *
     * @param fe The file entry in the database (previously retrieved).
     * @throws LocalBaseException Any embedded exception will be forwarded through this one.
     */
    @Override
    public void deleteFile(LocalFileEntry fe) throws LocalBaseException {
        logger.debug("Delete COVERX file entry " + fe.getFileKey());
        // A single file takes the same path as a batch, so both delete the same tables in the same
        // order.
        deleteFiles(Collections.singleton(fe));
    }

    /**
     * Deletes (possibly existing) files from the local database.
     *
     * @param fileEntries Set of file entries in the database (previously retrieved).
     * @throws org.brametro.janis.database.local.LocalBaseException
     *          Any embedded exceptions will be forwarded through this one.
     */
    @Override
    public void deleteFiles(Set<LocalFileEntry> fileEntries) throws LocalBaseException {
        logger.debug("Delete " + fileEntries.size() + " COVERX file entry(ies) ");
        // First, let's delete atomic records to respect foreign keys
        Connection conn = null;
        try {
            conn = connection.takeConnection();
            // Prepare file IN
            StringBuilder sbIn = new StringBuilder();
            // Counts entries so the IN list can be flushed every 1000 keys; for example, 2500
            // files give two full batches and a final one of 500.
            int i = 0;
            for (LocalFileEntry fe : fileEntries) {
                i++;
                // A comma is added only once the buffer holds a key, which also holds right after
                // a reset, so no leading comma appears.
                sbIn.append(sbIn.length() > 0 ? "," : "");
                sbIn.append(fe.getFileKey());
                // The i > 0 test is always true after the increment; only the modulo decides when
                // a batch is flushed.
                if (i > 0 && i % BATCH_SIZE == 0) {
                    // The IN list is split into chunks of 1000 elements max
                    String strIn = sbIn.toString();
                    logger.debug("DELETE : " + strIn);
                    // 1.1 Delete from coverx_xsuncs
                    DBConnection.safeExecuteUpdate(conn,
                            "DELETE FROM coverx_xsuncs   " + "WHERE loc_key IN (SELECT loc_key FROM coverx_locations WHERE file_key IN (" + strIn + "))");
                    // 1.2 Delete from coverx_matrices
                    DBConnection.safeExecuteUpdate(conn,
                            "DELETE FROM coverx_matrices " + "WHERE loc_key IN (SELECT loc_key FROM coverx_locations WHERE file_key IN (" + strIn + "))");
                    // 2.1 Delete locations
                    DBConnection.safeExecuteUpdate(conn,
                            "DELETE FROM coverx_locations " + "WHERE file_key IN (" + strIn + ")");
                    // 2.2 Delete files
                    DBConnection.safeExecuteUpdate(conn, "DELETE FROM coverx_files WHERE file_key IN (" + strIn + ")");
                    // Reset for the next loop
                    sbIn.setLength(0);
                }
            }
            // Sends the leftover keys after the last full batch; an empty input set skips this,
            // and only the cleanup below runs.
            if (sbIn.length() > 0) {
                String strIn = sbIn.toString();
                logger.debug("DELETE : " + strIn);
                // 1. Delete from coverx_xsuncs
                DBConnection.safeExecuteUpdate(conn,
                        "DELETE FROM coverx_xsuncs   " + "WHERE loc_key IN (SELECT loc_key FROM coverx_locations WHERE file_key IN (" + strIn + "))");
                // 2. Delete from coverx_matrices
                DBConnection.safeExecuteUpdate(conn,
                        "DELETE FROM coverx_matrices " + "WHERE loc_key IN (SELECT loc_key FROM coverx_locations WHERE file_key IN (" + strIn + "))");
                // 3. Delete from coverx_locations
                DBConnection.safeExecuteUpdate(conn,
                        "DELETE FROM coverx_locations WHERE file_key IN (" + strIn + ")");
                // 4. Delete from coverx_files
                DBConnection.safeExecuteUpdate(conn,
                        "DELETE FROM coverx_files WHERE file_key IN (" + strIn + ")");
            }
            // 5.1 Delete libraries with no XS/uncertainties and no matrices
            DBConnection.safeExecuteUpdate(conn,
                    "DELETE FROM coverx_libraries l WHERE NOT EXISTS "
                            + "(SELECT DISTINCT lib_key FROM coverx_xsuncs x WHERE x.lib_key = l.lib_key "
                            + "UNION SELECT DISTINCT lib_key FROM coverx_matrices m WHERE m.lib_key = l.lib_key)");
            // 5.2 Delete from coverx_materials
            DBConnection.safeExecuteUpdate(conn,
                    "DELETE FROM coverx_materials m "
                            + "WHERE NOT EXISTS "
                            + "(SELECT DISTINCT smat2 FROM coverx_matrices mx1 WHERE mx1.smat1 = m.smat "
                            + "UNION SELECT DISTINCT smat2 FROM coverx_matrices mx2 WHERE mx2.smat2 = m.smat)");
            // All batches and the cleanup are committed together, so a failure in any batch
            // commits none of them.
            conn.commit();
        } catch (SQLException e) {
            throw new LocalBaseException(e);
        } finally {
            if (conn != null) {
                try {
                    connection.releaseConnection(conn);
                } catch (SQLException e) {
                    throw new LocalBaseException(e);
                }
            }
        }
    }

    /**
     * Deletes all the local database tables.
     *
     * @throws LocalBaseException The embedded exception may be forwarded through this one.
     */
    @Override
    public void clearTables() throws LocalBaseException {
        logger.debug("Clear COVERX tables");
        Connection conn = null;
        try {
            conn = connection.takeConnection();
            // Disable constraints so that truncating the tables raises no FOREIGN KEY CONSTRAINT error
            DatabasePolicy policy = connection.getPolicy();
            COVERXSchema schema = new COVERXSchema(connection);
            // Constraints are switched off through a separate schema object built on the same
            // connection holder, and switched on again only if every step before succeeds.
            schema.toggleConstraints(false);
            // With constraints off, the truncate order does not have to follow foreign keys.
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE coverx_locations");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE coverx_files");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE coverx_xsuncs");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE coverx_matrices");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE coverx_libraries");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE coverx_materials");
            // Reinitialize sequences
            policy.resetSequenceForTable(connection, "coverx_files", "file_key");
            policy.resetSequenceForTable(connection, "coverx_libraries", "lib_key");
            policy.resetSequenceForTable(connection, "coverx_locations", "loc_key");
            policy.resetSequenceForTable(connection, "coverx_sections", "sec_key");
            policy.resetSequenceForTable(connection, "coverx_sections", "sec_key");
            // Restore constraints for further processing
            schema.toggleConstraints(true);
        } catch (SQLException e) {
            throw new LocalBaseException(e);
        } finally {
            if (conn != null) {
                try {
                    connection.releaseConnection(conn);
                } catch (SQLException e) {
                    throw new LocalBaseException(e);
                }
            }
        }
    }

    /**
     * Internal method: gets the expected length of a given (header) file.
     *
     * @param fe The file for which the length is requested.
     * @return A length in bytes, or 0 if not registered.
     * @throws LocalBaseException
     */
    @Override
    protected long getFileExpectedLength(LocalFileEntry fe) throws LocalBaseException {
        // Expected lengths are looked up in coverx_locations by file key; the javadoc above gives
        // 0 when none is registered.
        return getFileExpectedLength("coverx_locations", fe.getFileKey());
    }

}

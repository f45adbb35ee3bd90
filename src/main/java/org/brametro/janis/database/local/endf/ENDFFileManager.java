/*
 * Maintains the ENDF tables of the local database. It lists libraries and file entries, deletes a
 * whole library or chosen file entries together with the rows that depend on them, and empties
 * every table. Each delete method runs its statements on one connection taken from the inherited
 * connection. It removes rows that refer to a key before the rows holding that key, rebuilds the
 * lookup tables through ENDFSchema, and then commits. File deletion removes rows by file key, then
 * sweeps each table for rows left without references, working up from sections to libraries.
 * clearTables switches constraints off, truncates every table including the lookup tables, and
 * resets the key sequences.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalFileEntry;
import org.brametro.janis.database.local.LocalFileManager;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;

/**
 * Manager for ENDF/JANIS database
 */
public class ENDFFileManager extends LocalFileManager {

    private static final Logger logger = Logger.getLogger(ENDFFileManager.class);

    public ENDFFileManager(ENDFBase parentBase) {
        // "ENDF" is the name this manager registers with the LocalFileManager base.
        super("ENDF", parentBase);
    }

    @Override
    public List<String> getLibrariesList() throws LocalBaseException {
        // The inherited helper runs this query, so library names come back sorted.
        return getLibrariesListImpl("SELECT lib_name FROM endf_libraries ORDER BY lib_name");
    }

    @Override
    public void deleteLibrary(String libraryName) throws LocalBaseException {
        logger.debug("Delete ENDF library [" + libraryName + "]");
        Connection conn = null;
        try {
            // Every delete below uses this connection. commit is reached only after all of them
            // and the lookup rebuild return without an exception.
            conn = connection.takeConnection();
            // delete from endf_locations
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_locations WHERE sec_key IN "
                    + "(SELECT sec_key FROM endf_sections s "
                    + "INNER JOIN endf_materials m ON m.mat_key=s.mat_key "
                    + "INNER JOIN endf_libraries l ON l.lib_key=m.lib_key AND l.lib_name=?"
                    + ")",
                    new Object[]{libraryName});
            // delete from endf_cov_locations
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_cov_locations WHERE cov_key IN "
                    + "(SELECT cov_key FROM endf_covariances c "
                    + "INNER JOIN endf_libraries l ON l.lib_key=c.lib_key AND l.lib_name=?"
                    + ")",
                    new Object[]{libraryName});
            // delete from endf_sections
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_sections WHERE mat_key IN "
                    + "(SELECT mat_key FROM endf_materials m "
                    + "INNER JOIN endf_libraries l ON l.lib_key=m.lib_key AND l.lib_name=?"
                    + ")",
                    new Object[]{libraryName});
            // delete from endf_inter
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_inter WHERE mat_key IN "
                    + "(SELECT mat_key FROM endf_materials m "
                    + "INNER JOIN endf_libraries l ON l.lib_key=m.lib_key AND l.lib_name=?"
                    + ")",
                    new Object[]{libraryName});
            // endf_matrix_decay
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_matrix_decay WHERE mat_key IN "
                    + "(SELECT mat_key FROM endf_materials m "
                    + "INNER JOIN endf_libraries l ON l.lib_key=m.lib_key AND l.lib_name=?"
                    + ")",
                    new Object[]{libraryName});
            // endf_matrix_fission
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_matrix_fission WHERE mat_key IN "
                    + "(SELECT mat_key FROM endf_materials m "
                    + "INNER JOIN endf_libraries l ON l.lib_key=m.lib_key AND l.lib_name=?"
                    + ")",
                    new Object[]{libraryName});
            // endf_search_decaylines
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_search_decaylines WHERE mat_key IN "
                    + "(SELECT mat_key FROM endf_materials m "
                    + "INNER JOIN endf_libraries l ON l.lib_key=m.lib_key AND l.lib_name=?"
                    + ")",
                    new Object[]{libraryName});
            // endf_search_resonances
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_search_resonances WHERE mat_key IN "
                    + "(SELECT mat_key FROM endf_materials m "
                    + "INNER JOIN endf_libraries l ON l.lib_key=m.lib_key AND l.lib_name=?"
                    + ")",
                    new Object[]{libraryName});
            // delete files not referenced in endf_locations, endf_cov_locations, endf_inter
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_files f"
                    + " WHERE  "
                    + " NOT EXISTS (SELECT file_key FROM endf_locations t WHERE t.file_key=f.file_key) "
                    + " AND NOT EXISTS (SELECT file_key FROM endf_cov_locations t WHERE t.file_key=f.file_key) "
                    + " AND NOT EXISTS (SELECT file_key FROM endf_inter t WHERE t.file_key=f.file_key)");
            // delete from endf_covariances
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_covariances WHERE lib_key IN "
                    + "(SELECT lib_key FROM endf_libraries WHERE lib_name=?)",
                    new Object[]{libraryName});
            // Materials are deleted only after every table selected through mat_key above has been
            // cleared.
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_materials WHERE lib_key IN "
                    + "(SELECT lib_key FROM endf_libraries WHERE lib_name=?)",
                    new Object[]{libraryName});
            // The library row goes last because each subquery above finds its keys by joining
            // endf_libraries on lib_name. Deleting it earlier would make those subqueries match
            // nothing.
            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_libraries WHERE lib_name=?",
                    new Object[]{libraryName});
            // The lookup tables are rebuilt from the remaining data before the commit.
            updateLookupTables();
            conn.commit();
        } catch (SQLException e) {
            throw new LocalBaseException(e);
        } finally {
            if (conn != null)
                try {
                    // The connection is released on both success and failure. If an exception
                    // thrown here occurs while another is already propagating, Java replaces the
                    // earlier one with it.
                    connection.releaseConnection(conn);
                } catch (SQLException e) {
                    throw new LocalBaseException(e);
                }
        }
    }

    @Override
    public List<LocalFileEntry> getFilesList() throws LocalBaseException {
        // Delegates to the inherited listing with the ENDF file table.
        return getFilesList("endf_files");
    }

    @Override
    public void deleteFile(LocalFileEntry fe) throws LocalBaseException {
        logger.debug("Delete ENDF file entry " + fe.getFileKey());
        // A single entry goes through the batched path as a one-element set.
        deleteFiles(Collections.singleton(fe));
    }

    @Override
    public void deleteFiles(Set<LocalFileEntry> fileEntries) throws LocalBaseException {
        logger.debug("Delete " + fileEntries.size() + " ENDF file entry(ies) ");
        Connection conn = null;
        try {
            conn = connection.takeConnection();
            {
                {
                    // delete from endf_*_locations using WHERE X IN (1,2,3,4...)
                    StringBuilder sbIn = new StringBuilder();
                    // Keys are flushed in groups of BATCH_SIZE. Example: with 7 entries and a
                    // BATCH_SIZE of 3, deletes run after the 3rd and 6th keys, and the 7th key is
                    // handled by the remainder block after the loop.
                    int i = 0;
                    for (LocalFileEntry fe : fileEntries) {
                        i++;
                        // A comma is added only when the buffer already holds a key, so each batch
                        // starts without a leading comma once the buffer is reset.
                        sbIn.append(sbIn.length() > 0 ? "," : "");
                        sbIn.append(fe.getFileKey());
                        if (i > 0 && i % BATCH_SIZE == 0) {
                            String strIn = sbIn.toString();
                            logger.debug("DELETE : " + strIn);
                            // The rows that reference files are removed before the endf_files rows
                            // they point to.
                            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_inter WHERE file_key IN (" + strIn + ")");
                            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_locations WHERE file_key IN (" + strIn + ")");
                            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_cov_locations WHERE file_key IN (" + strIn + ")");
                            DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_files WHERE file_key IN (" + strIn + ")");
                            // The buffer is cleared so the next batch holds only new keys.
                            sbIn.setLength(0);
                        }
                    }
                    // The remaining keys are flushed here. With an empty set nothing runs in this
                    // block, but the orphan sweeps below still run.
                    if (sbIn.length() > 0) {
                        String strIn = sbIn.toString();
                        logger.debug("DELETE : " + strIn);
                        DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_inter WHERE file_key IN (" + strIn + ")");
                        DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_locations WHERE file_key IN (" + strIn + ")");
                        DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_cov_locations WHERE file_key IN (" + strIn + ")");
                        DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_files WHERE file_key IN (" + strIn + ")");
                    }
                }
                // delete from endf_sections
                DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_sections s WHERE NOT EXISTS (SELECT sec_key FROM endf_locations l WHERE l.sec_key = s.sec_key)");
                // delete from endf_covariances
                DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_covariances c WHERE NOT EXISTS (SELECT cov_key FROM endf_cov_locations cl WHERE cl.cov_key = c.cov_key)");
                // endf_matrix_fission
                DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_matrix_fission mf WHERE product=? AND NOT EXISTS (SELECT mat_key FROM endf_sections s WHERE s.mat_key = mf.mat_key)", Boolean.FALSE);
                // endf_matrix_decay
                DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_matrix_decay md WHERE NOT EXISTS (SELECT mat_key FROM endf_sections s WHERE s.mat_key = md.mat_key)");
                // endf_search_resonances
                DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_search_resonances r WHERE NOT EXISTS (SELECT mat_key FROM endf_sections s WHERE s.mat_key = r.mat_key)");
                // endf_search_decaylines
                DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_search_decaylines d WHERE NOT EXISTS (SELECT mat_key FROM endf_sections s WHERE s.mat_key = d.mat_key)");
                // delete from endf_materials
                DBConnection.safeExecuteUpdate(conn, "DELETE FROM endf_materials m WHERE mat IS NOT NULL AND NOT EXISTS (SELECT mat_key FROM endf_sections s WHERE s.mat_key = m.mat_key)");
                // delete from endf_libraries
                DBConnection.safeExecuteUpdate(conn,
                        "DELETE FROM endf_libraries l WHERE "
                        + "NOT EXISTS (SELECT DISTINCT lib_key FROM endf_materials m WHERE m.lib_key = l.lib_key) "
                        + "AND NOT EXISTS(SELECT DISTINCT lib_key FROM endf_covariances c WHERE c.lib_key = l.lib_key)");
            }
            // Reached after the sweeps. They run in this order: sections without locations,
            // covariances without locations, fission matrix rows with product false, decay matrix
            // rows, both search tables, materials with a non-null mat, and finally libraries with
            // neither materials nor covariances. Each sweep relies on the deletions before it.
            updateLookupTables();
            conn.commit();
        } catch (SQLException e) {
            throw new LocalBaseException(e);
        } finally {
            if (conn != null)
                try {
                    connection.releaseConnection(conn);
                } catch (SQLException e) {
                    throw new LocalBaseException(e);
                }
        }
    }

    /**
     * Update lookup tables
     * @throws LocalBaseException
     */
    private void updateLookupTables() throws LocalBaseException {
        try {
            // A SQLException from building the schema helper or rebuilding surfaces as
            // LocalBaseException.
            ENDFSchema schema = new ENDFSchema(connection);
            schema.rebuildLookupTables();
        } catch (SQLException e) {
            throw new LocalBaseException(e);
        }
    }

    @Override
    public void clearTables() throws LocalBaseException {
        logger.debug("Clear ENDF tables");
        Connection conn = null;
        try {
            conn = connection.takeConnection();
            // The policy supplies the database-specific sequence reset used below.
            DatabasePolicy policy = connection.getPolicy();

            ENDFSchema schema = new ENDFSchema(connection);
            // Constraints are switched off around the truncations and switched back on at the end
            // of the try block. Because of this, the truncate order is not bound by references.
            schema.toggleConstraints(false);
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_inter");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_locations");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_cov_locations");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_files");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_sections");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_covariances");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_matrix_fission");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_matrix_decay");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_search_decaylines");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_search_resonances");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_materials");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_libraries");
            // lookup tables
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_decaylines_libraries");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_decaylines_materials");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_resonances_libraries");
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_resonances_materials");
            // The lookup tables are emptied as well, since this method does not rebuild them.
            DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE endf_resonances_nsub");
            // reset sequences
            policy.resetSequenceForTable(connection, "ENDF_COVARIANCES", "COV_KEY");
            // Resetting the key sequences makes new rows start numbering again after the tables
            // are emptied.
            policy.resetSequenceForTable(connection, "ENDF_FILES", "FILE_KEY");
            policy.resetSequenceForTable(connection, "ENDF_LIBRARIES", "LIB_KEY");
            policy.resetSequenceForTable(connection, "ENDF_MATERIALS", "MAT_KEY");
            policy.resetSequenceForTable(connection, "ENDF_SECTIONS", "SEC_KEY");

            schema.toggleConstraints(true);
        } catch (SQLException e) {
            throw new LocalBaseException(e);
        } finally {
            if (conn != null)
                try {
                    connection.releaseConnection(conn);
                } catch (SQLException e) {
                    throw new LocalBaseException(e);
                }
        }
    }

    @Override
    protected long getFileExpectedLength(LocalFileEntry fe) throws LocalBaseException {
        try {
            // endf_locations is read first. Example: if it gives 0 and endf_cov_locations exists,
            // the length is read from endf_cov_locations instead. If that table does not exist, 0
            // is returned.
            long expectedLength = getFileExpectedLength("endf_locations", fe.getFileKey());
            if (expectedLength == 0 && connection.getPolicy().tableExist(connection, "endf_cov_locations"))
                expectedLength = getFileExpectedLength("endf_cov_locations", fe.getFileKey());
            return expectedLength;
        } catch (SQLException e) {
            throw new LocalBaseException(e);
        }
    }
}

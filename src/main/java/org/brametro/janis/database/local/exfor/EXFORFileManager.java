/*
 * Manages the EXFOR part of the local base as files with no libraries: it lists files from
 * exfor_files, deletes file entries, and wipes all EXFOR and dictionary tables. Deletion walks the
 * tables from pointer-keyed children up to files, always resolving rows through exfor_locations
 * and exfor_ptrs before those rows are removed. Each delete path rebuilds the schema lookup tables
 * and then commits on the connection it took. Clearing switches schema constraints off, truncates,
 * resets key sequences, and switches constraints back on.
 */
package org.brametro.janis.database.local.exfor;

import static java.util.Collections.emptyList;
import static org.brametro.jdbc.DBConnection.safeExecuteUpdate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalFileEntry;
import org.brametro.janis.database.local.LocalFileManager;
import org.brametro.jdbc.DatabasePolicy;

public class EXFORFileManager extends LocalFileManager
{
	private final static Logger logger = Logger.getLogger( EXFORFileManager.class ) ;

	// ========================================================================
	
	public EXFORFileManager(EXFORBase parentBase)
	{
		// Registers this manager under the name "EXFOR" for its parent base.
		super("EXFOR", parentBase) ;
	}
	
	@Override
	public List<String> getLibrariesList() throws LocalBaseException
	{
		// EXFOR has no libraries, so the list is always empty.
		return emptyList() ;
	}

	@Override
	public void deleteLibrary(String libraryName) throws LocalBaseException
	{
		// Always throws, because no library can exist here to delete.
		throw new IllegalStateException("No library ["+libraryName+"] in EXFOR") ;
	}

	@Override
	public List<LocalFileEntry> getFilesList() throws LocalBaseException
	{
		// Lists files from the exfor_files table via the shared base implementation.
		return getFilesList("exfor_files") ;
	}
	
	
	
	// ========================================================================
	// Delete
	// ========================================================================

	private void deleteFiles(Connection conn, String inStr) throws SQLException
	{
		// 1) References
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_authors WHERE ptr_key IN " +
					      "(SELECT ptr_key FROM exfor_ptrs WHERE acc IN " +
					           "(SELECT acc FROM exfor_locations WHERE file_key IN (" + inStr + ")))" ) ;
		// Every pointer-keyed child table is cleared while exfor_ptrs and exfor_locations still
		// hold the rows the subqueries need to find them.
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_references WHERE ptr_key IN " +
					      "(SELECT ptr_key FROM exfor_ptrs WHERE acc IN " +
					           "(SELECT acc FROM exfor_locations WHERE file_key IN (" + inStr + ")))" ) ;
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_rel_references WHERE ptr_key IN " +
					      "(SELECT ptr_key FROM exfor_ptrs WHERE acc IN " +
					           "(SELECT acc FROM exfor_locations WHERE file_key IN (" + inStr + ")))" ) ;
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_monit_references WHERE ptr_key IN " +
					      "(SELECT ptr_key FROM exfor_ptrs WHERE acc IN " +
					           "(SELECT acc FROM exfor_locations WHERE file_key IN (" + inStr + ")))" ) ;
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_reactions WHERE ptr_key IN " +
					      "(SELECT ptr_key FROM exfor_ptrs WHERE acc IN " +
					           "(SELECT acc FROM exfor_locations WHERE file_key IN (" + inStr + ")))" ) ;
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_freetexts WHERE ptr_key IN " +
					      "(SELECT ptr_key FROM exfor_ptrs WHERE acc IN " +
					           "(SELECT acc FROM exfor_locations WHERE file_key IN (" + inStr + ")))" ) ;
		// 2) Data
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_codes WHERE ptr_key IN " +
					      "(SELECT ptr_key FROM exfor_ptrs WHERE acc IN " +
					           "(SELECT acc FROM exfor_locations WHERE file_key IN (" + inStr + ")))" ) ;
		// Code values left with no referencing code are removed everywhere, not just for these
		// files.
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_code_values cv " +
					      "WHERE NOT EXISTS (SELECT code_value_key FROM exfor_codes c " +
					                        "WHERE c.code_value_key = cv.code_value_key)" ) ;
		// Pointers and columns are found through exfor_locations, so they go before the locations
		// themselves.
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_ptrs WHERE acc IN " +
					      "(SELECT acc FROM exfor_locations WHERE file_key IN (" + inStr + "))" ) ;
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_columns c WHERE acc IN " +
					      "(SELECT acc FROM exfor_locations l WHERE file_key IN (" + inStr + "))" ) ;
		// 3) Entries
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_locations WHERE file_key IN (" + inStr + ")" ) ;
		// Entries no longer referenced by any column are removed globally once the columns are
		// gone.
		safeExecuteUpdate(conn, 
				      "DELETE FROM exfor_entries e WHERE acc NOT IN " +
					      "(SELECT acc FROM exfor_columns c)" ) ;
		// 4) Files
		safeExecuteUpdate(conn, "DELETE FROM exfor_files WHERE file_key IN (" + inStr + ")" ) ;
	}

	@Override
	public void deleteFile(LocalFileEntry fe) throws LocalBaseException
	{
		logger.debug("Delete EXFOR file entry " + fe.getFileKey()) ;
		
		Connection conn = null ;
		try
		{
			conn = connection.takeConnection() ;
			
			EXFORSchema schema = new EXFORSchema(connection) ;
			
			// A single file key forms the whole IN list.
			deleteFiles(conn, Integer.toString(fe.getFileKey())) ;
			// Lookup tables are rebuilt before commit, so they change in the same transaction as
			// the deletes.
			schema.rebuildLookupTables() ;
			
			conn.commit() ;
		}
		catch(SQLException e)
		{
			throw new LocalBaseException(e) ;
		}
		finally
		{
			if (conn != null)
			{
				try
				{
					connection.releaseConnection(conn) ;
				}
				catch (SQLException e)
				{
					throw new LocalBaseException(e) ;
				}
			}
		}
	}
	
	@Override
	public void deleteFiles(Set<LocalFileEntry> fileEntries) throws LocalBaseException
	{
		logger.debug("Delete " + fileEntries.size() + " EXFOR file entry(ies) ") ;
		
		Connection conn = null ;
		try
		{
			conn = connection.takeConnection() ;
			
			EXFORSchema schema = new EXFORSchema(connection) ;
			
			// Builds a comma-separated list of file keys and flushes it whenever i is a positive
			// multiple of BATCH_SIZE. For example, with BATCH_SIZE 3, the first flush at i=3 holds
			// 4 keys and the next, at i=6, holds 3.
			StringBuilder sbIn = new StringBuilder() ;
			int i=0 ;
			for(LocalFileEntry fe : fileEntries)
			{
				// Delete in batches to keep the IN list short
				
				sbIn.append((sbIn.length()>0 ? "," : "")) ;
				sbIn.append(fe.getFileKey()) ;
				
				if (i>0 && i%BATCH_SIZE==0)
				{
					deleteFiles(conn, sbIn.toString()) ;
					sbIn.setLength(0) ;	
				}
				
				++i ;
			}
			// Flushes the leftover keys; an empty set runs no deletes but still rebuilds and
			// commits.
			if (sbIn.length() > 0)
			{
				deleteFiles(conn, sbIn.toString()) ;
			}
			
			schema.rebuildLookupTables() ;
			
			// All batches share one connection and one commit.
			conn.commit() ;
		}
		catch(SQLException e)
		{
			throw new LocalBaseException(e) ;
		}
		finally
		{
			if (conn != null)
			{
				try
				{
					connection.releaseConnection(conn) ;
				}
				catch (SQLException e)
				{
					throw new LocalBaseException(e) ;
				}
			}
		}
	}
	
	@Override
	public void clearTables() throws LocalBaseException
	{
		logger.debug("Clear EXFOR and dictionaries tables") ;
		
		Connection conn = null ;
		try
		{
			conn = connection.takeConnection() ;
	
			// -- Get policy
			DatabasePolicy policy = connection.getPolicy() ;
			
			// -- Remove constraints
			EXFORSchema schema = new EXFORSchema(connection) ;
			
			// Constraints are off during the truncations and turned back on only after the
			// sequences are reset.
			schema.toggleConstraints(false) ;
	
			// -- Clean EXFOR tables
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_authors") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_references") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_monit_references") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_rel_references") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_reactions") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_freetexts") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_codes") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_code_values") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_ptrs") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_columns") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_locations") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_entries") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_files") ;
			
			// Truncates exfor_sf1s through exfor_sf9s.
			for (int i=1 ; i<=9 ; ++i)
			{
				safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_sf"+i+"s") ;
			}
			
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_quantities") ;
			
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_lookups_references") ;
			safeExecuteUpdate(conn, "TRUNCATE TABLE exfor_lookups_codeds") ;
	
			// -- Clear dic_XXX tables
			int[] dicts = EXFORSchema.getUsedDictionaries() ;
			for (int dicNumber : dicts)
			{				
				// Only dictionary tables that the policy reports as existing are truncated.
				if (policy.tableExist(connection, "dic_" + dicNumber))
				{
					safeExecuteUpdate(conn, "TRUNCATE TABLE dic_" + dicNumber) ;
				}
			}
	
			// -- Reset auto-increment sequences
			policy.resetSequenceForTable(connection, "EXFOR_CODE_VALUES", "CODE_VALUE_KEY") ;
			policy.resetSequenceForTable(connection, "EXFOR_FILES", "FILE_KEY") ;
			// The three generated-key columns restart their sequences after the wipe.
			policy.resetSequenceForTable(connection, "EXFOR_PTRS", "PTR_KEY") ;
			
			// -- Recreate constraints
			schema.toggleConstraints(true) ;
		}
		catch(SQLException e)
		{
			throw new LocalBaseException(e) ;
		}
		finally
		{
			if (conn != null)
			{
				try
				{
					connection.releaseConnection(conn) ;
				}
				catch (SQLException e)
				{
					throw new LocalBaseException(e) ;
				}
			}
		}
	}

	@Override
	protected long getFileExpectedLength(LocalFileEntry fe) throws LocalBaseException
	{
		// The expected length is computed from the exfor_locations rows for this file key.
		return getFileExpectedLength("exfor_locations", fe.getFileKey()) ;
	}
}

/*
 * Keeps one material's list of datablock ids in a "material.dat" file inside the material's own
 * directory, and hands out datablock objects for those ids. create() starts an empty set and makes
 * the directory, failing if the directory already exists; load() reads the set back from the file;
 * save() rewrites the whole file from the set. Datablock instances are built lazily and kept in a
 * map that may lack an entry for an id in the set, in which case a new instance is built and
 * stored. The id set, not the map, decides which datablocks exist.
 */
package org.brametro.janis.database.serialized;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisObjectInputStream;
import org.brametro.janis.JanisObjectOutputStream;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.InvalidBaseVersionException;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.tools.SoftHashMap;

public class SerializedMaterial extends SerializedDatabaseLevel implements Material
{

	private static final Logger			logger			= Logger.getLogger( SerializedMaterial.class );

	/** Name of the file listing the datablocks */
	private static final String			MATERIAL_FILE	= "material.dat";

	/**
	 * Set of the datablock ids that this material contains.
	 */
	private Set<DataBlockId>			datablocks;

	/**
	 * Cache of datablock instances keyed by id; getDatablock and getOrCreateDatablock treat a
	 * missing entry as a cue to build and store a new one.
	 */
	private SoftHashMap<DataBlockId, SerializedDatablock>	datablocksMap;

	public SerializedMaterial( MaterialId id, SerializedCategory parent ) throws BaseException
	{
		// The directory location is derived from the material id through OSNamesFactory.
		super( id, parent, OSNamesFactory.getOSName( id ) );

		logger.debug( "..constructor (category=[" + parent + "], id=[" + id + "])" );
	}

	/**
	 * Initialize a new instance of this database level.
	 * The assumption is that the meta-data file does not exist.
	 */
	@Override
	protected void create() throws BaseException
	{
		logger.debug( "create()" );

		// Assume there is no data blocks
		datablocks = new HashSet<DataBlockId>();
		// The cache is reset together with the set, so no instance from an earlier state outlives
		// it.
		datablocksMap = new SoftHashMap<DataBlockId, SerializedDatablock>( 0 );

		// Create the directory in the OS
		if( location.exists() )
		{
			throw new BaseException( "Directory [" + location.getAbsolutePath() + "] already exist" );
		}
		// mkdir makes only the last path level, so the parent category directory must already
		// exist.
		if( location.mkdir() == false )
		{
			throw new BaseException( "Cannot create directory [" + location.getAbsolutePath() + "]" );
		}
	}

	@Override
	protected void load() throws BaseException
	{
		logger.debug( "load()" );

		// Fresh collections, so a load replaces the current contents rather than merging into
		// them.
		datablocks = new HashSet<DataBlockId>();
		datablocksMap = new SoftHashMap<DataBlockId, SerializedDatablock>( 0 );

		try
		{
			File file = new File( location, MATERIAL_FILE );
			JanisObjectInputStream objIn = null;
			try
			{
				objIn = new JanisObjectInputStream( new FileInputStream( file ) );
				// File format: an int count N followed by N serialized DataBlockId objects, in the
				// order save writes them.
				int nbDatablocks = objIn.readInt();
				for( int i = 0; i < nbDatablocks; i++ )
				{
					DataBlockId datablockId = (DataBlockId) objIn.readObject();
					datablocks.add( datablockId );
				}
			}
			catch( ClassNotFoundException e )
			{
				// Class or stream format problems are reported as a base version mismatch rather
				// than a plain I/O failure.
				throw new InvalidBaseVersionException( e );
			}
			catch( ObjectStreamException e )
			{
				throw new InvalidBaseVersionException( e );
			}
			finally
			{
				if( objIn != null )
				{
					// Closed in finally so the file is released even when reading fails; an
					// IOException from close is wrapped by the outer catch.
					objIn.close();
				}
			}
		}
		catch( IOException e )
		{
			throw new SerializedBaseException( "Cannot load SerializedMaterial", e );
		}
	}

	/**
	 * Persist the (meta-)data to disk.
	 * 
	 * @throws BaseException
	 */
	@Override
	public void save() throws BaseException
	{
		logger.debug( "save()" );
		try
		{
			File file = new File( location, MATERIAL_FILE );
			JanisObjectOutputStream out = new JanisObjectOutputStream( new FileOutputStream( file ) );
			// The count comes first so load knows how many objects to read; each call rewrites the
			// whole file.
			out.writeInt( datablocks.size() );
			for( DataBlockId datablockId : datablocks )
			{
				out.writeObject( datablockId );
			}
			out.close();
		}
		catch( IOException e )
		{
			throw new SerializedBaseException( "Cannot save SerializedMaterial", e );
		}
	}

	/*
	 * implements interface Material
	 */

	@Override
	public MaterialId getMaterialId()
	{
		return (MaterialId) id;
	}

	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException
	{
		// Returns the internal set itself, so a change a caller makes to it alters this material's
		// contents without being saved.
		return datablocks;
	}

	@Override
	public boolean isDatablockPresent( DataBlockId datablockId ) throws BaseException
	{
		return datablocks.contains( datablockId );
	}

	@Override
	public DataBlock getDatablock( DataBlockId datablockId ) throws BaseException
	{
		logger.debug( "getDatablock(" + datablockId + ")" );
		// Unknown ids fail here instead of getting a cache entry, so only ids from the set ever
		// reach the map.
		if( datablocks.contains( datablockId ) == false )
		{
			throw new BaseException( "Datablock [" + datablockId + "] not present" );
		}
		SerializedDatablock datablock = datablocksMap.get( datablockId );
		if( datablock == null )
		{
			datablocksMap.put( datablockId, datablock = new SerializedDatablock( datablockId, this ) );
		}
		return datablock;
	}

	/**
	 * Get the datablock, and create it if it does not exist
	 */
	public SerializedDatablock getOrCreateDatablock( DataBlockId datablockId ) throws BaseException
	{
		logger.debug( "getOrCreateDatablock(" + datablockId + ")" );

		SerializedDatablock datablock;

		// Set.add returns true only for a new id, so this one call both tests and registers it;
		// e.g. the first call with id X saves a file listing X, and a second call with X takes the
		// else branch.
		if( datablocks.add( datablockId ) == true )
		{
			// New datablock : save the new list of datablocks
			datablocksMap.put( datablockId, datablock = new SerializedDatablock( datablockId, this ) );
			// Saved after the set is updated so the file lists the new id; if saving throws, the
			// id stays in the in-memory set.
			save();
		}
		else
		{
			// Existing datablock : reuse the cached instance, or recreate it
			datablock = datablocksMap.get( datablockId );
			if( datablock == null )
			{
				datablocksMap.put( datablockId, datablock = new SerializedDatablock( datablockId, this ) );
			}
		}
		return datablock;
	}

}

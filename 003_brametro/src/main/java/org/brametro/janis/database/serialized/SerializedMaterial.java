package org.brametro.janis.database.serialized;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.nio.file.Files;
import java.nio.file.Path;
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

/**
 * A material level: a directory holding material.dat, a Java object stream of an int count
 * followed by DataBlockIds, with datablocks built on demand and held in a soft cache.
 */
public class SerializedMaterial extends SerializedDatabaseLevel implements Material {
	
	// Attributes //////////////////////////////////////////////////////////////////////////////
	
	private static final Logger logger = Logger.getLogger(SerializedMaterial.class);
	
	private static final String MATERIAL_FILE = "material.dat";
		
	// List of the DataBlockIds of all datablocks in this Material
	private Set<DataBlockId> datablocks;
	// Cached datablocks
	private SoftHashMap<DataBlockId, SerializedDatablock> datablocksMap;
	
	
	// Constructors ////////////////////////////////////////////////////////////////////////////
	
	public SerializedMaterial(MaterialId id, SerializedCategory parent) throws BaseException {
		// The directory name is derived from the MaterialId.
		super(id, parent, OSNamesFactory.getOSName(id));
		logger.debug("..constructor (category=["+parent+"], id=["+id+"])");
	}
	

	// Implement methods from abstract superclass SerializedDatabaseLevel //////////////////////

	/**
	 * Create the Material
	 * @throws BaseException
	 */
	@Override
	protected void create() throws BaseException {
		logger.debug("create()");
		// Create the list of datablockIds
		datablocks = new HashSet<>();
		// Create the map of cached datablocks
		datablocksMap = new SoftHashMap<>(0);
		
		// Create the directory
		if (Files.exists(location))
			throw new BaseException("Directory ["+location.toAbsolutePath()+"] already exist");
		// Fails if the category directory is missing, since only one directory level is created.
		try {
			Files.createDirectory(location);
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot create directory ["+location.toAbsolutePath()+"]", e);
		}
	}

	/**
	 * Load the Material
	 * @throws BaseException
	 */
	@Override
	protected void load() throws BaseException {
		logger.debug("load()");
		// Create the list of datablockIds
		datablocks = new HashSet<>();
		// Create the map of cached datablocks
		datablocksMap = new SoftHashMap<>(0);
		
		// Load the file with the list of DataBlockIds
		Path p = location.resolve(MATERIAL_FILE);
		// Unlike the dataset and datatype files, no id is stored; the count is a full int, so
		// there is no 127 limit.
		try (JanisObjectInputStream objIn = new JanisObjectInputStream(Files.newInputStream(p))) {
			// First the number of DataBlocks
			int nbDatablocks = objIn.readInt();
			// Then each DataBlockId
			for (int i=0; i<nbDatablocks; i++) {
				// Each id is a serialized object, so changing the DataBlockId class can make old
				// files unreadable.
				DataBlockId datablockId = (DataBlockId)objIn.readObject();
				datablocks.add(datablockId);
			}
		} catch (ClassNotFoundException | ObjectStreamException e) {
			// Class or stream-format mismatches are reported as a base version problem rather than
			// an I/O failure.
			throw new InvalidBaseVersionException(e);
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot load SerializedMaterial", e);
		}
	}

	/**
	 * Save the Material
	 * @throws BaseException
	 */
	@Override
	public void save() throws BaseException {
		logger.debug("save()");
		
		// Save the file with the list of DataBlockIds
		Path p = location.resolve(MATERIAL_FILE);
		// Truncates material.dat first; an IOException mid-write leaves a partial file.
		try (JanisObjectOutputStream out = new JanisObjectOutputStream(Files.newOutputStream(p))) {
			// First the number of DataBlocks
			out.writeInt(datablocks.size());
			// Then each DataBlockId
			for (DataBlockId datablockId : datablocks) {
				out.writeObject(datablockId);
			}

		} catch (IOException e) {
			throw new SerializedBaseException("Cannot save SerializedMaterial", e);
		}
	}
	
	
	// Methods from Material interface /////////////////////////////////////////////////////////

	/**
	 * Get the MaterialId of this Material
	 * @return MaterialId
	 */
	@Override
	public MaterialId getMaterialId() {
		return (MaterialId) id;
	}

    
	/**
	 * Get a Set containing the DataBlockIds of all datablocks in this Material
	 * @return Set<DataBlockId>
	 * @throws BaseException
	 */
	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException {
		// Returns the live set; changes by the caller are written by the next save().
		return datablocks;
	}

	
	/**
	 * Check if a DataBlockId is present in this Material
	 * @param datablockId
	 * @return boolean
	 */
	@Override
	public boolean isDatablockPresent(DataBlockId datablockId) throws BaseException {
		return datablocks.contains(datablockId);
	}

	
	/**
	 * Get a DataBlock given its ID
	 * @param datablockId
	 * @return DataBlock
	 * @throws BaseException
	 */
	@Override
	public DataBlock getDatablock(DataBlockId datablockId) throws BaseException {
		logger.debug("getDatablock("+datablockId+")");
		// Make sure the DatablockId is valid
		if (!datablocks.contains(datablockId))
			throw new BaseException("Datablock ["+datablockId+"] not present");
		// Get the Object from the cache map
		SerializedDatablock r = datablocksMap.get(datablockId);
		// If it wasn't in the cache map...
		if (r == null) {
			// Create the Object and add it to the cache map
			datablocksMap.put(datablockId, r = new SerializedDatablock(datablockId, this));
		}
		// The soft cache may return a new SerializedDatablock for an id seen before, so identity
		// is not stable.
		return r;

	}

	
	/**
	 * Get a datablock given its ID, create it if it is not there yet
	 * @param datablockId
	 * @return SerializedDatablock
	 * @throws BaseException
	 */
	public SerializedDatablock getOrCreateDatablock(DataBlockId datablockId) throws BaseException {
		logger.debug("getOrCreateDatablock("+datablockId+")");
		
		// A new id is persisted at once by save(), so material.dat never lags the in-memory set.
		SerializedDatablock r;
		
		// If the id was added to the list...
		if (datablocks.add(datablockId)) {
			// Then it means that the datablock is a new one. Create it and add it to the map
			datablocksMap.put(datablockId, r = new SerializedDatablock(datablockId, this));
			// Then save the new list of datablocks
			save();
		} else {
			// The id was already in the list...
			// Get the Object from the cache map
			r = datablocksMap.get(datablockId);
			// If it wasn't in the cache map...
			if (r == null) {
				// Create the Object and add it to the cache map
				datablocksMap.put(datablockId, r = new SerializedDatablock(datablockId, this));
			}
		}
		return r;
	}

}

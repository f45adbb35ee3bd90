package org.brametro.janis.database.serialized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.tools.SoftHashMap;

/**
 * A datatype level: a directory holding datatype.dat, which stores the DataTypeId and the list of
 * DataSetIds, with datasets built on demand and held in a soft cache.
 */
public class SerializedDatatype extends SerializedDatabaseLevel implements DataType {
	
	// Attributes //////////////////////////////////////////////////////////////////////////////
	
	private static final Logger logger = Logger.getLogger(SerializedDatatype.class);
	
	private static final String DATATYPE_FILE = "datatype.dat";
	
	// List of the DataSetIds of the datasets in this DataType
	private Set<DataSetId> datasets;
	// Cached datasets
	private SoftHashMap<DataSetId, SerializedDataset> datasetsMap;
	
	
	
	// Constructors ////////////////////////////////////////////////////////////////////////////
	
	public SerializedDatatype(DataTypeId id, SerializedBase base) throws BaseException {
		// The directory name is derived from the id, so renaming ids moves data to another
		// directory.
		super(id, base, OSNamesFactory.getOSName(id));
		logger.debug("..constructor (id=["+id+"], base=["+base+"])");
	}


	// Implement methods from abstract superclass SerializedDatabaseLevel //////////////////////
	
	/**
	 * Create the DataType
	 * @throws BaseException
	 */
	@Override
	protected void create() throws BaseException {
		logger.debug("create()");
		// Create the list of datasetIds
		datasets = new HashSet<>();
		// Create the map of cached datasets
		datasetsMap = new SoftHashMap<>(0);
		
		// Create the directory
		if (Files.exists(location))
			throw new BaseException("Directory ["+location.toAbsolutePath()+"] already exist");
		// Only the last directory is created; the base directory must already exist.
		try {
			Files.createDirectory(location);
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot create directory ["+location.toAbsolutePath().toString()+"]", e);
		}
	}

	/**
	 * Load the DataType
	 * @throws BaseException
	 */
	@Override
	protected void load() throws BaseException {
		logger.debug("load()");
		// Create the list of datasetIds
		datasets = new HashSet<>();
		// Create the map of cached datasets
		datasetsMap = new SoftHashMap<>(0);
		
		// Load the file with the list of DataSetIds
		Path p = location.resolve(DATATYPE_FILE);
		// Must read in the order save() writes: id, one-byte count, then the DataSetIds.
		try (DataInputStream in = new DataInputStream(Files.newInputStream(p))) {
			// First the DataTypeId
			id = DataTypeId.streamLoad(in);
			// Then the number of DataSetIds
			int nbDatasets = in.readUnsignedByte();
			// Then each DataSetId
			for (int i=0; i<nbDatasets; i++) {
				// The count is a single unsigned byte: 256 or more datasets wrap around.
				datasets.add(DataSetId.streamLoad(in));
			}
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot load SerializedDatatype", e);
		}
	}

	/**
	 * Save the DataType
	 * @throws BaseException
	 */
	@Override
	public void save() throws BaseException {
		logger.debug("save()");
		
		// Save the file with the list of DataSetIds
		Path p = location.resolve(DATATYPE_FILE);
		// Truncates datatype.dat before writing, so an IOException mid-write leaves a partial
		// file.
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(p))) {


			// First the DataTypeId
			((DataTypeId)id).streamSave(out);
			// Then the number of DataSetIds
			out.writeByte(datasets.size());
			// Then each DataSetId
			for (DataSetId datasetId : datasets) {
				datasetId.streamSave(out);
			}
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot save SerializedDatatype", e);
		}
	}
	
	
	// Methods from DataType interface /////////////////////////////////////////////////////////
	
	/**
	 * Get the DataTypeId of this DataType
	 * @return DataTypeId
	 */
	@Override
	public DataTypeId getDatatypeId() {
		return (DataTypeId) id;
	}
	

	/**
	 * Get a Set containing the DataSetIds of all datasets in this DataType
	 * @return Set<DataSetId>
	 */
	@Override
	public Set<DataSetId> getDatasetsIds() {
		// The live set is returned; callers that modify it change what the next save() persists.
		return datasets;
	}


	/**
	 * Check if a DataSetId is present in this DataType
	 * @param datasetId
	 * @return boolean
	 */
	@Override
	public boolean isDatasetPresent(DataSetId datasetId) {
		return datasets.contains(datasetId);
	}

	
	
	/**
	 * Get a dataset given its Id
	 * @param datasetId
	 * @return Dataset
	 * @throws BaseException
	 */
	@Override
	public DataSet getDataset(DataSetId datasetId) throws BaseException {
		logger.debug("getDataset("+datasetId+")");
		// Make sure the DatasetId is valid
		if (!datasets.contains(datasetId))
			throw new BaseException("Dataset ["+datasetId+"] not present");
		// Get the Object from the cache map
		SerializedDataset r = datasetsMap.get(datasetId);
		// If it wasn't in the cache map...
		if (r == null) {
			// Create the Object and add it to the cache Map
			datasetsMap.put(datasetId, r = new SerializedDataset(datasetId, this));
		}
		// Instances come from a soft cache and may be rebuilt after collection, so identity is not
		// stable across calls.
		return r;
	}

	
	/**
	 * Get a DataSet given its ID, create it if it's not already there.
	 * @param datasetId
	 * @return SerializedDataset
	 * @throws BaseException
	 */
	public SerializedDataset getOrCreateDataset(DataSetId datasetId) throws BaseException {
		logger.debug("getOrCreateDataset("+datasetId+")");
		
		// Unlike getOrCreateCategory, no id is registered with the base here; only datatype.dat is
		// rewritten.
		SerializedDataset r;
		
		// If the id was added to the list...
		if (datasets.add(datasetId)) {
			// Then it means that the dataset is a new one. Create it and add it to the cache Map
			datasetsMap.put(datasetId, r = new SerializedDataset(datasetId, this));
			// Then save the new list of datasets
			save();
		} else {
			// The id was already in the list...
			// Get the Object from the cache Map
			r = datasetsMap.get(datasetId);
			// If it wasn't in the cache map...
			if (r == null) {
				// Create the Object and add it to the cache Map
				datasetsMap.put(datasetId, r = new SerializedDataset(datasetId, this));
			}
		}
		return r;
	}
	
	

}

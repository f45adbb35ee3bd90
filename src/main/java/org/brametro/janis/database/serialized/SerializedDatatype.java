/*
 * Keeps one datatype as a directory holding datatype.dat, which lists the ids of its datasets,
 * mirroring the dataset level one step up. create makes the directory with an empty id set and
 * writes no file; load reads back the stored id and the dataset ids. Datasets are found through
 * the id set and built on demand into a cache. Adding a new dataset id rewrites datatype.dat.
 */
package org.brametro.janis.database.serialized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.tools.SoftHashMap;

public class SerializedDatatype extends SerializedDatabaseLevel implements
		DataType {
	private static final Logger logger = Logger
			.getLogger(SerializedDatatype.class);

	private static final String DATATYPE_FILE = "datatype.dat";

	/**
	 * Listed dataset ids; the cache below may lack entries for ids listed here.
	 */
	private Set<DataSetId> datasets;

	private SoftHashMap<DataSetId, SerializedDataset> datasetsMap;

	public SerializedDatatype(DataTypeId id, SerializedBase base)
			throws BaseException {
		super(id, base, OSNamesFactory.getOSName(id));
		logger.debug("..constructor (id=[" + id + "], base=[" + base + "])");

	}

	@Override
	protected void create() throws BaseException {
		logger.debug("create()");
		datasets = new HashSet<DataSetId>();
		datasetsMap = new SoftHashMap<DataSetId, SerializedDataset>(0);
		if (location.exists()) {
			throw new BaseException("Directory [" + location.getAbsolutePath()
					+ "] already exist");
		}
		// mkdir makes a single directory, so the base directory above must already exist.
		if (!location.mkdir()) {
			throw new BaseException("Cannot create directory ["
					+ location.getAbsolutePath() + "]");
		}
	}

	@Override
	protected void load() throws BaseException {
		logger.debug("load()");
		datasets = new HashSet<DataSetId>();
		datasetsMap = new SoftHashMap<DataSetId, SerializedDataset>(0);
		try {
			File f = new File(location, DATATYPE_FILE);
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			// The stored id replaces the one passed to the constructor.
			id = DataTypeId.streamLoad(in);
			// An unsigned byte, so the count round-trips only up to 255 datasets.
			int nbDatasets = in.readUnsignedByte();
			for (int i = 0; i < nbDatasets; i++) {
				datasets.add(DataSetId.streamLoad(in));
			}
			in.close();
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot load SerializedDatatype",
					e);
		}
	}

	public void save() throws BaseException {
		logger.debug("save()");
		try {
			File f = new File(location, DATATYPE_FILE);
			DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
			((DataTypeId) id).streamSave(out);
			// The size is written as one byte, matching the unsigned byte read in load.
			out.writeByte(datasets.size());
			for (DataSetId datasetId : datasets) {
				datasetId.streamSave(out);
			}
			out.close();
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot save SerializedDatatype",
					e);
		}
	}

	public DataTypeId getDatatypeId() {
		return (DataTypeId) id;
	}

	public Set<DataSetId> getDatasetsIds() {
		return datasets;
	}

	public boolean isDatasetPresent(DataSetId datasetId) {
		return datasets.contains(datasetId);
	}

	public DataSet getDataset(DataSetId datasetId) throws BaseException {
		logger.debug("getDataset(" + datasetId + ")");
		if (!datasets.contains(datasetId)) {
			throw new BaseException("Dataset [" + datasetId + "] not present");
		}
		// A miss for a listed id rebuilds the dataset, which then loads from its existing
		// directory.
		SerializedDataset r = datasetsMap.get(datasetId);
		if (r == null) {
			datasetsMap.put(datasetId, r = new SerializedDataset(datasetId,
					this));
		}
		return r;
	}

	public SerializedDataset getOrCreateDataset(DataSetId datasetId)
			throws BaseException {
		logger.debug("getOrCreateDataset(" + datasetId + ")");
		SerializedDataset r;
		// A new dataset is constructed, creating its directory, before datatype.dat is saved with
		// the new id; unlike the dataset level, nothing is registered with the base here.
		if (datasets.add(datasetId)) {
			datasetsMap.put(datasetId, r = new SerializedDataset(datasetId,
					this));
			save();
		} else {
			r = datasetsMap.get(datasetId);
			if (r == null) {
				datasetsMap.put(datasetId, r = new SerializedDataset(datasetId,
						this));
			}
		}
		return r;
	}
}

package org.brametro.janis.database;

import java.util.Set;

/**
 * A data type of a base; its children are data sets.
 */
public interface DataType extends DatabaseLevel {

	public DataTypeId getDatatypeId();

	/**
	 * The children of this level, as ids that can be passed to getDataset.
	 */
	public Set<DataSetId> getDatasetsIds() throws BaseException;

	public boolean isDatasetPresent(DataSetId datasetId) throws BaseException;

	public DataSet getDataset(DataSetId datasetId) throws BaseException;

}

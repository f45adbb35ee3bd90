package org.brametro.janis.database.union;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;

/**
 * A data type found in several bases of a union: its data sets are those of all of them. A data
 * set found in several bases is their union too (e.g. the ENDF, GENDF and COVERX parts of a local
 * base holding one library).
 */
public class UnionDatatype extends UnionDatabaseLevel implements DataType
{
	private final List<DataType> datatypeList;

	/**
	 * The base is the top union level, so its parent is a UnionBase.
	 */
	public UnionDatatype(UnionBase parent, DataTypeId id, List<DataType> datatypeList)
	{
		super(id, parent);
		this.datatypeList = datatypeList;
	}

	@Override
	public DataTypeId getDatatypeId()
	{
		return (DataTypeId) id;
	}

	@Override
	public Set<DataSetId> getDatasetsIds() throws BaseException
	{
		// Dataset ids shared by several bases appear once.
		Set<DataSetId> result = new HashSet<DataSetId>();
		for (DataType datatype : datatypeList)
			result.addAll(datatype.getDatasetsIds());
		return result;
	}

	@Override
	public boolean isDatasetPresent(DataSetId datasetId) throws BaseException
	{
		for (DataType datatype : datatypeList)
			if (datatype.isDatasetPresent(datasetId))
				return true;
		return false;
	}

	@Override
	public DataSet getDataset(DataSetId datasetId) throws BaseException
	{
		// Collects the dataset from every datatype that holds it, in base order.
		List<DataSet> datasetList = new ArrayList<DataSet>();
		for (DataType datatype : datatypeList)
			if (datatype.isDatasetPresent(datasetId))
				datasetList.add(datatype.getDataset(datasetId));
		if (datasetList.isEmpty())
			throw new BaseException("Dataset [" + datasetId + "] not present in " + id);
		// A data set of a single base is returned as it is
		if (datasetList.size() == 1)
			return datasetList.get(0);
		return new UnionDataset(this, datasetId, datasetList);
	}
}

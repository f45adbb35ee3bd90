package org.brametro.janis.database.union;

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
 * set found in several bases is read from the first one, in the order of the bases.
 */
public class UnionDatatype extends UnionDatabaseLevel implements DataType
{
	private final List<DataType> datatypeList;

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
		for (DataType datatype : datatypeList)
			if (datatype.isDatasetPresent(datasetId))
				return datatype.getDataset(datasetId);
		throw new BaseException("Dataset [" + datasetId + "] not present in " + id);
	}
}

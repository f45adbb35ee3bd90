/*
 * Represents one data type under an EXFOR base. Its main job is to turn the type's id into an SQL
 * filter on the sf2 column, which the base and the category queries below it reuse. It exposes
 * exactly one dataset, EXFOR, and creates that dataset without regard to which id was asked for
 * once the check passes.
 */
package org.brametro.janis.database.local.exfor;

import java.util.Collections;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;

/**
 * <p>
 * This class belongs to the
 * {@link org.brametro.janis.database local database module}.
 * </p>
 * 
 */
public class EXFORDatatype extends EXFORDatabaseLevel implements DataType {

	public EXFORDatatype(EXFORBase parent, DataTypeId id) {
		super(id, parent);
	}

	PreparedStatementPart buildDatatypeCondition() throws BaseException {
		return buildDatatypeCondition(getDatatypeId());
	}

	static PreparedStatementPart buildDatatypeCondition(DataTypeId datatypeId)
		throws BaseException {
		String sf2 = EXFOR_DatabaseIdConverter.datatypeIdtoSF2(datatypeId);
		if (sf2 == null) {
			// Unlike isDatatypePresent in the base, this throws for unmapped ids, so callers must
			// check presence first.
			throw new EXFORBaseException("Cannot convert datatypeId ["
					+ datatypeId + "]");
		}
		// "Z-S-A" selects every sf2 that contains a hyphen, such as "2-HE-3", and binds no
		// parameter.
		if ("Z-S-A".equals(sf2)) {
			return new PreparedStatementPart("sf2 LIKE '%-%'");
		}
		return new PreparedStatementPart("sf2=?", sf2);
	}

	@Override
	public DataSet getDataset(DataSetId datasetId) throws BaseException {
		if (isDatasetPresent(datasetId)) {
			// Only DataSetId.EXFOR passes the check, so the dataset needs no id argument.
			return new EXFORDataset(this);
		}
		throw new EXFORBaseException("No " + datasetId + " in " + id);
	}

	@Override
	public Set<DataSetId> getDatasetsIds() throws BaseException {
		return Collections.singleton(DataSetId.EXFOR);
	}

	@Override
	public DataTypeId getDatatypeId() {
		return (DataTypeId) id;
	}

	@Override
	public boolean isDatasetPresent(DataSetId datasetId) throws BaseException {
		return DataSetId.EXFOR.equals(datasetId);
	}

}

/*
 * Dataset level for one COVERX library, identified by its lib_key. It always exposes exactly one
 * category, cross sections. It builds SQL conditions that other levels append to their queries, to
 * restrict rows to this library either by key or by name.
 */
package org.brametro.janis.database.local.coverx;

import java.util.Collections;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;

/**
 * COVERX dataset implementation
 */
public class COVERXDataset extends LocalDatabaseLevel implements DataSet {
	/** COVERX import lib_key */
	private final int lib_key;

	public COVERXDataset(COVERXDatatype parent, DataSetId id, int lib_key) {
		super(id, parent);
		this.lib_key = lib_key;
	}
	
	/**
	 * Used once the key is known, for example by the header lookup; the static form below matches
	 * by library name and serves lookups made before the key is resolved.
	 */
	PreparedStatementPart buildDatasetCondition() {
		return new PreparedStatementPart("lib_key=?", lib_key);
	}
	
	static PreparedStatementPart buildDatasetCondition(DataSetId datasetId) {
		return new PreparedStatementPart("lib_name=?", datasetId.getName());
	}

	@Override
	public Set<CategoryId> getCategoriesIds() throws BaseException {
		return Collections.singleton(CategoryId.CROSS);
	}

	@Override
	public Category getCategory(CategoryId categoryId) throws BaseException {
		// Each call builds a new COVERXCategory, and any category id other than CROSS raises an
		// exception.
		if (categoryId.equals(CategoryId.CROSS)) {
			return new COVERXCategory(this);
		}
		throw new BaseException("No "+categoryId+" in "+id);
	}

	@Override
	public DataSetId getDatasetId() {
		return (DataSetId)id;
	}

	@Override
	public boolean isCategoryPresent(CategoryId categoryId) throws BaseException {
		return categoryId.equals(CategoryId.CROSS);
	}
}

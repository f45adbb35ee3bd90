/*
 * Stands for one GENDF library already found in the base, held by its row key, and offers only the
 * cross-section category. The key is fixed at construction and is turned into a parameterized
 * condition, so later queries select the library's rows by key rather than by name.
 */
package org.brametro.janis.database.local.gendf;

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
 * One GENDF library of a local base; it holds cross sections only.
 */
public class GENDFDataset extends LocalDatabaseLevel implements DataSet
{
	/** Row key of the library in gendf_libraries */
	private final int lib_key;

	public GENDFDataset(GENDFDatatype parent, DataSetId id, int lib_key)
	{
		super(id, parent);
		// GENDFDatatype.getDataset passes the key it has just looked up, so the dataset needs no
		// lookup of its own.
		this.lib_key = lib_key;
	}

	/**
	 * @return the condition keeping the materials of this library
	 */
	PreparedStatementPart buildDatasetCondition()
	{
		// The placeholder is bound to lib_key, so the library is matched by key rather than by
		// name.
		return new PreparedStatementPart("lib_key=?", lib_key);
	}

	@Override
	public DataSetId getDatasetId()
	{
		return (DataSetId) id;
	}

	@Override
	public Set<CategoryId> getCategoriesIds() throws BaseException
	{
		return Collections.singleton(CategoryId.CROSS);
	}

	@Override
	public boolean isCategoryPresent(CategoryId categoryId) throws BaseException
	{
		return CategoryId.CROSS.equals(categoryId);
	}

	@Override
	public Category getCategory(CategoryId categoryId) throws BaseException
	{
		// A new GENDFCategory is built on each call; it is not cached.
		if (CategoryId.CROSS.equals(categoryId))
			return new GENDFCategory(this);
		// Any other id ends here, null included, since CROSS.equals(null) is false.
		throw new BaseException("No " + categoryId + " in " + id);
	}
}

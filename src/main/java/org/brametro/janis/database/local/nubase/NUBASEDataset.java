package org.brametro.janis.database.local.nubase;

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
 * One NUBASE version of a local base; it holds the basic properties of the nuclides.
 */
public class NUBASEDataset extends LocalDatabaseLevel implements DataSet
{
	/** Row key of the version in nubase_versions */
	private final int versionKey;

	public NUBASEDataset(NUBASEDatatype parent, DataSetId id, int versionKey)
	{
		super(id, parent);
		this.versionKey = versionKey;
	}

	/**
	 * @param mainTable
	 *            the name (or alias) of nubase_materials in the query
	 * @return the condition keeping the lines of this version
	 */
	PreparedStatementPart buildDatasetCondition(String mainTable)
	{
		// mainTable is put into the SQL as it is and must be the table name or alias used in the
		// query. Only the key is bound as a value.
		return new PreparedStatementPart(mainTable + ".version_key=?", versionKey);
	}

	@Override
	public DataSetId getDatasetId()
	{
		return (DataSetId) id;
	}

	@Override
	public Set<CategoryId> getCategoriesIds() throws BaseException
	{
		// Every NUBASE version holds only the BASIC category.
		return Collections.singleton(CategoryId.BASIC);
	}

	@Override
	public boolean isCategoryPresent(CategoryId categoryId) throws BaseException
	{
		return CategoryId.BASIC.equals(categoryId);
	}

	@Override
	public Category getCategory(CategoryId categoryId) throws BaseException
	{
		if (CategoryId.BASIC.equals(categoryId))
		{
			// A new category is built on every call; none is kept.
			return new NUBASECategory(this, categoryId);
		}
		throw new BaseException("No " + categoryId + " in " + id);
	}
}

/*
 * Merges one data set from several bases of a union by asking every child data set in list order.
 * Looking up a category collects it from each child that has it, and wraps the results only when
 * more than one base holds it.
 */
package org.brametro.janis.database.union;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;

/**
 * A data set found in several bases of a union: its categories are those of all of them, a
 * category found in several bases being their union too.
 */
public class UnionDataset extends UnionDatabaseLevel implements DataSet
{
	private final List<DataSet> datasetList;

	public UnionDataset(UnionDatabaseLevel parent, DataSetId id, List<DataSet> datasetList)
	{
		super(id, parent);
		this.datasetList = datasetList;
	}

	@Override
	public DataSetId getDatasetId()
	{
		return (DataSetId) id;
	}

	@Override
	public Set<CategoryId> getCategoriesIds() throws BaseException
	{
		// Collected into a set, so an id present in several bases appears once.
		Set<CategoryId> result = new HashSet<CategoryId>();
		for (DataSet dataset : datasetList)
			result.addAll(dataset.getCategoriesIds());
		return result;
	}

	@Override
	public boolean isCategoryPresent(CategoryId categoryId) throws BaseException
	{
		for (DataSet dataset : datasetList)
			if (dataset.isCategoryPresent(categoryId))
				return true;
		return false;
	}

	@Override
	public Category getCategory(CategoryId categoryId) throws BaseException
	{
		List<Category> categoryList = new ArrayList<Category>();
		for (DataSet dataset : datasetList)
			if (dataset.isCategoryPresent(categoryId))
				categoryList.add(dataset.getCategory(categoryId));
		if (categoryList.isEmpty())
			throw new BaseException("Category [" + categoryId + "] not present in " + id);
		// A category held by one base is returned unwrapped, so callers get that base's own
		// object.
		if (categoryList.size() == 1)
			return categoryList.get(0);
		// This data set becomes the parent, so the category's refs extend this level's refs.
		return new UnionCategory(this, categoryId, categoryList);
	}
}

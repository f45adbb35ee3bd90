package org.brametro.janis.database;

import java.util.Set;

/**
 * A data set of a data type; its children are categories.
 */
public interface DataSet extends DatabaseLevel {

	public DataSetId getDatasetId();

	/**
	 * The children of this level, as ids that can be passed to getCategory.
	 */
	public Set<CategoryId> getCategoriesIds() throws BaseException;

	public boolean isCategoryPresent(CategoryId categoryId) throws BaseException;

	public Category getCategory(CategoryId categoryId) throws BaseException;

}

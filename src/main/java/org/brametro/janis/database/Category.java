package org.brametro.janis.database;

import java.util.Set;

/**
 * A category of a data set; its children are materials. It tells which materials have data on
 * the chart of nuclides.
 */
public interface Category extends DatabaseLevel {

	public CategoryId getCategoryId();

	public Set<MaterialId> getMaterialsIds() throws BaseException;

	public boolean isMaterialPresent(MaterialId materialId) throws BaseException;

	public Material getMaterial(MaterialId materialId) throws BaseException;

	/**
	 * Which materials of this category have data, laid out on the chart of nuclides.
	 */
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException;

}

package org.brametro.janis.database.union;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.minimaterials.MiniMaterial;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorMode;

/**
 * A category found in several bases of a union: its materials are those of all of them, a
 * material found in several bases being their union too, and its chart holds the cells of all.
 */
public class UnionCategory extends UnionDatabaseLevel implements Category
{
	/**
	 * One Category per base that holds this id, in the union's base order.
	 */
	private final List<Category> categoryList;

	public UnionCategory(UnionDatabaseLevel parent, CategoryId id, List<Category> categoryList)
	{
		super(id, parent);
		this.categoryList = categoryList;
	}

	@Override
	public CategoryId getCategoryId()
	{
		return (CategoryId) id;
	}

	@Override
	public Set<MaterialId> getMaterialsIds() throws BaseException
	{
		// The set drops material ids that several bases share.
		Set<MaterialId> result = new HashSet<MaterialId>();
		for (Category category : categoryList)
			result.addAll(category.getMaterialsIds());
		return result;
	}

	@Override
	public boolean isMaterialPresent(MaterialId materialId) throws BaseException
	{
		for (Category category : categoryList)
			if (category.isMaterialPresent(materialId))
				return true;
		return false;
	}

	@Override
	public Material getMaterial(MaterialId materialId) throws BaseException
	{
		List<Material> materialList = new ArrayList<Material>();
		for (Category category : categoryList)
			if (category.isMaterialPresent(materialId))
				materialList.add(category.getMaterial(materialId));
		if (materialList.isEmpty())
			throw new BaseException("Material [" + materialId + "] not present in " + id);
		// A material held by one base is returned as that base's own material, not wrapped.
		if (materialList.size() == 1)
			return materialList.get(0);
		return new UnionMaterial(this, materialId, materialList);
	}

	/**
	 * The cells of the charts of every base, with the color modes of all of them (one of each
	 * kind, the first one found). A material charted by several bases gets the state of the last
	 * one.
	 */
	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException
	{
		List<MiniMaterialMatrix> matrices = new ArrayList<MiniMaterialMatrix>();
		List<ColorMode> colorModes = new ArrayList<ColorMode>();
		for (Category category : categoryList)
		{
			MiniMaterialMatrix matrix = category.getMiniMaterialMatrix();
			matrices.add(matrix);
			for (ColorMode mode : matrix.getColorModes())
			{
				boolean known = false;
				for (ColorMode kept : colorModes)
					known |= kept.isCompatible(mode);
				if (!known)
					colorModes.add(mode);
			}
		}
		// The merged modes are fixed before any cell is copied in.
		MiniMaterialMatrix result = new MiniMaterialMatrix(colorModes.toArray(new ColorMode[colorModes.size()]));
		for (MiniMaterialMatrix matrix : matrices)
		{
			MiniMaterialMatrix.MatrixIterator it = matrix.iterator();
			while (it.hasNext())
			{
				MiniMaterial cell = it.next();
				for (MiniMaterialState state : cell.getStates())
					result.setMiniMaterialState(state);
			}
		}
		return result;
	}
}

/*
 * Represents one web-quantity category under an EXFOR dataset. It finds which materials have
 * reactions of that quantity for the parent's data type, and how many. The lookup joins dic_213,
 * dic_236 and exfor_reactions, filters by the data type condition from the dataset's data type and
 * by this category's web quantity, groups by sf1, and caches the resulting material-to-count map
 * on first use. Material listing, presence checks, getMaterial and the mini-material matrix all
 * read that one cached map.
 */
package org.brametro.janis.database.local.exfor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.database.minimaterials.EXFORMiniMaterialState;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorMode;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeEXFORNbReacs;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeGeneric;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * <p>
 * This class belongs to the
 * {@link org.brametro.janis.database local database module}.
 * </p>
 * 
 */
public class EXFORCategory extends EXFORDatabaseLevel implements Category {
	private static final Logger logger = Logger
		.getLogger(EXFORCategory.class);
	/**
	 * Lazily filled cache; null means not loaded yet, or that the last load failed.
	 */
	private Map<MaterialId, Integer> materials;

	public EXFORCategory(EXFORDataset parent, CategoryId id) {
		super(id, parent);
	}

	PreparedStatementPart buildCategoryCondition() throws EXFORBaseException {
		return buildCategoryCondition(getCategoryId());
	}

	/**
	 * The static form lets code without a category object build the same filter; converter
	 * failures become EXFORBaseException.
	 */
	static PreparedStatementPart buildCategoryCondition(CategoryId categoryId)
		throws EXFORBaseException {
		try {
			String webQuantity = EXFOR_DatabaseIdConverter
				.categoryIdtoWebQuantity(categoryId);
			// The column is qualified with dic_213, so any query using this condition must include
			// that table.
			return new PreparedStatementPart("dic_213.web_quantity=?",
				webQuantity);
		}
		catch (EXFOR_Exception e) {
			throw new EXFORBaseException(e);
		}
	}

	@Override
	public CategoryId getCategoryId() {
		return (CategoryId) id;
	}

	protected EXFORDataset getDataset() {
		return (EXFORDataset) parent;
	}

	@Override
	public Material getMaterial(MaterialId materialId) throws BaseException {
		if (isMaterialPresent(materialId)) {
			return new EXFORMaterial(this, materialId);
		}
		// An absent material throws instead of returning null.
		throw new BaseException("No " + materialId + " in " + id);
	}

	private Map<MaterialId, Integer> getMaterialsMap() throws BaseException {
		if (materials == null) {
			// The map is assigned before the query runs and dropped if the query fails, so a
			// later call queries again.
			materials = new HashMap<MaterialId, Integer>();
			PreparedStatementPart psDatatype = getDataset().getDatatype()
				.buildDatatypeCondition();
			PreparedStatementPart psCategory = buildCategoryCondition();
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT sf1,count(*) FROM dic_213 \n");
			sbSql
				.append("  INNER JOIN dic_236 ON dic_213.reaction_type = dic_236.reaction_type ");
			sbSql
				.append("  INNER JOIN exfor_reactions ON dic_236.quantity = exfor_reactions.quantity ");
			sbSql.append("WHERE ").append(psDatatype.getSQL()).append(" \n");
			sbSql.append("  AND ").append(psCategory.getSQL()).append(" \n");
			sbSql.append("GROUP BY sf1");

			Connection conn = null;
			PreparedStatement pst = null;
			ResultSet rs = null;
			try {
				// Placeholders are numbered in WHERE-clause order: datatype values first, then the
				// category value. Swapping the loops would bind the wrong values. For a datatype
				// with sf2 "N", the sf2 value is parameter 1 and the web quantity is parameter 2;
				// for "Z-S-A" there is no datatype value, so the web quantity is parameter 1.
				int iParam = 1;

				conn = this.connection.takeConnection();
				pst = conn.prepareStatement(sbSql.toString());
				for (Object val : psDatatype.getValues()) {
					pst.setObject(iParam++, val);
				}
				for (Object val : psCategory.getValues()) {
					pst.setObject(iParam++, val);
				}
				rs = pst.executeQuery();

				while (rs.next()) {
					String sf1 = rs.getString(1);
					int nbReactions = rs.getInt(2);

					// An sf1 that cannot be converted is logged and skipped; if two sf1 values map
					// to one MaterialId, the later row's count replaces the earlier one.
					try {
						MaterialId materialId = EXFOR_DatabaseIdConverter
							.SF1toMaterialId(dicProvider, sf1);
						materials.put(materialId, nbReactions);
					}
					catch (EXFOR_Exception e) {
						logger.warn(e.toString());
					}
				}
			}
			catch (SQLException e) {
				// Clearing the half-filled map makes the next call run the query again instead of
				// returning partial results.
				materials = null;
				throw new EXFORBaseException(e);
			}
			finally {
				closeSQL(this.connection, conn, pst, rs);
			}
		}

		return materials;
	}

	@Override
	public Set<MaterialId> getMaterialsIds() throws BaseException {
		// The key set is a view of the cached map, not a copy.
		return getMaterialsMap().keySet();
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException {
		// The matrix can be coloured either by reaction count or generically by this category.
		MiniMaterialMatrix matrix = new MiniMaterialMatrix(new ColorMode[] {
			ColorModeEXFORNbReacs.instance,
			new ColorModeGeneric(getCategoryId()), });
		for (Map.Entry<MaterialId, Integer> en : getMaterialsMap().entrySet()) {
			MaterialId materialId = en.getKey();
			int nbReactions = en.getValue();
			// Only natural and isotopic ids become matrix cells, since the state needs a
			// ChartableMaterialId; other materials still appear in getMaterialsIds.
			switch (materialId.getType()) {
			case MaterialId.NATURAL:
			case MaterialId.ISOTOPIC:
				MiniMaterialState miniState = new EXFORMiniMaterialState(
					(ChartableMaterialId) materialId, nbReactions);
				matrix.setMiniMaterialState(miniState);
				break;
			default:
				// Ignored
				break;
			}
		}
		return matrix;
	}

	@Override
	public boolean isMaterialPresent(MaterialId id) throws BaseException {
		// The first call runs the materials query; later calls use the cache.
		return getMaterialsIds().contains(id);
	}

}

/*
 * Lists the SCALE materials that have cross section rows in one COVERX library and hands out
 * material objects for them. On first use getScaleMats runs a single query on coverx_xsuncs,
 * restricted by the dataset's condition. It converts each SCALE material number to a material id
 * and caches the map, and every other method reads that cache. getMaterial passes the cached SCALE
 * number on to the material it builds.
 */
package org.brametro.janis.database.local.coverx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.database.minimaterials.GenericMiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeGeneric;
import org.brametro.janis.format.coverx.COVERX_DatabaseIdConverter;
import org.brametro.janis.format.coverx.COVERX_Exception;

/**
 * The cross sections category of a COVERX library: its materials are the SCALE materials that have
 * cross sections (and standard deviations) in the library.
 */
public class COVERXCategory extends LocalDatabaseLevel implements Category {

	/** Material id of each SCALE material of the library, filled on first use */
	private Map<MaterialId, Integer> lazyScaleMats = null;

	public COVERXCategory(COVERXDataset parent) {
		super(CategoryId.CROSS, parent);
	}

	@Override
	public CategoryId getCategoryId() {
		return (CategoryId) id;
	}

	COVERXDataset getDataset() {
		return (COVERXDataset) parent;
	}

	/**
	 * Synchronized so that concurrent first calls run the query once; if the query or a conversion
	 * fails, the exception leaves the cache null and the next call tries again.
	 */
	private synchronized Map<MaterialId, Integer> getScaleMats() throws BaseException {
		if (lazyScaleMats == null) {
			Map<MaterialId, Integer> result = new HashMap<MaterialId, Integer>();
			PreparedStatementPart psDataset = getDataset().buildDatasetCondition();
			Connection conn = null;
			PreparedStatement pst = null;
			ResultSet rs = null;
			try {
				conn = connection.takeConnection();
				pst = conn.prepareStatement("SELECT DISTINCT smat FROM coverx_xsuncs WHERE " + psDataset.getSQL());
				// Dataset values are bound in the order of their placeholders in the condition,
				// starting at index 1.
				int iParam = 1;
				for (Object val : psDataset.getValues()) {
					pst.setObject(iParam++, val);
				}
				rs = pst.executeQuery();
				while (rs.next()) {
					int scaleMat = rs.getInt(1);
					result.put(COVERX_DatabaseIdConverter.scaleMatIdToMaterialId(scaleMat), scaleMat);
				}
			} catch (SQLException e) {
				throw new COVERXBaseException(e);
			} catch (COVERX_Exception e) {
				throw new COVERXBaseException(e);
			} finally {
				closeSQL(connection, conn, pst, rs);
			}
			// Stored only after every row is read, so a partly filled map is never published.
			lazyScaleMats = result;
		}
		return lazyScaleMats;
	}

	@Override
	public Set<MaterialId> getMaterialsIds() throws BaseException {
		// A sorted copy, so callers cannot alter the cache.
		return new TreeSet<MaterialId>(getScaleMats().keySet());
	}

	@Override
	public boolean isMaterialPresent(MaterialId materialId) throws BaseException {
		return getScaleMats().containsKey(materialId);
	}

	@Override
	public Material getMaterial(MaterialId materialId) throws BaseException {
		Integer scaleMat = getScaleMats().get(materialId);
		if (scaleMat == null) {
			throw new BaseException("No " + materialId + " in " + id);
		}
		// An id not in the library has already been rejected above.
		return new COVERXMaterial(this, materialId, scaleMat);
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException {
		MiniMaterialMatrix matrix = new MiniMaterialMatrix(new ColorModeGeneric(getCategoryId()));
		for (MaterialId materialId : getMaterialsIds()) {
			// Materials that are not chartable are left out of the matrix.
			if (materialId instanceof ChartableMaterialId) {
				matrix.setMiniMaterialState(new GenericMiniMaterialState((ChartableMaterialId) materialId));
			}
		}
		return matrix;
	}
}

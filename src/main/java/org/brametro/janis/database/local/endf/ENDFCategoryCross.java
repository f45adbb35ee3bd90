package org.brametro.janis.database.local.endf;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.minimaterials.GenericMiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeGeneric;

/**
 * The cross sections category of an ENDF library of a local base. Its chart shows one state per
 * chartable material (natural element or isotope) having cross sections.
 */
public class ENDFCategoryCross extends ENDFCategory {
	public ENDFCategoryCross(ENDFDataset parent) {
		super(parent, org.brametro.janis.database.CategoryId.CROSS);
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException {
		// One generic state is set per chartable material. Other ids are skipped, so the cast
		// below cannot fail.
		MiniMaterialMatrix matrix = new MiniMaterialMatrix(new ColorModeGeneric(getCategoryId()));
		for (MaterialId materialId : getMaterialsIds()) {
			if (isChartable(materialId))
				matrix.setMiniMaterialState(new GenericMiniMaterialState((ChartableMaterialId) materialId));
		}
		return matrix;
	}

	/**
	 * @return true for the natural elements (type 1) and isotopes (type 2), the ids placed on a
	 *         chart of nuclides; MAT-only ids of covariances and compounds are not
	 */
	static boolean isChartable(MaterialId materialId) {
		// Both tests are needed: the type test picks natural elements and isotopes, and the
		// instanceof test keeps the cast to ChartableMaterialId in callers from failing.
		return (materialId.getType() == MaterialId.NATURAL || materialId.getType() == MaterialId.ISOTOPIC) && materialId instanceof ChartableMaterialId;
	}
}

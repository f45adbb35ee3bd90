package org.brametro.janis.database.local.endf;

import java.awt.Color;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorMode;

/**
 * Chart state of the fission yields category of an ENDF library: either a material that has
 * fission yields, or a fission product reached by those yields (which has no data of its own in
 * the category).
 */
public class ENDFFissionMiniMaterialState extends MiniMaterialState {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Colors the materials with yields and the fission products apart.
	 */
	public static class ColorModeENDFFission extends ColorMode {
		public static final long serialVersionUID = 5350643909130537284L;

		public ColorModeENDFFission() {
			super("FISSION YIELDS", new Color[] { new Color(0, 160, 0), Color.orange }, new String[] {
					"Fission yields", "Fission product" });
		}

		@Override
		public boolean support(MiniMaterialState miniMatState) {
			return miniMatState instanceof ENDFFissionMiniMaterialState;
		}

		@Override
		public Color getStateColor(MiniMaterialState miniMatState) {
			// A state of any other kind gets the last color. With the two colors passed in the
			// constructor, that is the fission product color.
			if (!(miniMatState instanceof ENDFFissionMiniMaterialState))
				return getColor(getNbColors() - 1);
			// Color index 0 pairs with the "Fission yields" label and index 1 with "Fission
			// product", so both arrays must keep the same order.
			return ((ENDFFissionMiniMaterialState) miniMatState).isProduct() ? getColor(1) : getColor(0);
		}
	}

	private final boolean product;

	/**
	 * @param product true for a fission product, false for a material having fission yields
	 */
	public ENDFFissionMiniMaterialState(ChartableMaterialId materialId, boolean product) {
		// The base flag is passed as the inverse of product, so only a material with yields has it
		// set; a fission product has no data of its own in this category.
		super(materialId, !product);
		this.product = product;
	}

	/**
	 * @return true for a fission product, false for a material having fission yields
	 */
	public boolean isProduct() {
		return product;
	}

	@Override
	public String[] getChartStrings() {
		return new String[] { product ? "Product" : "Yields" };
	}
}

package org.brametro.janis.database.minimaterials.colormodes;

import java.awt.Color;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.minimaterials.MiniMaterialState;

/**
 * Shows which nuclides have data in a category.
 */
public class ColorModeGeneric extends ColorMode {

	public static final long serialVersionUID = 5350643909130537284L;

	public ColorModeGeneric(final CategoryId categoryId) {
		// The category name labels this mode, and the single color marks states that have data.
		super(categoryId.toString(), new Color[] { new Color(0, 160, 0) }, new String[] { "Data available" });
	}

	/**
	 * Any state can be shown.
	 */
	@Override
	public boolean support(final MiniMaterialState miniMatState) {
		return true;
	}

	/**
	 * A state without data gets the "no data" color.
	 */
	@Override
	public Color getStateColor(final MiniMaterialState miniMatState) {
		return miniMatState.isDataAvailable() ? getColor(0) : getColor(getNbColors() - 1);
	}

}

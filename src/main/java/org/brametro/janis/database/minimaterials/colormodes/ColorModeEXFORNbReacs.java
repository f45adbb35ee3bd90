package org.brametro.janis.database.minimaterials.colormodes;

import java.awt.Color;

import org.brametro.janis.database.minimaterials.EXFORMiniMaterialState;
import org.brametro.janis.database.minimaterials.MiniMaterialState;

/**
 * Shows the number of EXFOR reactions of the nuclides, in classes: 1, 2-5, 6-20, 21-100, more
 * than 100.
 */
public class ColorModeEXFORNbReacs extends ColorMode {

	public static final long serialVersionUID = 5350643909130537284L;

	/** Upper bounds (inclusive) of the classes but the last */
	private static final int[] BOUNDS = { 1, 5, 20, 100 };

	public static final ColorModeEXFORNbReacs instance = new ColorModeEXFORNbReacs();

	private ColorModeEXFORNbReacs() {
		super("EXFOR reactions",
				new Color[] { new Color(255, 255, 153), new Color(255, 204, 0), new Color(255, 102, 0),
						new Color(204, 0, 0), new Color(102, 0, 0) },
				new String[] { "1 reaction", "2-5 reactions", "6-20 reactions", "21-100 reactions",
						"more than 100 reactions" });
	}

	@Override
	public boolean support(final MiniMaterialState miniMatState) {
		return miniMatState instanceof EXFORMiniMaterialState;
	}

	/**
	 * A state that is not an EXFOR one gets the "no data" color.
	 */
	@Override
	public Color getStateColor(final MiniMaterialState miniMatState) {
		if (!(miniMatState instanceof EXFORMiniMaterialState)) {
			return getColor(getNbColors() - 1);
		}
		final int nb = ((EXFORMiniMaterialState) miniMatState).getNumberOfReactions();
		// BOUNDS is checked in order. For example, 7 reactions pass 1 and 5 and stop at 20, giving
		// color 2 ("6-20 reactions"). A count of 0 or less gets color 0.
		for (int i = 0; i < BOUNDS.length; i++) {
			if (nb <= BOUNDS[i]) {
				return getColor(i);
			}
		}
		// A count above 100 gets the last class, index 4. BOUNDS must always have one entry fewer
		// than the colors.
		return getColor(BOUNDS.length);
	}

}

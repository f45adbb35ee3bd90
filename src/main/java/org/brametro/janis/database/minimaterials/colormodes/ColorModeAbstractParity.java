/*
 * Colors a state by the sign of the parity a subclass supplies: positive gives the "+" color,
 * negative the "-" color, and zero the Unknown color.
 */
package org.brametro.janis.database.minimaterials.colormodes;

import java.awt.Color;

import org.brametro.janis.database.minimaterials.MiniMaterialState;

/**
 * Displays parity
 */
public abstract class ColorModeAbstractParity extends ColorMode {

	public static final long serialVersionUID = 5350643909130537284L;

	protected ColorModeAbstractParity() {
		super("PARITY",
		new Color[]{Color.red, Color.green, Color.white},
		new String[]{"+", "-", "Unknown"});
	}


	@Override
	public Color getStateColor(final MiniMaterialState miniMatState) {
		final int parity = getParity(miniMatState);
		if (parity > 0) {
			return getColor(0);
		}
		if (parity < 0) {
			return getColor(1);
		}
		return getColor(2);
	}

	protected abstract int getParity(MiniMaterialState miniMatState);

}

/*
 * Colors a state by a combined spin-parity number from a subclass. Nine bands are used: NaN is
 * unknown, exact zero has its own color, and the other values fall into ranges split at -5, -3,
 * -1, 0, 1 and 5.
 */
package org.brametro.janis.database.minimaterials.colormodes;

import java.awt.Color;

import org.brametro.janis.database.minimaterials.MiniMaterialState;

/**
 * Displays spin parity
 */
public abstract class ColorModeAbstractSpinParity extends ColorMode {

	public static final long serialVersionUID = 5350643909130537284L;

	protected ColorModeAbstractSpinParity() {
		super("SPIN PARITY",
		new Color[]{new Color(200, 100, 0), Color.red, Color.orange, Color.yellow, Color.black, Color.green, Color.blue, Color.magenta, Color.white},
		new String[]{"      X < -5", "-5 <= X < -3", "-3 <= X < -1", "-1 <= X <  0", "      X =  0", "0  <  X <  1", "1  <= X <  5", "5  <= X",          "Unknown"});
	}

	@Override
	public Color getStateColor(final MiniMaterialState miniMatState) {
		final double sp = getSpinParity(miniMatState);

		if (Double.isNaN(sp)) {
			return getColor(8);
			// UNKNOWN;
		}
		if (sp < -5) {
			return getColor(0);
		}
		if ((-5 <= sp) && (sp < -3)) {
			return getColor(1);
		}
		if ((-3 <= sp) && (sp < -1)) {
			return getColor(2);
		}
		if ((-1 <= sp) && (sp < 0)) {
			return getColor(3);
		}
		// Zero is caught here, so the next band's 0 <= test only sees values above zero.
		if (sp == 0) {
			return getColor(4);
		}
		if ((0 <= sp) && (sp < 1)) {
			return getColor(5);
		}
		if ((1 <= sp) && (sp < 5)) {
			return getColor(6);
		}
		// Anything left is 5 or more, including positive infinity.
		return getColor(7);
		// 5  <= X
	}

	protected abstract double getSpinParity(MiniMaterialState miniMatState);
}

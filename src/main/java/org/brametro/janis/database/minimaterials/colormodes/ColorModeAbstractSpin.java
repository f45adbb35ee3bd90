package org.brametro.janis.database.minimaterials.colormodes;

import java.awt.Color;

import org.brametro.janis.database.minimaterials.MiniMaterialState;

/**
 * Displays spin
 */
public abstract class ColorModeAbstractSpin extends ColorMode {

	public static final long serialVersionUID = 5350643909130537284L;
	
	/*
	 * Bounds are excluded on the lower side; INCLUDED on the upper side, e.g.
	 * a spin of exactly 1 will be red, not orange.
	 * If a bound is removed or added, the arrays must be modified accordingly
	 */
	private static final double[] BOUNDS = new double[]{
		/* i= 0 */ 0.0,
		/* i= 1 */ 1.0,
		/* i= 2 */ 2.0,
		/* i= 3 */ 3.0,
		/* i= 4 */ 4.0,
		/* i= 5 */ 5.0,
		/* i= 6 */ 6.0
	};

	protected ColorModeAbstractSpin() {
		super("SPIN",
		new Color[]{new Color(200, 100, 0), Color.red, Color.orange, Color.yellow, Color.green, Color.blue, new Color(170, 0, 255), Color.magenta, Color.white},
		new String[]{"    X  = 0",  "0 < X <= 1",  "1 < X <= 2",  "2 < X <= 3",  "3 < X <= 4",  "4 < X <= 5",  "5 < X <= 6", "6 < X", "Unknown"});
	}

	@Override
	public Color getStateColor(final MiniMaterialState miniMatState) {
		final double spin = getSpin(miniMatState);
		// Unknown spin must come as a negative value. A NaN spin fails every test below and
		// reaches the exception.
		if (spin<0) { 
			return getColor(8); // UNKNOWN;
		}
		if (spin <= BOUNDS[0]) {
			return getColor(0);
		}
		if (spin > BOUNDS[6]) {
			return getColor(7); // > 6
		}
		// Range (BOUNDS[i], BOUNDS[i+1]] maps to color i+1; e.g. 0.5 gives color 1 and 6.0 gives
		// color 6.
		for (int i = 0; i < BOUNDS.length - 1; i++) {
			if ((BOUNDS[i] < spin) && (spin <= BOUNDS[i + 1])) {
				return getColor(i + 1);
			}
		}
		throw new IllegalStateException("Spin range not found for " + spin);
	}

	protected abstract double getSpin(MiniMaterialState miniMatState);
}

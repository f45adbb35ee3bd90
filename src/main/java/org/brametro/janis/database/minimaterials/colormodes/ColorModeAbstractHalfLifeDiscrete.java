package org.brametro.janis.database.minimaterials.colormodes;

import java.awt.Color;

import org.brametro.janis.database.minimaterials.MiniMaterialState;

/**
 * Displays half life
 *
 */
public abstract class ColorModeAbstractHalfLifeDiscrete extends ColorMode {

	public static final long serialVersionUID = 5350643909130537284L;

	/*
	 * Bounds are INCLUDED on the lower side; excluded on the upper side, e.g.
	 * a half life of exactly 1 sec will be orange, not red.
	 * If a bound is removed or added, the arrays must be modified accordingly
	 */
	private static final double[] BOUNDS = new double[]{
		/* i= 0 */ 0.001,             //  1ms
		/* i= 1 */ 1.0,               //  1s
		/* i= 2 */ 120.0,             // 2min
		/* i= 3 */ 3600.0,            //  1h
		/* i= 4 */ 86400.0,           //  1d
		/* i= 5 */ 3.15569259747E07,  //  1y
		/* i= 6 */ 3.15569259747E16   //  1Gy
	};
		

	protected ColorModeAbstractHalfLifeDiscrete(final String stableLabel) {
		super("HALF-LIFE",
		new Color[]{new Color(200, 100, 0), Color.red, Color.orange, Color.yellow, Color.green, Color.blue, Color.magenta, Color.black, Color.white},
		new String[]{
		"        T < 1ms",
		"1ms  <= T < 1s",
		"1s   <= T < 2min",
		"2min <= T < 1h",
		"1h   <= T < 1d",
		"1d   <= T < 1y",
		"1y   <= T < 1Gy",
		stableLabel,
		"Unknown"});
	}

	@Override
	public Color getStateColor(final MiniMaterialState miniMatState) {
		final double hl = getHalfLife(miniMatState);
		
		// NaN fails every comparison, so it must be caught first.
		if (Double.isNaN(hl)) {
			return getColor(8); // UNKNOWN;
		}
		// Half-lives of 1 Gy or more share the stable color, so the stable label covers them as
		// well.
		if (Double.isInfinite(hl) || (hl>=BOUNDS[6])) {
			return getColor(7); // STABLE
		}
		if (hl < BOUNDS[0]) {
			return getColor(0); // < 1ms
		}
		if (hl > BOUNDS[6]) {
			return getColor(7); // Stable?
		}

		// Range [BOUNDS[i], BOUNDS[i+1]) maps to color i+1; e.g. 3600 s falls in [3600, 86400) and
		// gets color 4.
		for (int i = 0; i < BOUNDS.length - 1; i++) {
			if ((BOUNDS[i] <= hl) && (hl < BOUNDS[i + 1])) {
				return getColor(i + 1);
			}
		}
		throw new IllegalStateException("Half-life range not found");
	}

	protected abstract double getHalfLife(MiniMaterialState miniMatState);

}

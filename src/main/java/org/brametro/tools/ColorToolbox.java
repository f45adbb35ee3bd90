package org.brametro.tools;

import java.awt.Color;

/**
 * Colour helpers.
 */
public final class ColorToolbox {

	private ColorToolbox() {
	}

	/**
	 * Black on light colours, white on dark ones.
	 */
	public static Color getContrastColor(Color background) {
		return getContrastColor(background, false);
	}

	/**
	 * Black or white as the background is light or dark; with <code>soft</code>, dark or light
	 * gray instead, for lines that should not stand out too much.
	 */
	public static Color getContrastColor(Color background, boolean soft) {
		// Green weighs most. Pure red (255, 0, 0) scores about 76, so it counts as dark and gets
		// white.
		boolean light = luminance(background) >= 128;
		if (soft) {
			return light ? Color.darkGray : Color.lightGray;
		}
		return light ? Color.black : Color.white;
	}

	/** Perceived brightness from 0 (black) to 255 (white). */
	private static double luminance(Color c) {
		return 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
	}

	/**
	 * The colour at x on a linear gradient from c1 (at x1) to c2 (at x2); outside the bounds, the
	 * colour of the nearest bound.
	 */
	public static Color rgbGradient(double x1, Color c1, double x2, Color c2, double x) {
		// Equal bounds would divide by zero.
		if (x1 == x2) {
			return c1;
		}
		double t = (x - x1) / (x2 - x1);
		// t is NaN when x is NaN or when a bound is infinite.
		if (Double.isNaN(t)) {
			return c1;
		}
		t = Math.max(0.0, Math.min(1.0, t));
		return new Color(mix(c1.getRed(), c2.getRed(), t), mix(c1.getGreen(), c2.getGreen(), t),
				mix(c1.getBlue(), c2.getBlue(), t), mix(c1.getAlpha(), c2.getAlpha(), t));
	}

	/**
	 * The colour at x on a gradient through colors[i] at bounds[i] (ascending bounds, as many as
	 * colours); NaN gives the empty colour. With <code>log</code>, the gradient runs on the
	 * logarithm of the values.
	 */
	public static Color rgbGradient(double[] bounds, Color[] colors, Color colorEmpty, double x, boolean log) {
		if (Double.isNaN(x)) {
			return colorEmpty;
		}
		// Needs at least one bound. With a single bound, one of these two returns always fires.
		if (x <= bounds[0]) {
			return colors[0];
		}
		int last = bounds.length - 1;
		if (x >= bounds[last]) {
			return colors[last];
		}
		int i = 0;
		// Stops at the segment with bounds[i] < x <= bounds[i + 1]. The returns above keep i + 1
		// within the array.
		while (i < last - 1 && x > bounds[i + 1]) {
			i++;
		}
		// Logarithms need positive values. Otherwise the segment falls back to a linear gradient.
		if (log && bounds[i] > 0 && x > 0) {
			return rgbGradient(Math.log(bounds[i]), colors[i], Math.log(bounds[i + 1]), colors[i + 1], Math.log(x));
		}
		return rgbGradient(bounds[i], colors[i], bounds[i + 1], colors[i + 1], x);
	}

	/**
	 * "#RRGGBB", as {@link Color#decode(String)} reads it.
	 */
	public static String code(Color c) {
		// Alpha is dropped.
		return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
	}

	private static int mix(int a, int b, double t) {
		// Rounded: halfway from 0 to 255 gives 128.
		return (int) Math.round(a + (b - a) * t);
	}
}

/*
 * Turns a BasicStroke into one line of text from its getters; a null stroke gives "null".
 */
package org.brametro.tools;

import java.awt.BasicStroke;
import java.util.Arrays;

/**
 * Text of strokes.
 */
public final class StrokeToolbox {

	private StrokeToolbox() {
	}

	/** "BasicStroke[width=1.0, cap=2, join=0, miterlimit=10.0, dash=[4.0, 2.0], phase=0.0]"; "null". */
	public static String strokeToString(BasicStroke s) {
		if (s == null) {
			return "null";
		}
		// A solid stroke has no dash array, and Arrays.toString then writes "dash=null".
		return "BasicStroke[width=" + s.getLineWidth() + ", cap=" + s.getEndCap() + ", join=" + s.getLineJoin()
				+ ", miterlimit=" + s.getMiterLimit() + ", dash=" + Arrays.toString(s.getDashArray()) + ", phase="
				+ s.getDashPhase() + "]";
	}
}

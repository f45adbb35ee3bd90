/*
 * Lists the shapes a nuclide cell can take, each with a short display label and an older numeric
 * code kept for reading stored values.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

/**
 * Shapes of the nuclide cells. Legacy numbers 1 to 3 are the older stored codes.
 */
public enum DecayPathCellsStyle {
	SQUARE(1),
	CIRCLE(2),
	OCTAGON(3),
	;

	private final int legacy;

	DecayPathCellsStyle(int legacy) {
		this.legacy = legacy;
	}

	public static DecayPathCellsStyle valueOfLegacy(String legacy) {
		// A string of digits is taken as a legacy code, e.g. "2" gives CIRCLE and "4" throws; a
		// digit string too long for an int also throws from parseInt; anything else must be an
		// exact enum name.
		if (legacy.matches("\\d+")) {
			int legacyInt = Integer.parseInt(legacy);
			for (DecayPathCellsStyle v : values()) {
				if (v.legacy == legacyInt) {
					return v;
				}
			}
			throw new IllegalArgumentException("Unexpected legacy DecayPathCellsStyle code : " + legacy);
		} else {
			return valueOf(legacy);
		}
	}

	@Override
	public String toString() {
		switch (this) {
		case SQUARE:
			return "Square";
		case CIRCLE:
			return "Circle";
		case OCTAGON:
			return "Octagon";
		default:
			return name();
		}
	}
}

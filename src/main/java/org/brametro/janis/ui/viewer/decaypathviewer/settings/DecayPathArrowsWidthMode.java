/*
 * Lists the ways an arrow's width can be set, each with a numeric legacy code and a display label.
 * valueOfLegacy reads either form from stored text.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

public enum DecayPathArrowsWidthMode {

	FIXED(1),

	BRANCHING(2),

	BRANCHING_CUMULATIVE(3),

	;

	private final int legacy;

	DecayPathArrowsWidthMode(int legacy) {
		this.legacy = legacy;
	}

	public static DecayPathArrowsWidthMode valueOfLegacy(String legacy) {
		// Input made only of digits is matched by code, so "2" gives BRANCHING and "7" throws. Any
		// other text must be an exact constant name.
		if (legacy.matches("\\d+")) {
			int legacyInt = Integer.parseInt(legacy);
			for (DecayPathArrowsWidthMode v : values()) {
				if (v.legacy == legacyInt) {
					return v;
				}
			}

			throw new IllegalArgumentException("Unexpected legacy DecayPathCellLabel code : " + legacy);
		} else {
			return valueOf(legacy);
		}
	}

	public String getCode() {
		return name();
	}

	public String getLabel() {
		return toString();
	}

	@Override
	public String toString() {
		switch (this) {
		case FIXED:
			return "Fixed";
		case BRANCHING:
			return "Branching";
		case BRANCHING_CUMULATIVE:
			return "Cumulative branching";
		default:
			return name();

		}
	}

}

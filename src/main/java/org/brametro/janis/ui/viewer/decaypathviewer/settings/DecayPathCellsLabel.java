/*
 * Lists the label layouts for decay-path cells, each with a legacy code from 1 to 4 and a display
 * text. getCode returns the constant name.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

public enum DecayPathCellsLabel {
	SYM_OVER_A(1),
	A_SYM(2),
	AZ_SYM(3),
	AZ_SYM_N(4),
	;

	private final int legacy;

	DecayPathCellsLabel(int legacy) {
		this.legacy = legacy;
	}

	public static DecayPathCellsLabel valueOfLegacy(String legacy) {
		// Digits choose by code, so "3" gives AZ_SYM and "9" throws. Other input goes to valueOf
		// and must match a constant name exactly.
		if (legacy.matches("\\d+")) {
			int legacyInt = Integer.parseInt(legacy);
			for (DecayPathCellsLabel ac : values()) {
				if (ac.legacy == legacyInt) {
					return ac;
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
		case SYM_OVER_A:
			return "Symbol over A";
		case A_SYM:
			return "A,Symbol";
		case AZ_SYM:
			return "A,Z,Symbol";
		case AZ_SYM_N:
			return "A,Z,Symbol,N";
		default:
			return name();

		}
	}

}

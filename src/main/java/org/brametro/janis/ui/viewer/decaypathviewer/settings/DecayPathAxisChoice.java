/*
 * Enumerates the axis quantities Z, N, A and N-Z, each increasing or decreasing, with numeric
 * legacy codes 1 to 8.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

public enum DecayPathAxisChoice {
	Z_INC(1), Z_DEC(2),
	N_INC(3), N_DEC(4),
	A_INC(5), A_DEC(6),
	N_MINUS_Z_INC(7), N_MINUS_Z_DEC(8),
	;

	private final int legacy;

	DecayPathAxisChoice(int legacy) {
		this.legacy = legacy;
	}

	public static DecayPathAxisChoice decodeLegacy(String legacy) {
		// Digits select by code, so "4" gives N_DEC; anything else must be a constant name.
		if (legacy.matches("\\d+")) {
			int legacyInt = Integer.parseInt(legacy);
			for (DecayPathAxisChoice ac : values()) {
				if (ac.legacy == legacyInt) {
					return ac;
				}
			}

			throw new IllegalArgumentException("Unexpected legacy DecayPathAxisChoice code : " + legacy);
		} else {
			return valueOf(legacy);
		}
	}

}

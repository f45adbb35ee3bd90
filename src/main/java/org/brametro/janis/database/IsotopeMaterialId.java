package org.brametro.janis.database;

/**
 * An isotope, given by its atomic number Z, its neutron number N and its isomeric state (0 for the
 * ground state). The neutron is Z=0, N=1, the gamma Z=0, N=0.
 */
public class IsotopeMaterialId extends ChartableMaterialId {

	public static final long serialVersionUID = 5350643909130537284L;

	private final int z;
	private final int n;
	private final int state;

	/**
	 * @param z
	 *            atomic number
	 * @param n
	 *            neutron number (mass number minus Z)
	 * @param state
	 *            isomeric state, 0 for the ground state
	 */
	public IsotopeMaterialId(int z, int n, int state) {
		if (z < 0 || z > Z_MAX) {
			throw new IllegalArgumentException("Z out of range : " + z);
		}
		// Only A = Z + N is range-checked. N itself may be negative as long as A stays within 0 to
		// A_MAX.
		if (z + n < 0 || z + n > A_MAX) {
			throw new IllegalArgumentException("A out of range : " + (z + n));
		}
		if (state < 0 || state > STATE_MAX) {
			throw new IllegalArgumentException("State out of range : " + state);
		}
		this.z = z;
		this.n = n;
		this.state = state;
	}

	/**
	 * @param za
	 *            1000 * Z + A
	 * @param state
	 *            isomeric state, 0 for the ground state
	 */
	public IsotopeMaterialId(int za, int state) {
		// For 26056 this gives Z=26, A=56 and N=56-26=30.
		this(za / 1000, za % 1000 - za / 1000, state);
	}

	@Override
	public int getZ() {
		return z;
	}

	public int getN() {
		return n;
	}

	/**
	 * @return the mass number Z+N
	 */
	public int getA() {
		return z + n;
	}

	public int getState() {
		return state;
	}

	public boolean isNeutron() {
		return z == 0 && n == 1;
	}

	public boolean isGamma() {
		return z == 0 && n == 0;
	}

	/**
	 * Suffix of an isomeric state in short strings: "" for the ground state, then "m", "n", "p",
	 * "q", "r", "x" for states 1 to 6, and "st" followed by the number above.
	 */
	public static String getStateSymbol(int state) {
		switch (state) {
		case 0:
			return "";
		case 1:
			return "m";
		case 2:
			return "n";
		case 3:
			return "p";
		case 4:
			return "q";
		case 5:
			return "r";
		case 6:
			return "x";
		default:
			// States above 6 give "st" plus the number, so state 7 gives "st7".
			return "st" + state;
		}
	}

	@Override
	public int getType() {
		return ISOTOPIC;
	}

	@Override
	protected int getClassOrder() {
		return ORDER_ISOTOPIC;
	}

	/**
	 * Z and A are compared by MaterialIdComparator, so only the state is left.
	 */
	@Override
	protected int compareToSameClass(MaterialId o) {
		IsotopeMaterialId other = (IsotopeMaterialId) o;
		if (z != other.z) {
			return z < other.z ? -1 : 1;
		}
		if (n != other.n) {
			return n < other.n ? -1 : 1;
		}
		// Ids with the same Z and N are ordered by isomeric state.
		return state < other.state ? -1 : (state == other.state ? 0 : 1);
	}

	@Override
	public int hashCode() {
		// A is at most 999 and the state at most 99, so the result is unique and fits an int. For
		// FE56 in its ground state it gives 26056 * 100 + 0 = 2605600.
		return (z * 1000 + getA()) * 100 + state;
	}

	@Override
	public String getLongName() {
		if (isNeutron()) {
			return "neutron";
		}
		if (isGamma()) {
			return "gamma";
		}
		return getNameFromZ(z) + " " + getA() + getStateSymbol(state);
	}

	@Override
	public String toShortString() {
		if (isNeutron()) {
			return "n";
		}
		if (isGamma()) {
			return "g";
		}
		return getSymbol() + getA() + getStateSymbol(state);
	}

	/**
	 * Symbol of the isotope as a particle of a reaction (n, p, d, t, h, a, g), or its short string
	 * for the others.
	 * 
	 * @param unicode
	 *            true to use the greek letters of alpha and gamma
	 */
	public String toParticleString(boolean unicode) {
		// Only ground states get particle symbols. An excited state falls through to its short
		// string.
		if (state == 0) {
			if (z == 0 && n == 0) {
				return unicode ? "\u03b3" : "g";
			}
			if (z == 0 && n == 1) {
				return "n";
			}
			if (z == 1 && n == 0) {
				return "p";
			}
			if (z == 1 && n == 1) {
				return "d";
			}
			if (z == 1 && n == 2) {
				return "t";
			}
			if (z == 2 && n == 1) {
				return "h";
			}
			if (z == 2 && n == 2) {
				return unicode ? "\u03b1" : "a";
			}
		}
		return toShortString();
	}

	@Override
	public String toString() {
		return toShortString();
	}

	/**
	 * The form MaterialId.decode reads: "FE56", "AM242M", "TA180ST7", and "n" for the neutron.
	 */
	@Override
	public String code() {
		if (isNeutron()) {
			return "n";
		}
		String stateCode;
		if (state == 0) {
			stateCode = "";
		} else if (state <= 6) {
			stateCode = getStateSymbol(state).toUpperCase();
		} else {
			stateCode = "ST" + state;
		}
		return getCodeSymbol() + getA() + stateCode;
	}

}

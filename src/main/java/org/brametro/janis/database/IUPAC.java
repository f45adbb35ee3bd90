package org.brametro.janis.database;

/**
 * IUPAC systematic element names and symbols (e.g. Z=119 is "Ununennium", "Uue"), for the atomic
 * numbers from 100 to 999.
 */
public final class IUPAC {

	private static final String[] ROOTS = { "nil", "un", "bi", "tri", "quad", "pent", "hex", "sept", "oct", "enn" };

	private IUPAC() {
	}

	private static boolean isInRange(int z) {
		return z >= 100 && z <= 999;
	}

	/**
	 * @return the systematic name, e.g. "Ununennium" for 119
	 * @exception IllegalArgumentException
	 *                if z is not between 100 and 999
	 */
	public static String generateName(int z) {
		if (!isInRange(z)) {
			throw new IllegalArgumentException("No IUPAC name for Z=" + z);
		}
		String digits = Integer.toString(z);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// The digit character minus '0' indexes ROOTS.
			String root = ROOTS[digits.charAt(i) - '0'];
			// "enn" followed by "nil" drops one n
			if (sb.length() >= 2 && sb.charAt(sb.length() - 1) == 'n' && sb.charAt(sb.length() - 2) == 'n'
					&& root.charAt(0) == 'n') {
				// Only "enn" ends in "nn" and only "nil" starts with "n": 190 gives "unenn" +
				// "nil" = "unennil", then "Unennilium".
				sb.setLength(sb.length() - 1);
			}
			sb.append(root);
		}
		// "bi" and "tri" followed by "ium" drop one i
		if (sb.charAt(sb.length() - 1) == 'i') {
			// e.g. 112 gives "ununbi" + "um" = "Ununbium".
			sb.append("um");
		} else {
			sb.append("ium");
		}
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return sb.toString();
	}

	/**
	 * @return the systematic symbol, e.g. "Uue" for 119
	 * @exception IllegalArgumentException
	 *                if z is not between 100 and 999
	 */
	public static String generateSymbol(int z) {
		if (!isInRange(z)) {
			throw new IllegalArgumentException("No IUPAC symbol for Z=" + z);
		}
		String digits = Integer.toString(z);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			sb.append(ROOTS[digits.charAt(i) - '0'].charAt(0));
		}
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return sb.toString();
	}

	/**
	 * Reads a systematic name, case-insensitively.
	 * 
	 * @return the atomic number, or -1 if the name is not a systematic name
	 */
	public static int getZFromName(String name) {
		if (name == null) {
			return -1;
		}
		String s = name.trim().toLowerCase();
		// Builds up to 900 names per call; names are unique, so the first match is the only one.
		for (int z = 100; z <= 999; z++) {
			if (generateName(z).toLowerCase().equals(s)) {
				return z;
			}
		}
		return -1;
	}

	/**
	 * Reads a systematic symbol, case-insensitively.
	 * 
	 * @return the atomic number, or -1 if the symbol is not a systematic symbol
	 */
	public static int getZFromSymbol(String symbol) {
		if (symbol == null) {
			return -1;
		}
		String s = symbol.trim().toLowerCase();
		if (s.length() != 3) {
			return -1;
		}
		int z = 0;
		// The first letters of the roots are all different, so each letter maps to one digit:
		// "uue" reads 1, 1, 9 = 119.
		for (int i = 0; i < 3; i++) {
			int digit = -1;
			for (int d = 0; d < ROOTS.length; d++) {
				if (ROOTS[d].charAt(0) == s.charAt(i)) {
					digit = d;
					break;
				}
			}
			if (digit < 0) {
				return -1;
			}
			z = z * 10 + digit;
		}
		// A leading "n" gives a number below 100, e.g. "nuu" = 11, which is refused.
		return isInRange(z) ? z : -1;
	}

}

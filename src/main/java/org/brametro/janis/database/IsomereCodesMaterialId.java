package org.brametro.janis.database;

import java.util.regex.Pattern;

/**
 * An isomer, or a combination of isomeric states, given by Z, the mass number A and the EXFOR
 * isomeric codes (e.g. "BA137-m/g": Z=56, A=137, codes "m/g").
 */
public class IsomereCodesMaterialId extends ChartableMaterialId {

	public static final long serialVersionUID = 5350643909130537284L;

	/** One isomeric state code: ground, metastable (numbered), total or unspecified */
	private static final String SINGLE_CODE = "(G|M[1-9]?|N|T|X|L[1-9]?)";

	/**
	 * Callers always match this against upper-cased text, so the pattern only needs upper-case
	 * letters.
	 */
	private static final Pattern PAT_SINGLE = Pattern.compile(SINGLE_CODE);

	/** Several codes joined by '+' (sum) or '/' (ratio) */
	private static final Pattern PAT_COMBINATION = Pattern.compile(SINGLE_CODE + "([+/]" + SINGLE_CODE + ")+");

	private final int z;
	private final int a;
	private final String isomericCodes;

	public IsomereCodesMaterialId(int z, int a, String isomericCodes) {
		if (z < 0 || z > Z_MAX) {
			throw new IllegalArgumentException("Z out of range : " + z);
		}
		if (a < 0 || a > A_MAX) {
			throw new IllegalArgumentException("A out of range : " + a);
		}
		// The codes are stored as given, with their case. They are not checked with
		// isKnownIsomerCodes here.
		if (isomericCodes == null || isomericCodes.length() == 0) {
			throw new IllegalArgumentException("Empty isomeric codes");
		}
		this.z = z;
		this.a = a;
		this.isomericCodes = isomericCodes;
	}

	/**
	 * Tells if a text is a known isomeric code, written all in upper case or all in lower case.
	 * 
	 * @param codes
	 *            the codes, e.g. "M", "m1", "M+G", "m/g"
	 * @param allowCombinations
	 *            true to accept several codes joined by '+' or '/'
	 */
	public static boolean isKnownIsomerCodes(String codes, boolean allowCombinations) {
		if (codes == null || codes.length() == 0) {
			return false;
		}
		String upper = codes.toUpperCase();
		// Mixed case such as "Mg" is rejected. "m1" passes, since digits are the same in both
		// cases.
		if (!codes.equals(upper) && !codes.equals(codes.toLowerCase())) {
			return false;
		}
		if (PAT_SINGLE.matcher(upper).matches()) {
			return true;
		}
		// The combination pattern needs at least one '+' or '/', as in "M+G" or "m/g/t".
		return allowCombinations && PAT_COMBINATION.matcher(upper).matches();
	}

	@Override
	public int getZ() {
		return z;
	}

	public int getA() {
		return a;
	}

	public String getIsomericCodes() {
		return isomericCodes;
	}

	@Override
	public int getType() {
		return ISOMERECODES;
	}

	@Override
	protected int getClassOrder() {
		return ORDER_ISOMERECODES;
	}

	@Override
	protected int compareToSameClass(MaterialId o) {
		IsomereCodesMaterialId other = (IsomereCodesMaterialId) o;
		if (z != other.z) {
			return z < other.z ? -1 : 1;
		}
		if (a != other.a) {
			return a < other.a ? -1 : 1;
		}
		// String.compareTo is case-sensitive, so "m/g" and "M/G" are different ids, and upper case
		// sorts first.
		return isomericCodes.compareTo(other.isomericCodes);
	}

	@Override
	public int hashCode() {
		// A is at most 999, so z * 1000 + a is unique. For Z=56, A=137 it gives 56137 * 31 plus
		// the hash of the codes. Equal ids have equal fields, so their hashes agree.
		return (z * 1000 + a) * 31 + isomericCodes.hashCode();
	}

	@Override
	public String getLongName() {
		return getNameFromZ(z) + " " + a + " (" + isomericCodes + ")";
	}

	@Override
	public String toShortString() {
		return getSymbol() + a + "-" + isomericCodes;
	}

	@Override
	public String toString() {
		return toShortString();
	}

	/**
	 * The form MaterialId.decode reads: "BA137-m/g" (the codes keep their case).
	 */
	@Override
	public String code() {
		return getCodeSymbol() + a + "-" + isomericCodes;
	}

}

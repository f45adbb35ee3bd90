package org.brametro.tools;

/**
 * Java 8 methods for code that was written for older runtimes.
 */
public final class Java18Helper {

	private Java18Helper() {
	}

	/** Same as Double.hashCode(double). */
	public static int Double_hashCode(double d) {
		// Double.hashCode(double) exists since Java 8, and is the same as
		// Double.valueOf(d).hashCode().
		return Double.hashCode(d);
	}
}

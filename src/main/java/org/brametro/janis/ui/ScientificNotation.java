package org.brametro.janis.ui;

/** Outils pour la Notation Scientifique Anglosaxonne. */
public class ScientificNotation {
	private ScientificNotation() {
	}

	/**
	 * Accepts "1.5 +3", "1.5e-3" or "1.5 3" and rewrites to Java syntax before Double.parseDouble.
	 * Any sign is taken as the exponent start, so "-2" alone stays "-2" because position 0 is
	 * skipped.
	 */
	public static double parseDouble(String aString)
			throws NumberFormatException {
		String buffer = aString.trim();
		int expPlusPosition = buffer.lastIndexOf('+');
		int expMinusPosition = buffer.lastIndexOf('-');
		int expPosition = expPlusPosition > expMinusPosition ? expPlusPosition
				: expMinusPosition;
		
		// With no exponent sign, a last space separates mantissa and exponent: "2.5 4" becomes "2.5e4".
		if (expPosition <= 0) {
			// exception anglosaxonne
			int lastSpacePosition = buffer.lastIndexOf(' ');
			if (lastSpacePosition != -1)
				expPosition = lastSpacePosition;
			else
				expPosition = -1;
		}
		if (expPosition > 0) {
			String mantisse = buffer.substring(0, expPosition);
			mantisse = mantisse.trim();
			String exponent = buffer.substring(expPosition);
			exponent = exponent.trim();
			// exception anglosaxonne
			int spacePosition = exponent.lastIndexOf(' ');
			// Removes an inner space of the exponent, e.g. "+ 3" becomes "+3".
			if (spacePosition > 0)
				exponent = exponent.substring(0, spacePosition)
						+ exponent.substring(spacePosition + 1);
			// on regarde si la mantisse a déjà un 'e'
			if (mantisse.lastIndexOf('E') > 0 || mantisse.lastIndexOf('e') > 0)
				buffer = mantisse + exponent;
			else
				buffer = mantisse + "e" + exponent;
		}
		// Still throws NumberFormatException on text that stays malformed after the rewrite.
		return Double.parseDouble(buffer);
	}
}

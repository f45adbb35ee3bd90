package org.brametro.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Writes doubles with a number of fraction digits between a minimum and a maximum; very large or
 * very small numbers in exponent form.
 */
public class DoubleFormat {

	private final DecimalFormat plain;
	private final DecimalFormat exponent;

	public DoubleFormat(int minFractionDigits, int maxFractionDigits) {
		// US symbols keep '.' as the decimal separator whatever the default locale is.
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
		plain = new DecimalFormat("0", symbols);
		plain.setMinimumFractionDigits(minFractionDigits);
		plain.setMaximumFractionDigits(maxFractionDigits);
		// Grouping off, so 1234567 gives "1234567" and not "1,234,567".
		plain.setGroupingUsed(false);
		exponent = new DecimalFormat("0.0E0", symbols);
		exponent.setMinimumFractionDigits(minFractionDigits);
		exponent.setMaximumFractionDigits(maxFractionDigits);
	}

	/** "1.5", "0.000123", "1.5E-7", "2.0E9"; NaN and infinities as Double.toString writes them. */
	public String format(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return Double.toString(d);
		}
		double a = Math.abs(d);
		// Zero never takes exponent form. 0.00005 and 12345678 take exponent form, while 0.0001
		// and 9999999 stay plain.
		if (a != 0.0 && (a < 1e-4 || a >= 1e7)) {
			return exponent.format(d);
		}
		return plain.format(d);
	}
}

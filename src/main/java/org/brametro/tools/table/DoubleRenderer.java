/*
 * Formats numbers for table cells with two US-locale DecimalFormats, choosing one by magnitude;
 * values that are not numbers show their toString. The clipboard gets a separate, unrounded text.
 */
package org.brametro.tools.table;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.brametro.tools.ClipboardRenderer;

/**
 * Shows doubles right aligned, in plain or exponent form as they are large or small; NaN and
 * null show "-". The clipboard gets the full double.
 */
public class DoubleRenderer extends DefaultTableCellRenderer implements ClipboardRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps up to six decimals, so 3.14159265 shows as 3.141593 and 2.0 shows as 2.
	 */
	private final DecimalFormat plain = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));
	private final DecimalFormat exponent = new DecimalFormat("0.#####E0", DecimalFormatSymbols.getInstance(Locale.US));

	public DoubleRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		setText(format(value));
	}

	private String format(Object value) {
		if (!(value instanceof Number)) {
			return value == null ? "-" : value.toString();
		}
		double d = ((Number) value).doubleValue();
		if (Double.isNaN(d)) {
			return "-";
		}
		if (Double.isInfinite(d)) {
			return d > 0 ? "\u221E" : "-\u221E";
		}
		double a = Math.abs(d);
		// Zero stays in plain form; 0.0005 gives 5E-4 and 12345678 gives 1.23457E7.
		if (a != 0.0 && (a < 1e-3 || a >= 1e7)) {
			return exponent.format(d);
		}
		return plain.format(d);
	}

	public String getClipboardStr(Object value) {
		if (value == null) {
			return "";
		}
		// Null and a NaN Double copy as empty text; other values go through String.valueOf, so
		// doubles are not rounded.
		if (value instanceof Double && ((Double) value).isNaN()) {
			return "";
		}
		return String.valueOf(value);
	}
}

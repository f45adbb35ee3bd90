package org.brametro.janis.app.gui.tools.renderers;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;

/**
 * Table renderer for values in search results: right aligned, in their best unit with up to six
 * decimals.
 */
public class ValueCellRenderer extends ValueRenderer {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * At least one integer digit and up to six decimals, with trailing zeros dropped: 0.1234567
	 * gives "0.123457".
	 */
	private static final String PATTERN = "0.######";

	public ValueCellRenderer() {
		super(new DecimalFormat(PATTERN));
		setHorizontalAlignment(SwingConstants.RIGHT);
	}
}

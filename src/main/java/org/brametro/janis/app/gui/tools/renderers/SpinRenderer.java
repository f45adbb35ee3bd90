/*
 * Renders spins right-aligned as their string, with the numeric J value as tooltip, and gives the
 * clipboard the decimal value instead of the displayed text.
 */
package org.brametro.janis.app.gui.tools.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.brametro.janis.format.endf.data.resonances.Spin;
import org.brametro.tools.ClipboardRenderer;

/**
 * Table renderer for spins (e.g. "3/2").
 */
public class SpinRenderer extends DefaultTableCellRenderer implements ClipboardRenderer {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(SpinRenderer.class);

	public SpinRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Object v = value;
		if (value == null) {
			v = "-";
			setToolTipText("no value");
		} else if (!(value instanceof Spin)) {
			logger.error("value not instance of Spin ! [" + value.getClass() + "]");
			setToolTipText(null);
		} else {
			Spin spin = (Spin) value;
			v = spin.toString();
			// For a spin whose doubleValue is 1.5 the tooltip reads "J = 1.5".
			setToolTipText("J = " + spin.doubleValue());
		}
		return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
	}

	/**
	 * Returns an empty string for null, the decimal value for a spin, and the plain string for any
	 * other type.
	 */
	public String getClipboardStr(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Spin) {
			return Double.toString(((Spin) value).doubleValue());
		}
		return String.valueOf(value);
	}
}

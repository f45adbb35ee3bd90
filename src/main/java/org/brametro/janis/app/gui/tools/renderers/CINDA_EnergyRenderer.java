/*
 * Renders CINDA energies right-aligned as their CINDA text, with their tooltip. A null value shows
 * "-", and a value of another type is logged and passed on unchanged.
 */
package org.brametro.janis.app.gui.tools.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.brametro.janis.format.cinda.data.CINDA_Energy;

/**
 * Table renderer for CINDA energies: the energy as written in CINDA, with its meaning as
 * tooltip.
 */
public class CINDA_EnergyRenderer extends DefaultTableCellRenderer {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(CINDA_EnergyRenderer.class);

	public CINDA_EnergyRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The tooltip is set in every branch because the same renderer component draws every cell,
		// so a previous cell's tooltip would otherwise remain.
		Object v = value;
		if (value == null) {
			v = "-";
			setToolTipText("no value");
		} else if (!(value instanceof CINDA_Energy)) {
			logger.error("value not instance of CINDA_Energy ! [" + value.getClass() + "]");
			setToolTipText(null);
		} else {
			CINDA_Energy energy = (CINDA_Energy) value;
			v = energy.getCINDAString();
			setToolTipText(energy.getTooltip());
		}
		return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
	}
}

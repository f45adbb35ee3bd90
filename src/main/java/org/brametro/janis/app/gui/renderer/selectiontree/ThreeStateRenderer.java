package org.brametro.janis.app.gui.renderer.selectiontree;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.brametro.janis.ui.renderer.ThreeState;

/**
 * Renders a ThreeState cell as the row of producer check boxes (plot, table...) of the data; a
 * hidden state renders as an empty cell.
 */
public class ThreeStateRenderer extends ThreeStatePanel implements TableCellRenderer {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * One label is reused for every null or hidden cell.
	 */
	private final JLabel emptyLabel = new JLabel("");

	public ThreeStateRenderer() {
		super();
		// Opaque so that the background set for each cell is painted. A JLabel is not opaque by
		// default.
		emptyLabel.setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		ThreeState threeState = (ThreeState) value;
		if ((threeState == null) || !threeState.isVisible()) {
			emptyLabel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return emptyLabel;
		}
		updateComponentWithThreeState(threeState);
		if (isSelected) {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		} else {
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		}
		return this;
	}
}

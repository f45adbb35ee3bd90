package org.brametro.janis.app.gui.viewer.plotter.settings;

import javax.swing.ListCellRenderer;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.tools.orderchooser.JOrderChooser;

/**
 * Chooses the order in which the plots are drawn: the first of the list is drawn first, under the
 * others. The items are the refs of the plotted data.
 */
public class JPlotsOrderChooser extends JOrderChooser<AbsoluteRefs> {
	public static final long serialVersionUID = 5350643909130537284L;

	public JPlotsOrderChooser() {
		super();
		setName("JPlotsOrderChooser");
		// These are only the default end labels; owners may overwrite them after construction, as
		// the plotter settings dialog does.
		setLabelTop("Drawn first (below)");
		setLabelBottom("Drawn last (on top)");
		setLabelButtonTop("Move Top");
		setLabelButtonUp("Move Up");
		setLabelButtonDown("Move Down");
		setLabelButtonBottom("Move Bottom");
	}

	/**
	 * Sets how the plots are shown in the list.
	 */
	public void setItemsRenderer(ListCellRenderer renderer) {
		setCellRenderer(renderer);
	}
}

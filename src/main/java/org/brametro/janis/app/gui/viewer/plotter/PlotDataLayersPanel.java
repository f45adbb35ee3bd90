/*
 * Adds Color and Style buttons and a renderer for the property column to the generic layers panel.
 * Both buttons act on the layer selected at click time. They edit that layer's PlotProperty in
 * place through a dialog and then call refresh. The renderer shows each property as a colored
 * square and a word for its kind.
 */
package org.brametro.janis.app.gui.viewer.plotter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.viewer.common.layers.RenderDataLayersPanel;
import org.brametro.janis.app.gui.viewer.plotter.plots.ContinuousPlotPropertyEditor;
import org.brametro.janis.app.gui.viewer.plotter.plots.PlotMarkChooser;
import org.brametro.janis.ui.viewer.RenderDataLayer;
import org.brametro.janis.ui.viewer.plotter.PlotData;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PonctualPlotProperty;

/**
 * The layers of a plotted data, with the buttons that edit the color and the line or marks of the
 * selected layer.
 */
public class PlotDataLayersPanel extends RenderDataLayersPanel {
	public static final long serialVersionUID = 5350643909130537284L;

	/** Shows a layer's plot property: its color and its kind */
	private static class PlotPropertyCellRenderer extends DefaultTableCellRenderer {
		public static final long serialVersionUID = 5350643909130537284L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// The superclass gets null, so it sets colors and border and a blank text; the real
			// text and icon follow.
			super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
			final PlotProperty pp = (PlotProperty) value;
			// One renderer serves all cells, so an empty cell clears the icon and text left from
			// the previous cell.
			if (pp == null) {
				setIcon(null);
				setText("");
				return this;
			}
			// Continuous properties read "line", ponctual ones "marks", and any other kind "rays".
			setText((pp instanceof ContinuousPlotProperty) ? "line" : ((pp instanceof PonctualPlotProperty) ? "marks"
					: "rays"));
			// The icon holds this cell's property, so it paints that property's color at paint
			// time.
			setIcon(new Icon() {
				public int getIconWidth() {
					return 12;
				}

				public int getIconHeight() {
					return 12;
				}

				public void paintIcon(Component c, Graphics g, int x, int y) {
					// A null color paints black. The outline is 11 by 11 because drawRect covers
					// one pixel more than its size, which keeps it inside the 12 pixel square.
					g.setColor(pp.getColor() == null ? Color.black : pp.getColor());
					g.fillRect(x, y, 12, 12);
					g.setColor(Color.darkGray);
					g.drawRect(x, y, 11, 11);
				}
			});
			return this;
		}
	}

	public PlotDataLayersPanel(PlotData plotData) {
		super(plotData);
		setName("PlotDataLayersPanel");
	}

	@Override
	protected List<JButton> getCustomLayersButtons() {
		List<JButton> result = new ArrayList<JButton>();
		JButton color = new JButton("Color...");
		color.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected layer is read when the button is clicked, not when the button is
				// made.
				onLayerColor(getSelectedLayer());
			}
		});
		result.add(color);
		JButton style = new JButton("Style...");
		style.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onLayerStyle(getSelectedLayer());
			}
		});
		result.add(style);
		return result;
	}

	@Override
	protected TableCellRenderer getRenderPropertyCellRenderer() {
		return new PlotPropertyCellRenderer();
	}

	private void onLayerColor(RenderDataLayer layer) {
		try {
			// No selection, or a property that is not a PlotProperty, does nothing.
			if ((layer == null) || !(layer.getRenderProperty() instanceof PlotProperty)) {
				return;
			}
			PlotProperty pp = (PlotProperty) layer.getRenderProperty();
			Color c = JColorChooser.showDialog(this, "Plot color", pp.getColor());
			// showDialog returns null on cancel, which keeps the old color and skips the refresh.
			if (c != null) {
				pp.setColor(c);
				refresh();
			}
		} catch (Throwable t) {
			// Errors are reported through the application error handler, not thrown out of the
			// button event.
			JanisErrorHandler.catchError(t);
		}
	}

	private void onLayerStyle(RenderDataLayer layer) {
		try {
			if ((layer == null) || !(layer.getRenderProperty() instanceof PlotProperty)) {
				return;
			}
			PlotProperty pp = (PlotProperty) layer.getRenderProperty();
			if (pp instanceof ContinuousPlotProperty) {
				ContinuousPlotPropertyEditor editor = new ContinuousPlotPropertyEditor();
				editor.setPlotProperty(pp);
				// the editor writes into the property as the user changes it
				JOptionPane.showMessageDialog(this, editor, "Line", JOptionPane.PLAIN_MESSAGE);
			} else if (pp instanceof PonctualPlotProperty) {
				PonctualPlotProperty ppp = (PonctualPlotProperty) pp;
				PlotMarkChooser chooser = new PlotMarkChooser();
				chooser.setPlotMark(ppp.getPlotMark());
				int answer = JOptionPane.showConfirmDialog(this, chooser, "Marks", JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE);
				// The mark is kept only on Ok with a mark chosen; cancelling leaves the old one.
				if ((answer == JOptionPane.OK_OPTION) && (chooser.getPlotMark() != null)) {
					ppp.setPlotMark(chooser.getPlotMark());
				}
			} else {
				JOptionPane.showMessageDialog(this, "Only the color of this plot can be changed", "Style",
						JOptionPane.INFORMATION_MESSAGE);
			}
			// Runs after any of the three dialogs, even when nothing changed.
			refresh();
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		}
	}
}

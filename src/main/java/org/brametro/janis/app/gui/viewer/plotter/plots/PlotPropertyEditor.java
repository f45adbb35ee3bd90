package org.brametro.janis.app.gui.viewer.plotter.plots;

import org.brametro.janis.view.plot.PlotProperty;

/**
 * Editor of the display property of one plot (line, marks...). Changes are written straight into
 * the property.
 */
public interface PlotPropertyEditor {

	/**
	 * Shows the property and binds the editor to it.
	 *
	 * @throws IllegalArgumentException if the editor does not edit this kind of property
	 */
	public void setPlotProperty(PlotProperty plotProperty);

	/**
	 * Turns editing of the bound property on or off.
	 */
	public void setEnabled(boolean enabled);
}

/*
 * Lets code act on each concrete render data kind: an accept implementation calls the visit method
 * for its own type, so callers need no type checks.
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.ui.viewer.mapviewer.MapPlotData;
import org.brametro.janis.ui.viewer.plotter.PlotData;
import org.brametro.janis.ui.viewer.tabler.TableData;

/**
* Allows for double dispatch handling of RenderData objects
*/
public interface RenderDataVisitor {
	
	public void visitPlotData(PlotData plotData);
	public void visitTableData(TableData tableData);
    public void visitMapPlotData(MapPlotData mapPlotData);
}

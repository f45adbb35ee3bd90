/*
 * Holds, for one node of the renderer selection tree, the render data last supplied for each
 * viewer: one slot for the plotter and one for the tabler. setRenderData picks the slot from the
 * viewer type and casts the data to that slot's type. Passing null empties the slot, and
 * isEditable reports whether any slot is filled.
 */
package org.brametro.janis.ui.renderer;

import java.io.Serializable;

import org.brametro.janis.ui.viewer.RenderData;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.plotter.PlotData;
import org.brametro.janis.ui.viewer.tabler.TableData;

public class DisplayedData implements Serializable {

	// =========================================================================
	// CONSTANTS AND STATIC VALUES
	// =========================================================================

	/** version pour serialisation */
	public static final long serialVersionUID = 5350643909130537284L;

	// =========================================================================
	// INSTANCE VALUES
	// =========================================================================

	/** pour le traceur */
	private PlotData plotData;

	/** pour le tableur */
	private TableData tableData;

	// =========================================================================
	// CONSTRUCTORS AND UTILITIES
	// =========================================================================

	public DisplayedData() {
		super();
		this.plotData = null;
		this.tableData = null;
	}

	// =========================================================================
	// INSTANCE PUBLIC API
	// =========================================================================

	public void setRenderData(ViewerType viewerType, RenderData newRenderData) {
		// A null viewerType makes the switch throw a NullPointerException. Data whose class does
		// not match the chosen slot fails the cast with a ClassCastException.
		switch (viewerType) {
		case PLOTTER:
			plotData = (PlotData) newRenderData;
			break;
		case TABLER:
			tableData = (TableData) newRenderData;
			break;
		// Viewer types other than PLOTTER and TABLER are ignored, and both slots stay as they
		// were.
		default:
			break;
		}
	}

	public PlotData getPlotData() {
		return plotData;
	}

	public TableData getTableData() {
		return tableData;
	}

	public boolean isEditable() {
		// Becomes true as soon as either viewer has supplied data, and false again once both slots
		// are set back to null.
		return (plotData!=null || tableData!=null);
	}

}

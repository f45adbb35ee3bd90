package org.brametro.janis.book;

import java.util.Collections;
import java.util.List;

import org.brametro.janis.database.local.endf.ENDFMaterialIntegralData;
import org.brametro.janis.ui.viewer.plotter.PlotterState;

/**
 * A page of a BarnBook, as built by a plotter thread for the output threads: its key, the plotter
 * showing its data (null when there is nothing to plot), the integral data rows of its libraries
 * and the Q-values of its reactions. A page may also carry its navigation links, for the outputs
 * that write them.
 */
public class BarnBookPage {

	private final BarnBookItemKey key;
	private final PlotterState plotterState;
	private final List<ENDFMaterialIntegralData.Row> interRows;
	private final List<QValueCalc.Reaction> qValuesRows;
	/**
	 * This is the only field that can change, and it stays null until setNavigation is called.
	 */
	private BarnBookPageNavigation navigation;

	/**
	 * Null lists are kept as empty lists.
	 */
	public BarnBookPage(BarnBookItemKey key, PlotterState plotterState, List<ENDFMaterialIntegralData.Row> interRows,
			List<QValueCalc.Reaction> qValuesRows) {
		this.key = key;
		this.plotterState = plotterState;
		// A null list becomes the shared immutable empty list, so adding rows to such a page
		// throws. A given list is kept as it is, not copied.
		this.interRows = (interRows == null) ? Collections.<ENDFMaterialIntegralData.Row> emptyList() : interRows;
		this.qValuesRows = (qValuesRows == null) ? Collections.<QValueCalc.Reaction> emptyList() : qValuesRows;
		this.navigation = null;
	}

	public BarnBookItemKey getKey() {
		return key;
	}

	public PlotterState getPlotterState() {
		return plotterState;
	}

	public List<ENDFMaterialIntegralData.Row> getInterRows() {
		return interRows;
	}

	public List<QValueCalc.Reaction> getQValuesRows() {
		return qValuesRows;
	}

	/** The links to the other pages, or null when not set. */
	public BarnBookPageNavigation getNavigation() {
		return navigation;
	}

	public void setNavigation(BarnBookPageNavigation navigation) {
		this.navigation = navigation;
	}

	@Override
	public String toString() {
		// "empty" marks a page with nothing to plot.
		return "BarnBookPage[" + key + (plotterState == null ? ", empty" : "") + "]";
	}
}

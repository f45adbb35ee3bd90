package org.brametro.janis.view.plot;

import org.brametro.janis.view.Producer2D;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.math.units.ValueRange;

public interface	PlotProducer	extends Producer2D {
	/** Crée un objet représenant un tracé. */
	public abstract	Plot	getPlot(
		PlottingPlotterParameters plotterParameters,
		RenderingDataParameters dataParameters) throws PlottingException;
	
	/** Indique le type de représentation du tracé. */
	public abstract PlotType	getPlotTypeNeeded() throws PlottingException;
	
	/** Indique un intervalle de valeurs facile à construire et proche de la valeur donnée. */
	public abstract ValueRange	getYRange(
		RenderingViewer2DParameters viewerParameters,
		RenderingDataParameters dataParameters,
		ValueRange xRange) throws RenderingException;
	/**
	 * Default drawing properties for plots from this producer.
	 */
	public abstract PlotProperty	getDefaultPlotProperty() throws PlottingException;
	
	/** Calcule l'intervalle en x qu'occuperait le tracé selon l'échelle donnée. */
	public ValueRange	getAutomaticXRange(
		PlottingPlotterParameters plotterParameters,
		RenderingDataParameters dataParameters) throws PlottingException;
		
	/** Calcule l'intervalle en y qu'occuperait le tracé selon l'échelle donnée. */
	public ValueRange	getAutomaticYRange(
		PlottingPlotterParameters plotterParameters,
		RenderingDataParameters dataParameters, ValueRange xRange) throws PlottingException;
}

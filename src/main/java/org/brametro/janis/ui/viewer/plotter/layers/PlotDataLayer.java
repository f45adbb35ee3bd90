package org.brametro.janis.ui.viewer.plotter.layers;

import org.apache.log4j.Logger;
import org.brametro.janis.ui.viewer.RenderDataLayer;
import org.brametro.janis.ui.viewer.plotter.PlotData;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.view.RenderProperty;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlottingException;

/**
 * One curve of a PlotData: its fixed values and how it is drawn (a PlotProperty).
 */
public class PlotDataLayer extends RenderDataLayer {

    public static final long serialVersionUID = 5350643909130537284L;

    private static final Logger logger = Logger.getLogger(PlotDataLayer.class);

    public PlotDataLayer(PlotData plotData) {
        super(plotData);
    }

    public PlotData getPlotData() {
        // The constructor only takes a PlotData as owner, so this cast holds for every layer.
        return (PlotData) renderDataLayered;
    }

    /**
     * The producer's default property, given the next style (color, line, mark) of the plotter's
     * scheme. Runs from the RenderDataLayer constructor, so it only uses the owner data.
     */
    @Override
    protected RenderProperty createRenderProperty() {
        PlotData plotData = (PlotData) renderDataLayered;
        PlotProperty result;
        try {
            result = plotData.getPlotProducer().getDefaultPlotProperty();
        } catch (PlottingException e) {
            logger.error("createRenderProperty : no default property for " + plotData.getDataRefs(), e);
            // When the producer has no default, a continuous property is used so that the layer
            // still gets one.
            result = new ContinuousPlotProperty();
        }
        PlotterState plotterState = plotData.getPlotterState();
        // This runs after the fallback too, so a layer whose default failed still gets the
        // scheme's style.
        plotterState.getPlotsPropertiesManager().applyNextProperties(result);
        return result;
    }

    public PlotProperty getPlotProperty() {
        return (PlotProperty) getRenderProperty();
    }

    public void setPlotProperty(PlotProperty plotProperty) {
        setRenderProperty(plotProperty);
    }
}

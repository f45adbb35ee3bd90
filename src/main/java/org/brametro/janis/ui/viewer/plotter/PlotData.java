package org.brametro.janis.ui.viewer.plotter;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.RenderDataLayer;
import org.brametro.janis.ui.viewer.RenderDataLayered;
import org.brametro.janis.ui.viewer.RenderDataVisitor;
import org.brametro.janis.ui.viewer.plotter.layers.PlotDataLayer;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlottingException;

/**
 * The data of one producer shown in a plotter: one or more layers, each a curve for its own fixed
 * values of the variables not on the X axis.
 */
public class PlotData extends RenderDataLayered {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The producer's variables are the X variables of the plot type it needs (also those it does
     * not allow on the X axis). The data registers itself in the plotter state.
     */
    public PlotData(AbsoluteRefs refs, PlotterState plotterState, PlotProducer plotProducer) throws PlottingException {
        // The argument is evaluated before super runs, so a null producer fails here, before the
        // data is registered.
        super(refs, plotterState, plotProducer, plotProducer.getPlotTypeNeeded().getXVariables());
    }

    @Override
    public void accept(RenderDataVisitor visitor) {
        visitor.visitPlotData(this);
    }

    @Override
    protected RenderDataLayer createLayer() {
        // Every layer is created here as a PlotDataLayer, which is what lets getPlotDataLayer cast
        // without checking.
        return new PlotDataLayer(this);
    }

    public PlotterState getPlotterState() {
        // The cast holds because the constructor hands a PlotterState to super.
        return (PlotterState) getViewerState();
    }

    public PlotProducer getPlotProducer() {
        // The cast holds because the constructor hands a PlotProducer to super.
        return (PlotProducer) getProducer2D();
    }

    public PlotDataLayer getPlotDataLayer(int i) {
        return (PlotDataLayer) getLayer(i);
    }

    @Override
    public String toString() {
        return "PlotData[" + getDataRefs() + ", " + getLayersCount() + " layers]";
    }
}

/*
 * Stands in for a target data function whose refs the subclass supplies. Every data, plot and
 * table call reads the target through the link's origin connections and forwards the call to it.
 * Reading failures become MissingOperandException, which getState turns into the unavailable state
 * and the plot and table methods wrap in PlottingException or TablingException. getTargetData
 * calls readDataFunction each time without storing the result, so an origin must be set before any
 * delegated call can succeed.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * A data function standing for another one (its target), read from the connections of the
 * link's origin: it renders as its target does.
 */
abstract class AbstractDataFunctionLink extends DataFunctionVirtual implements PlotProducer, TableProducer {

    public static final long serialVersionUID = 5350643909130537284L;

    protected AbstractDataFunctionLink(DataLeafId id) {
        super(id);
    }

    /**
     * @return the absolute refs of the target
     * @throws MissingOperandException if they cannot be computed (no origin yet)
     */
    public abstract AbsoluteRefs getTargetRefs();

    /**
     * @return the target data function
     * @throws MissingOperandException if it cannot be read
     */
    public DataFunction getTargetData() {
        // The refs are computed before the origin check so the error can name them; getTargetRefs
        // may itself throw MissingOperandException.
        AbsoluteRefs targetRefs = getTargetRefs();
        if (getOrigin() == null) {
            throw new MissingOperandException("No connections to read [" + targetRefs.toShortString() + "]");
        }
        // Other runtime errors are wrapped so callers need to catch only MissingOperandException,
        // and one already of that type is rethrown rather than wrapped twice.
        try {
            return readDataFunction(getOrigin(), targetRefs);
        } catch (MissingOperandException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new MissingOperandException("Cannot read [" + targetRefs.toShortString() + "]", e);
        }
    }

    @Override
    public int getState() {
        // Availability is tested by actually reading the target, so each call costs one read.
        try {
            getTargetData();
            return STATE_AVAILABLE;
        } catch (MissingOperandException e) {
            return STATE_UNAVAILABLE;
        }
    }

    @Override
    public Function getFunction() {
        // These data delegates, like the range ones below, let MissingOperandException reach the
        // caller unchecked.
        return getTargetData().getFunction();
    }

    @Override
    public VariableDimension[] getXDimensions() {
        return getTargetData().getXDimensions();
    }

    @Override
    public Unit getYUnit() {
        return getTargetData().getYUnit();
    }

    /**
     * Maps both failure paths, an unreadable target or a target that is not a PlotProducer, to
     * PlottingException for the plot methods.
     */
    private PlotProducer getTargetPlotProducer() throws PlottingException {
        try {
            DataFunction target = getTargetData();
            if (!(target instanceof PlotProducer)) {
                throw new PlottingException("[" + getTargetRefs().toShortString() + "] cannot be plotted");
            }
            return (PlotProducer) target;
        } catch (MissingOperandException e) {
            throw new PlottingException(e);
        }
    }

    /**
     * Same as for plotting, with TablingException for a target that cannot be read or is not a
     * TableProducer.
     */
    private TableProducer getTargetTableProducer() throws TablingException {
        try {
            DataFunction target = getTargetData();
            if (!(target instanceof TableProducer)) {
                throw new TablingException("[" + getTargetRefs().toShortString() + "] cannot be tabled");
            }
            return (TableProducer) target;
        } catch (MissingOperandException e) {
            throw new TablingException(e);
        }
    }

    public Plot getPlot(PlottingPlotterParameters plotterParameters, RenderingDataParameters dataParameters)
            throws PlottingException {
        return getTargetPlotProducer().getPlot(plotterParameters, dataParameters);
    }

    public PlotType getPlotTypeNeeded() throws PlottingException {
        return getTargetPlotProducer().getPlotTypeNeeded();
    }

    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        return getTargetPlotProducer().getDefaultPlotProperty();
    }

    @Override
    public ValueRange getYRange(RenderingViewer2DParameters viewerParameters, RenderingDataParameters dataParameters,
            ValueRange xRange) {
        return getTargetData().getYRange(viewerParameters, dataParameters, xRange);
    }

    @Override
    public ValueRange getXRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams) {
        return getTargetData().getXRange(viewerParams, dataParams);
    }

    public AbstractValue[] getDataXValues(TablingTablerParameters ttp, RenderingDataParameters rdp) throws TablingException {
        return getTargetTableProducer().getDataXValues(ttp, rdp);
    }

    public TableColumns getTableColumns(TablingTablerParameters ttp, RenderingDataParameters rdp) throws TablingException {
        return getTargetTableProducer().getTableColumns(ttp, rdp);
    }

    public Table getTable(TablingTablerParameters ttp, RenderingDataParameters rdp, AbstractValue[] xValues)
            throws TablingException {
        return getTargetTableProducer().getTable(ttp, rdp, xValues);
    }

    public TableType getTableTypeNeeded() throws TablingException {
        return getTargetTableProducer().getTableTypeNeeded();
    }
}

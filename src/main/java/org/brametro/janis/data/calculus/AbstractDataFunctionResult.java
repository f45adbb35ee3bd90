/*
 * Base for data functions computed from operands, where subclasses supply the function, the y unit
 * and the operand collection. Plots and tables are built from getFunction under this data's name
 * and unit. getPlotTypeNeeded takes its scales from the first operand that is a PlotProducer.
 * getState reports the data unavailable whenever getFunction throws, and MissingOperandException
 * from the rendering methods is rethrown as PlottingException or TablingException.
 */
package org.brametro.janis.data.calculus;

import java.util.Collection;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.NamedDataLeafId;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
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

/**
 * A data function computed from operands (a computed data, the result of an equation): it is
 * plotted and tabled from its function, under its name and in its own unit, with the scales of
 * its first operand that can be plotted.
 */
abstract class AbstractDataFunctionResult extends DataFunctionVirtual implements PlotProducer, TableProducer {

    public static final long serialVersionUID = 5350643909130537284L;

    protected AbstractDataFunctionResult(NamedDataLeafId id) {
        super(id);
    }

    public String getName() {
        // The constructor accepts only a NamedDataLeafId, which this cast relies on.
        return ((NamedDataLeafId) id).getName();
    }

    /**
     * @return the operands the function is computed from
     * @throws MissingOperandException if one cannot be reached
     */
    protected abstract Collection<DataFunction> getOperandsCollection();

    /**
     * Takes the scales of the plot type of an operand.
     */
    protected void adoptOperandPlotType(PlotType result, PlotType operandType) {
        // Only the scale types are copied; the variables and title set by getPlotTypeNeeded stay
        // as they are. Subclasses can override this to copy more.
        result.setXScaleType(operandType.getXScaleType());
        result.setYScaleType(operandType.getYScaleType());
    }

    @Override
    public int getState() {
        try {
            // Any RuntimeException, not only MissingOperandException, marks the data unavailable;
            // the function is requested just to test whether it can be built.
            getFunction();
            return STATE_AVAILABLE;
        } catch (RuntimeException e) {
            return STATE_UNAVAILABLE;
        }
    }

    /**
     * @return the physical dimension of the values: the name of this data in its unit
     */
    protected PhysDimension getPhysDimension() {
        return new PhysDimension(getName(), getYUnit());
    }

    public PlotType getPlotTypeNeeded() throws PlottingException {
        try {
            // The plot type needs the function's variables, so even asking for the type requires
            // building the function.
            PlotType result = new PlotType(getFunction().getVariables(), getPhysDimension());
            result.setTitle(getName());
            // With no plottable operand, the scales stay as PlotType's constructor set them. A
            // PlottingException from the operand's own getPlotTypeNeeded propagates unwrapped.
            for (DataFunction op : getOperandsCollection()) {
                if (op instanceof PlotProducer) {
                    adoptOperandPlotType(result, ((PlotProducer) op).getPlotTypeNeeded());
                    break;
                }
            }
            return result;
        } catch (MissingOperandException e) {
            throw new PlottingException(e);
        }
    }

    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        // Results are always drawn as continuous curves, whatever property the operands use.
        return new ContinuousPlotProperty();
    }

    public Plot getPlot(PlottingPlotterParameters plotterParameters, RenderingDataParameters dataParameters)
            throws PlottingException {
        try {
            // The function renders with this data's x dimensions and y unit, not those of the
            // operands.
            return getFunction().getPlot(plotterParameters, dataParameters, getXDimensions(), getYUnit());
        } catch (MissingOperandException e) {
            throw new PlottingException(e);
        }
    }

    public TableType getTableTypeNeeded() throws TablingException {
        try {
            TableType result = new TableType(getFunction().getVariables(), false);
            result.setTitle(getName());
            return result;
        } catch (MissingOperandException e) {
            throw new TablingException(e);
        }
    }

    public AbstractValue[] getDataXValues(TablingTablerParameters ttp, RenderingDataParameters rdp) throws TablingException {
        try {
            return getFunction().getDataXValues(ttp, rdp, getXDimensions());
        } catch (MissingOperandException e) {
            throw new TablingException(e);
        }
    }

    public TableColumns getTableColumns(TablingTablerParameters ttp, RenderingDataParameters rdp) throws TablingException {
        try {
            // Columns are labelled with this data's name and y unit through getPhysDimension.
            return getFunction().getTableColumns(ttp, rdp, getPhysDimension());
        } catch (MissingOperandException e) {
            throw new TablingException(e);
        }
    }

    public Table getTable(TablingTablerParameters ttp, RenderingDataParameters rdp, AbstractValue[] xValues)
            throws TablingException {
        try {
            return getFunction().getTable(ttp, rdp, xValues, getXDimensions());
        } catch (MissingOperandException e) {
            throw new TablingException(e);
        }
    }
}

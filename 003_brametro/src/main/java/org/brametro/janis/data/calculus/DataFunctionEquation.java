package org.brametro.janis.data.calculus;

import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.db.RelativesRefs;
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
import org.brametro.math.units.Unit;

/**
 * Result of an equation applied under a node (its anchor, the parent of this data): the
 * operands are read at their refs relative to the anchor.
 */
public class DataFunctionEquation extends DataFunctionVirtual implements PlotProducer, TableProducer {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of the result of an equation: the equation's name.
     */
    public static class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private static final String PREFIX = "equation:";

        private final String name;

        public Id(String name) {
            super();
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Id)) {
                return false;
            }
            return name.equals(((Id) o).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public int compareTo(JanisId o) {
            if (!(o instanceof Id)) {
                return super.compareTo(o);
            }
            return name.compareTo(((Id) o).name);
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public String code() {
            return PREFIX + name;
        }

        /**
         * @return the id coded by str, null if str is not an equation id code
         */
        public static DataId decode(String str) {
            if (str.startsWith(PREFIX)) {
                return new Id(str.substring(PREFIX.length()));
            }
            return null;
        }
    }

    private final Equation equation;

    public DataFunctionEquation(Equation equation) {
        super(new Id(equation.getName()));
        this.equation = equation;
    }

    public Equation getEquation() {
        return equation;
    }

    /**
     * @return the refs of the node the operands are relative to
     * @throws MissingOperandException if this data has no origin yet
     */
    private AbsoluteRefs getAnchorRefs() {
        if (getOriginRefs() == null || getOrigin() == null) {
            throw new MissingOperandException("Equation [" + equation.getName() + "] is not placed in a tree");
        }
        return getOriginRefs().getParentAbsoluteRefs();
    }

    /**
     * @return the operands by their absolute refs
     * @throws MissingOperandException if one cannot be read
     */
    public Map<AbsoluteRefs, DataFunction> getOperandsMap() {
        AbsoluteRefs anchorRefs = getAnchorRefs();
        Map<AbsoluteRefs, DataFunction> result = new HashMap<AbsoluteRefs, DataFunction>();
        for (EquationCompiler.Symbol s : equation.getSymbols()) {
            AbsoluteRefs refs = ((RelativesRefs) s.getUserObject()).computeAbsoluteRefs(anchorRefs);
            JanisNode node;
            try {
                node = getOrigin().getJanisNode(refs);
            } catch (JanisConnectionException e) {
                throw new MissingOperandException("Cannot read [" + refs.toShortString() + "]", e);
            }
            if (!(node instanceof DataFunction)) {
                throw new MissingOperandException("[" + refs.toShortString() + "] is not a data function");
            }
            result.put(refs, (DataFunction) node);
        }
        return result;
    }

    @Override
    public Function getFunction() {
        EquationResolverFunction resolver = new EquationResolverFunction(getOrigin(), getAnchorRefs(),
                equation.getRangesMethod(), equation.getRangesMap(), equation.getOutsideValue());
        try {
            equation.getRootNode().acceptPostfix(resolver);
        } catch (EquationCompiler.NodeVisitorException e) {
            throw new MissingOperandException("Cannot compute [" + equation.getName() + "]", e.getNested());
        }
        return (Function) resolver.pop();
    }

    @Override
    public int getState() {
        try {
            getFunction();
            return STATE_AVAILABLE;
        } catch (RuntimeException e) {
            return STATE_UNAVAILABLE;
        }
    }

    @Override
    public VariableDimension[] getXDimensions() {
        return equation.getXDimensions();
    }

    @Override
    public Unit getYUnit() {
        return equation.getYUnit();
    }

    private PhysDimension getPhysDimension() {
        return new PhysDimension(equation.getName(), getYUnit());
    }

    public PlotType getPlotTypeNeeded() throws PlottingException {
        try {
            PlotType result = new PlotType(getFunction().getVariables(), getPhysDimension());
            result.setTitle(equation.getName());
            for (DataFunction op : getOperandsMap().values()) {
                if (op instanceof PlotProducer) {
                    PlotType opType = ((PlotProducer) op).getPlotTypeNeeded();
                    result.setXScaleType(opType.getXScaleType());
                    result.setYScaleType(opType.getYScaleType());
                    break;
                }
            }
            return result;
        } catch (MissingOperandException e) {
            throw new PlottingException(e);
        }
    }

    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        return new ContinuousPlotProperty();
    }

    public Plot getPlot(PlottingPlotterParameters plotterParameters, RenderingDataParameters dataParameters)
            throws PlottingException {
        try {
            return getFunction().getPlot(plotterParameters, dataParameters, getXDimensions(), getYUnit());
        } catch (MissingOperandException e) {
            throw new PlottingException(e);
        }
    }

    public TableType getTableTypeNeeded() throws TablingException {
        try {
            TableType result = new TableType(getFunction().getVariables(), false);
            result.setTitle(equation.getName());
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

/*
 * Exposes a BOXER vector of averaged neutron multiplicities as a dimensionless function of
 * incident energy in eV, which can be plotted and tabulated. The values come from the BOXER_Table
 * given at construction; the group bounds come from BOXER_EnergyGroups, looked up through this
 * object's origin and origin references. The first call to getHistogramFunction pairs bounds and
 * values into a histogram and keeps it in a transient field. Every plotting and tabling method
 * then hands its work to that histogram. The Id decides where this leaf sorts among the other
 * BOXER data.
 */
package org.brametro.janis.format.boxer.data;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.HistogramFunction;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.data.calculus.DataFunctionRuntime;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * Averaged neutron multiplicities (MT 452, 455 or 456) from a BOXER table of type 1, as a histogram over the energy
 * groups.
 */
public class BOXER_NeutronProduction extends DataFunctionRuntime implements PlotProducer, TableProducer {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Any Id instance equals any other and hashes to the same constant, so equality does not
     * depend on object identity.
     */
    public static final class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            return o instanceof Id;
        }

        @Override
        public int hashCode() {
            return 113;
        }

        /**
         * Sorts like an averaged cross section: before the deviations and the matrices.
         */
        @Override
        public int compareTo(JanisId o) {
            // Returns -1 against the relative standard deviation id and against any matrices id,
            // so this leaf comes first of those.
            if (ID.equals(o)) return 0;
            if (BOXER_RelStdDev.ID.equals(o)) return -1;
            if (o instanceof BOXER_Matrices.Id) return -1;
            // Ids not matched above, averaged cross sections included, keep the inherited order.
            return super.compareTo(o);
        }

        @Override
        public String toString() {
            return "Averaged neutron multiplicity";
        }

        @Override
        public String code() {
            return "boxer_avg_nubar";
        }

        public static DataId decode(String text) {
            // Only the exact text "boxer_avg_nubar" gives ID; anything else, null included, gives
            // null.
            return "boxer_avg_nubar".equals(text) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * Source of the multiplicities; getCrossSection reads it on every call, while the histogram
     * reads it only once.
     */
    private final BOXER_Table boxerTable;

    /**
     * Transient, so it is null again after deserialization and the next getHistogramFunction call
     * rebuilds it.
     */
    private transient HistogramFunction lazyHistogramFunction;

    public BOXER_NeutronProduction(BOXER_Table boxerTable) {
        super(ID, new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT), Unit.DIMENSIONLESS);
        this.boxerTable = boxerTable;
    }

    /**
     * @return the averaged multiplicities, which stand for the cross section of the reaction in
     *         the covariance computations
     */
    public double[] getCrossSection() {
        // getVector returns a new expanded array when the table has controls, but the table's own
        // values array when it has none, so writing into the result may change the table.
        return boxerTable.getVector();
    }

    /**
     * Builds the histogram once; the group bounds come from the same origin.
     */
    public HistogramFunction getHistogramFunction() throws MissingOperandException {
        // Built only on the first call; later calls return the same histogram without reading the
        // table again.
        if (lazyHistogramFunction == null) {
            double[] bounds = BOXER_EnergyGroups.getEnergyGroups(getOrigin(), getOriginRefs()).getEnergyGroupsBounds();
            // getVector expands the runs first: values {1.2, 2.5} with controls {2, 1} give {1.2,
            // 1.2, 2.5}.
            lazyHistogramFunction = new HistogramFunction(Variable.E, bounds, boxerTable.getVector());
        }
        return lazyHistogramFunction;
    }

    @Override
    public Function getFunction() throws MissingOperandException {
        return getHistogramFunction();
    }

    private PhysDimension getYDimension() {
        // Name and symbol come from the "nubar" entries of the bundle; if they are missing, the
        // key itself is used for both.
        return BOXER_PhysDimensionFactory.get("nubar", yUnit);
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException {
        PlotType result = new PlotType(getFunction().getVariables(), getYDimension());
        result.setTitle("Neutron multiplicities");
        // Energy is drawn on a log axis and the multiplicity on a linear one.
        result.setXScaleType(ScaleType.LOG_SCALE);
        result.setYScaleType(ScaleType.LIN_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        return new ContinuousPlotProperty();
    }

    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) throws PlottingException {
        // Passes this object's x dimensions and y unit, so the plot uses eV on x and the
        // dimensionless unit on y.
        return getHistogramFunction().getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded() {
        TableType result = new TableType(Variable.E, false);
        result.setTitle("Neutron multiplicities");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // getHistogramFunction's MissingOperandException is not declared here, so it can only pass
        // out as an unchecked exception.
        return getHistogramFunction().getDataXValues(tablerParams, dataParams, xDimensions);
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        return getHistogramFunction().getTableColumns(tablerParams, dataParams, getYDimension());
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] xValues) throws TablingException {
        // The xValues are the ones the table code got earlier from getDataXValues.
        return getHistogramFunction().getTable(tablerParams, dataParams, xValues, xDimensions);
    }
}

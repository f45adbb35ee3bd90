/*
 * Keeps the group averaged cross sections of one reaction, in barns, over energy in eV. The group
 * bounds are not stored here: the first call that needs the histogram looks up the groups leaf of
 * the same origin, pairs the bounds with the values, and caches the result. Every plot and table
 * method hands its work to that cached HistogramFunction. So any view call needs the origin and
 * origin refs of this datablock to be set, and its first call may go to the connection.
 */
package org.brametro.janis.format.errorr.data;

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
import org.brametro.janis.format.endf.records.ENDF_LIST;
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

/**
 * Group averaged cross sections of one reaction (an ERRORR MF3 section), shown as a histogram over
 * the energy groups of the material.
 */
public class ERRORR_AveragedSection extends DataFunctionRuntime implements PlotProducer, TableProducer {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * All Id objects are equal to each other, so any Id stands for ID, and the constant hash code
     * agrees with that equality.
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
            return 207;
        }

        /**
         * Averaged sections sort before the matrices.
         */
        @Override
        public int compareTo(JanisId o) {
            if (ID.equals(o)) return 0;
            // Matches ERRORR_Matrices.Id.compareTo, which returns 1 against ID, so the order holds
            // from both sides.
            if (o instanceof ERRORR_Matrices.Id) return -1;
            return super.compareTo(o);
        }

        @Override
        public String toString() {
            return "Averaged cross section";
        }

        @Override
        public String code() {
            return "errorr_avg_xs";
        }

        /**
         * Inverse of code(): only the exact code string gives ID; any other text, including
         * different case, gives null.
         */
        public static DataId decode(String text) {
            return "errorr_avg_xs".equals(text) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * One value per energy group
     */
    private final double[] crossSection;

    /**
     * Transient, so it is not serialized; after deserialization the next getHistogramFunction call
     * rebuilds it from crossSection and a fresh group lookup.
     */
    private transient HistogramFunction lazyHistogramFunction;

    /**
     * @param list the LIST record of the MF3 section, whose values are the group averaged cross
     *            sections
     */
    public ERRORR_AveragedSection(ENDF_LIST list) {
        super(ID, new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT), NuclearUnit.BARN);
        // Stores the array returned by getData as is, one value per group in group order.
        this.crossSection = list.getData();
    }

    public double[] getCrossSection() {
        return crossSection;
    }

    /**
     * Builds the histogram once; the group bounds come from the MT451 datablock of the same
     * origin.
     */
    public HistogramFunction getHistogramFunction() throws MissingOperandException {
        if (lazyHistogramFunction == null) {
            // Fails with MissingOperandException when the groups cannot be fetched. Nothing is
            // cached then, so a later call tries again.
            ERRORR_GroupsData groupsData = ERRORR_GroupsData.getEnergyGroups(getOrigin(), getOriginRefs());
            // Bounds and values are paired in group order. For example, three bounds frame two
            // groups, and each group takes one value of crossSection.
            lazyHistogramFunction = new HistogramFunction(Variable.E, groupsData.getEnergyGroupsBounds(), crossSection);
        }
        return lazyHistogramFunction;
    }

    @Override
    public Function getFunction() throws MissingOperandException {
        // Generic calculus code reaches the same cached histogram through this method.
        return getHistogramFunction();
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException {
        // The x dimensions come from the histogram variables, so this call may trigger the group
        // lookup.
        PlotType result = new PlotType(getFunction().getVariables(), new PhysDimension("Cross section", yUnit));
        result.setTitle("Cross sections");
        // Both axes use log scales, since energies and cross sections span many decades.
        result.setXScaleType(ScaleType.LOG_SCALE);
        result.setYScaleType(ScaleType.LOG_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        return new ContinuousPlotProperty();
    }

    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) throws PlottingException {
        // Passes the runtime's x dimensions and barn unit so the plot is labelled in eV and barns.
        return getHistogramFunction().getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded() {
        TableType result = new TableType(Variable.E, false);
        result.setTitle("Averaged sections");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // Declares no checked exception, so MissingOperandException from the lookup must be
        // unchecked for this to compile, and a failed lookup propagates to the caller.
        return getHistogramFunction().getDataXValues(tablerParams, dataParams, xDimensions);
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // The value column is labelled "Cross section" in the y unit, barns.
        return getHistogramFunction().getTableColumns(tablerParams, dataParams, new PhysDimension("Cross section", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] xValues) throws TablingException {
        return getHistogramFunction().getTable(tablerParams, dataParams, xValues, xDimensions);
    }
}

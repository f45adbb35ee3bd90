package org.brametro.janis.format.coverx.data;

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

/**
 * Cross sections of one SCALE MAT/MT pair of a COVERX file (6D block) with their standard deviations, as a histogram
 * over the neutron groups. COVERX numbers the groups from the highest energy; the values are kept from the lowest
 * energy group, the order of getBounds of the groups.
 */
public class COVERX_CrossSection extends DataFunctionRuntime implements PlotProducer, TableProducer {

    public static final long serialVersionUID = 5350643909130537284L;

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
            // Constant hash, consistent with equals, since every Id equals every other.
            return 1211;
        }

        /**
         * The cross sections sort before the relative standard deviations and the matrices.
         */
        @Override
        public int compareTo(JanisId o) {
            // Cross sections come first among the COVERX leaves; other ids use the superclass
            // order.
            if (ID.equals(o)) return 0;
            if (COVERX_RelStdDev.ID.equals(o)) return -1;
            if (o instanceof COVERX_Matrices.Id) return -1;
            return super.compareTo(o);
        }

        @Override
        public String toString() {
            return "Cross section";
        }

        @Override
        public String code() {
            return "coverx_xs";
        }

        public static DataId decode(String text) {
            // Any other text gives null rather than an exception; the text must match code().
            return "coverx_xs".equals(text) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /** Cross sections, from the lowest energy group */
    private final double[] crossSection;
    /** Absolute standard deviations, from the lowest energy group */
    private final double[] standardDeviation;
    private final COVERX_WeightingOption weightingOption;

    /**
     * Not serialized; getHistogramFunction rebuilds it on first use after deserialization.
     */
    private transient HistogramFunction lazyHistogramFunction;

    /**
     * @param xs the cross sections, in file order (from the highest energy group)
     * @param err the errors, in file order
     * @param isRelError true if the errors are relative standard deviations, false if absolute
     */
    public COVERX_CrossSection(double[] xs, double[] err, boolean isRelError, COVERX_WeightingOption weightingOption) {
        // X is the energy in eV, Y is in barns.
        super(ID, new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT), NuclearUnit.BARN);
        // err must have at least xs.length entries; only its first xs.length are read.
        final int n = xs.length;
        this.crossSection = new double[n];
        this.standardDeviation = new double[n];
        for (int i = 0; i < n; i++) {
            // Reverses the file order, so index 0 is the lowest energy group: file values [a, b,
            // c] are stored as [c, b, a].
            crossSection[i] = xs[n - 1 - i];
            final double e = err[n - 1 - i];
            // Relative errors are made absolute with the cross section of the same group: 0.05 on
            // 2 barns gives 0.1.
            standardDeviation[i] = isRelError ? e * crossSection[i] : e;
        }
        this.weightingOption = weightingOption;
    }

    public double[] getCrossSection() {
        // The array itself is returned, so changes made by the caller reach this object.
        return crossSection;
    }

    public double[] getStandardDeviation() {
        return standardDeviation;
    }

    /**
     * Standard deviation divided by the cross section; 0 where the cross section is 0.
     */
    public double[] getRelativeStandardDeviation() {
        final double[] result = new double[crossSection.length];
        for (int i = 0; i < result.length; i++) {
            // A zero cross section gives 0 here instead of NaN or Infinity.
            result[i] = (crossSection[i] == 0.0) ? 0.0 : standardDeviation[i] / crossSection[i];
        }
        return result;
    }

    public COVERX_WeightingOption getWeightingOption() {
        return weightingOption;
    }

    /**
     * Builds the histogram once; the group bounds come from the same origin.
     */
    public HistogramFunction getHistogramFunction() throws MissingOperandException {
        if (lazyHistogramFunction == null) {
            // Bounds are in increasing order, like crossSection, which is stored from the lowest
            // group.
            double[] bounds = COVERX_Header.getNeutronEnergyGroups(getOrigin(), getOriginRefs()).getBounds();
            lazyHistogramFunction = new HistogramFunction(Variable.E, bounds, crossSection);
        }
        return lazyHistogramFunction;
    }

    @Override
    public Function getFunction() throws MissingOperandException {
        return getHistogramFunction();
    }

    private PhysDimension getYDimension() {
        return new PhysDimension("Cross section", yUnit);
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException {
        PlotType result = new PlotType(getFunction().getVariables(), getYDimension());
        result.setTitle("Cross sections");
        // Both axes are logarithmic, for energy and for cross section.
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
        return getHistogramFunction().getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded() {
        TableType result = new TableType(Variable.E, false);
        result.setTitle("Cross sections");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // Table X values come from the same histogram, so table and plot share group bounds.
        return getHistogramFunction().getDataXValues(tablerParams, dataParams, xDimensions);
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        return getHistogramFunction().getTableColumns(tablerParams, dataParams, getYDimension());
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] xValues) throws TablingException {
        return getHistogramFunction().getTable(tablerParams, dataParams, xValues, xDimensions);
    }
}

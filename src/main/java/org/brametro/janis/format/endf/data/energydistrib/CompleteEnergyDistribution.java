/*
 * Combines the parts of a multi-part energy distribution into one function of E and E' for
 * plotting and tabling. The constructor pulls each component's partial function and fractional
 * probability function into two arrays aligned by index k, and SumFunction evaluates the weighted
 * sum from them at each requested point, so nothing is tabulated ahead. The y unit is fixed at
 * 1/eV. Variable ranges and available values come from the partials alone; the probabilities only
 * weight them.
 */
package org.brametro.janis.format.endf.data.energydistrib;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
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
import org.brametro.math.DoubleRange;
import org.brametro.math.units.NuclearUnit;

/**
 * The complete energy distribution of a multi-part MF5 section: f(E, E') = sum over k of
 * p_k(E) f_k(E, E'), a component counting where both its parts are defined.
 */
public class CompleteEnergyDistribution extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
        }

        @Override
        public boolean equals(Object o) {
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode() {
            return 229;
        }

        @Override
        public String toString() {
            return "Energy distribution";
        }

        @Override
        public String code() {
            return "complete_energy_distribution";
        }

        public static DataId decode(String code) {
            // Any other code, null included, gives null.
            return "complete_energy_distribution".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * Sum evaluated point by point; partials[k] and probabilities[k] must come from the same
     * component.
     */
    private static class SumFunction extends Function {
        public static final long serialVersionUID = 5350643909130537284L;

        private final Function[] partials;
        private final Function[] probabilities;

        SumFunction(Function[] partials, Function[] probabilities) {
            super(new Variable[] { Variable.E, Variable.E_PRIME });
            this.partials = partials;
            this.probabilities = probabilities;
        }

        @Override
        public boolean isDefined(Parameters parameters) {
            // Defined as soon as one partial is defined at the point; the probabilities play no
            // part here, so a defined point can still sum to 0. With no components it is never
            // defined.
            for (int k = 0; k < partials.length; k++) {
                if (partials[k].isDefined(parameters)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public double getY(Parameters parameters) {
            if (!isDefined(parameters)) {
                // NaN rather than 0 marks points outside every partial.
                return Double.NaN;
            }
            // The probabilities p_k(E) are queried with the parameters from
            // constructUnder(Variable.E_PRIME) rather than the full (E, E') point.
            final Parameters eOnly = parameters.constructUnder(Variable.E_PRIME);
            double result = 0;
            for (int k = 0; k < partials.length; k++) {
                // A component adds only where both its parts are defined; e.g. p1 = 0.3 with f1 =
                // 2, and f2 undefined, give 0.6 whatever p2 is.
                if (partials[k].isDefined(parameters) && probabilities[k].isDefined(eOnly)) {
                    result += probabilities[k].getY(eOnly) * partials[k].getY(parameters);
                }
            }
            return result;
        }

        @Override
        public DoubleRange getVariableRange(VariableValuesFunctionQuery query) {
            DoubleRange.Builder builder = new DoubleRange.Builder();
            for (Function partial : partials) {
                // The range is built from every partial's range; the probabilities' ranges are not
                // consulted.
                builder.addInRange(partial.getVariableRange(query));
            }
            return builder.getResult();
        }

        @Override
        public FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query) {
            // Starts from EMPTY and unites the values of each partial in turn.
            FunctionVariableValues result = FunctionVariableValues.EMPTY;
            for (Function partial : partials) {
                result = result.union(partial.getVariableAvailableValues(query));
            }
            return result;
        }
    }

    public CompleteEnergyDistribution(EnergyDistributionComposant[] components) {
        super(ID, new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT),
            new VariableDimension(Variable.E_PRIME, NuclearUnit.ELECTRONVOLT) }, NuclearUnit.ELECTRONVOLT.invert());
        final Function[] partials = new Function[components.length];
        final Function[] probabilities = new Function[components.length];
        // The arrays keep the order of the components, so index k pairs each partial with its own
        // probability.
        for (int k = 0; k < components.length; k++) {
            partials[k] = components[k].getPartialDistribution().getFunction();
            probabilities[k] = components[k].getFractionnalProbability().getFunction();
        }
        this.function = new SumFunction(partials, probabilities);
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException {
        // The y dimension is energyDistribution in the 1/eV given to super.
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("energyDistribution", yUnit));
        result.setPreferedXVariable(Variable.E_PRIME);
        result.setTitle("Energy distribution");
        result.setXScaleType(ScaleType.LOG_SCALE);
        // Both axes logarithmic by default, with E' on x.
        result.setYScaleType(ScaleType.LOG_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        return new ContinuousPlotProperty();
    }

    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) throws PlottingException {
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded() {
        // The table runs over the sum's own E and E' variables.
        TableType result = new TableType(function.getVariables(), false);
        result.setTitle("Energy distribution");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("energyDistribution", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}

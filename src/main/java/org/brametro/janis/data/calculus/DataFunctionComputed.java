package org.brametro.janis.data.calculus;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.NamedDataLeafId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;

/**
 * Data function computed from other data functions (its operands, usually links to data of the
 * same tree). Its variables are those of its operands, in the units of the first operand having
 * each; the operands are converted to these units when evaluated.
 */
public abstract class DataFunctionComputed extends AbstractDataFunctionResult {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a computed data: its name.
     */
    public static class Id extends NamedDataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private static final String PREFIX = "computed:";

        public Id(String name) {
            super(PREFIX, name);
        }

        /**
         * @return the id coded by str, null if str is not a computed id code
         */
        public static DataId decode(String str) {
            // A null str cannot be decoded. Any text after the prefix becomes the name, so
            // "computed:abc" decodes to the id named "abc".
            if (str.startsWith(PREFIX)) {
                return new Id(str.substring(PREFIX.length()));
            }
            return null;
        }
    }

    protected final DataFunction[] operands;

    protected DataFunctionComputed(String name, DataFunction[] operands) {
        super(new Id(name));
        // The array is stored as given, not copied. getOperands returns this same array.
        this.operands = operands;
    }

    public DataFunction[] getOperands() {
        return operands;
    }

    /**
     * The links among the operands (and the operands not yet placed in a tree) resolve from the
     * same origin as this data.
     */
    @Override
    public void setOrigin(JanisReadConnections connections, AbsoluteRefs refs) {
        super.setOrigin(connections, refs);
        for (DataFunction op : operands) {
            // A link always resolves from this data's origin, even if it already had one. Any
            // other operand keeps an origin it already has and gets this one only when it has
            // none.
            if (op instanceof AbstractDataFunctionLink || op.getOrigin() == null) {
                op.setOrigin(connections, refs);
            }
        }
    }

    /**
     * @return the functions of the operands
     * @throws MissingOperandException if an operand cannot be reached
     */
    protected Function[] getOperandsFunctions() {
        Function[] result = new Function[operands.length];
        for (int i = 0; i < operands.length; i++) {
            result[i] = operands[i].getFunction();
            if (result[i] == null) {
                // Stops at the first unreachable operand; no partial array is returned.
                throw new MissingOperandException("No function for operand [" + operands[i].getId() + "]");
            }
        }
        return result;
    }

    /**
     * @return the dimensions of the operands, each variable once with the unit of the first
     *         operand having it
     */
    @Override
    public VariableDimension[] getXDimensions() {
        // Merging in operand order is what gives each variable the unit of the first operand
        // having it. With no operands the result is empty.
        VariableDimension[] result = new VariableDimension[0];
        for (DataFunction op : operands) {
            result = EquationResolverXDimensions.merge(result, op.getXDimensions());
        }
        return result;
    }

    /**
     * @return the factor converting a value in unit from to unit to (1 if either is unknown)
     */
    protected static double conversionFactor(Unit from, Unit to) {
        if (from == null || to == null || from.equals(to)) {
            return 1.0;
        }
        // For example, from keV to eV the factor is 1000.
        return new DoubleValue(1.0, from).doubleValue(to);
    }

    /**
     * @return per operand, per variable of its function, the factor from the unit of this data
     *         to the unit of the operand
     */
    protected double[][] getXFactors(Function[] functions) {
        VariableDimension[] dims = getXDimensions();
        double[][] result = new double[operands.length][];
        for (int i = 0; i < operands.length; i++) {
            Variable[] vars = functions[i].getVariables();
            VariableDimension[] opDims = operands[i].getXDimensions();
            result[i] = new double[vars.length];
            for (int j = 0; j < vars.length; j++) {
                // A value x in this data's unit is x * factor in the operand's unit. For example,
                // this data in eV and the operand in keV gives 0.001. A variable missing from
                // either side gets 1.
                result[i][j] = conversionFactor(unitOf(dims, vars[j]), unitOf(opDims, vars[j]));
            }
        }
        return result;
    }

    private static Unit unitOf(VariableDimension[] dims, Variable v) {
        for (VariableDimension vd : dims) {
            if (vd.getVariable().equals(v)) {
                return vd.getUnit();
            }
        }
        return null;
    }

    /**
     * @return per operand, the factor from its y unit to the given unit
     */
    protected double[] getYFactors(Unit resultUnit) {
        double[] result = new double[operands.length];
        for (int i = 0; i < operands.length; i++) {
            // An operand's y times its factor gives y in resultUnit.
            result[i] = conversionFactor(operands[i].getYUnit(), resultUnit);
        }
        return result;
    }

    /**
     * @return the functions, each defined on the union of the ranges of all of them (per
     *         variable), taking outsideValue where it was not defined
     */
    protected static Function[] extendToUnionRanges(Function[] functions, double[][] xFactors, double outsideValue) {
        // ranges in the units of the result
        Map<Variable, DoubleRange> union = new HashMap<Variable, DoubleRange>();
        for (int i = 0; i < functions.length; i++) {
            Variable[] vars = functions[i].getVariables();
            for (int j = 0; j < vars.length; j++) {
                // Dividing by the factor brings the operand's range into the result's units. For
                // example, [1, 2] keV with factor 0.001 becomes [1000, 2000] eV.
                DoubleRange r = OperandsFunction.divide(globalRange(functions[i], vars[j]), xFactors[i][j]);
                DoubleRange previous = union.get(vars[j]);
                // The first operand with a variable sets its range; later ones only widen it.
                union.put(vars[j], previous == null ? r : previous.union(r));
            }
        }
        Function[] result = new Function[functions.length];
        for (int i = 0; i < functions.length; i++) {
            Variable[] vars = functions[i].getVariables();
            Map<Variable, DoubleRange> ranges = new HashMap<Variable, DoubleRange>();
            for (int j = 0; j < vars.length; j++) {
                // Dividing by 1/factor multiplies back into the operand's own units, so each
                // operand is asked about its own coordinates.
                ranges.put(vars[j], OperandsFunction.divide(union.get(vars[j]), 1.0 / xFactors[i][j]));
            }
            result[i] = new ExtendedRangeFunction(ranges, functions[i], outsideValue);
        }
        return result;
    }

    /**
     * @return the range of a variable of a function, the others being free (infinite when the
     *         function cannot tell it)
     */
    static DoubleRange globalRange(Function f, Variable v) {
        VariableValuesFunctionQuery query = new VariableValuesFunctionQuery(f.getVariables());
        query.setRequestedVariable(v);
        try {
            // Any runtime failure makes the range unbounded, so the union for that variable
            // becomes infinite too.
            return f.getVariableRange(query);
        } catch (RuntimeException e) {
            return DoubleRange.INFINITY;
        }
    }

    @Override
    protected Collection<DataFunction> getOperandsCollection() {
        // A fixed-size list over the operands array itself.
        return Arrays.asList(operands);
    }

    /**
     * The preferred x variable of the operand too.
     */
    @Override
    protected void adoptOperandPlotType(PlotType result, PlotType operandType) {
        super.adoptOperandPlotType(result, operandType);
        // Applied after the inherited adoption, so the operand's preferred x variable is the one
        // kept.
        result.setPreferedXVariable(operandType.getPreferedXVariable());
    }
}

/*
 * Represents a function of several variables that is tabulated along its first variable. Each node
 * value Z, read from a record's C2, carries a sub-function of the remaining variables. The TAB2
 * NBT/INT arrays give the interpolation law between neighbouring nodes. The constructor builds the
 * sub-functions by reflection, and they can be nested instances of this class for deeper layers.
 * Each query about another variable reads the first variable, finds one node or two bracketing
 * nodes through getConcernedDistribs, then calls that node's sub-function or the lower neighbour's
 * interpolated* method with both neighbours. Queries on the first variable itself are answered
 * from the Z nodes, and the interpolated* methods serve a parent instance that holds this one as a
 * sub-function.
 */
package org.brametro.janis.format.endf.data;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.ParametersSet;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
import org.brametro.janis.format.endf.records.ENDF_TabulableRecord;
import org.brametro.math.DoubleRange;
import org.brametro.tools.ArraysToolbox;

/**
 *
 * Representation of an ENDF 'TAB2' record, an array of records of TAB1.
 *
 */
public class ENDF_Tabulated2 extends Function implements ENDF_TabulableFunction {

    public static final long serialVersionUID = 5350643909130537284L;
    private static final Logger logger = Logger.getLogger(ENDF_Tabulated2.class);

    /**
     * keys for Z
     */
    protected double[] Z;     // C2

    /**
     * array of Tabulated
     */
    private final ENDF_TabulableFunction[] functions;   // [NZ]

    /**
     * break points on Z
     */
    private final int[] NBT;

    /**
     * interpolation parameter on Z
     */
    private final int[] INT;

    /**
     * Result of locating a z value among the nodes: either one node (iZ1 == iZ2, INTvalue -1) or
     * the two neighbouring nodes iZ1 and iZ2 = iZ1 + 1 with the interpolation code of the interval
     * between them.
     */
    private static class ConcernedDistribs {

        private final int iZ1, iZ2;
        private final int INTvalue;

        /**
         * Single-node case, used when z equals a tabulated node exactly; the -1 code is never
         * passed to an interpolator because callers check onlyOne() first.
         */
        public ConcernedDistribs(int iZ) {
            iZ2 = iZ;
            iZ1 = iZ;
            INTvalue = -1;
        }

        /**
         * Bracketing case; INTvalue comes from getINTforIndex(iZ1), the code for the interval that
         * starts at node iZ1.
         */
        public ConcernedDistribs(int iZ1, int iZ2, int INTvalue) {
            this.iZ1 = iZ1;
            this.iZ2 = iZ2;
            this.INTvalue = INTvalue;
        }

        /**
         * Callers branch on this to choose between calling one sub-function directly and calling
         * an interpolated* method on the pair.
         */
        public boolean onlyOne() {
            return iZ1 == iZ2;
        }
    }

    /**
     * @param variables variables including the first one, TAB2 variable
     * @param tab2 the TAB2 object
     * @param underFunctionClasses classes for sub-functions objects (one element if deepest tab2 layer, one more per deeper tab2 layer)
     * @param specificFunctionsConstructorParams parameters for specific function classes
     *
     */
    public ENDF_Tabulated2(Variable[] variables, ENDF_TAB2 tab2,
            Class<?>[] underFunctionClasses,
            Object[] specificFunctionsConstructorParams) throws ENDF_Exception {

        // variables[0] is the variable tabulated here; the remaining variables are handed down to
        // every sub-function via getUnderVariables().
        super(variables);

        // One record per node; at least one is required because distributions[0] is read below to
        // build the parameter template.
        ENDF_TabulableRecord[] distributions = tab2.getDistributions();
        int nz = distributions.length;  // get NZ

        Z = new double[nz];
        functions = new ENDF_TabulableFunction[nz];

        // The parameter template is built once from the first record; every layout produced by
        // getSubFunctionConstructorParameters puts the record at index 1, which the loop below
        // overwrites for each node.
        Object[] functionsConstructorParams = getSubFunctionConstructorParameters(getUnderVariables(), distributions[0], underFunctionClasses, specificFunctionsConstructorParams);

        // getConstructor matches declared parameter types exactly, not by assignability, so the
        // types are taken from the runtime classes of the template arguments.
        Class<?>[] functionConstrParamClass = new Class[functionsConstructorParams.length];

        for (int i = 0; i < functionsConstructorParams.length; i++) {

            Class<?> cl = functionsConstructorParams[i].getClass();
            functionConstrParamClass[i] = cl;

            // Any PolynomialBase implementation is looked up as PolynomialBase itself, so a
            // sub-function constructor declared with that base type is still found when a concrete
            // subclass is passed.
            if (PolynomialBase.class.isAssignableFrom(cl)) {
                functionConstrParamClass[i] = PolynomialBase.class;
            }
        }

        Constructor<?> functionsConstructor;

        try {
            // Only the first class is used at this level; the remaining classes travel inside the
            // template to nested ENDF_Tabulated2 constructors. A missing constructor becomes an
            // ENDF_Exception.
            functionsConstructor = underFunctionClasses[0].getConstructor(functionConstrParamClass);
        } catch (NoSuchMethodException e) {
            throw new ENDF_Exception("ENDF_Tabulated2 : NoSuchMethodException : " + e.getMessage());
        }

        try {
            // Builds one sub-function per record, in record order, so functions[i] and Z[i] always
            // describe the same node.
            for (int i = 0; i < nz; i++) {

                ENDF_TabulableRecord record = distributions[i];
                // The same argument array is reused for every call; only the record slot changes
                // between iterations.
                functionsConstructorParams[1] = record;

                // The cast requires the built class to implement ENDF_TabulableFunction; a
                // ClassCastException here is not wrapped into ENDF_Exception.
                ENDF_TabulableFunction newFunction = (ENDF_TabulableFunction) functionsConstructor.newInstance(functionsConstructorParams);

                functions[i] = newFunction;

                // The node value is the record's C2. Later lookups use Arrays.binarySearch, so
                // these values must arrive in ascending order; two equal consecutive values are
                // allowed and handled in getConcernedDistribs.
                Z[i] = record.getC2().doubleValue();
            }
        } catch (InstantiationException e) {
            throw new ENDF_Exception("ENDF_Tabulated2 : " + e);
        } catch (IllegalAccessException e) {
            throw new ENDF_Exception("ENDF_Tabulated2 : " + e);
        } catch (InvocationTargetException e) {
            // getTargetException exposes the exception thrown inside the sub-function constructor
            // itself instead of the reflection wrapper.
            throw new ENDF_Exception("ENDF_Tabulated2 : InvocationTargetException : " + e.getTargetException());
        }

        // INT and NBT are stored after the sub-functions exist; they are only consulted by
        // getINTforIndex when a z lies strictly between two nodes.
        INT = tab2.getINT();
        NBT = tab2.getNBT();
    }

    /**
     * Maps an interval index i (between nodes i and i+1, zero-based) to its interpolation code.
     * NBT holds one-based index of the last node of each region, so region j covers intervals
     * NBT[j-1]-1 up to NBT[j]-2. Example: NBT={3,5}, INT={2,5}: intervals 0 and 1 give 2,
     * intervals 2 and 3 give 5.
     */
    private int getINTforIndex(int i) {
        // The last NBT value is the node count, so valid intervals run from 0 to NBT[last]-2; with
        // NBT={3,5} index 4 is rejected.
        if (i < 0 || i >= NBT[NBT.length - 1] - 1) {
            throw new IllegalArgumentException("iX out of [0," + NBT[NBT.length - 1] + "]");
        }

        for (int j = 0; j < NBT.length; j++) {
            // The first region starts at interval 0; each later region starts where the previous
            // one stopped, so regions never overlap or leave gaps.
            int firstIncludedIndex = (j == 0) ? 0 : NBT[j - 1] - 1;
            int firstExcludedIndex = NBT[j] - 1;
            if (firstIncludedIndex <= i && i < firstExcludedIndex) {
                return INT[j];
            }
        }

        // Reached only if NBT values do not cover the checked range, because the bounds test above
        // already excludes indices past the last region.
        throw new IllegalStateException("interpolation range not found for i=" + i + "(last NBT value=" + NBT[NBT.length - 1] + ")");
    }

    /**
     * Locates zValue among the nodes and returns one node on an exact hit or the two neighbours
     * plus their interval code otherwise.
     */
    private ConcernedDistribs getConcernedDistribs(double zValue) {

        // Callers test isZDefined first and take their own out-of-range branch; this check guards
        // any other path, including a NaN value.
        if (!isZDefined(zValue)) {
            throw new IllegalArgumentException("zValue=" + zValue + " not in [" + Z[0] + ", " + Z[Z.length - 1] + "]");
        }
        // Requires Z sorted ascending. For a value not found, binarySearch returns -(insertion
        // point) - 1.
        int i = Arrays.binarySearch(Z, zValue);

        // Equal consecutive nodes describe a jump at that z. Example: Z={1,2,2,3}, z=2: the search
        // may land on 1 or 2, the loop moves back to 1, Z[2] also equals 2, so node 2 is chosen
        // and the value after the jump is used.
        if (i >= 0) {     // exact value for one Z value
            /*
             * Found !
             * Go back to the first equal Z; if it is duplicated, take the next one.
             */
            while (i > 0 && Z[i - 1] == zValue) {
                i--;
            }
            if (i < Z.length - 1 && Z[i + 1] == zValue) {
                return new ConcernedDistribs(i + 1);
            } else {
                return new ConcernedDistribs(i);
            }
        }
        // Because zValue lies strictly between Z[0] and the last node and matches none, the
        // insertion point i is between 1 and Z.length-1, so nodes i-1 and i bracket it. Example:
        // Z={1,2,4}, z=3 gives -3 from the search, i=2, nodes 1 and 2.
        i = -i - 1;

        // The interval index is the lower node, matching the numbering expected by getINTforIndex.
        int INTvalue = getINTforIndex(i - 1);

        return new ConcernedDistribs(i - 1, i, INTvalue);
    }

    /**
     * Returns {sub-function array, matching node values, Integer interpolation code}; the arrays
     * have one element and the code is -1 on an exact node, otherwise two elements and the
     * interval's code.
     */
    public Object[] getFunctionsToInterpolate(double zValue) {

        ConcernedDistribs cd = getConcernedDistribs(zValue);

        ENDF_TabulableFunction[] distribs;
        double[] zValues;

        if (cd.onlyOne()) {
            distribs = new ENDF_TabulableFunction[]{functions[cd.iZ1]};
            zValues = new double[]{Z[cd.iZ1]};
        } else {
            distribs = new ENDF_TabulableFunction[]{functions[cd.iZ1], functions[cd.iZ2]};
            zValues = new double[]{Z[cd.iZ1], Z[cd.iZ2]};
        }

        return new Object[]{distribs, zValues, cd.INTvalue};
    }

    /**
     * Inclusive test against the first and last node; a NaN z fails both comparisons and is
     * reported as undefined.
     */
    public boolean isZDefined(double zValue) {
        return zValue >= Z[0] && zValue <= Z[Z.length - 1];
    }

    /**
     * Defined means z lies within the node span and the sub-function problem for the remaining
     * variables is defined at the exact node, or in the interpolated sense between two nodes.
     */
    @Override
    public boolean isDefined(Parameters p) {
        double zValue = p.getValue(variables[0]);

        if (!isZDefined(zValue)) {
            return false;
        } else {
            // Drops the first variable so the sub-functions receive parameters only for their own
            // variables.
            Parameters underParameters = p.constructUnder(variables[0]);
            ConcernedDistribs cd = getConcernedDistribs(zValue);

            if (cd.onlyOne()) {
                return functions[cd.iZ1].isDefined(underParameters);
            } else {
                // Dispatch goes to the lower neighbour's interpolatedIsDefined, which receives
                // both neighbours and their z values; the sub-function class therefore decides how
                // definition is interpolated.
                return functions[cd.iZ1].interpolatedIsDefined(Z[cd.iZ1], functions[cd.iZ1],
                        Z[cd.iZ2], functions[cd.iZ2],
                        zValue,
                        cd.INTvalue,
                        underParameters);
            }
        }
    }

    /**
     * Same node lookup as isDefined, but an out-of-range z yields NaN instead of an exception.
     */
    @Override
    public double getY(Parameters p) {
        double zValue = p.getValue(variables[0]);

        if (!isZDefined(zValue)) {
            return Double.NaN;
        } else {
            Parameters underParameters = p.constructUnder(variables[0]);
            ConcernedDistribs cd = getConcernedDistribs(zValue);

            if (cd.onlyOne()) {
                return functions[cd.iZ1].getY(underParameters);
            } else {
                return functions[cd.iZ1].interpolatedGetY(Z[cd.iZ1], functions[cd.iZ1],
                        Z[cd.iZ2], functions[cd.iZ2],
                        zValue,
                        cd.INTvalue,
                        underParameters);
            }
        }
    }

    /**
     * Evaluates every parameter combination in iterator order; the result array is sized from
     * getCombinationsCount and filled sequentially.
     */
    @Override
    public double[] getYs(ParametersSet ps) {

        double[] result = new double[ps.getCombinationsCount()];
        int iResult = 0;

        // Caches the last node lookup so consecutive combinations sharing the same z reuse one
        // binary search; NaN and the null check force a lookup on the first defined combination.
        double lastZValue = Double.NaN;
        ConcernedDistribs cd = null;

        ParametersSet.ParametersSetIterator it = ps.iteratorParameters(variables);

        while (it.hasNext()) {
            Parameters p = it.next();

            Parameters underParameters = p.constructUnder(variables[0]);

            double zValue = p.getValue(variables[0]);

            // Out-of-range z still consumes a slot so results stay aligned with the combinations.
            if (!isZDefined(zValue)) {
                result[iResult++] = Double.NaN;
            } else {
                if (cd == null || lastZValue != zValue) {
                    cd = getConcernedDistribs(zValue);
                    lastZValue = zValue;
                }

                if (cd.onlyOne()) {
                    result[iResult++] = functions[cd.iZ1].getY(underParameters);
                } else {
                    result[iResult++] = functions[cd.iZ1].interpolatedGetY(Z[cd.iZ1], functions[cd.iZ1],
                            Z[cd.iZ2], functions[cd.iZ2],
                            zValue,
                            cd.INTvalue,
                            underParameters);
                }
            }
        }

        return result;
    }

    /**
     * Requests on the tabulated variable are answered from the nodes; requests on another variable
     * need the first variable fixed in the query.
     */
    @Override
    public double[] getLocalExtrema(VariableValuesFunctionQuery query, DoubleRange range) {

        if (query.getRequestedVariable().equals(variables[0])) {
            return getLocalExtremaFirstVariable(query, range);
        } else {
            return getLocalExtremaAnotherVariable(query, range);
        }

    }

    /**
     * Along the tabulated variable the only candidate extrema reported are the node values
     * themselves, since between nodes the value follows the interpolation law.
     */
    private double[] getLocalExtremaFirstVariable(VariableValuesFunctionQuery query, DoubleRange range) {

        if (!query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() != variables[0]");
        }

        // my Z values in range
        if (range.isEmpty()) {
            return new double[0];
        } else {
            // Collects in-range nodes into a buffer sized for all nodes, then trims; ascending
            // node order keeps the result sorted.
            double[] tmp = new double[Z.length];
            int iTmp = 0;

            for (int i = 0; i < Z.length; i++) {
                if (range.isInRange(Z[i])) {
                    tmp[iTmp++] = Z[i];
                }
            }

            double[] result = new double[iTmp];
            System.arraycopy(tmp, 0, result, 0, iTmp);

            return result;
        }
    }

    /**
     * Candidate extrema for a deeper variable at a fixed z: one node's candidates on an exact hit,
     * otherwise both neighbours' candidates merged.
     */
    private double[] getLocalExtremaAnotherVariable(VariableValuesFunctionQuery query, DoubleRange range) {

        if (query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() == variables[0]");
        }

        VariableValuesFunctionQuery underQuery = query.constructUnder(variables[0]);

        // The fixed value of the first variable selects the node or bracketing pair; no
        // interpolation of the candidate positions is attempted.
        double zValue = query.getFixedValue(variables[0]);

        if (!isZDefined(zValue)) {
            return new double[0];
        } else {
            ConcernedDistribs cd = getConcernedDistribs(zValue);

            if (cd.onlyOne()) {
                return functions[cd.iZ1].getLocalExtrema(underQuery, range);
            } else {
                double[] r1 = functions[cd.iZ1].getLocalExtrema(underQuery, range);
                double[] r2 = functions[cd.iZ2].getLocalExtrema(underQuery, range);

                // Merging two sorted arrays keeps the result sorted so callers can scan it in
                // order.
                return ArraysToolbox.mergeSortedArrays(r1, r2);
            }
        }
    }

    /**
     * Same dispatch as getLocalExtrema, by whether the requested variable is the tabulated one.
     */
    @Override
    public double[] getDiscontinuities(VariableValuesFunctionQuery query, DoubleRange range) {

        if (query.getRequestedVariable().equals(variables[0])) {
            return getDiscontinuitiesFirstVariable(query, range);
        } else {
            return getDiscontinuitiesAnotherVariable(query, range);
        }

    }

    /**
     * Along the tabulated variable every node within the range is reported as a possible
     * discontinuity, which covers jumps at duplicated nodes.
     */
    private double[] getDiscontinuitiesFirstVariable(VariableValuesFunctionQuery query, DoubleRange range) {

        if (!query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() != variables[0]");
        }

        // my Z values in range
        if (range.isEmpty()) {
            return new double[0];
        } else {
            double[] tmp = new double[Z.length];
            int iTmp = 0;

            for (int i = 0; i < Z.length; i++) {
                if (range.isInRange(Z[i])) {
                    tmp[iTmp++] = Z[i];
                }
            }

            double[] result = new double[iTmp];
            System.arraycopy(tmp, 0, result, 0, iTmp);

            return result;
        }

    }

    /**
     * At a fixed z, returns the discontinuities of the node sub-function, or the merged
     * discontinuities of both bracketing sub-functions.
     */
    private double[] getDiscontinuitiesAnotherVariable(VariableValuesFunctionQuery query, DoubleRange range) {

        if (query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() == variables[0]");
        }

        VariableValuesFunctionQuery underQuery = query.constructUnder(variables[0]);

        double zValue = query.getFixedValue(variables[0]);

        if (!isZDefined(zValue)) {
            return new double[0];
        } else {
            ConcernedDistribs cd = getConcernedDistribs(zValue);

            if (cd.onlyOne()) {
                return functions[cd.iZ1].getDiscontinuities(underQuery, range);
            } else {
                double[] r1 = functions[cd.iZ1].getDiscontinuities(underQuery, range);
                double[] r2 = functions[cd.iZ2].getDiscontinuities(underQuery, range);

                return ArraysToolbox.mergeSortedArrays(r1, r2);
            }
        }

    }

    /**
     * Returns the span of the requested variable for which the function can be defined, given
     * whatever other variables the query fixes.
     */
    @Override
    public DoubleRange getVariableRange(VariableValuesFunctionQuery query) {

        if (query.getRequestedVariable().equals(variables[0])) {
            return getVariableRangeFirstVariable(query);
        } else {
            return getVariableRangeAnotherVariable(query);
        }

    }

    /**
     * For the tabulated variable, the span depends on whether every deeper variable is fixed.
     */
    private DoubleRange getVariableRangeFirstVariable(VariableValuesFunctionQuery query) {

        if (!query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() != variables[0]");
        }

        Parameters fixedValues = new Parameters(getUnderVariables());

        boolean allOtherFixed = true;
        boolean anotherFixed = false;

        // Starts at 1 because variables[0] is the requested one; fixed deeper values are copied
        // into a Parameters over the under variables only.
        for (int i = 1; i < variables.length; i++) {
            if (query.isFixed(variables[i])) {
                fixedValues.setValue(variables[i], query.getFixedValue(variables[i]));
                anotherFixed = true;
            } else {
                allOtherFixed = false;
            }
        }

        // With no deeper variables the loop never runs, so allOtherFixed stays true and
        // anotherFixed stays false.
        if (allOtherFixed) {

            // A single node gives a point range when its sub-function is defined at the fixed
            // values.
            if (Z.length == 1 && functions[0].isDefined(fixedValues)) {
                return new DoubleRange(Z[0]);
            } else {
                DoubleRange.Builder builder = new DoubleRange.Builder();
                // For each interval, the first sub-function computes which part of [Z[i], Z[i+1]]
                // is defined under that interval's interpolation code; non-empty parts widen the
                // builder by their ends.
                for (int i = 0; i < Z.length - 1; i++) {

                    int INTCode = getINTforIndex(i);

                    DoubleRange dr = functions[0].interpolatedGetTAB2Range(Z[i], functions[i], Z[i + 1], functions[i + 1], INTCode, fixedValues);

                    if (!dr.isEmpty()) {
                        builder.addInRange(dr.getMin());
                        builder.addInRange(dr.getMax());
                    }
                }

                // The intervals ask about each pair, so the last node is added separately when its
                // own sub-function is defined.
                if (functions[Z.length - 1].isDefined(fixedValues)) {
                    builder.addInRange(Z[Z.length - 1]);
                }
                return builder.getResult();

            }
        } else if (anotherFixed) {
            // When not every deeper variable is fixed, the full node span is returned without
            // checking the sub-functions.
            return new DoubleRange(Z[0], Z[Z.length - 1]);

        } else {
            return new DoubleRange(Z[0], Z[Z.length - 1]);
        }
    }

    /**
     * Compute the range of z values between z1 and z2 for which the linearly
     * interpolated x range contains the given x value.
     *
     * @return possible z values for the given x
     *
     */
    public static DoubleRange interpolatedGetTAB2RangeNonCartesian(double z1, DoubleRange xRangeLeft, double z2, DoubleRange xRangeRight, double x) {

        // interpolate XRanges : [z1, XRangeleft] to [z2, XRangeRight] into [z, X?]
        double x1i = xRangeLeft.getMin();
        // Each bound line joins (z1, left bound) to (z2, right bound) and is solved for the z
        // where it crosses x; NaN when both bounds are equal, since a flat line has no single
        // crossing. Example: left [0,4], right [2,6], z1=0, z2=10, x=5: the upper line gives za =
        // (40 - 0 + 5*(0-10))/(4-6) = 5.
        double x2i = xRangeRight.getMin();

        // linear function from ([z1,x1i], [z2,x2i]), assume that there is one point for which z is such that x1(z) = x2(z)
        double zi = x1i != x2i ? (x1i * z2 - z1 * x2i + x * (z1 - z2)) / (x1i - x2i) : Double.NaN;

        double x1a = xRangeLeft.getMax();
        double x2a = xRangeRight.getMax();

        // linear function from ([z1,x1a], [z2,x2a])
        double za = x1a != x2a ? (x1a * z2 - z1 * x2a + x * (z1 - z2)) / (x1a - x2a) : Double.NaN;

        // The branches compare x with the left range and then the right range. Continuing the
        // example, x=5 is above 4 and within [2,6], so the result is [za, z2] = [5,10]: the
        // interpolated upper bound reaches 5 only from z=5 onward.
        if (x > x1a) {
            if (x > x2a) {
                return DoubleRange.EMPTY;
            } else if (x == x2a) {
                return new DoubleRange(z2);
            } else if (x >= x2i && x < x2a) {
                return new DoubleRange(za, z2);
            } else if (x < x2i) {
                return new DoubleRange(za, zi);
            } else {
                throw new IllegalStateException("Unexpected state : x=" + x + " xr1=" + xRangeLeft + " xr2=" + xRangeRight);
            }
        } else if (x == x1a) {
            // x1 end here
            if (x > x2a) {
                return new DoubleRange(z1);
            } else if (x >= x2i && x <= x2a) {
                return new DoubleRange(z1, z2);
            } else if (x < x2i) {
                return new DoubleRange(z1, zi);
            } else {
                throw new IllegalStateException("Unexpected state : x=" + x + " xr1=" + xRangeLeft + " xr2=" + xRangeRight);
            }
        } else if (x > x1i && x < x1a) {
            // x1 in middle
            if (x > x2a) {
                return new DoubleRange(z1, za);
            } else if (x >= x2i && x <= x2a) {
                return new DoubleRange(z1, z2);
            } else if (x < x2i) {
                return new DoubleRange(z1, zi);
            } else {
                throw new IllegalStateException("Unexpected state : x=" + x + " xr1=" + xRangeLeft + " xr2=" + xRangeRight);
            }
        } else if (x == x1i) {
            // x1 starts
            if (x > x2a) {
                return new DoubleRange(z1, za);
            } else if (x >= x2i && x <= x2a) {
                return new DoubleRange(z1, z2);
            } else if (x < x2i) {
                return new DoubleRange(z1);
            } else {
                throw new IllegalStateException("Unexpected state : x=" + x + " xr1=" + xRangeLeft + " xr2=" + xRangeRight);
            }
        } else if (x < x1i) {
            // x1 not started
            if (x > x2a) {
                return new DoubleRange(zi, za);
            } else if (x > x2i && x <= x2a) {
                return new DoubleRange(zi, z2);
            } else if (x == x2i) {
                return new DoubleRange(z2);
            } else if (x < x2i) {
                return DoubleRange.EMPTY;
            } else {
                throw new IllegalStateException("Unexpected state : x=" + x + " xr1=" + xRangeLeft + " xr2=" + xRangeRight);
            }
        } else {
            // Reached when no comparison holds, for example when x is NaN.
            throw new IllegalStateException("Unexpected state : x=" + x + " xr1=" + xRangeLeft + " xr2=" + xRangeRight);
        }
    }

    /**
     * For a deeper variable: at a fixed z the node or bracketing pair decides; with z free, the
     * union over all node sub-functions is taken.
     */
    private DoubleRange getVariableRangeAnotherVariable(VariableValuesFunctionQuery query) {

        if (query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() == variables[0]");
        }

        VariableValuesFunctionQuery underQuery = query.constructUnder(variables[0]);

        if (query.isFixed(variables[0])) {
            double zValue = query.getFixedValue(variables[0]);

            if (!isZDefined(zValue)) {
                return DoubleRange.EMPTY;
            } else {
                ConcernedDistribs cd = getConcernedDistribs(zValue);

                if (cd.onlyOne()) {
                    return functions[cd.iZ1].getVariableRange(underQuery);
                } else {
                    return functions[cd.iZ1].interpolatedGetVariableRange(Z[cd.iZ1], functions[cd.iZ1], Z[cd.iZ2], functions[cd.iZ2], zValue, cd.INTvalue, underQuery);
                }

            }
        } else {
            // Starting from EMPTY makes the union equal to the first node's range after one step.
            DoubleRange result = DoubleRange.EMPTY;

            for (int i = 0; i < Z.length; i++) {
                DoubleRange dr = functions[i].getVariableRange(underQuery);

                result = result.union(dr);
            }
            return result;
        }
    }

    /**
     * Called on functions[0] by a parent for each interval, with both neighbours; the casts
     * require both neighbours to be instances of this class.
     */
    @Override
    public DoubleRange interpolatedGetTAB2Range(double z1, ENDF_TabulableFunction tf1,
            double z2, ENDF_TabulableFunction tf2,
            int INTCode,
            Parameters fixedValues) {
        ENDF_Tabulated2 f1 = (ENDF_Tabulated2) tf1;
        ENDF_Tabulated2 f2 = (ENDF_Tabulated2) tf2;

        Parameters u = fixedValues;

        // getType groups codes into families; family 1 and families 2 and 3 all return the z span
        // from which endpoint sub-functions are defined at the fixed values.
        switch (ENDF_InterpolatorChooser.getType(INTCode)) {
            case 1: {
                // Both defined gives [z1,z2]; only one defined gives that single node; neither
                // gives EMPTY.
                if (f1.isDefined(u)) {
                    if (f2.isDefined(u)) {
                        return new DoubleRange(z1, z2);
                    } else {
                        return new DoubleRange(z1);
                    }
                } else {
                    if (f2.isDefined(u)) {
                        return new DoubleRange(z2);
                    } else {
                        return DoubleRange.EMPTY;
                    }
                }
            }

            // Families 2 and 3 log an error on each call and fall back to the same endpoint test
            // as family 1.
            case 2:
            case 3: {
                logger.error("TAB2TAB2 & corresponding points/unit base interpolations not implemented");

                if (f1.isDefined(u)) {
                    if (f2.isDefined(u)) {
                        return new DoubleRange(z1, z2);
                    } else {
                        return new DoubleRange(z1);
                    }
                } else {
                    if (f2.isDefined(u)) {
                        return new DoubleRange(z2);
                    } else {
                        return DoubleRange.EMPTY;
                    }
                }
            }

            // Codes outside the three families are rejected here.
            default: {
                throw new IllegalStateException("Unexpected INT code : " + INTCode);
            }
        }

    }

    @Override
    public DoubleRange getYRange(VariableValuesFunctionQuery query, DoubleRange xRange) {

        if (query.getRequestedVariable().equals(variables[0])) {
            return getYRangeFirstVariable(query, xRange);
        } else {
            return getYRangeAnotherVariable(query, xRange);
        }

    }

    /**
     * For the tabulated variable, the y range over xRange depends on how many deeper variables are
     * fixed.
     */
    private DoubleRange getYRangeFirstVariable(VariableValuesFunctionQuery query, DoubleRange xRange) {

        if (!query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() != variables[0]");
        }

        // if all other variables are fixed, then take the y value of each defined function
        // otherwise, union of the y ranges of all functions

        Parameters fixedValues = new Parameters(getUnderVariables());

        boolean allOtherFixed = true;
        boolean anotherFixed = false;

        for (int i = 1; i < variables.length; i++) {
            if (query.isFixed(variables[i])) {
                fixedValues.setValue(variables[i], query.getFixedValue(variables[i]));
                anotherFixed = true;
            } else {
                allOtherFixed = false;
            }
        }

        VariableValuesFunctionQuery underQuery = query.constructUnder(variables[0]);

        if (allOtherFixed) {

            // With every deeper variable fixed, each node whose sub-function is defined
            // contributes its single y value; xRange does not restrict which nodes are used.
            DoubleRange.Builder builder = new DoubleRange.Builder();

            for (int i = 0; i < Z.length; i++) {
                if (functions[i].isDefined(fixedValues)) {
                    builder.addInRange(functions[i].getY(fixedValues));
                }
            }

            return builder.getResult();

        } else if (anotherFixed) {

            // unions of all y ranges in x range
            DoubleRange unionYRanges = DoubleRange.EMPTY;
            // With only some or none fixed, the y ranges of all node sub-functions over xRange are
            // unioned; both remaining branches compute the same result.
            for (int i = 0; i < Z.length; i++) {
                DoubleRange dr = functions[i].getYRange(underQuery, xRange);

                unionYRanges = unionYRanges.union(dr);
            }

            return unionYRanges;

        } else {

            // unions of all y ranges in x range
            DoubleRange unionYRanges = DoubleRange.EMPTY;
            for (int i = 0; i < Z.length; i++) {
                DoubleRange dr = functions[i].getYRange(underQuery, xRange);

                unionYRanges = unionYRanges.union(dr);
            }

            return unionYRanges;

        }
    }

    /**
     * At a fixed z, takes the y range of the node or the interpolated y range of the bracketing
     * pair; with z free, unions all node sub-functions.
     */
    private DoubleRange getYRangeAnotherVariable(VariableValuesFunctionQuery query, DoubleRange xRange) {

        if (query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() == variables[0]");
        }

        VariableValuesFunctionQuery underQuery = query.constructUnder(variables[0]);

        if (query.isFixed(variables[0])) {
            double zValue = query.getFixedValue(variables[0]);

            if (!isZDefined(zValue)) {
                return DoubleRange.EMPTY;
            } else {
                ConcernedDistribs cd = getConcernedDistribs(zValue);

                if (cd.onlyOne()) {
                    return functions[cd.iZ1].getYRange(underQuery, xRange);
                } else {
                    return functions[cd.iZ1].interpolatedGetYRange(Z[cd.iZ1], functions[cd.iZ1], Z[cd.iZ2], functions[cd.iZ2], zValue, cd.INTvalue, underQuery, xRange);
                }

            }
        } else {

            // unions of all y ranges in x range
            DoubleRange unionYRanges = DoubleRange.EMPTY;
            for (int i = 0; i < Z.length; i++) {
                DoubleRange dr = functions[i].getYRange(underQuery, xRange);

                unionYRanges = unionYRanges.union(dr);
            }

            return unionYRanges;
        }

    }

    @Override
    public FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query) {

        if (query.getRequestedVariable().equals(variables[0])) {
            return getVariableAvailableValuesFirstVariable(query);
        } else {
            return getVariableAvailableValuesAnotherVariable(query);
        }

    }

    /**
     * For the tabulated variable, reports both the admissible span and the discrete node values.
     */
    private FunctionVariableValues getVariableAvailableValuesFirstVariable(VariableValuesFunctionQuery query) {

        if (!query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() != variables[0]");
        }

        Parameters fixedValues = new Parameters(getUnderVariables());

        boolean allOtherFixed = true;
        boolean anotherFixed = false;

        for (int i = 1; i < variables.length; i++) {
            if (query.isFixed(variables[i])) {
                fixedValues.setValue(variables[i], query.getFixedValue(variables[i]));
                anotherFixed = true;
            } else {
                allOtherFixed = false;
            }
        }

        // With every deeper variable fixed, only nodes whose sub-function is defined are kept.
        if (allOtherFixed) {
            // keep the Z values whose function is defined for the fixed values
            double[] retainedPoints = new double[Z.length];
            int iRetainedPoints = 0;

            for (int i = 0; i < Z.length; i++) {
                if (functions[i].isDefined(fixedValues)) {
                    retainedPoints[iRetainedPoints++] = Z[i];
                }
            }

            if (iRetainedPoints > 0) {
                double[] points = new double[iRetainedPoints];
                System.arraycopy(retainedPoints, 0, points, 0, iRetainedPoints);

                // Nodes are in ascending order, so the first and last retained points are the span
                // ends.
                return new FunctionVariableValues(points[0], points[points.length - 1], points);
            } else {
                return FunctionVariableValues.EMPTY;
            }

        } else if (anotherFixed) {
            // Otherwise every node is offered together with the full node span.
            return new FunctionVariableValues(new DoubleRange(Z[0], Z[Z.length - 1]), Z);

        } else {
            return new FunctionVariableValues(new DoubleRange(Z[0], Z[Z.length - 1]), Z);
        }
    }

    /**
     * Same fixed-z and free-z pattern as getVariableRangeAnotherVariable, but combining available
     * values instead of ranges.
     */
    private FunctionVariableValues getVariableAvailableValuesAnotherVariable(VariableValuesFunctionQuery query) {

        if (query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() == variables[0]");
        }

        VariableValuesFunctionQuery underQuery = query.constructUnder(variables[0]);

        if (query.isFixed(variables[0])) {
            double zValue = query.getFixedValue(variables[0]);

            if (!isZDefined(zValue)) {
                return FunctionVariableValues.EMPTY;
            } else {
                ConcernedDistribs cd = getConcernedDistribs(zValue);

                if (cd.onlyOne()) {
                    return functions[cd.iZ1].getVariableAvailableValues(underQuery);
                } else {
                    return functions[cd.iZ1].interpolatedGetVariableAvailableValues(Z[cd.iZ1], functions[cd.iZ1], Z[cd.iZ2], functions[cd.iZ2], zValue, cd.INTvalue, underQuery);
                }

            }
        } else {
            // unions of all possible values for the variable
            FunctionVariableValues unionPossibleValues = FunctionVariableValues.EMPTY;
            // Folds all node sub-functions into one union starting from EMPTY.
            for (int i = 0; i < Z.length; i++) {
                FunctionVariableValues vv = functions[i].getVariableAvailableValues(underQuery);

                unionPossibleValues = unionPossibleValues.union(vv);
            }
            return unionPossibleValues;

        }
    }

    /**
     * Called on the lower neighbour when this instance sits under a parent TAB2; p carries values
     * for this instance's own variables. zValue must lie in [z1,z2].
     */
    @Override
    public boolean interpolatedIsDefined(double z1, ENDF_TabulableFunction tf1,
            double z2, ENDF_TabulableFunction tf2,
            double zValue, int INTcode, Parameters p) {
        if (zValue < z1 || zValue > z2) {
            throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
        }

        // Both neighbours must be instances of this class for their Z arrays and variables to be
        // read.
        ENDF_Tabulated2 f1 = (ENDF_Tabulated2) tf1;
        ENDF_Tabulated2 f2 = (ENDF_Tabulated2) tf2;

        switch (ENDF_InterpolatorChooser.getType(INTcode)) {
            // Family 1: defined only where both neighbours are defined at the same parameters.
            case 1: {
                return f1.isDefined(p) && f2.isDefined(p);
            }

            case 2: {
                /*
                 * Depends on parallel Y points values
                 */

                double low = f1.Z[0] + (zValue - z1) / (z2 - z1) * (f2.Z[0] - f1.Z[0]);
                // Family 2: the bounds are interpolated between matching nodes, the first nodes
                // and the nodes at the shorter length. Example: f1.Z={0,10}, f2.Z={2,12,20}, z1=0,
                // z2=1, zValue=0.5: low=0+0.5*2=1, iUpr=1, upr=10+0.5*2=11.
                int iUpr = Math.min(f1.Z.length, f2.Z.length) - 1;
                double upr = f1.Z[iUpr] + (zValue - z1) / (z2 - z1) * (f2.Z[iUpr] - f1.Z[iUpr]);

                // The tested value is the neighbours' own first variable, read from p.
                double v = p.getValue(f1.variables[0]);

                return v >= low && v <= upr;
            }

            case 3: {
                /*
                 * Depends on end points values
                 * (generalization of polynomials interpolation)
                 */
                double low = f1.Z[0] + (zValue - z1) / (z2 - z1) * (f2.Z[0] - f1.Z[0]);
                // Family 3: the bounds use each neighbour's first and last nodes. With the example
                // above, upr=10+0.5*(20-10)=15.
                double upr = f1.Z[f1.Z.length - 1] + (zValue - z1) / (z2 - z1) * (f2.Z[f2.Z.length - 1] - f1.Z[f1.Z.length - 1]);

                double v = p.getValue(f1.variables[0]);

                return v >= low && v <= upr;

            }

            default: {
                throw new IllegalStateException("Unexpected interpolation : " + INTcode);
            }
        }
    }

    /**
     * Value at zValue between two neighbouring sub-functions, used when this instance sits under a
     * parent TAB2; zValue must lie in [z1,z2].
     */
    @Override
    public double interpolatedGetY(double z1, ENDF_TabulableFunction tf1,
            double z2, ENDF_TabulableFunction tf2,
            double zValue, int INTcode, Parameters p) {

        if (zValue < z1 || zValue > z2) {
            throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
        }

        ENDF_Tabulated2 f1 = (ENDF_Tabulated2) tf1;
        ENDF_Tabulated2 f2 = (ENDF_Tabulated2) tf2;

        switch (ENDF_InterpolatorChooser.getType(INTcode)) {
            // Family 1: both neighbours are evaluated at the same parameters and their values
            // interpolated along z with the law chosen from INTcode.
            case 1: {
                /*
                 * Depends on parallel Y points values
                 */

                double v1 = f1.getY(p);
                double v2 = f2.getY(p);

                return ENDF_InterpolatorChooser.choose(INTcode).interpolate(z1, v1, z2, v2, zValue);
            }

            case 2: {
                /*
                 * Depends on parallel Y points values
                 *
                 * XL_k = BL*Y_k(XL_min) + BU*Y_k(XL_max)
                 * XU_k = BL*Y_k(XU_min) + BU*Y_k(XU_max)
                 *
                 * X_k = BL*XL_k + BU*XU_k
                 */

                double v = p.getValue(f1.variables[0]);

                // Barycentric weights of zValue between z1 and z2; they sum to 1, and at zValue=z1
                // all weight goes to f1.
                double bary1 = (z2 - zValue) / (z2 - z1);
                double bary2 = (zValue - z1) / (z2 - z1);

                // Nodes are paired by index, so only as many pairs as the shorter node array are
                // used.
                int kMax = Math.min(f1.Z.length, f2.Z.length);

                // find the first k such that Y_k >= YEnd
                int k = -1;
                double yk = Double.NaN;
                // Finds the first interpolated node at or above v, which is the upper end of the
                // node pair containing v.
                for (int ik = 0; ik < kMax; ik++) {
                    yk = bary1 * f1.Z[ik] + bary2 * f2.Z[ik];

                    if (yk >= v) {
                        k = ik;
                        break;
                    }
                }

                // shouldn't happen for UPPER bound !! (see method <i>interpolatedIsDefined(...)</i>)
                if (k < 0) {
                    // v is above every interpolated node, outside the band tested by
                    // interpolatedIsDefined.
                    return Double.NaN;
                }

                // shouldn't happen for LOWER bound !! (see method <i>interpolatedIsDefined(...)</i>)
                if (k == 0 && yk > v) {
                    // v is below the first interpolated node, again outside that band.
                    return Double.NaN;
                }

                // Family 2 codes are offset by 10 from the plain interpolation law applied along
                // z.
                ENDF_Interpolator interpolator = ENDF_InterpolatorChooser.choose(INTcode - 10);

                // v falls exactly on interpolated node k, so each neighbour is evaluated at its
                // own node k.
                if (v == yk) {
                    // end point value => easy
                    Parameters p1 = new Parameters(p);
                    p1.setValue(f1.variables[0], f1.Z[k]);
                    double y1 = f1.getY(p1);

                    Parameters p2 = new Parameters(p);
                    p2.setValue(f2.variables[0], f2.Z[k]);
                    double y2 = f2.getY(p2);


                    return interpolator.interpolate(z1, y1, z2, y2, zValue);
                } else if (k > 0) {
                    /*
                     * v lies between the interpolated points k-1 and k:
                     * take the same barycentric position between the points
                     * k-1 and k of each function.
                     */

                    double yk_m1 = bary1 * f1.Z[k - 1] + bary2 * f2.Z[k - 1];

                    // Relative position of v between interpolated nodes k-1 and k, reused on each
                    // neighbour's own nodes. Example: f1.Z={0,10}, f2.Z={2,12}, zValue halfway,
                    // v=6: interpolated nodes 1 and 11, k=1, weights 0.5 and 0.5, so f1 is
                    // evaluated at 5 and f2 at 7.
                    double bary_k = (v - yk_m1) / (yk - yk_m1);
                    double bary_k_m1 = (yk - v) / (yk - yk_m1);

                    double y_x1 = bary_k * f1.Z[k] + bary_k_m1 * f1.Z[k - 1];
                    double y_x2 = bary_k * f2.Z[k] + bary_k_m1 * f2.Z[k - 1];


                    // Each neighbour gets a Parameters built from p with its first variable
                    // replaced by the mapped position; the remaining values stay as in p.
                    Parameters p1 = new Parameters(p);
                    p1.setValue(f1.variables[0], y_x1);
                    double y1 = f1.getY(p1);

                    Parameters p2 = new Parameters(p);
                    p2.setValue(f2.variables[0], y_x2);
                    double y2 = f2.getY(p2);

                    return interpolator.interpolate(z1, y1, z2, y2, zValue);
                } else {
                    // Reached only when k is 0 and v equals yk is false while yk is not above v,
                    // which the checks above already rule out.
                    throw new IllegalStateException("k <= 0 !");
                }
            }

            case 3: {
                /*
                 * Depends on end points values
                 * (generalization of polynomials interpolation)
                 */

                double low = f1.Z[0] + (zValue - z1) / (z2 - z1) * (f2.Z[0] - f1.Z[0]);
                double upr = f1.Z[f1.Z.length - 1] + (zValue - z1) / (z2 - z1) * (f2.Z[f2.Z.length - 1] - f1.Z[f1.Z.length - 1]);

                double v = p.getValue(f1.variables[0]);

                // Family 3 maps v to its relative position within the interpolated band, then to
                // the same relative position in each neighbour's own span. Example: f1.Z={0,10},
                // f2.Z={2,22}, zValue halfway: band [1,16], v=8.5 gives 0.5, so f1 is evaluated at
                // 5 and f2 at 12.
                double x = (v - low) / (upr - low);

                double v_z1 = f1.Z[0] + x * (f1.Z[f1.Z.length - 1] - f1.Z[0]);
                double v_z2 = f2.Z[0] + x * (f2.Z[f2.Z.length - 1] - f2.Z[0]);

                Parameters p1 = new Parameters(p);
                p1.setValue(f1.variables[0], v_z1);
                double y1 = f1.getY(p1);

                Parameters p2 = new Parameters(p);
                p2.setValue(f2.variables[0], v_z2);
                double y2 = f2.getY(p2);

                // Family 3 codes are offset by 20 from the plain law used along z.
                return ENDF_InterpolatorChooser.choose(INTcode - 20).interpolate(z1, y1, z2, y2, zValue);

            }

            default: {
                throw new IllegalStateException("Unexpected interpolation : " + INTcode);
            }
        }



    }

    /**
     * Range of a variable between two neighbouring sub-functions at zValue, used from a parent
     * TAB2. Three cases: the neighbours' own first variable, a deeper variable, or a variable
     * these sub-functions do not have.
     */
    @Override
    public DoubleRange interpolatedGetVariableRange(double z1, ENDF_TabulableFunction tf1,
            double z2, ENDF_TabulableFunction tf2,
            double zValue, int INTcode,
            VariableValuesFunctionQuery query) {

        if (zValue < z1 || zValue > z2) {
            throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
        }

        ENDF_Tabulated2 f1 = (ENDF_Tabulated2) tf1;
        ENDF_Tabulated2 f2 = (ENDF_Tabulated2) tf2;

        if (query.getRequestedVariable().equals(variables[0])) {

            switch (ENDF_InterpolatorChooser.getType(INTcode)) {
                case 1: {
                    /*
                     * Depends on parallel Y points values
                     */

                    DoubleRange dr1 = new DoubleRange(f1.Z[0], f1.Z[f1.Z.length - 1]);
                    // Family 1: the span is the overlap of both neighbours' node spans, since both
                    // must be defined at the same value.
                    DoubleRange dr2 = new DoubleRange(f2.Z[0], f2.Z[f2.Z.length - 1]);

                    // Families 2 and 3 return the same interpolated bounds as
                    // interpolatedIsDefined, so the two methods agree on what is defined.
                    return dr1.intersection(dr2);
                }

                case 2: {
                    /*
                     * Depends on parallel Y points values
                     */

                    double low = f1.Z[0] + (zValue - z1) / (z2 - z1) * (f2.Z[0] - f1.Z[0]);
                    int iUpr = Math.min(f1.Z.length, f2.Z.length) - 1;

                    double upr = f1.Z[iUpr] + (zValue - z1) / (z2 - z1) * (f2.Z[iUpr] - f1.Z[iUpr]);

                    return new DoubleRange(low, upr);
                }

                case 3: {
                    /*
                     * Depends on end points values
                     * (generalization of polynomials interpolation)
                     */
                    double low = f1.Z[0] + (zValue - z1) / (z2 - z1) * (f2.Z[0] - f1.Z[0]);
                    double upr = f1.Z[f1.Z.length - 1] + (zValue - z1) / (z2 - z1) * (f2.Z[f2.Z.length - 1] - f1.Z[f1.Z.length - 1]);

                    return new DoubleRange(low, upr);

                }

                default: {
                    throw new IllegalStateException("Unexpected interpolation : " + INTcode);
                }
            }

        } else if (hasVariable(query.getRequestedVariable())) {

            // A deeper variable: the query loses this level's first variable before being passed
            // to the neighbours.
            VariableValuesFunctionQuery underQuery = query.constructUnder(variables[0]);

            switch (ENDF_InterpolatorChooser.getType(INTcode)) {
                case 1: {
                    /*
                     * Dependence point to point ==> take the intersection of ranges
                     */
                    DoubleRange dr1 = f1.getVariableRange(underQuery);
                    // Family 1 intersects the neighbours' own ranges for the deeper variable.
                    DoubleRange dr2 = f2.getVariableRange(underQuery);

                    return dr1.intersection(dr2);
                }

                // Families 2 and 3 return the same interpolated node bounds used for the first
                // variable.
                case 2: {
                    /*
                     * Parallel ranges => easy !
                     */
                    double low = f1.Z[0] + (zValue - z1) / (z2 - z1) * (f2.Z[0] - f1.Z[0]);
                    int iUpr = Math.min(f1.Z.length, f2.Z.length) - 1;
                    double upr = f1.Z[iUpr] + (zValue - z1) / (z2 - z1) * (f2.Z[iUpr] - f1.Z[iUpr]);

                    return new DoubleRange(low, upr);
                }

                case 3: {
                    /*
                     * Depends on end points values
                     * (generalization of polynomials interpolation)
                     */
                    double low = f1.Z[0] + (zValue - z1) / (z2 - z1) * (f2.Z[0] - f1.Z[0]);
                    double upr = f1.Z[f1.Z.length - 1] + (zValue - z1) / (z2 - z1) * (f2.Z[f2.Z.length - 1] - f1.Z[f1.Z.length - 1]);

                    return new DoubleRange(low, upr);
                }

                default: {
                    throw new IllegalStateException("Unexpected interpolation : " + INTcode);
                }
            }



        } else {
            /*
             * Check if having fixed values to have the result defined
             */

            Parameters p = new Parameters(variables);

            // The requested variable is not one of these variables, so any value works as long as
            // the fixed ones make the function defined; unfixed variables are left unset in p.
            for (int i = 0; i < variables.length; i++) {

                Variable variable = variables[i];

                if (query.isFixed(variable)) {
                    double value = query.getFixedValue(variable);

                    p.setValue(variable, value);
                }

            }

            // Returns an unbounded range when defined, otherwise EMPTY.
            if (this.isDefined(p)) {
                return DoubleRange.INFINITY;
            } else {
                return DoubleRange.EMPTY;
            }
        }

    }

    /**
     * Y range between two neighbours at zValue; the query is passed to the neighbours unchanged.
     */
    @Override
    public DoubleRange interpolatedGetYRange(double z1, ENDF_TabulableFunction tf1, double z2, ENDF_TabulableFunction tf2, double zValue, int INTcode, VariableValuesFunctionQuery query, DoubleRange xRange) {
        if (zValue < z1 || zValue > z2) {
            throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
        }

        ENDF_Tabulated2 f1 = (ENDF_Tabulated2) tf1;
        ENDF_Tabulated2 f2 = (ENDF_Tabulated2) tf2;

        DoubleRange yRange1 = f1.getYRange(query, xRange);

        // Only the exact code 1 returns the first neighbour's range; every other code unions both
        // neighbours' ranges.
        if (INTcode == 1) { // if point-to-point interpolation, then always in the first range
            return yRange1;
        } else {
            DoubleRange yRange2 = f2.getYRange(query, xRange);

            return yRange1.union(yRange2);
        }

    }

    /**
     * Available values between two neighbours at zValue, using the same code test as
     * interpolatedGetYRange.
     */
    @Override
    public FunctionVariableValues interpolatedGetVariableAvailableValues(double z1, ENDF_TabulableFunction tf1, double z2, ENDF_TabulableFunction tf2, double zValue, int INTcode, VariableValuesFunctionQuery query) {

        if (zValue < z1 || zValue > z2) {
            throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
        }

        ENDF_Tabulated2 f1 = (ENDF_Tabulated2) tf1;
        ENDF_Tabulated2 f2 = (ENDF_Tabulated2) tf2;

        // special case for point-to-point interpolation
        FunctionVariableValues values1 = f1.getVariableAvailableValues(query);

        // Code 1 returns the first neighbour's values; other codes union both neighbours' values.
        if (INTcode == 1) { // if point-to-point interpolation, then always in the first range
            return values1;
        } else {
            FunctionVariableValues values2 = f2.getVariableAvailableValues(query);

            return values1.union(values2);
        }

    }

    /**
     * Same dispatch as the other query methods, by whether the requested variable is the tabulated
     * one.
     */
    @Override
    public double[] getDefinedXs(VariableValuesFunctionQuery query, DoubleRange xRange) {
        if (query.getRequestedVariable().equals(variables[0])) {
            return getDefinedXsFirstVariable(query, xRange);
        } else {
            return getDefinedXsAnotherVariable(query, xRange);
        }
    }

    /**
     * Returns the nodes inside xRange, filtered by sub-function definition whenever at least one
     * deeper variable is fixed or there are none.
     */
    public double[] getDefinedXsFirstVariable(VariableValuesFunctionQuery query, DoubleRange xRange) {
        if (!query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() != variables[0]");
        }

        Parameters fixedValues = new Parameters(getUnderVariables());

        boolean allOtherFixed = true;
        boolean anotherFixed = false;

        for (int i = 1; i < variables.length; i++) {
            if (query.isFixed(variables[i])) {
                fixedValues.setValue(variables[i], query.getFixedValue(variables[i]));
                anotherFixed = true;
            } else {
                allOtherFixed = false;
            }
        }

        // With only some deeper variables fixed, the unfixed ones are absent from fixedValues when
        // each sub-function's isDefined is asked.
        if (allOtherFixed || anotherFixed) {

            double[] tmp = new double[Z.length];
            int iTmp = 0;

            for (int i = 0; i < Z.length; i++) {
                if (xRange.isInRange(Z[i]) && functions[i].isDefined(fixedValues)) {
                    tmp[iTmp++] = Z[i];
                }
            }

            double[] result = new double[iTmp];
            System.arraycopy(tmp, 0, result, 0, iTmp);

            return result;

        } else {

            // With no deeper variable fixed, every node inside xRange is kept regardless of
            // definition.
            double[] tmp = new double[Z.length];
            int iTmp = 0;

            for (int i = 0; i < Z.length; i++) {
                if (xRange.isInRange(Z[i])) {
                    tmp[iTmp++] = Z[i];
                }
            }

            double[] result = new double[iTmp];
            System.arraycopy(tmp, 0, result, 0, iTmp);

            return result;

        }
    }

    /**
     * At a fixed z the node or bracketing pair answers; with z free, each node's defined points
     * are merged into one sorted array.
     */
    public double[] getDefinedXsAnotherVariable(VariableValuesFunctionQuery query, DoubleRange xRange) {
        if (query.getRequestedVariable().equals(variables[0])) {
            throw new IllegalArgumentException("query.getRequestedVariable() == variables[0]");
        }

        VariableValuesFunctionQuery underQuery = query.constructUnder(variables[0]);

        if (query.isFixed(variables[0])) {
            double zValue = query.getFixedValue(variables[0]);

            if (!isZDefined(zValue)) {
                return new double[0];
            } else {
                ConcernedDistribs cd = getConcernedDistribs(zValue);

                if (cd.onlyOne()) {
                    return functions[cd.iZ1].getDefinedXs(underQuery, xRange);
                } else {
                    return functions[cd.iZ1].interpolatedGetDefinedXs(Z[cd.iZ1], functions[cd.iZ1], Z[cd.iZ2], functions[cd.iZ2], zValue, cd.INTvalue, underQuery, xRange);
                }

            }
        } else {
            // Starts from an empty array so the first merge returns that node's points.
            double[] result = new double[0];

            for (int i = 0; i < Z.length; i++) {
                double[] xs = functions[i].getDefinedXs(underQuery, xRange);

                result = ArraysToolbox.mergeSortedArrays(result, xs);
            }

            return result;
        }
    }

    /**
     * Defined points between two neighbours, with the same code test as interpolatedGetYRange.
     */
    @Override
    public double[] interpolatedGetDefinedXs(double z1, ENDF_TabulableFunction tf1, double z2, ENDF_TabulableFunction tf2, double zValue, int INTcode, VariableValuesFunctionQuery query, DoubleRange range) {

        if (zValue < z1 || zValue > z2) {
            throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
        }

        ENDF_Tabulated2 f1 = (ENDF_Tabulated2) tf1;
        ENDF_Tabulated2 f2 = (ENDF_Tabulated2) tf2;

        double[] xs1 = f1.getDefinedXs(query, range);

        // Code 1 returns the first neighbour's points; other codes merge both neighbours' points.
        if (INTcode == 1) { // if point-to-point interpolation, then always the first range
            return xs1;
        }
        double[] xs2 = f2.getDefinedXs(query, range);

        return ArraysToolbox.mergeSortedArrays(xs1, xs2);
    }

    /**
     * Builds the argument list for one sub-function constructor. Either layout puts the record at
     * index 1, which the constructor replaces for each node.
     */
    private Object[] getSubFunctionConstructorParameters(Variable[] underVariables, ENDF_TabulableRecord subRecord, Class<?>[] subfunctionClasses, Object[] specificParameters) {
        List<Object> constructorParameters = new ArrayList<Object>();

        // A nested TAB2 receives the arguments of this class's own constructor: all remaining
        // variables, the record, the classes after the first, and the same specific parameters.
        if (subfunctionClasses[0] == ENDF_Tabulated2.class) {
            constructorParameters.add(underVariables);
            constructorParameters.add(subRecord);
            
            // Drops the class used at this level. Example: classes {ENDF_Tabulated2, X} produce a
            // nested TAB2 whose own sub-functions are built from {X}.
            Class<?>[] subsubFunctionClasses = new Class[subfunctionClasses.length - 1];
            for (int i = 0; i < subsubFunctionClasses.length; i++) {
                subsubFunctionClasses[i] = subfunctionClasses[i + 1];
            }

            constructorParameters.add(subsubFunctionClasses);
            constructorParameters.add(specificParameters);
        } else {
            // Any other sub-function gets only the next variable and the record, followed by each
            // specific parameter as its own argument.
            constructorParameters.add(underVariables[0]);
            constructorParameters.add(subRecord);
            
            for (int i = 0; i < specificParameters.length; i++) {
                constructorParameters.add(specificParameters[i]);
            }
        }
        
        return constructorParameters.toArray();
    }
    
    /**
     * Every variable except the first, in the same order; used for sub-function parameters and
     * fixed-value sets.
     */
    private Variable[] getUnderVariables() {
        Variable[] result = new Variable[variables.length - 1];
        System.arraycopy(variables, 1, result, 0, result.length);
        
        return result;
    }
}

package org.brametro.janis.format.endf.data;

import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.math.DoubleRange;

/**
 * A function that can stand as one distribution of a TAB2 (ENDF_Tabulated2): besides its own
 * values, it can interpolate between two functions of its kind, f1 given at z1 and f2 at z2,
 * for a value zValue of the TAB2 variable with the TAB2 interpolation code INTcode (1-5 plain,
 * 11-15 corresponding points, 21-25 unit base).
 */
public interface ENDF_TabulableFunction
{
    boolean isDefined(Parameters parameters);

    double getY(Parameters parameters);

    DoubleRange getVariableRange(VariableValuesFunctionQuery query);

    FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query);

    DoubleRange getYRange(VariableValuesFunctionQuery query, DoubleRange xRange);

    double[] getDefinedXs(VariableValuesFunctionQuery query, DoubleRange xRange);

    double[] getLocalExtrema(VariableValuesFunctionQuery query, DoubleRange xRange);

    double[] getDiscontinuities(VariableValuesFunctionQuery query, DoubleRange xRange);

    /**
     * ENDF_Tabulated1 casts f1 and f2 to its own class and throws IllegalArgumentException when
     * zValue lies outside [z1, z2]. INTcode is the TAB2 code and selects one of the three
     * interpolation types.
     */
    boolean interpolatedIsDefined(double z1, ENDF_TabulableFunction f1, double z2, ENDF_TabulableFunction f2, double zValue, int INTcode, Parameters p);

    double interpolatedGetY(double z1, ENDF_TabulableFunction f1, double z2, ENDF_TabulableFunction f2, double zValue, int INTcode, Parameters p);

    DoubleRange interpolatedGetVariableRange(double z1, ENDF_TabulableFunction f1, double z2, ENDF_TabulableFunction f2, double zValue, int INTcode, VariableValuesFunctionQuery query);

    /**
     * @return the range of zValue over which both functions are defined at the fixed values
     */
    DoubleRange interpolatedGetTAB2Range(double z1, ENDF_TabulableFunction f1, double z2, ENDF_TabulableFunction f2, int INTCode, Parameters fixedValues);

    /**
     * ENDF_Tabulated1 returns the y range of f1 alone for INTcode 1. For other codes it returns
     * the union of both end ranges, not a range computed at zValue.
     */
    DoubleRange interpolatedGetYRange(double z1, ENDF_TabulableFunction f1, double z2, ENDF_TabulableFunction f2, double zValue, int INTcode, VariableValuesFunctionQuery query, DoubleRange xRange);

    FunctionVariableValues interpolatedGetVariableAvailableValues(double z1, ENDF_TabulableFunction f1, double z2, ENDF_TabulableFunction f2, double zValue, int INTcode, VariableValuesFunctionQuery query);

    double[] interpolatedGetDefinedXs(double z1, ENDF_TabulableFunction f1, double z2, ENDF_TabulableFunction f2, double zValue, int INTcode, VariableValuesFunctionQuery query, DoubleRange range);
}

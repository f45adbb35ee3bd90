package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * A data function multiplied by the incident energy E (in the unit of E of the data, eV when
 * the data does not depend on E).
 */
public class DataFunctionProductE extends DataFunctionComputed {

    public static final long serialVersionUID = 5350643909130537284L;

    public DataFunctionProductE(DataFunctionLink dataLink) {
        this("x E", dataLink);
    }

    protected DataFunctionProductE(String name, DataFunctionLink dataLink) {
        super(name, new DataFunction[] { dataLink });
    }

    public DataFunctionLink getDataLink() {
        // Always a DataFunctionLink, since both constructors take one.
        return (DataFunctionLink) operands[0];
    }

    /**
     * @return the unit of E in the dimensions of the data, eV if it has none
     */
    private static Unit getEnergyUnit(VariableDimension[] dims) {
        for (VariableDimension vd : dims) {
            if (vd.getVariable().equals(Variable.E)) {
                return vd.getUnit();
            }
        }
        // Used when the data does not depend on E.
        return NuclearUnit.ELECTRONVOLT;
    }

    @Override
    public VariableDimension[] getXDimensions() {
        // An operand already depending on E keeps its dimensions. Otherwise E is added in eV
        // because the factor function depends on E.
        VariableDimension[] dims = super.getXDimensions();
        for (VariableDimension vd : dims) {
            if (vd.getVariable().equals(Variable.E)) {
                return dims;
            }
        }
        VariableDimension[] result = new VariableDimension[dims.length + 1];
        System.arraycopy(dims, 0, result, 0, dims.length);
        result[dims.length] = new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT);
        return result;
    }

    /**
     * @return the unit of the factor the data is multiplied by, from the unit of E
     */
    protected Unit getFactorUnit(Unit energyUnit) {
        return energyUnit;
    }

    /**
     * @return the factor the data is multiplied by, a function of E
     */
    protected Function getFactorFunction() {
        return new IdentityFunction(Variable.E);
    }

    @Override
    public Unit getYUnit() {
        // For example, data in b with E in MeV gives b·MeV.
        return operands[0].getYUnit().multiply(getFactorUnit(getEnergyUnit(operands[0].getXDimensions())));
    }

    @Override
    public Function getFunction() {
        Function f = operands[0].getFunction();
        if (f == null) {
            throw new MissingOperandException("No function for [" + operands[0].getId() + "]");
        }
        Function[] functions = new Function[] { f, getFactorFunction() };
        // The factor function gets 1 because it reads E in this data's unit, the same unit in
        // which getXDimensions reports E.
        double[][] xFactors = new double[][] { getXFactors(new Function[] { f })[0], new double[] { 1.0 } };
        // Coefficient 1: the result is just data times factor.
        return new DataFunctionProduct.ProductFunction(functions, xFactors, 1.0);
    }
}

/*
 * Holds one double per variable, kept in two parallel arrays matched by position; a value is NaN
 * until it is set. Variables are looked up by a linear equals search. The three derived instances
 * (changeVariable, constructUnder, scalMultValue) each get fresh value arrays. The copy
 * constructor and scalMultValue share the variables array with their source.
 */
package org.brametro.janis.data;

import java.io.Serializable;
import java.util.Arrays;

import org.brametro.tools.DoubleFormat;

/**
 * Values of a set of variables.
 */
public class Parameters implements Serializable {

    public static final long serialVersionUID=5350643909130537284L;
    private final Variable[] variables;
    private final double[] values;

    public Parameters(Variable[] variables) {
        this.variables=variables;
        this.values=new double[variables.length];
        // Every value starts as NaN until setValue is called for its variable.
        Arrays.fill(values,Double.NaN);
    }
    
    /** Copy constructor */
    public Parameters(Parameters toCopy) {
        this.variables=toCopy.variables;
        this.values=new double[toCopy.values.length];
        // Only the values are copied, so setValue on the copy leaves the source unchanged.
        System.arraycopy(toCopy.values,0,values,0,toCopy.values.length);
    }
    
    /**
     * Stores both arrays as given; callers pass freshly built arrays of equal length.
     */
    private Parameters(Variable[] variables,double[] values) {
        this.variables=variables;
        this.values=values;
    }
    
    public Parameters changeVariable(Variable from,Variable to) {
        Variable[] vars=new Variable[
                            variables.length];
        double[] vals=new double[
                            values.length];
        for (int i=0;i<vars.length;i++) {
            // Every position equal to from is renamed and values keep their positions: from=b,
            // to=c turns [a,b] into [a,c].
            vars[i]=from.equals(variables[i])?to:variables[i];
            vals[i]=values[i];
        }
        return new Parameters(vars,vals);
    }
    
    /**
     * Returns the first match; an unknown variable throws IllegalArgumentException rather than
     * yielding -1, so callers never index with a negative position.
     */
    private int indexOfVariable(Variable v) {
        for(int i=0;i<variables.length;i++) {
            if (variables[i].equals(v))
                return i;
        }
        throw new IllegalArgumentException("Variable ["+v.getSymbol()+
                        " not found in this Parameters instance");
    }

    /**
     * Later entries shift down one slot: removing b from [a,b,c] with values [1,2,3] gives [a,c]
     * with [1,3].
     */
    public Parameters constructUnder(Variable variableToRemove) {
        int iVarToRemove=indexOfVariable(variableToRemove);
        Variable[] resultVariables=new Variable[variables.length-1];
        for (int iVar=0;iVar<variables.length;iVar++) {
            if (iVar<iVarToRemove) {
                resultVariables[iVar]=variables[iVar];
            } else if (iVar>iVarToRemove) {
                resultVariables[iVar-1]=variables[iVar];
            }
        }
        Parameters result=new Parameters(resultVariables);
        for (int iVar=0;iVar<variables.length;iVar++) {
            if (iVar<iVarToRemove) {
                result.values[iVar]=values[iVar];
            } else if (iVar>iVarToRemove) {
                result.values[iVar-1]=values[iVar];
            }
        }
        return result;
    }

    public void setValue(Variable v,double value) {
        int iVar=indexOfVariable(v);
        values[iVar]=value;
    }
    
    public double getValue(Variable v) {
        int iVar=indexOfVariable(v);
        return values[iVar];
    }
    
    public Parameters scalMultValue(Variable variableToMultiply,double k) {
        int iVarToMultiply=indexOfVariable(variableToMultiply);
        // Only the matched value is scaled, and a NaN value stays NaN.
        Parameters result=new Parameters(variables);
        for (int iVar=0;iVar<variables.length;iVar++) {
            if (iVar==iVarToMultiply) {
                result.values[iVar]=values[iVar]*k;
            } else {
                result.values[iVar]=values[iVar];
            }
        }
        return result;
    }
    
    public String toString() {
        DoubleFormat df=new DoubleFormat(1,6);
        StringBuilder buffer=new StringBuilder();
        buffer.append('[');
        for (int i=0;i<variables.length;i++) {
            if (i>0) {
                buffer.append(", ");
            }
            buffer.append(variables[i].getSymbol());
            buffer.append('=');
            buffer.append(df.format(values[i]));
        }
        buffer.append(']');
        return buffer.toString();
    }
    
}

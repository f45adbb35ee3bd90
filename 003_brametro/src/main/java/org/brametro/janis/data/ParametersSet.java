package org.brametro.janis.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Values of a set of variables, each variable having one or several values: stands for every
 * combination of them (the first variable varies slowest).
 */
public class ParametersSet implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final Variable[] variables;
    private final double[][] values;

    public ParametersSet(Variable[] variables) {
        this.variables = variables;
        this.values = new double[variables.length][];
        for (int i = 0; i < variables.length; i++) {
            values[i] = new double[] { Double.NaN };
        }
    }

    private int indexOfVariable(Variable v) {
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].equals(v)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Variable [" + v + "] not found in this ParametersSet");
    }

    public void setSingleValue(Variable v, double value) {
        values[indexOfVariable(v)] = new double[] { value };
    }

    public void setMultipleValues(Variable v, double[] vs) {
        values[indexOfVariable(v)] = vs;
    }

    /**
     * @return the number of combinations (product of the numbers of values)
     */
    public int getCombinationsCount() {
        int result = 1;
        for (double[] vs : values) {
            result *= vs.length;
        }
        return result;
    }

    public ParametersSetIterator iteratorParameters() {
        return new ParametersSetIterator();
    }

    /**
     * Iterates the combinations; each call to next returns a new Parameters.
     */
    public class ParametersSetIterator implements Iterator<Parameters> {
        private final int count = getCombinationsCount();
        private int index = 0;

        public boolean hasNext() {
            return index < count;
        }

        public Parameters next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Parameters p = new Parameters(variables);
            int rest = index;
            for (int i = variables.length - 1; i >= 0; i--) {
                int n = values[i].length;
                p.setValue(variables[i], values[i][rest % n]);
                rest /= n;
            }
            index++;
            return p;
        }
    }
}

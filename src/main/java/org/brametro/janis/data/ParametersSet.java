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
        // Each variable starts with the single value NaN, so the set stands for one combination
        // until values are set.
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
        // The array is stored as given. An empty one makes the combination count 0.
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
        return new ParametersSetIterator(variables);
    }

    /**
     * @param order the variables of this set, the first one varying slowest
     */
    public ParametersSetIterator iteratorParameters(Variable[] order) {
        return new ParametersSetIterator(order);
    }

    /**
     * Iterates the combinations, the first variable of its order varying slowest; each call to
     * next returns a new Parameters (of the variables of the set).
     */
    public class ParametersSetIterator implements Iterator<Parameters> {
        /**
         * Taken once when the iterator is built, while next reads the values arrays as they are at
         * each call.
         */
        private final int count = getCombinationsCount();
        /** indexes of the variables, slowest first */
        private final int[] order;
        private int index = 0;

        ParametersSetIterator(Variable[] orderVariables) {
            if (orderVariables.length != variables.length) {
                throw new IllegalArgumentException("The order must hold the " + variables.length + " variables of the set");
            }
            order = new int[orderVariables.length];
            for (int i = 0; i < order.length; i++) {
                order[i] = indexOfVariable(orderVariables[i]);
            }
        }

        public boolean hasNext() {
            return index < count;
        }

        public Parameters next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Parameters p = new Parameters(variables);
            // Splits index in mixed radix, with the last variable of the order varying fastest.
            // With 2 values for the first and 3 for the second, index 4 gives value 1 of each:
            // 4%3=1, 4/3=1, 1%2=1.
            int rest = index;
            for (int k = order.length - 1; k >= 0; k--) {
                int i = order[k];
                int n = values[i].length;
                p.setValue(variables[i], values[i][rest % n]);
                rest /= n;
            }
            index++;
            return p;
        }
    }
}

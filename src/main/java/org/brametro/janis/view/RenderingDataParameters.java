package org.brametro.janis.view;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.data.Variable;
import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;
import org.brametro.math.units.AbstractValue;

/**
 * The values given to the variables of a producer that are not shown on an axis. A variable is
 * either free (it may go on an axis) or fixed to a value.
 */
public class RenderingDataParameters implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Never null; copied at construction and only handed out as clones.
     */
    private final Variable[] variables;
    /**
     * Holds no null value: fixing to null frees the variable instead. A variable is fixed exactly
     * when it is a key here.
     */
    private final Map<Variable, AbstractValue> fixedValues;

    /**
     * Transient: listeners are not serialized and are rebuilt lazily by getEventSender.
     */
    private transient EventSender eventSender;

    private static class EventSender extends JanisEventSender {
        EventSender(RenderingDataParameters source) {
            super(source);
        }

        void fireValuesChanged(Variable v) {
            RenderingDataParametersEvent e = new RenderingDataParametersEvent(
                (RenderingDataParameters) source, RenderingDataParametersEvent.VALUES_CHANGED, v);
            synchronized (this) {
                // Notifies an array copy of the listeners, so listeners may register or unregister
                // during the notification.
                for (JanisListener l : listeners.toArray(new JanisListener[listeners.size()]))
                    ((RenderingDataParametersListener) l).onRenderingDataParametersEvent(e);
            }
        }
    }

    /**
     * All variables start free.
     */
    public RenderingDataParameters(Variable[] variables) {
        // A null array gives parameters with no variables; cloned so the caller cannot change them
        // afterwards.
        this.variables = (variables == null) ? new Variable[0] : variables.clone();
        this.fixedValues = new HashMap<Variable, AbstractValue>();
    }

    /**
     * Copies the variables and fixed values; listeners are not copied.
     */
    public RenderingDataParameters(RenderingDataParameters toCopy) {
        this.variables = toCopy.variables.clone();
        this.fixedValues = new HashMap<Variable, AbstractValue>(toCopy.fixedValues);
    }

    public RenderingDataParameters newInstance() {
        return new RenderingDataParameters(this);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Deserialized parameters start with no listeners; the sender is created again on first
        // use.
        eventSender = null;
    }

    private EventSender getEventSender() {
        if (eventSender == null) eventSender = new EventSender(this);
        return eventSender;
    }

    public void addListener(RenderingDataParametersListener l) {
        getEventSender().addListener(l);
    }

    public void removeListener(RenderingDataParametersListener l) {
        getEventSender().removeListener(l);
    }

    public Variable[] getVariables() {
        return variables.clone();
    }

    public boolean hasVariable(Variable v) {
        for (Variable var : variables)
            if (var.equals(v)) return true;
        return false;
    }

    public boolean isVariableFixed(Variable v) {
        return fixedValues.containsKey(v);
    }

    /**
     * Returns the value v is fixed to, or null when v is free.
     */
    public AbstractValue getVariableFixedValue(Variable v) {
        return fixedValues.get(v);
    }

    /**
     * Fixes v to value (a null value frees it). Listeners are told only of real changes.
     */
    public void fixVariableValue(Variable v, AbstractValue value) {
        if (!hasVariable(v))
            throw new IllegalArgumentException("Variable [" + v + "] is not a variable of these parameters");
        if (value == null) {
            freeVariable(v);
            return;
        }
        // put returns the previous value, or null when v was free; fixing v again to an equal
        // value fires nothing.
        AbstractValue old = fixedValues.put(v, value);
        if (!value.equals(old)) getEventSender().fireValuesChanged(v);
    }

    /**
     * Makes v free again.
     */
    public void freeVariable(Variable v) {
        // Unlike fixVariableValue, v need not be one of the variables; removing an absent or free
        // variable fires nothing.
        if (fixedValues.remove(v) != null) getEventSender().fireValuesChanged(v);
    }

    /**
     * True when these parameters can be rendered with the given axes: every axis variable is a
     * free variable of the producer, and every other variable is fixed.
     */
    public boolean isValid(Variable[] axesVariables) {
        // Example: with variables a, b, c and c fixed, [a, b] is valid, [a] is not because b is
        // free, and [c] is not because c is fixed. An empty array is valid only when every
        // variable is fixed.
        if (axesVariables == null) return false;
        for (Variable axis : axesVariables) {
            if (axis == null || !hasVariable(axis) || isVariableFixed(axis)) return false;
        }
        for (Variable v : variables) {
            boolean isAxis = false;
            // Cannot throw: every axis was checked non-null above.
            for (Variable axis : axesVariables)
                if (axis.equals(v)) isAxis = true;
            if (!isAxis && !isVariableFixed(v)) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RenderingDataParameters)) return false;
        RenderingDataParameters other = (RenderingDataParameters) o;
        // The order of the variables matters; fixed values are compared as maps.
        return Arrays.equals(variables, other.variables) && fixedValues.equals(other.fixedValues);
    }

    @Override
    public int hashCode() {
        return 37 * Arrays.hashCode(variables) + fixedValues.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < variables.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(variables[i]);
            AbstractValue value = fixedValues.get(variables[i]);
            sb.append('=').append(value == null ? "free" : value.toString());
        }
        return sb.append(']').toString();
    }
}

package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.VariableDimension;
import org.brametro.math.units.Unit;

/**
 * Data function whose function is built when asked (from the data's own values and other data),
 * with fixed dimensions and unit.
 */
public abstract class DataFunctionRuntime extends DataFunction {

    public static final long serialVersionUID = 5350643909130537284L;

    protected final VariableDimension[] xDimensions;
    protected final Unit yUnit;

    public DataFunctionRuntime(DataLeafId id, VariableDimension[] xDimensions, Unit yUnit) {
        super(id);
        // The array is kept and returned by getXDimensions as given, so callers must not change
        // it.
        this.xDimensions = xDimensions;
        this.yUnit = yUnit;
    }

    /**
     * Shorthand for a one-variable function.
     */
    public DataFunctionRuntime(DataLeafId id, VariableDimension xDimension, Unit yUnit) {
        this(id, new VariableDimension[] { xDimension }, yUnit);
    }

    @Override
    public VariableDimension[] getXDimensions() {
        return xDimensions;
    }

    @Override
    public Unit getYUnit() {
        return yUnit;
    }
}

package org.brametro.janis.format.own.data;

import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Value;

/**
 * The value of a variable in one row of pasted data, with its errors; a missing one is the
 * empty value.
 */
public class OwnDataTableCell
{
    private final AbstractValue value;
    private final AbstractValue error;
    private final AbstractValue errorNeg;
    private final AbstractValue errorPos;

    public OwnDataTableCell(AbstractValue value, AbstractValue error, AbstractValue errorNeg, AbstractValue errorPos)
    {
        this.value = value;
        this.error = error;
        this.errorNeg = errorNeg;
        this.errorPos = errorPos;
    }

    public AbstractValue getValue()
    {
        return value;
    }

    public AbstractValue getError()
    {
        return error;
    }

    public AbstractValue getErrorNeg()
    {
        return errorNeg;
    }

    public AbstractValue getErrorPos()
    {
        return errorPos;
    }

    /**
     * @return the error below the value: error- when given, else the error, else <code>null</code>
     */
    public Value getErrorNegValue()
    {
        // error- takes precedence only when it is non-empty, so a blank error- cell still falls
        // back on the symmetric error.
        return toValue(errorNeg != null && !errorNeg.isEmpty() ? errorNeg : error);
    }

    /**
     * @return the error above the value: error+ when given, else the error, else <code>null</code>
     */
    public Value getErrorPosValue()
    {
        return toValue(errorPos != null && !errorPos.isEmpty() ? errorPos : error);
    }

    private static Value toValue(AbstractValue v)
    {
        // A range cannot give an error bar width, so it yields null, just like a missing or empty
        // value.
        return (v == null || v.isEmpty() || v.isRange()) ? null : v.getValue();
    }
}

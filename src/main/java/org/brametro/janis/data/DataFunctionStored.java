/*
 * DataFunction whose x dimensions and y unit are fixed at construction and whose Function sits in
 * a protected field. getFunction returns that field as it stands, so the result is null until a
 * subclass sets it.
 */
package org.brametro.janis.data;

import org.brametro.math.units.Unit;

public abstract class DataFunctionStored
    extends
        DataFunction
{

    /**
     * long                      serialVersionUID
     */
    public static final long serialVersionUID = 5350643909130537284L;

    protected final VariableDimension[] xDimensions;
    protected final Unit yUnit;
    protected Function function;

    public DataFunctionStored(DataLeafId id, VariableDimension[] xDimensions, Unit yUnit)
    {
        super(id);
        this.xDimensions = xDimensions;
        this.yUnit = yUnit;
    }

    @Override
    public Function getFunction()
    {
        return function;
    }

    @Override
    public VariableDimension[] getXDimensions()
    {
        return xDimensions;
    }

    @Override
    public Unit getYUnit()
    {
        return yUnit;
    }

}

package org.brametro.janis.format.own.data;

import org.brametro.janis.data.Variable;
import org.brametro.math.units.Unit;

/**
 * The columns of pasted data that give one variable: value, error, error- and error+, each with
 * its unit. A column index of -1 means the role has no column.
 */
public class OwnDataVariableColumns
{
    private final Variable variable;

    /**
     * -1 until a setter is called. Callers test >= 0, so any negative index means the role is
     * absent.
     */
    private int columnValue = -1;
    /**
     * Stays null while the role has no column, because each unit is only ever set together with
     * its column.
     */
    private Unit unitValue;
    private int columnError = -1;
    private Unit unitError;
    private int columnErrorNeg = -1;
    private Unit unitErrorNeg;
    private int columnErrorPos = -1;
    private Unit unitErrorPos;

    public OwnDataVariableColumns(Variable variable)
    {
        this.variable = variable;
    }

    public Variable getVariable()
    {
        return variable;
    }

    public int getColumnValue()
    {
        return columnValue;
    }

    public Unit getUnitValue()
    {
        return unitValue;
    }

    public void setColumnValue(int column, Unit unit)
    {
        this.columnValue = column;
        this.unitValue = unit;
    }

    public int getColumnError()
    {
        return columnError;
    }

    public Unit getUnitError()
    {
        return unitError;
    }

    public void setColumnError(int column, Unit unit)
    {
        this.columnError = column;
        this.unitError = unit;
    }

    public int getColumnErrorNeg()
    {
        return columnErrorNeg;
    }

    public Unit getUnitErrorNeg()
    {
        return unitErrorNeg;
    }

    public void setColumnErrorNeg(int column, Unit unit)
    {
        this.columnErrorNeg = column;
        this.unitErrorNeg = unit;
    }

    public int getColumnErrorPos()
    {
        return columnErrorPos;
    }

    public Unit getUnitErrorPos()
    {
        return unitErrorPos;
    }

    public void setColumnErrorPos(int column, Unit unit)
    {
        this.columnErrorPos = column;
        this.unitErrorPos = unit;
    }

    /**
     * @return true when a column gives an error of the variable (symmetric, or negative or
     *         positive side)
     */
    public boolean isErrorGiven()
    {
        // Only the three error roles count. The value column is not considered.
        return columnError >= 0 || columnErrorNeg >= 0 || columnErrorPos >= 0;
    }
}

package org.brametro.janis.format.own.data;

import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.data.Variable;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.math.units.AbstractValue;

/**
 * One row of pasted data: a cell per X variable and the Y cell.
 */
public class OwnDataTableRow
{
    private final Map<Variable, OwnDataTableCell> xCells;
    private final OwnDataTableCell yCell;

    public OwnDataTableRow(Map<Variable, OwnDataTableCell> xCells, OwnDataTableCell yCell)
    {
        // The map is copied, so later changes to the caller's map do not alter the row.
        this.xCells = new HashMap<>(xCells);
        this.yCell = yCell;
    }

    public boolean hasXVariable(Variable v)
    {
        return xCells.containsKey(v);
    }

    /**
     * @throws IllegalArgumentException when the row has no such variable
     */
    public OwnDataTableCell getXCell(Variable v)
    {
        // A variable mapped to null is treated as missing and also throws.
        OwnDataTableCell cell = xCells.get(v);
        if (cell == null)
        {
            throw new IllegalArgumentException("No column for variable " + v);
        }
        return cell;
    }

    public OwnDataTableCell getYCell()
    {
        return yCell;
    }

    /**
     * @return <code>true</code> when the row holds each value fixed in the parameters for its X
     *         variables
     */
    public boolean match(RenderingDataParameters dataParams)
    {
        if (dataParams == null)
        {
            // No parameters means no constraint, so every row matches.
            return true;
        }
        for (Map.Entry<Variable, OwnDataTableCell> e : xCells.entrySet())
        {
            Variable v = e.getKey();
            if (dataParams.hasVariable(v) && dataParams.isVariableFixed(v))
            {
                AbstractValue fixed = dataParams.getVariableFixedValue(v);
                AbstractValue value = e.getValue().getValue();
                // A row with an empty value for a fixed variable never matches, whatever the fixed
                // value is. Variables the parameters do not fix are ignored.
                if (value.isEmpty() || fixed.compareTo(value) != 0)
                {
                    return false;
                }
            }
        }
        return true;
    }
}

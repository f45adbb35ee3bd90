/*
 * Builds the table of one mode's distribution at a single incident energy. sum groups the products
 * by A, Z or N. Each map entry becomes a row of the value, the summed yield and the uncertainty
 * combined in quadrature, in ascending order of the value.
 */
package org.brametro.janis.format.endf.data.fission;

import java.util.Map;
import java.util.SortedMap;

import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;

/**
 * Distribution of the fission yields at one incident energy: the yields summed over the products of
 * each value of the property of the mode.
 */
public abstract class ParentFissionYieldsDistrib extends ParentFissionYieldsModeAbstract
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final ParentFissionYields yields;

    protected ParentFissionYieldsDistrib(DataLeafId id, Mode mode, ParentFissionYields yields)
    {
        super(id, mode);
        this.yields = yields;
    }

    @Override
    public String getTitle()
    {
        return mode.getDistributionName() + ", " + yields.getEnergy();
    }

    @Override
    public TableColumns getTableColumns()
    {
        return new TableColumns(new String[] { mode.getSymbol(), "Yield", "\u0394Yield" }, new Class<?>[] { Integer.class, Double.class, Double.class });
    }

    @Override
    public Table getTable()
    {
        SortedMap<Integer, double[]> sums = sum(yields, mode);
        Object[][] rows = new Object[sums.size()][];
        int i = 0;
        for (Map.Entry<Integer, double[]> en : sums.entrySet())
        {
            // Index 0 of each summed array is the yield and index 1 the uncertainty, matching the
            // three columns; e.g. two products at A=95 with ΔY 0.3 and 0.4 give ΔYield 0.5.
            rows[i++] = new Object[] { en.getKey(), Double.valueOf(en.getValue()[0]), Double.valueOf(en.getValue()[1]) };
        }
        return new Table(rows);
    }
}

/*
 * Builds one table for a mode across several incident energies. The yields at each energy are
 * summed by the mode's property through sum. The union of all keys gives the rows in ascending
 * order, and each column holds one energy's summed yield. The uncertainties that sum computes are
 * not shown here.
 */
package org.brametro.janis.format.endf.data.fission;

import java.util.SortedMap;
import java.util.TreeSet;

import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;

/**
 * Distribution of the fission yields at every incident energy: one row per value of the property of
 * the mode, one column per energy.
 */
public abstract class ParentFissionYieldsAllEnergiesDistrib extends ParentFissionYieldsModeAbstract
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final ParentFissionYields[] yields;

    protected ParentFissionYieldsAllEnergiesDistrib(DataLeafId id, Mode mode, ParentFissionYields[] yields)
    {
        super(id, mode);
        this.yields = yields;
    }

    @Override
    public String getTitle()
    {
        return mode.getDistributionName();
    }

    @Override
    public TableColumns getTableColumns()
    {
        // One column holds the A, Z or N value, plus one column per energy in the order of the
        // yields array; each energy header is its toString.
        String[] headers = new String[yields.length + 1];
        Class<?>[] classes = new Class<?>[yields.length + 1];
        headers[0] = mode.getSymbol();
        classes[0] = Integer.class;
        for (int i = 0; i < yields.length; i++)
        {
            headers[i + 1] = yields[i].getEnergy().toString();
            classes[i + 1] = Double.class;
        }
        return new TableColumns(headers, classes);
    }

    @Override
    public Table getTable()
    {
        @SuppressWarnings("unchecked")
        SortedMap<Integer, double[]>[] sums = new SortedMap[yields.length];
        // A TreeSet merges the keys of every energy in ascending order, so a value present at only
        // some energies still gets a row.
        TreeSet<Integer> keys = new TreeSet<Integer>();
        for (int i = 0; i < yields.length; i++)
        {
            sums[i] = sum(yields[i], mode);
            keys.addAll(sums[i].keySet());
        }
        Object[][] rows = new Object[keys.size()][];
        int r = 0;
        for (Integer key : keys)
        {
            Object[] row = new Object[yields.length + 1];
            row[0] = key;
            for (int i = 0; i < yields.length; i++)
            {
                double[] sum = sums[i].get(key);
                // A value missing at an energy shows 0; e.g. A=72 summed only at the second of two
                // energies gives the row {72, 0.0, y}.
                row[i + 1] = Double.valueOf(sum == null ? 0 : sum[0]);
            }
            rows[r++] = row;
        }
        return new Table(rows);
    }
}

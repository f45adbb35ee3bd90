package org.brametro.janis.format.endf.data.fission;

import java.util.SortedMap;
import java.util.TreeSet;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;

/**
 * Mass distribution of the fission yields at every incident energy: one row per A, one column per energy.
 */
public class ParentFissionYieldsAllEnergiesDistribA extends ParentFissionYieldsModeAbstract
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 1313;
        }

        @Override
        public String toString()
        {
            return "Mass distribution (all energies)";
        }

        @Override
        public String code()
        {
            return "fy_all_distrib_a";
        }

        public static DataId decode(String code)
        {
            return "fy_all_distrib_a".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final ParentFissionYields[] yields;

    public ParentFissionYieldsAllEnergiesDistribA(ParentFissionYields[] yields)
    {
        super(ID, Mode.ISOBARIC);
        this.yields = yields;
    }

    @Override
    public String getTitle()
    {
        return "Mass distribution";
    }

    @Override
    public TableColumns getTableColumns()
    {
        String[] headers = new String[yields.length + 1];
        Class<?>[] classes = new Class<?>[yields.length + 1];
        headers[0] = "A";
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
                row[i + 1] = Double.valueOf(sum == null ? 0 : sum[0]);
            }
            rows[r++] = row;
        }
        return new Table(rows);
    }
}

package org.brametro.janis.format.endf.data.fission;

import java.util.Map;
import java.util.SortedMap;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;

/**
 * Charge distribution of the fission yields at one incident energy: the yields summed over the products of
 * each Z.
 */
public class ParentFissionYieldsDistribZ extends ParentFissionYieldsModeAbstract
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
            return 317;
        }

        @Override
        public String toString()
        {
            return "Charge distribution";
        }

        @Override
        public String code()
        {
            return "fy_distrib_z";
        }

        public static DataId decode(String code)
        {
            return "fy_distrib_z".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final ParentFissionYields yields;

    public ParentFissionYieldsDistribZ(ParentFissionYields yields)
    {
        super(ID, Mode.ISOTOPIC);
        this.yields = yields;
    }

    @Override
    public String getTitle()
    {
        return "Charge distribution, " + yields.getEnergy();
    }

    @Override
    public TableColumns getTableColumns()
    {
        return new TableColumns(new String[] { "Z", "Yield", "\u0394Yield" }, new Class<?>[] { Integer.class, Double.class, Double.class });
    }

    @Override
    public Table getTable()
    {
        SortedMap<Integer, double[]> sums = sum(yields, mode);
        Object[][] rows = new Object[sums.size()][];
        int i = 0;
        for (Map.Entry<Integer, double[]> en : sums.entrySet())
        {
            rows[i++] = new Object[] { en.getKey(), Double.valueOf(en.getValue()[0]), Double.valueOf(en.getValue()[1]) };
        }
        return new Table(rows);
    }
}

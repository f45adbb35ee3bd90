/*
 * Presents the yield of every fission product of one parent at one incident energy as a table.
 * Products, yields and uncertainties are read from the parent ParentFissionYields on each getTable
 * call. The single shared Id encodes as "fy_products". Rows follow the order of the parent's
 * products array, with no grouping or sorting.
 */
package org.brametro.janis.format.endf.data.fission;

import java.math.BigDecimal;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;

/**
 * The yield of every fission product at one incident energy.
 */
public class ProductFissionYields extends DataLeaf implements TableSimpleProducer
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
            // Every Id instance is equal to ID, in line with the constant hash code.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 311;
        }

        @Override
        public String toString()
        {
            return "Products yields";
        }

        @Override
        public String code()
        {
            return "fy_products";
        }

        public static DataId decode(String code)
        {
            return "fy_products".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final ParentFissionYields parent;

    public ProductFissionYields(ParentFissionYields parent)
    {
        super(ID);
        // Only the reference is kept, so each table reflects the parent's arrays at the time
        // getTable runs.
        this.parent = parent;
    }

    @Override
    public String getTitle()
    {
        return "Fission products yields, " + parent.getEnergy();
    }

    @Override
    public TableColumns getTableColumns()
    {
        return new TableColumns(new String[] { "Product", "Z", "A", "State", "Yield", "\u0394Yield" },
            new Class<?>[] { String.class, Integer.class, Integer.class, Integer.class, BigDecimal.class, BigDecimal.class });
    }

    @Override
    public Table getTable()
    {
        // The yields and uncertainties arrays are indexed in step with products, so row i pairs
        // product i with yield i; both must be at least as long as products.
        final IsotopeMaterialId[] products = parent.getProducts();
        Object[][] rows = new Object[products.length][];
        for (int i = 0; i < products.length; i++)
        {
            // Yields stay BigDecimal, as declared in the column classes, while Z, A and State are
            // boxed Integers.
            rows[i] = new Object[] { products[i].toShortString(), Integer.valueOf(products[i].getZ()), Integer.valueOf(products[i].getA()),
                Integer.valueOf(products[i].getState()), parent.getYields()[i], parent.getDeltaYields()[i] };
        }
        return new Table(rows);
    }
}

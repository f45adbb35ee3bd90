/*
 * Holds the radioactive products of one MF8 reaction and shows them as a simple table.
 * getTableColumns declares five typed columns, and getTable fills one row per product in list
 * order from that product's getters. The decay chain cell comes from getDecayChainDescription,
 * which may list the decays or point to MT457 of the product. The nested Id keys the leaf by
 * reaction, and code and decode round-trip it through "rn_products(MT)".
 */
package org.brametro.janis.format.endf.data.cross.activation;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;

/**
 * The radioactive products of one reaction (an MF8 section): product, excitation energy of its
 * state, file holding its production data and, when given, its decay chain.
 */
public class RadioNuclideProductionReaction extends DataLeaf implements TableSimpleProducer
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of the products of one reaction.
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * equals, hashCode, toString, code and compareTo all read this field.
         */
        private final ReactionId reactionId;

        public Id(ReactionId reactionId)
        {
            this.reactionId = reactionId;
        }

        public ReactionId getReactionId()
        {
            return reactionId;
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == this)
            {
                return true;
            }
            return (o instanceof Id) && reactionId.equals(((Id) o).reactionId);
        }

        @Override
        public int hashCode()
        {
            // The offset 163 sets this id type apart from other fixed-hash ids; equal reactions
            // still give equal hashes.
            return 163 + reactionId.hashCode();
        }

        @Override
        public int compareTo(JanisId o)
        {
            if (o instanceof Id)
            {
                // Ids of this type are ordered by MT alone; ordering against any other id type is
                // left to the superclass.
                return Integer.compare(reactionId.getMT(), ((Id) o).reactionId.getMT());
            }
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return "Products of " + reactionId.toShortString();
        }

        @Override
        public String code()
        {
            // Only the MT goes into the code, so decode can rebuild the reaction from that number.
            return "rn_products(" + reactionId.getMT() + ")";
        }

        /**
         * Reads back "rn_products(102)"; null for any other string.
         */
        public static DataId decode(String str)
        {
            if (!str.startsWith("rn_products(") || !str.endsWith(")"))
            {
                return null;
            }
            try
            {
                // substring(12, ...) drops the 12 characters of "rn_products(" and the closing
                // parenthesis, so "rn_products(102)" gives "102" and MT 102. "rn_products()" or
                // "rn_products(n,g)" make parseInt throw, and decode then returns null.
                return new Id(new ReactionId(Integer.parseInt(str.substring(12, str.length() - 1))));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
    }

    private final ReactionId reactionId;
    private final List<RadioNuclideProductionProduct> products;

    public RadioNuclideProductionReaction(ReactionId reactionId, List<RadioNuclideProductionProduct> products)
    {
        super(new Id(reactionId));
        this.reactionId = reactionId;
        // The list is copied, so later changes to the caller's list do not alter the table.
        this.products = new ArrayList<RadioNuclideProductionProduct>(products);
    }

    @Override
    public String getTitle()
    {
        return "Radioactive products of " + reactionId.toShortString();
    }

    @Override
    public TableColumns getTableColumns()
    {
        // The column classes must match the values getTable puts in each row: String, BigDecimal,
        // Integer, Integer, String.
        return new TableColumns(new String[] { "Product", "Excitation energy (eV)", "Data in MF", "Final state", "Decay chain" },
            new Class<?>[] { String.class, java.math.BigDecimal.class, Integer.class, Integer.class, String.class });
    }

    @Override
    public Table getTable()
    {
        // There is one row per product, so an empty product list gives a table with no rows.
        Object[][] rows = new Object[products.size()][];
        for (int i = 0; i < rows.length; i++)
        {
            RadioNuclideProductionProduct product = products.get(i);
            // The ints are boxed to fit the Integer column classes.
            rows[i] = new Object[] { product.getProductId().toShortString(), product.getELFS(), Integer.valueOf(product.getLMF()),
                Integer.valueOf(product.getLFS()), product.getDecayChainDescription() };
        }
        return new Table(rows);
    }
}

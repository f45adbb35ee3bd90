package org.brametro.janis.format.endf.data.decay;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.view.table.TableColumns;

/**
 * One decay of a decay path as a table row: parent, its half-life, decay mode, branching ratio
 * and product.
 */
public class DecayPathTableRow implements Serializable {
    public static final long serialVersionUID = 5350643909130537284L;

    private final IsotopeMaterialId parentId;
    private final BigDecimal halfLife;
    private final DecayMode decayMode;
    private final IsotopeMaterialId productId;

    public DecayPathTableRow(IsotopeMaterialId parentId, BigDecimal halfLife, DecayMode decayMode, IsotopeMaterialId productId) {
        this.parentId = parentId;
        this.halfLife = halfLife;
        this.decayMode = decayMode;
        this.productId = productId;
    }

    /**
     * A new TableColumns is built on each call. Both arrays must keep the same length and stay in
     * step with getObjects.
     */
    public static TableColumns getTableColumns() {
        return new TableColumns(new String[] { "Parent", "Half-life (s)", "Decay mode", "Branching ratio", "Product" },
            new Class<?>[] { String.class, BigDecimal.class, String.class, BigDecimal.class, String.class });
    }

    /**
     * @return the cells in the order of getTableColumns
     */
    public Object[] getObjects() {
        // Entries follow the order and types of getTableColumns. A null product shows as an empty
        // string, while a null half-life or branching ratio is passed through as null.
        return new Object[] { parentId.toShortString(), halfLife, decayMode.getSymbol(), decayMode.getBR(),
            productId == null ? "" : productId.toShortString() };
    }
}

package org.brametro.janis.view.decaypath;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.format.endf.data.decay.DecayMode;
import org.brametro.math.units.BigDecimalValue;

/**
 * A decay from a parent nuclide to a product nuclide: its decay mode, its branching ratio (0 to
 * 1), the fraction of the initial nuclide that follows it, and the average energy released if
 * known.
 */
public class DecayPathArrow implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final IsotopeMaterialId parentId;
    private final IsotopeMaterialId productId;
    private final DecayMode decayMode;
    private final BigDecimal branching;
    private final BigDecimalValue avgDecayEnergy;
    /**
     * 0 until DecayPath.computeCumulativeBranchings sets it; only classes of this package can set
     * it.
     */
    private double cumulativeBranching;

    /**
     * @param avgDecayEnergy may be null when unknown
     */
    public DecayPathArrow(IsotopeMaterialId parentId, IsotopeMaterialId productId, DecayMode decayMode,
                          BigDecimal branching, BigDecimalValue avgDecayEnergy) {
        // Ids and branching are required; decayMode is not checked.
        if (parentId == null || productId == null) throw new IllegalArgumentException("parent or product is null");
        if (branching == null) throw new IllegalArgumentException("branching is null");
        this.parentId = parentId;
        this.productId = productId;
        this.decayMode = decayMode;
        // Kept as given; the range 0 to 1 is not checked here.
        this.branching = branching;
        this.avgDecayEnergy = avgDecayEnergy;
        this.cumulativeBranching = 0;
    }

    public IsotopeMaterialId getParentId() {
        return parentId;
    }

    public IsotopeMaterialId getProductId() {
        return productId;
    }

    public DecayMode getDecayMode() {
        return decayMode;
    }

    /** Branching ratio of this decay from its parent, 0 to 1. */
    public BigDecimal getBranching() {
        return branching;
    }

    /** Fraction (0 to 1) of the initial nuclide following this decay. */
    public double getCumulativeBranching() {
        return cumulativeBranching;
    }

    /**
     * Package-private so that only DecayPath computes the value.
     */
    void setCumulativeBranching(double cumulativeBranching) {
        this.cumulativeBranching = cumulativeBranching;
    }

    public BigDecimalValue getAvgDecayEnergy() {
        return avgDecayEnergy;
    }

    @Override
    public String toString() {
        return "DecayPathArrow[" + parentId + " -> " + productId + " br=" + branching + " cbr=" + cumulativeBranching + "]";
    }
}

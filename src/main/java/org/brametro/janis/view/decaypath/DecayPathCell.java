package org.brametro.janis.view.decaypath;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.database.IsotopeMaterialId;

/**
 * A nuclide of a decay path: its identity, its half-life (null when stable or unknown) and the
 * fraction of the initial nuclide that reaches it through the path (1 for the initial one).
 * Cells sort by Z, then N, then state.
 */
public class DecayPathCell implements Serializable, Comparable<DecayPathCell> {

    public static final long serialVersionUID = 5350643909130537284L;

    private final IsotopeMaterialId isotopeId;
    private final BigDecimal halfLife;
    /**
     * Given separately from halfLife: a null half-life with stable false means the half-life is
     * unknown.
     */
    private final boolean stable;
    /**
     * 0 until DecayPath.computeCumulativeBranchings sets it; only classes of this package can set
     * it.
     */
    private double cumulativeBranching;

    /**
     * @param halfLife in seconds, null when stable or unknown
     */
    public DecayPathCell(IsotopeMaterialId isotopeId, BigDecimal halfLife, boolean stable) {
        if (isotopeId == null) throw new IllegalArgumentException("isotopeId is null");
        this.isotopeId = isotopeId;
        this.halfLife = halfLife;
        this.stable = stable;
        this.cumulativeBranching = 0;
    }

    public IsotopeMaterialId getIsotopeId() {
        return isotopeId;
    }

    public int getZ() {
        return isotopeId.getZ();
    }

    public int getN() {
        return isotopeId.getN();
    }

    public int getA() {
        return isotopeId.getA();
    }

    /** 0 for the ground state, 1 for the first isomeric state... */
    public int getState() {
        return isotopeId.getState();
    }

    /** Half-life in seconds, or null when stable or unknown. */
    public BigDecimal getHalfLife() {
        return halfLife;
    }

    public boolean isStable() {
        return stable;
    }

    /** Fraction (0 to 1) of the initial nuclide reaching this one. */
    public double getCumulativeBranching() {
        return cumulativeBranching;
    }

    void setCumulativeBranching(double cumulativeBranching) {
        this.cumulativeBranching = cumulativeBranching;
    }

    public int compareTo(DecayPathCell o) {
        // Compares with < rather than subtraction, so the result cannot overflow.
        if (getZ() != o.getZ()) return getZ() < o.getZ() ? -1 : 1;
        if (getN() != o.getN()) return getN() < o.getN() ? -1 : 1;
        if (getState() != o.getState()) return getState() < o.getState() ? -1 : 1;
        // Zero for the same Z, N and state, whereas equals compares isotopeId.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof DecayPathCell) && isotopeId.equals(((DecayPathCell) o).isotopeId);
    }

    @Override
    public int hashCode() {
        return isotopeId.hashCode();
    }

    @Override
    public String toString() {
        // A stable cell shows no half-life, and a cell whose half-life is unknown shows nothing in
        // its place.
        return "DecayPathCell[" + isotopeId + (stable ? " stable" : (halfLife == null ? "" : " T1/2=" + halfLife + "s"))
            + " cbr=" + cumulativeBranching + "]";
    }
}

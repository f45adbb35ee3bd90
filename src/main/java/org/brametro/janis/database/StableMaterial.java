package org.brametro.janis.database;

import java.math.BigDecimal;

/**
 * Represents data about a stable material
 */
public class StableMaterial {

    /** Z */
    private final int z;

    /** N */
    private final int n;

    /** Spin */
    private final BigDecimal spin;

    /** Parity of this level */
    private final int parity;

    public StableMaterial(int z, int n, BigDecimal spin, int parity) {
        this.z = z;
        this.n = n;
        this.spin = spin;
        this.parity = parity;
    }

    /**
     * Determines equality
     * 
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StableMaterial)) {
            return false;
        }
        StableMaterial sm = (StableMaterial) obj;
        // Equality ignores spin and parity, so two levels of one nucleus that differ only in those
        // count as equal.
        return (sm.z == z) && (sm.n == n);
    }

    /**
     * Determines hashcode
     * 
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses only z and n, the same fields equals compares, so equal objects always get equal
        // hashes.
        return 37 * z + n;
    }

    /**
     * Gets the ZZZ (charge) of this level
     */
    public int getZ() {
        return z;
    }

    /**
     * Gets the N of this level
     */
    public int getN() {
        return n;
    }

    /**
     * Gets the parity of this level
     */
    public int getParity() {
        return parity;
    }

    /**
     * Gets the spin of this level
     */
    public BigDecimal getSpin() {
        return spin;
    }

    /**
     * Gets this as a material id
     */
    public ChartableMaterialId getMaterialId() {
        // The third argument is 0, giving the ground-state isotope id for this nucleus.
        return new IsotopeMaterialId(z, n, 0);
    }

    /**
     * Generate a key string for a given Material id. This can be used to either
     * store an instance of Material in a Map or to look up such an instance in a
     * Map.
     * 
     * @param z ZZZ of nucleus
     * @param n N of nucleus
     * @return key string
     */
    public static String keyString(int z, int n) {
        // The "|" separator keeps keys distinct, e.g. z=1, n=12 gives "1|12" and z=11, n=2 gives
        // "11|2". Without it both would be "112".
        return z + "|" + n;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("z=" + z);
        buf.append(", n=" + n);
        buf.append(", spin=" + spin);
        buf.append(", parity=" + parity);
        return buf.toString();
    }
}

package org.brametro.janis.format.coverx.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Weighting option (MWGT of the 5D block) of the cross sections of one MAT/MT pair of a COVERX
 * file. The value is kept as written; one shared instance exists per value.
 */
public final class COVERX_WeightingOption implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Used only inside the synchronized valueOf; each distinct value ever requested stays cached.
     */
    private static final Map<Integer, COVERX_WeightingOption> INSTANCES = new HashMap<Integer, COVERX_WeightingOption>();

    private final int mwgt;

    private COVERX_WeightingOption(int mwgt) {
        this.mwgt = mwgt;
    }

    /**
     * Synchronized because HashMap is not thread safe; callers passing the same value always get
     * the same instance.
     */
    public static synchronized COVERX_WeightingOption valueOf(int mwgt) {
        COVERX_WeightingOption result = INSTANCES.get(mwgt);
        if (result == null) {
            result = new COVERX_WeightingOption(mwgt);
            INSTANCES.put(mwgt, result);
        }
        return result;
    }

    public int getMwgt() {
        return mwgt;
    }

    /**
     * Keeps one instance per value after deserialization.
     */
    private Object readResolve() {
        return valueOf(mwgt);
    }

    @Override
    public boolean equals(Object o) {
        // Compares by value, so the result holds for any two instances, shared or not.
        return (o instanceof COVERX_WeightingOption) && ((COVERX_WeightingOption) o).mwgt == mwgt;
    }

    @Override
    public int hashCode() {
        return mwgt;
    }

    @Override
    public String toString() {
        return "MWGT=" + mwgt;
    }
}

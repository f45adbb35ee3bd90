package org.brametro.janis.view;

import java.io.Serializable;
import java.util.BitSet;

/**
 * The set of renderings (ProducerBit) a data offers. Immutable.
 */
public final class ProducerBits implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /** No rendering at all. */
    public static final ProducerBits EMPTY = new ProducerBits(new ProducerBit[0]);

    private final BitSet bitSet;

    public ProducerBits(ProducerBit[] producerBits) {
        bitSet = new BitSet();
        // Duplicates collapse, and an empty array gives a set equal to EMPTY.
        for (ProducerBit pb : producerBits)
            bitSet.set(pb.getBit());
    }

    /** Returns a copy of the bits. */
    public BitSet getBitSet() {
        // A copy, so callers cannot change this immutable set.
        return (BitSet) bitSet.clone();
    }

    public boolean isProducer(ProducerBit pb) {
        return bitSet.get(pb.getBit());
    }

    /** True when the data can be an operand of a computation. */
    public boolean isComputable() {
        return isProducer(ProducerBit.COMPUTABLE_BIT);
    }

    /** True when the data can be weighted by a spectrum. */
    public boolean isWeightable() {
        return isProducer(ProducerBit.WEIGHTABLE_BIT);
    }

    /**
     * Labels of the set bits, comma separated, e.g. "Plot, Table".
     */
    public static String buildLabel(BitSet bits) {
        StringBuilder sb = new StringBuilder();
        // For bits {0, 1, 6} this gives "Plot, Table": only availables() are labelled, in their
        // order. No match gives an empty string.
        for (ProducerBit pb : ProducerBit.availables()) {
            if (bits.get(pb.getBit())) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(pb.getLabel());
            }
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the same bits are set, whatever order they were given in.
        return (o instanceof ProducerBits) && bitSet.equals(((ProducerBits) o).bitSet);
    }

    @Override
    public int hashCode() {
        return bitSet.hashCode();
    }

    @Override
    public String toString() {
        return buildLabel(bitSet);
    }
}

/*
 * Pairs one AbsoluteRefs with one ProducerBits. Both are required and final, and equality and
 * hashing use both, so a pair can serve as a key in hash-based collections.
 */
package org.brametro.janis.db;

import java.io.Serializable;

import org.brametro.janis.view.ProducerBits;

/**
 * Coupling between an {@link AbsoluteRefs} and a {@link ProducerBits}
 */
public class AbsoluteRefsProducerBits
    implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;
    private final AbsoluteRefs absRefs;
    private final ProducerBits producerBits;

    /**
     * Constructor
     *
     * @param absRefs
     * @param producerBits
     */
    public AbsoluteRefsProducerBits(AbsoluteRefs absRefs, ProducerBits producerBits)
    {
        // Rejecting null here lets equals, hashCode and toString read both fields without checks.
        if (absRefs == null) {
            throw new IllegalArgumentException("absRefs is null");
        }
        if (producerBits == null) {
            throw new IllegalArgumentException("producerBits is null");
        }
        this.absRefs = absRefs;
        this.producerBits = producerBits;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AbsoluteRefsProducerBits)) {
            return false;
        }
        AbsoluteRefsProducerBits o = (AbsoluteRefsProducerBits) obj;
        // Pairs are equal only when both the refs and the bits are equal; the same refs with
        // different bits make two distinct pairs.
        return absRefs.equals(o.absRefs) && producerBits.equals(o.producerBits);
    }

    @Override
    public int hashCode()
    {
        // Equal pairs have equal components and therefore equal sums, as equals requires.
        return absRefs.hashCode() + 37 * producerBits.hashCode();
    }

    public AbsoluteRefs getAbsRefs()
    {
        return absRefs;
    }

    public ProducerBits getProducerBits()
    {
        return producerBits;
    }

    @Override
    public String toString()
    {
        // Gives "[" then the refs' code string, ";", the bits, then "]".
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        sb.append(absRefs.toCodeString());
        sb.append(';');
        sb.append(producerBits);
        sb.append(']');
        return sb.toString();
    }

}

/*
 * Holds distinct refs and bits pairs, using pair equality, and can extract their refs as an
 * AbsoluteRefsSet.
 */
package org.brametro.janis.db;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Set of {@link AbsoluteRefsProducerBits}
 */
public class AbsoluteRefsProducerBitsSet
    extends HashSet<AbsoluteRefsProducerBits>
    implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    public boolean addAll(AbsoluteRefsProducerBitsSet arpbSet)
    {
        return super.addAll(arpbSet);
    }

    /**
     * Builds a new set, so changes to it leave this set unchanged.
     */
    public AbsoluteRefsSet getAbsRefsSet()
    {
        AbsoluteRefsSet result = new AbsoluteRefsHashSet();
        for (AbsoluteRefsProducerBits arpb : this) {
            result.add(arpb.getAbsRefs());
        }
        return result;
    }

}

/*
 * Holds refs in a RefsHashSet and treats every element as an AbsoluteRefs, casting each one as it
 * is read. The getters for present ids walk the set and gather one component from every element
 * into a new HashSet, so each distinct value appears once. The two typed iterators wrap the
 * superclass iterator; the relatives one also removes the components that all elements share.
 */
package org.brametro.janis.db;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;

public class AbsoluteRefsHashSet
    extends RefsHashSet
    implements AbsoluteRefsSet
{
    public static final long serialVersionUID = 5350643909130537284L;

    public AbsoluteRefsHashSet()
    {
        super();
    }

    public AbsoluteRefsHashSet(AbsoluteRefs refs)
    {
        super(refs);
    }

    public AbsoluteRefsHashSet(AbsoluteRefsSet other)
    {
        super(other);
    }

    @Override
    public Set<CategoryId> getPresentCategoryId()
    {
        Set<CategoryId> result = new HashSet<CategoryId>();
        // Each cast throws ClassCastException if the set holds a Refs that is not an AbsoluteRefs;
        // this holds for all six getters.
        for (Iterator<Refs> it = iterator(); it.hasNext();) {
            AbsoluteRefs sr = (AbsoluteRefs) it.next();
            // HashSet accepts null, so elements lacking a category add a single null entry to the
            // result.
            result.add(sr.getCategoryId());
        }
        return result;
    }

    @Override
    public Set<JanisConnectionId> getPresentConnectionId()
    {
        Set<JanisConnectionId> result = new HashSet<JanisConnectionId>();
        for (Iterator<Refs> it = iterator(); it.hasNext();) {
            AbsoluteRefs sr = (AbsoluteRefs) it.next();
            result.add(sr.getConnectionId());
        }
        return result;
    }

    @Override
    public Set<DataBlockId> getPresentDatablockId()
    {
        Set<DataBlockId> result = new HashSet<DataBlockId>();
        for (Iterator<Refs> it = iterator(); it.hasNext();) {
            AbsoluteRefs sr = (AbsoluteRefs) it.next();
            result.add(sr.getDatablockId());
        }
        return result;
    }

    @Override
    public Set<DataSetId> getPresentDatasetId()
    {
        Set<DataSetId> result = new HashSet<DataSetId>();
        for (Iterator<Refs> it = iterator(); it.hasNext();) {
            AbsoluteRefs sr = (AbsoluteRefs) it.next();
            result.add(sr.getDatasetId());
        }
        return result;
    }

    @Override
    public Set<DataTypeId> getPresentDatatypeId()
    {
        Set<DataTypeId> result = new HashSet<DataTypeId>();
        for (Iterator<Refs> it = iterator(); it.hasNext();) {
            AbsoluteRefs sr = (AbsoluteRefs) it.next();
            result.add(sr.getDatatypeId());
        }
        return result;
    }

    @Override
    public Set<MaterialId> getPresentMaterialId()
    {
        Set<MaterialId> result = new HashSet<MaterialId>();
        for (Iterator<Refs> it = iterator(); it.hasNext();) {
            AbsoluteRefs sr = (AbsoluteRefs) it.next();
            result.add(sr.getMaterialId());
        }
        return result;
    }

    @Override
    public AbsoluteRefs getSimpleAbsoluteRefs()
    {
        // Checking the size here gives the "Not simple" error for both an empty set and a set of
        // two or more.
        if (size() != 1) {
            throw new IllegalStateException("Not simple");
        }
        return (AbsoluteRefs) getSimpleRefs();
    }

    @Override
    public AbsoluteRefsIterator iterator()
    {
        // remove on the returned iterator reaches the superclass iterator, so it removes from this
        // set.
        return new AbsoluteRefsIteratorImpl(super.iterator());
    }

    @Override
    public AbsoluteRefsIterator iteratorAbsoluteRefs()
    {
        // Wraps the already wrapped iterator; casts and remove pass through both layers with the
        // same result.
        return new AbsoluteRefsIteratorImpl(iterator());
    }

    @Override
    public RelativesRefsIterator iteratorRelativesRefs()
    {
        // The common refs are computed once, when the iterator is made. Each next subtracts them
        // from the element, so a component set in the common refs comes back as null while the
        // others are kept.
        return new RelativesRefsIteratorImpl(iterator(), this.getCommonRelativesRefs());
    }

}

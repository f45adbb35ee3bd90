package org.brametro.janis.db;

import java.util.Iterator;
import java.util.Set;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;

/**
 * A set of AbsoluteRefs with per-component views and typed iterators. The iterators below wrap the
 * set's raw Refs iterator.
 */
public interface AbsoluteRefsSet
    extends RefsSet
{
    long serialVersionUID = 5350643909130537284L;

    Set<CategoryId> getPresentCategoryId();

    Set<JanisConnectionId> getPresentConnectionId();

    Set<DataBlockId> getPresentDatablockId();

    Set<DataSetId> getPresentDatasetId();

    Set<DataTypeId> getPresentDatatypeId();

    Set<MaterialId> getPresentMaterialId();

    /**
     * @return the unique (i.e the only one) AbsoluteRefs of the current set. Implements a code 0 control : this set is not empty and is unique (this set has 1 and only 1
     *         element)
     */
    AbsoluteRefs getSimpleAbsoluteRefs();

    /**
     * Return a {@link java.util.Iterator} on {@link org.brametro.janis.db.AbsoluteRefs} of the current {@link org.brametro.janis.db.RefsHashSet}, thus avoiding the cast of all refs
     * to an AbsoluteRefs.
     */
    AbsoluteRefsIterator iteratorAbsoluteRefs();

    AbsoluteRefsIterator iterator();

    /**
     * Return a RefsIterator for {@link org.brametro.janis.db.AbsoluteRefs} of the current {@link org.brametro.janis.db.RefsHashSet}, thus avoiding the cast of all refs to an
     * RelativeRefs.
     */
    RelativesRefsIterator iteratorRelativesRefs();

    /**
     * Iterateur special pour AbsoluteRefs. A la place de la methode Next est vendue une methode nextAbsoluteRefs()
     *
     */
    public interface AbsoluteRefsIterator
        extends Iterator
    {
        AbsoluteRefs next();

        /**
         * Retourne le prochain AbsRef de l'iterator
         *
         * @return
         */
        AbsoluteRefs nextAbsoluteRefs();
    }

    /**
     * Implementation de l'iterateur sur AbsoluteRefs
     *
     */
    public class AbsoluteRefsIteratorImpl
        implements AbsoluteRefsIterator
    {
        /**
         * Each element is cast to AbsoluteRefs, so any other Refs in the backing set gives
         * ClassCastException.
         */
        private final Iterator<Refs> internalIterator;

        /**
         * Constructeur
         *
         * @param internalIterator
         */
        public AbsoluteRefsIteratorImpl(Iterator<Refs> internalIterator)
        {
            this.internalIterator = internalIterator;
        }

        @Override
        public boolean hasNext()
        {
            return internalIterator.hasNext();
        }

        @Override
        public AbsoluteRefs next()
        {
            return (AbsoluteRefs) internalIterator.next();
        }

        @Override
        public AbsoluteRefs nextAbsoluteRefs()
        {
            // This is the same as next; each call consumes one element.
            return (AbsoluteRefs) internalIterator.next();
        }

        @Override
        public void remove()
        {
            // Removes from the backing set through the wrapped iterator.
            internalIterator.remove();
        }

    }

    /**
     * Iterateur special pour RelativeRefs. A la place de la methode Next est vendue une methode nextRelativesRefs()
     *
     */
    public interface RelativesRefsIterator
        extends Iterator<RelativesRefs>
    {
        /**
         * Retourne le prochain RelatifRef de l'iterator
         *
         * @return
         */
        RelativesRefs nextRelativesRefs();
    }

    /**
     * Implementation de l'iterateur sur RelativeRefs qui substrait au fur et a mesure le AbsRefSet des relativesRefs: du coup, les ids communs sont rendus en nulls
     * (commeles connectid, les datatype, le nom du test ...)
     *
     */
    public class RelativesRefsIteratorImpl
        implements RelativesRefsIterator
    {
        private final Iterator<Refs> internalIterator;
        /**
         * Subtracted from every element. If an element disagrees with a non-null component of it,
         * substractRelativesRefs throws IllegalArgumentException.
         */
        private final RelativesRefs commonRelativesRefs;

        /**
         * Constructeur
         *
         * @param internalIterator
         * @param commonRelativesRefs
         */
        public RelativesRefsIteratorImpl(Iterator<Refs> internalIterator, RelativesRefs commonRelativesRefs)
        {
            this.internalIterator = internalIterator;
            this.commonRelativesRefs = commonRelativesRefs;
        }

        @Override
        public boolean hasNext()
        {
            return internalIterator.hasNext();
        }

        @Override
        public RelativesRefs next()
        {
            // Delegates so that next and nextRelativesRefs always return the same thing.
            return nextRelativesRefs();
        }

        @Override
        public RelativesRefs nextRelativesRefs()
        {
            AbsoluteRefs abs = (AbsoluteRefs) internalIterator.next();
            return abs.substractRelativesRefs(commonRelativesRefs);
        }

        @Override
        public void remove()
        {
            internalIterator.remove();
        }
    }
}

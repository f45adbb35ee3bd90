/*
 * Wraps a Producer2D and caches the answers to its three queries in soft hash maps, one map per
 * query. The keys are copies of the viewer and data parameters, plus the variable when there is
 * one. Each query looks in its map first, asks the wrapped producer only on a miss, and stores the
 * answer unless it is null. The maps are transient, so deserialization rebuilds them empty and
 * only the wrapped producer is saved.
 */
package org.brametro.janis.view;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;

import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.Variable;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.SoftHashMap;

/**
 * A Producer2D wrapper keeping the answers of the wrapped producer in soft caches, keyed on copies
 * of the parameters. Subclasses add the caches of their own kind of producer.
 */
public class CachedProducer2D implements Producer2D, Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private Producer2D producer;

    private transient SoftHashMap<CacheKey, DataVariableValues> cacheAvailableValues;
    private transient SoftHashMap<CacheKey, AbstractValue> cachePreferredValues;
    private transient SoftHashMap<CacheKey, ValueRange> cacheXRanges;

    /**
     * Key of the caches: copies of the parameters taken when the key is built, so later changes
     * by the caller do not alter the keys already stored, and what else the answer depends on
     * (a variable, a range).
     */
    protected static class CacheKey {
        private final RenderingViewerParameters viewerParameters;
        private final RenderingDataParameters dataParameters;
        private final Object other;

        public CacheKey(RenderingViewerParameters viewerParameters, RenderingDataParameters dataParameters, Object other) {
            // A key mutated after it was stored would change its hash and leave its entry
            // unreachable; copying the parameters keeps stored keys fixed.
            this.viewerParameters = (viewerParameters == null) ? null : viewerParameters.newInstance();
            this.dataParameters = (dataParameters == null) ? null : dataParameters.newInstance();
            this.other = other;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CacheKey)) return false;
            CacheKey key = (CacheKey) o;
            // Objects.equals and Objects.hash accept null fields, so keys without viewer
            // parameters (the variable queries) or without a variable (the range query) compare
            // and hash without error.
            return Objects.equals(viewerParameters, key.viewerParameters)
                && Objects.equals(dataParameters, key.dataParameters)
                && Objects.equals(other, key.other);
        }

        @Override
        public int hashCode() {
            return Objects.hash(viewerParameters, dataParameters, other);
        }
    }

    /** Only for Serializable. */
    public CachedProducer2D() {
        initCaches();
    }

    public CachedProducer2D(Producer2D producer) {
        this.producer = producer;
        initCaches();
    }

    private void initCaches() {
        cacheAvailableValues = new SoftHashMap<CacheKey, DataVariableValues>(0);
        cachePreferredValues = new SoftHashMap<CacheKey, AbstractValue>(0);
        cacheXRanges = new SoftHashMap<CacheKey, ValueRange>(0);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields come back null from defaultReadObject, so the caches must be recreated
        // here or every lookup would fail.
        initCaches();
    }

    /** Returns the wrapped producer. */
    public Producer2D getProducer() {
        return producer;
    }

    public DataVariableValues getVariableAvailableValues(RenderingDataParameters dataParams, Variable v) {
        // The viewer parameters are left null in the key, since this answer depends only on the
        // data parameters and the variable.
        CacheKey key = new CacheKey(null, dataParams, v);
        DataVariableValues result = cacheAvailableValues.get(key);
        if (result != null) return result;
        result = producer.getVariableAvailableValues(dataParams, v);
        // Null answers are not cached, so a producer that returns null is asked again on every
        // call.
        if (result != null) cacheAvailableValues.put(key, result);
        return result;
    }

    public AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable v) {
        CacheKey key = new CacheKey(null, dataParams, v);
        AbstractValue result = cachePreferredValues.get(key);
        if (result != null) return result;
        result = producer.getVariablePreferredValue(dataParams, v);
        if (result != null) cachePreferredValues.put(key, result);
        return result;
    }

    public ValueRange getXRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams)
        throws RenderingException {
        // The X range key has no third part; the answer depends on both parameter sets.
        CacheKey key = new CacheKey(viewerParams, dataParams, null);
        ValueRange result = cacheXRanges.get(key);
        if (result != null) return result;
        // A RenderingException from the producer leaves the cache unchanged and reaches the
        // caller.
        result = producer.getXRange(viewerParams, dataParams);
        if (result != null) cacheXRanges.put(key, result);
        return result;
    }

    @Override
    public String toString() {
        return "Cached[" + producer + "]";
    }
}

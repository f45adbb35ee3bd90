package org.brametro.janis.connection.tools;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;

/**
 * <p>
 * On iterator to browse only relative to a set of level.
 * </p>
 */
public class DepthConnectionIterator extends AbstractConnectionIterator {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = Logger
			.getLogger(DepthConnectionIterator.class);

	/**
	 * No refs
	 */
	public static final int CONNECTION_DEPTH = 1;

	/**
	 * The first refs
	 */
	public static final int DATATYPE_DEPTH = CONNECTION_DEPTH + 1;

	/**
	 * A model or design (e.g. BAE 146, F-16)
	 */
	public static final int DATASET_DEPTH = DATATYPE_DEPTH + 1;

	/**
	 * <p>
	 * The "world" of a given set of calculators.
	 * <em>All refs exactly at this point should be filtered out</em>
	 * </p>
	 * <p>
	 * Possible meanings are :
	 * <ul>
	 * <li>aero, mécanique, thermique</li>
	 * <li>aéro static, aéro dynamic, thermique stationnaire, thermique
	 * continue</li>
	 * <li>...</li>
	 * </ul>
	 * </p>
	 */
	public static final int CATEGORY_DEPTH = DATASET_DEPTH + 1;

	/**
	 * <p>
	 * The needed materials
	 * </p>
	 */
	public static final int MATERIAL_DEPTH = CATEGORY_DEPTH + 1;

	/**
	 * Any thing but material
	 */
	public static final int DATABLOCK_DEPTH = MATERIAL_DEPTH + 1;

	/**
	 * Used for linked data elements in calculator
	 */
	public static final int DATA_DEPTH_MIN = DATABLOCK_DEPTH + 1;

	/**
	 * Down the leaves
	 */
	public static final int ALL_DEPTH = Integer.MAX_VALUE;

	/**
	 * Walks yield only refs whose length lies in depthMin..depthMax; shorter refs are stepped
	 * through but not returned.
	 */
	private final int depthMin;

	private final int depthMax;

	/**
	 * True once prefetchRefs holds the answer for the next call; hasNextRefs can then be called
	 * repeatedly without advancing the walk.
	 */
	protected boolean prefetched = false;

	protected AbsoluteRefs prefetchRefs;

	/**
	 * Constructor.
	 * 
	 * @param connection
	 * @param refs
	 *            may not be null
	 * @param depth
	 */
	public DepthConnectionIterator(JanisReadConnection connection,
			AbsoluteRefs refs, int depth) {
		this(connection, refs, depth, depth);
	}

	/**
	 * Constructor.
	 * 
	 * @param connection
	 * @param refs
	 *            may not be null
	 * @param depthMin
	 * @param depthMax
	 */
	public DepthConnectionIterator(JanisReadConnection connection,
			AbsoluteRefs refs, int depthMin, int depthMax) {
		super(connection, refs);
		if (depthMin > depthMax) {
			throw new IllegalArgumentException("depthMin > depthMax");
		}
		// A start already deeper than depthMax could never descend, and the bound checks below
		// assume length <= depthMax.
		if (refs.length() > depthMax) {
			throw new IllegalArgumentException("startRefs.length > depthMax");
		}
		this.depthMin = depthMin;
		this.depthMax = depthMax;
	}

	/**
	 * Constructor.
	 * 
	 * @param connections
	 * @param refs
	 *            may not be null
	 * @param depth
	 */
	public DepthConnectionIterator(JanisReadConnections connections,
			AbsoluteRefs refs, int depth) {
		this(connections, refs, depth, depth);
	}

	/**
	 * Constructor.
	 * 
	 * @param connections
	 * @param refs
	 *            may not be null
	 * @param depthMin
	 * @param depthMax
	 */
	public DepthConnectionIterator(JanisReadConnections connections,
			AbsoluteRefs refs, int depthMin, int depthMax) {
		super(connections, refs);
		if (depthMin > depthMax) {
			throw new IllegalArgumentException("depthMin > depthMax");
		}
		if (refs.length() > depthMax) {
			throw new IllegalArgumentException("startRefs.length > depthMax");
		}
		this.depthMin = depthMin;
		this.depthMax = depthMax;
	}

	@Override
	public boolean hasNextRefs() {
		if (logger.isDebugEnabled()) {
			logger.debug("hasNextRefs");
		}
		if (!prefetched) {
			prefetchNextRefs();
		}
		return prefetchRefs != null;
	}

	private boolean maxBoundedHasNextRefs() {
		if (logger.isDebugEnabled()) {
			logger.debug("maxBoundedHasNextRefs (refs="
					+ refs.toCodeString() + ")");
		}
		JanisIdSet allChildren = getChildren(refs);
		JanisIdSet children = filterChildren(allChildren, refs);
		// At depthMax the children are ignored, so the walk turns back up even when deeper data
		// exists.
		if (refs.length() < depthMax && children.size() > 0) {
			return true;
		}
		// We are on a leaf level : is there at least one more iterator ?
		for (int i = itStack.size() - 1; i >= 0; i--) {
			Iterator<JanisId> it = itStack.get(i);
			if (it.hasNext()) {
				return true;
			}
		}

		// All iterator completed
		return false;
	}

	/**
	 * @param allChildren
	 * @param currentRefs
	 * @return the children id set that satisfy both the structural requirement
	 *         and the refs for filtering. The current refs to filter are
	 *         <code>currentRefs</code>. It may not be null.
	 */
	protected JanisIdSet filterChildren(JanisIdSet allChildren,
			AbsoluteRefs currentRefs) {
		return allChildren;
	}

	private AbsoluteRefs maxBoundedNextRefs() {
		if (logger.isDebugEnabled()) {
			logger.debug("maxBoundedNextRefs (refs="
					+ refs.toCodeString() + ")");
		}
		JanisIdSet allChildren = getChildren(refs);
		JanisIdSet children = filterChildren(allChildren, refs);
		// Uses the same test as maxBoundedHasNextRefs; both must agree or the pop loop below can
		// run off an empty stack.
		if (refs.length() < depthMax && children.size() > 0) {
			// Goes deeper
			Iterator<JanisId> it = children.iterator();
			itStack.push(it);
			Progression progression = new Progression(children.size());
			progressionStack.push(progression);
			JanisId id = it.next();
			progression.next();
			refs = new AbsoluteRefs(refs, id);
			return refs;
		}

		// We are on a leaf level : go up until an iterator has one more element
		Iterator<JanisId> it = itStack.pop();
		Progression progression = progressionStack.pop();
		refs = refs.getParentAbsoluteRefs();
		while (!it.hasNext()) {
			it = itStack.pop();
			progression = progressionStack.pop();
			refs = refs.getParentAbsoluteRefs();
		}
		JanisId id = it.next();
		itStack.push(it);
		progression.next();
		progressionStack.push(progression);
		refs = new AbsoluteRefs(refs, id);
		return refs;
	}

	private AbsoluteRefs minMaxBoundedNextRefs() {
		if (logger.isDebugEnabled()) {
			logger.debug("minMaxBoundedNextRefs");
		}
		AbsoluteRefs r;
		if (!maxBoundedHasNextRefs()) {
			return null;
		}
		r = maxBoundedNextRefs();
		// Skips refs shallower than depthMin. E.g. with depthMin=depthMax=3 from a length-1 start,
		// lengths 2 are stepped over and each length 3 ref is returned.
		while (maxBoundedHasNextRefs() && r.length() < depthMin) {
			r = maxBoundedNextRefs();
		}
		// The walk ended while still above depthMin, so there is nothing more to return.
		if (r.length() < depthMin) {
			return null;
		}
		return r;
	}

	@Override
	public AbsoluteRefs nextRefs() {
		if (logger.isDebugEnabled()) {
			logger.debug("nextRefs");
		}
		if (!prefetched) {
			prefetchNextRefs();
		}
		// Returns the cached value and then prefetches the following one, so one step of the walk
		// always runs ahead of the caller.
		AbsoluteRefs result = prefetchRefs;
		if (result == null) {
			throw new NoSuchElementException();
		}
		prefetchNextRefs();
		return result;
	}

	/**
	 * Caches the next refs in the <code>prefetchRefs</code> field.
	 */
	protected void prefetchNextRefs() {
		if (logger.isDebugEnabled()) {
			logger.debug("prefetchNextRefs");
		}
		// A null result marks the end of iteration for both hasNextRefs and nextRefs.
		prefetchRefs = minMaxBoundedNextRefs();
		prefetched = true;
	}
}

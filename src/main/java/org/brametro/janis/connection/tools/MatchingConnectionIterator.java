package org.brametro.janis.connection.tools;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.RelativesRefs;

/**
 * Walks the refs that match relative refs: at each level where the relative refs give an id, only
 * that id is followed; where they give none (a wildcard), every child is.
 */
public class MatchingConnectionIterator extends DepthConnectionIterator {

	private final RelativesRefs matchRefs;

	/**
	 * @param connections
	 * @param refs
	 *            where the walk starts; may not be null
	 * @param depthMin
	 * @param depthMax
	 * @param matchRefs
	 *            the refs to match
	 */
	public MatchingConnectionIterator(JanisReadConnections connections, AbsoluteRefs refs, int depthMin,
			int depthMax, RelativesRefs matchRefs) {
		super(connections, refs, depthMin, depthMax);
		this.matchRefs = matchRefs;
	}

	/**
	 * Keeps the children equal to the id the relative refs give at their level, or all of them
	 * when the relative refs give none there.
	 */
	@Override
	protected JanisIdSet filterChildren(JanisIdSet allChildren, AbsoluteRefs currentRefs) {
		// matchRefs is asked at the position equal to the length of currentRefs, which is the
		// level of the children being filtered.
		JanisId wanted = matchRefs.getId(currentRefs.length());
		if (wanted == null) {
			return allChildren;
		}
		JanisIdSet result = new JanisIdHashSet();
		// A wanted id absent from the children gives an empty set, so the walk ends on this
		// branch.
		if (allChildren.contains(wanted)) {
			result.add(wanted);
		}
		return result;
	}
}

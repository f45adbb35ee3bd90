package org.brametro.janis.connection;

import java.util.TreeSet;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;

/**
 * Gives the children of a node in the natural order of their ids, so that a walk through the
 * connection always visits the nodes in the same order.
 */
public class JanisSortedReadConnection extends JanisReadConnectionDecorator {

	/**
	 * A set of ids iterated in their natural order.
	 */
	private static class SortedJanisIdSet extends TreeSet<JanisId> implements JanisIdSet {

		public static final long serialVersionUID = 5350643909130537284L;

		/**
		 * Copies the ids into a TreeSet, so each must be comparable with the others through
		 * JanisId.compareTo. Ids equal by that order are kept once.
		 */
		SortedJanisIdSet(JanisIdSet ids) {
			super(ids);
		}
	}

	public JanisSortedReadConnection(JanisReadConnection rConnection) {
		super(rConnection);
	}

	@Override
	public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException {
		// Only children are sorted. Trees and search results pass through in the wrapped
		// connection's order.
		return new SortedJanisIdSet(super.getChildren(refs));
	}

}

package org.brametro.janis.connection.tools;

import java.util.Iterator;
import java.util.Stack;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;

/**
 * <p>
 * An abstract base class for several iterators to read connections.
 * 
 * </p>
 */
public abstract class AbstractConnectionIterator implements
		Iterator<AbsoluteRefs> {

	/**
	 * Used only when connections is null; getChildren prefers the pool when both are set.
	 */
	private final JanisReadConnection connection;

	private final JanisReadConnections connections;

	/**
	 * Points the current node
	 */
	protected AbsoluteRefs refs;

	/**
	 * Iterates upon the children of each ancestor
	 */
	protected Stack<Iterator<JanisId>> itStack;

	/**
	 * Gives the progression ("2/4", "3/3" ...) at each ancestor's level.
	 */
	protected Stack<Progression> progressionStack;

	/**
	 * The ancestor's level progression
	 */
	public static class Progression {

		private final int nbChildren;

		private int iChildren;

		/**
		 * Constructor.
		 * 
		 * @param nbChildren
		 */
		public Progression(int nbChildren) {
			this.nbChildren = nbChildren;
			this.iChildren = 0;
		}

		/**
		 * One more child done
		 */
		public void next() {
			iChildren++;
		}

		/**
		 * @return the nbChildren
		 */
		public int getNbChildren() {
			return nbChildren;
		}

		/**
		 * @return the iChildren
		 */
		public int getIChildren() {
			return iChildren;
		}

		/**
		 * Format "done/total", joined with spaces per level in getProgressionString.
		 */
		@Override
		public String toString() {
			return iChildren + "/" + nbChildren;
		}
	}

	/**
	 * Reset before each getChildren call, so it reflects only the most recent fetch, not any
	 * earlier failure.
	 */
	private JanisConnectionException lastException;

	/**
	 * Constructor.
	 * 
	 * @param connection
	 * @param connections
	 * @param refs
	 *            may not be null.
	 */
	protected AbstractConnectionIterator(JanisReadConnection connection,
			JanisReadConnections connections, AbsoluteRefs refs) {
		if (refs == null) {
			throw new IllegalArgumentException("startRefs == null");
		}
		this.itStack = new Stack<Iterator<JanisId>>();
		this.progressionStack = new Stack<Progression>();
		this.connection = connection;
		this.connections = connections;
		this.refs = refs;
	}

	/**
	 * Constructor.
	 * 
	 * @param connection
	 * @param refs
	 *            may not be null
	 */
	public AbstractConnectionIterator(JanisReadConnection connection,
			AbsoluteRefs refs) {
		this(connection, null, refs);
	}

	/**
	 * Constructor.
	 * 
	 * @param connections
	 * @param refs
	 *            may not be null
	 */
	public AbstractConnectionIterator(JanisReadConnections connections,
			AbsoluteRefs refs) {
		this(null, connections, refs);
	}

	/**
	 * Fetches the children ids. If a connection exception occurs, an empty
	 * set is returned.
	 * 
	 * @param refs
	 * @return the children ids of the connection as a
	 *         {@link org.brametro.janis.db.JanisIdSet}
	 */
	protected JanisIdSet getChildren(AbsoluteRefs refs) {
		try {
			lastException = null;
			// A failed fetch is swallowed and looks like a leaf; callers can tell the two apart
			// only through getLastException.
			return (connections != null) ? connections.getChildren(refs)
					: connection.getChildren(refs);
		} catch (JanisConnectionException e) {
			lastException = e;
			return new JanisIdHashSet();
		}
	}

	/**
	 * @return the last
	 *         {@link org.brametro.janis.connection.JanisConnectionException}
	 */
	public JanisConnectionException getLastException() {
		return lastException;
	}

	/**
	 * @return the actual progression string (e.g. "2/3 1/1 3/5")
	 */
	public String getProgressionString() {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < progressionStack.size(); i++) {
			if (i > 0) {
				result.append(' ');
			}
			Progression p = progressionStack.get(i);
			result.append(p);
		}
		return result.toString();
	}

	/**
	 * @return the progression as a fraction (less than 1). Roughly, but not
	 *         exactly, the part of the traversal already done.
	 */
	public double getProgressionPercentage() {
		double result = 0;
		double levelWidth = 1.0;
		for (int i = 0; i < progressionStack.size(); i++) {
			Progression p = progressionStack.get(i);
			// Every level but the deepest has its current child still in progress, so that child
			// is not yet counted as done. E.g. "2/4 1/2" gives 1/4 + (1/4)*(1/2) = 0.375.
			int dec = (i < (progressionStack.size() - 1)) ? 1 : 0;
			double done = levelWidth
					* (((double) (p.getIChildren() - dec)) / p.getNbChildren());
			result += done;
			// Each deeper level subdivides the share of one child of the level above; a level with
			// zero children would divide by zero, but an empty child set is never pushed.
			levelWidth /= p.getNbChildren();
		}
		return result;
	}

	@Override
	public boolean hasNext() {
		return hasNextRefs();
	}

	/**
	 * Tells if more references are available
	 * 
	 * @return true if at least one more element is to be fetched, else false
	 */
	public abstract boolean hasNextRefs();

	@Override
	public AbsoluteRefs next() {
		return nextRefs();
	}

	/**
	 * @return the next {@link AbsoluteRefs}
	 */
	public abstract AbsoluteRefs nextRefs();

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}

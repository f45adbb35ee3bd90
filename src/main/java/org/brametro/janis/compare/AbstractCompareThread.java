package org.brametro.janis.compare;

import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.connection.tools.DepthConnectionIterator;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsSet;

/**
 * The common part of the comparison threads: a run over the refs selected by the user, reported
 * to a CompareListener, which is told onCompareDone whatever happens.
 */
abstract class AbstractCompareThread extends Thread {

	private static final Logger logger = Logger.getLogger( AbstractCompareThread.class );

	protected final JanisReadWriteConnections connections;
	protected final ArcDicProvider dicProvider;
	protected final CompareListener listener;

	private AbsoluteRefsSet selectedRefs;

	protected AbstractCompareThread(String name, JanisReadWriteConnections connections, ArcDicProvider dicProvider, CompareListener listener) {
		super(name);
		this.connections = connections;
		this.dicProvider = dicProvider;
		this.listener = listener;
		// A daemon thread, so a comparison still running does not keep the JVM alive at exit.
		setDaemon(true);
	}

	/**
	 * Starts the comparison of the data at (or under) the selected refs.
	 */
	public synchronized void start(AbsoluteRefsSet selectedRefs) {
		// Set under the same lock that run uses to read it. A second call replaces the refs, then
		// Thread.start throws IllegalThreadStateException.
		this.selectedRefs = selectedRefs;
		start();
	}

	@Override
	public void run() {
		try {
			AbsoluteRefsSet refs;
			synchronized (this) {
				refs = selectedRefs;
			}
			// A thread started with the plain start() has no refs and reports "Nothing selected".
			if ( refs == null || refs.isEmpty() )
				listener.onCompareError("Nothing selected");
			else
				compare(refs);
		}
		catch (RuntimeException e) {
			logger.error("Comparison failed", e);
			listener.onCompareError("Comparison failed : "+e);
		}
		finally {
			// Reached for every outcome, errors included, so the listener always gets its single
			// onCompareDone.
			listener.onCompareDone();
		}
	}

	/**
	 * Compares every data of the selection; errors of one data are reported and the run goes on.
	 */
	protected abstract void compare(AbsoluteRefsSet selectedRefs);

	/**
	 * The refs at or under the selected ones whose length is in depthMin..depthMax, sorted and
	 * without duplicates. Connection errors are reported to the listener.
	 */
	protected SortedSet<AbsoluteRefs> collectRefs(AbsoluteRefsSet selected, int depthMin, int depthMax) {
		SortedSet<AbsoluteRefs> result = new TreeSet<AbsoluteRefs>();
		for ( AbsoluteRefsSet.AbsoluteRefsIterator it = selected.iteratorAbsoluteRefs(); it.hasNext(); ) {
			AbsoluteRefs refs = it.nextAbsoluteRefs();
			// A selected refs inside the depth range is a result itself, and it may also be walked
			// below.
			if ( refs.length() >= depthMin && refs.length() <= depthMax ) {
				result.add(refs);
			}
			if ( refs.length() < depthMax ) {
				// The walk starts at max(depthMin, length). For example, depthMin 3 and a selected
				// refs of length 1 collect only refs of length 3 and more.
				DepthConnectionIterator walk = new DepthConnectionIterator(connections, refs, Math.max(depthMin, refs.length()), depthMax);
				while ( walk.hasNextRefs() ) {
					result.add( walk.nextRefs() );
				}
				// The walk stops at a read error. The refs found before it are kept, and only the
				// last error is reported.
				JanisConnectionException e = walk.getLastException();
				if ( e != null ) {
					logger.debug("Walking "+refs.toShortString(), e);
					listener.onCompareError("Cannot read under "+refs.toShortString()+" : "+e.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Adds the computed data of a result to the connections, skipping those already there: the
	 * data added by an earlier comparison, and the data found under a node added before (explored
	 * with it). A computed data replaces a data read from a library at the same refs.
	 */
	protected void addNewItems(CompareResultLib crl) throws JanisConnectionException {
		// All threads adding through this lock cannot interleave their adds to the connections.
		synchronized (connections) {
			for ( CompareResultLibItem item : crl.getNewItems() ) {
				AbsoluteRefs refs = item.getRefs();
				// Both tests are needed. Refs present only because a library holds them are not
				// under an added node, so the computed data is added over them.
				if ( connections.isJanisNodePresent(refs) && isUnderAddedNode(refs) )
					continue;
				// getNewItems gives operands first, so each computed data is added after the data
				// it links to.
				connections.addAndExploreJanisNode(refs, item.getData());
			}
		}
	}

	/**
	 * True when refs is, or is under, a node added to the connections at run time.
	 */
	private boolean isUnderAddedNode(AbsoluteRefs refs) {
		for ( org.brametro.janis.db.JanisNode node : connections.getJanisNodes() ) {
			AbsoluteRefs addedRefs = node.getRefs();
			// Nodes without refs can hold nothing under them and are skipped.
			if ( addedRefs == null )
				continue;
			if ( addedRefs.equals(refs) || refs.isDescendantOf(addedRefs) )
				return true;
		}
		return false;
	}

}

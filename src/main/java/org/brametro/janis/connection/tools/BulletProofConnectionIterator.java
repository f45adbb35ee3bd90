package org.brametro.janis.connection.tools;

import java.util.Iterator;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdFactory;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.tools.StringToolbox;

/**
 * <p>
 * This specialization adds a bulletproof technology to make forward
 * progression, whatever exception may occur.
 * </p>
 * <p>
 * It is intended as a test-bed to check database integrity.
 * </p>
 * <p>
 * The central point is the access to the database, which has to be tested in
 * turn.
 * </p>
 */
@Deprecated
public class BulletProofConnectionIterator extends AbstractConnectionIterator {

	private Throwable lastThrowable;

	/**
	 * Constructor.
	 * 
	 * @param connection
	 * @param refs
	 *            may not be null
	 */
	public BulletProofConnectionIterator(JanisReadConnection connection,
			AbsoluteRefs refs) {
		super(connection, refs);
	}

	@Override
	public boolean hasNextRefs() {
		// Only throwables from getChildren are captured here; the connection exception itself is
		// already turned into an empty set there.
		lastThrowable = null;
		try {
			JanisIdSet children = getChildren(refs);
			if (children.size() > 0) {
				return true;
			}
		} catch (Throwable t) {
			lastThrowable = t;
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

	@Override
	public AbsoluteRefs nextRefs() {
		lastThrowable = null;
		try {
			JanisIdSet children = getChildren(refs);
			if (children.size() > 0) {
				// Goes deeper
				Iterator<JanisId> it = children.iterator();
				// itStack, progressionStack and refs move together: each push adds one level to
				// refs and each pop strips one.
				itStack.push(it);
				Progression progression = new Progression(children.size());
				progressionStack.push(progression);
				JanisId id = it.next();
				progression.next();
				refs = new AbsoluteRefs(refs, id);
				return refs;
			}
		} catch (Throwable t) {
			lastThrowable = t;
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
		// Pushed back because this level may still have more siblings to visit.
		itStack.push(it);
		progression.next();
		progressionStack.push(progression);
		refs = new AbsoluteRefs(refs, id);
		return refs;
	}

	private static void usage() {
		System.out.println("Usage : <base>");
		System.exit(-1);
	}

	/**
	 * @return the lastThrowable
	 */
	public Throwable getLastThrowable() {
		return lastThrowable;
	}

	public static void main(String[] args) {
		if (args.length != 1) {
			usage();
		}
		try {
			JanisConnectionId connId = JanisConnectionIdFactory
					.buildFromString(args[0]);
			if (connId == null) {
				System.out.println("Malformed connection Id :");
				System.out.println(args[0]);
				System.exit(-1);
			}
			AbsoluteRefs refs = new AbsoluteRefs(connId);
			BulletProofConnectionIterator it = new BulletProofConnectionIterator(
					connId.openConnection(), refs);
			while (it.hasNext()) {
				AbsoluteRefs r = it.nextRefs();
				String progression = it.getProgressionString();
				// Pads to a fixed 50-column width so the refs line up after the progression
				// column.
				progression = StringToolbox.leftJustisfy(progression, 50);
				System.out.println(progression + " : " + r.toShortString());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(0);
	}
}

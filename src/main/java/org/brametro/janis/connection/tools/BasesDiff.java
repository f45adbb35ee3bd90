package org.brametro.janis.connection.tools;

import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdFactory;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.RelativesRefs;

/**
 * <p>
 * 
 * Diffs two (synchronized) bases.
 * </P>
 */
public class BasesDiff {

	/**
	 * Short printings while this depth is lower
	 */
	private static final int VERBOSE_DEPTH = 4;

	/**
	 * One entry per id class: counts how many times ids of that class were missing and keeps the
	 * common part of every place they were missing from.
	 */
	private static class MissingIdEntry {

		private final RelativesRefs relIn;

		private int count = 1;

		public MissingIdEntry(AbsoluteRefs in) {
			relIn = new RelativesRefs(in);
		}

		public void add(AbsoluteRefs in) {
			count++;
			// Narrows the recorded location to what all occurrences share, so the summary shows
			// the most specific common ancestor.
			relIn.intersectWith(in);
		}

		public int getCount() {
			return count;
		}

		public RelativesRefs getRelIn() {
			return relIn;
		}
	}

	/**
	 * Collects the missing entities from a base compared to a data-structure :
	 * <ul>
	 * <li>keyed by the JanisId class</li>
	 * <li>the refs is collected at the intersection of several absolute refs</li>
	 * </ul>
	 */
	private final HashMap<Class<?>, MissingIdEntry> missingIdsMap;

	/**
	 * Counts the number of missing ids from first level
	 */
	private int nbMissing1;

	/**
	 * Counts the number of missing ids from second level
	 */
	private int nbMissing2;

	private final AbsoluteRefs level1;

	private final AbsoluteRefs level2;

	/**
	 * Constructor.
	 * 
	 * @param level1
	 *            the absolute refs of the first base to compare
	 * @param level2
	 *            the absolute refs of the second base to compare
	 */
	public BasesDiff(AbsoluteRefs level1, AbsoluteRefs level2) {
		this.level1 = level1;
		this.level2 = level2;
		this.missingIdsMap = new HashMap<Class<?>, MissingIdEntry>();
		this.nbMissing1 = 0;
		this.nbMissing2 = 0;
	}

	/**
	 * Compares both levels
	 */
	public void compare() {
		compare(level1, level2, 0);
		int nbDiffs = nbMissing1 + nbMissing2;
		System.out.println("-----------------------------");
		System.out.println("Summary");
		for (Map.Entry<Class<?>, MissingIdEntry> en : missingIdsMap.entrySet()) {
			Class<?> idClass = en.getKey();
			MissingIdEntry e = en.getValue();
			System.out.println(e.getCount() + " missing " + idClass + " in ["
					+ e.getRelIn().toCodeString() + "]");
		}
		System.out.println(nbMissing1 + " missing ids in ["
				+ level1.toCodeString() + "]");
		System.out.println(nbMissing2 + " missing ids in ["
				+ level2.toCodeString() + "]");
		System.out.println(nbDiffs + " diffs");
	}

	/**
	 * Recurses only into ids present on both sides; a subtree missing on one side is counted once
	 * at its root, not per descendant.
	 */
	private void compare(AbsoluteRefs level1, AbsoluteRefs level2, int depth) {
		if (depth < VERBOSE_DEPTH) {
			System.out.println("Comparing [" + level1.toCodeString() + "] and ["
					+ level2.toCodeString() + "]");
		}
		try {
			JanisIdSet children1 = JanisConnectionsPool.getInstance()
					.getChildren(level1);
			JanisIdSet children2 = JanisConnectionsPool.getInstance()
					.getChildren(level2);
			for (JanisId id1 : children1) {
				if (children2.contains(id1)) {
					AbsoluteRefs childLevel1 = new AbsoluteRefs(level1, id1);
					// The same id is appended to each side, so both bases are expected to use
					// identical ids along matching paths.
					AbsoluteRefs childLevel2 = new AbsoluteRefs(level2, id1);
					compare(childLevel1, childLevel2, depth + 1);
				} else {
					// Present only under level1, hence missing from level2.
					nbMissing2++;
					missingId(id1, level2);
				}
			}
			for (JanisId id2 : children2) {
				if (!children1.contains(id2)) {
					nbMissing1++;
					missingId(id2, level1);
				}
			}
		} catch (JanisConnectionException e) {
			System.out.println(e.toString());
		}
	}

	public static void main(String[] args) {
		if (args.length != 2) {
			// usage() exits the JVM, so the code below runs only with exactly two arguments.
			usage();
		}
		BaseId base1 = BaseIdFactory.buildFromString(args[0]);
		BaseId base2 = BaseIdFactory.buildFromString(args[1]);
		try {
			JanisConnectionsPool.addUnsaved(base1, true, false);
			JanisConnectionsPool.addUnsaved(base2, true, false);
		} catch (JanisConnectionException e) {
			System.out.println(e.toString());
			System.exit(-1);
		}
		AbsoluteRefs level1 = new AbsoluteRefs(base1);
		AbsoluteRefs level2 = new AbsoluteRefs(base2);
		BasesDiff diff = new BasesDiff(level1, level2);
		diff.compare();
		System.exit(0);
	}

	private void missingId(JanisId id, AbsoluteRefs in) {
		Class<?> key = id.getClass();
		if (!missingIdsMap.containsKey(key)) {
			missingIdsMap.put(key, new MissingIdEntry(in));
		} else {
			MissingIdEntry e = missingIdsMap.get(key);
			e.add(in);
		}
	}

	private static void usage() {
		System.out.println("Usage : <base1> <base2>");
		System.exit(-1);
	}
}

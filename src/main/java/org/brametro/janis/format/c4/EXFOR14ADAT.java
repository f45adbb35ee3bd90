package org.brametro.janis.format.c4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The EXFOR14A.DAT table of the EXFOR to C4 translation: for an EXFOR reaction, e.g.
 * "(N,TOT),,SIG", the projectile ZA, MF and MT of its C4 lines.
 */
public class EXFOR14ADAT {

	/**
	 * One line of the table.
	 */
	public static class Entry {
		private final String exfor;
		private final int za;
		private final int mf;
		private final int mt;

		public Entry(String exfor,int za,int mf,int mt) {
			this.exfor=exfor;
			this.za=za;
			this.mf=mf;
			this.mt=mt;
		}

		public String getExfor() {
			return exfor;
		}

		/**
		 * @return the projectile ZA
		 */
		public int getZa() {
			return za;
		}

		public int getMf() {
			return mf;
		}

		public int getMt() {
			return mt;
		}

		@Override
		public String toString() {
			return exfor+" -> ZA="+za+" MF="+mf+" MT="+mt;
		}
	}

	/**
	 * One reaction can map to several entries, so each key holds a list in insertion order; keys
	 * are matched as exact strings.
	 */
	private final Map<String,List<Entry>> entriesByEXFOR=new HashMap<>();

	public void addEntry(Entry entry) {
		List<Entry> list=entriesByEXFOR.get(entry.getExfor());
		// The first entry of a reaction creates its list.
		if(list==null)entriesByEXFOR.put(entry.getExfor(),list=new ArrayList<>());
		list.add(entry);
	}

	/**
	 * @return the entries of the EXFOR reaction (compared as written), in file order; empty when
	 *         it is not in the table
	 */
	public List<Entry> getEntriesForEXFOR(String exforReaction) {
		List<Entry> list=entriesByEXFOR.get(exforReaction);
		// A read-only view: callers cannot add to the table, but later addEntry calls show up in
		// it.
		return list==null?Collections.<Entry>emptyList():Collections.unmodifiableList(list);
	}

	public int size() {
		int n=0;
		// Counts table lines, not distinct reactions.
		for(List<Entry> list:entriesByEXFOR.values())n+=list.size();
		return n;
	}
}

package org.brametro.janis.book;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.data.calculus.DataFunctionComputed;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.Refs;

/**
 * One page of a BarnBook to build: its key (incident particle, material, reaction), the ENDF
 * data found for it (stored nodes, and data computed from them, e.g. sums of MTs) and the EXFOR
 * data found for it.
 */
public class BarnBookItem {

	/**
	 * Fixed at construction; the key identifies this page and never changes.
	 */
	private final BarnBookItemKey key;
	private final AbsoluteRefsSet endfRefsSet;
	private final AbsoluteRefsSet exforRefsSet;
	private final Map<AbsoluteRefs, DataFunctionComputed> endfComputed;

	public BarnBookItem(BarnBookItemKey key) {
		this.key = key;
		this.endfRefsSet = new AbsoluteRefsHashSet();
		this.exforRefsSet = new AbsoluteRefsHashSet();
		// Insertion order is kept, so the computed data iterate in the order they were added.
		this.endfComputed = new LinkedHashMap<AbsoluteRefs, DataFunctionComputed>();
	}

	public BarnBookItemKey getKey() {
		return key;
	}

	/** Adds the refs of an ENDF node whose data are plotted on this page. */
	public synchronized void addENDFRefs(AbsoluteRefs refs) {
		// A refs equal to one already present is not added twice, assuming the set follows the
		// usual set contract.
		endfRefsSet.add(refs);
	}

	/** Adds an ENDF data computed for this page, with the refs it will have. */
	public synchronized void addENDFComputed(AbsoluteRefs refs, DataFunctionComputed computed) {
		endfComputed.put(refs, computed);
	}

	/** The ENDF nodes of this page (the live set). */
	public AbsoluteRefsSet getENDFRefsSet() {
		return endfRefsSet;
	}

	/** The EXFOR data of this page (the live set). */
	public AbsoluteRefsSet getEXFORRefsSet() {
		return exforRefsSet;
	}

	/** The ENDF data computed for this page, by refs. */
	public Map<AbsoluteRefs, DataFunctionComputed> getENDFComputed() {
		// A read-only view, not a copy; data added later through addENDFComputed show through it.
		return Collections.unmodifiableMap(endfComputed);
	}

	/** The ENDF libraries having stored or computed data for this page. */
	public synchronized SortedSet<DataSetId> getPresentENDFDatasetIds() {
		// Sorted by DataSetId order and free of duplicates, whether a library gives stored refs,
		// computed data or both.
		SortedSet<DataSetId> result = new TreeSet<DataSetId>();
		for (Refs r : endfRefsSet) {
			// Everything entering this set through addENDFRefs is an AbsoluteRefs, hence the cast.
			DataSetId datasetId = ((AbsoluteRefs) r).getDatasetId();
			// Refs with no dataset id are left out of the result.
			if (datasetId != null)
				result.add(datasetId);
		}
		for (AbsoluteRefs r : endfComputed.keySet()) {
			if (r.getDatasetId() != null)
				result.add(r.getDatasetId());
		}
		return result;
	}

	@Override
	public String toString() {
		return "BarnBookItem[" + key + ", " + endfRefsSet.size() + " ENDF, " + endfComputed.size() + " computed, "
				+ exforRefsSet.size() + " EXFOR]";
	}
}

package org.brametro.janis.compare;

import org.brametro.janis.data.Data;
import org.brametro.janis.db.AbsoluteRefs;

/**
 * One data taking part in a comparison, at the refs where it is (or is to be) found. A new item
 * is a data computed for the comparison: it is not in the connections yet and has to be added
 * there before it can be shown.
 */
public class CompareResultLibItem {

	private final AbsoluteRefs refs;
	private final boolean isNew;
	private final Data data;

	public CompareResultLibItem(AbsoluteRefs refs, boolean isNew, Data data) {
		// isNew false marks data already read from the connections. getNewItems leaves such items
		// out, so addNewItems never adds them.
		if ( refs == null || data == null )
			throw new IllegalArgumentException("Comparison item without refs or data");
		this.refs = refs;
		this.isNew = isNew;
		this.data = data;
	}

	public AbsoluteRefs getRefs() {
		return refs;
	}

	public boolean isNew() {
		return isNew;
	}

	public Data getData() {
		return data;
	}

	@Override
	public String toString() {
		// For example "<short refs> (new)" for a computed item, and the bare short refs otherwise.
		return refs.toShortString()+(isNew?" (new)":"");
	}

}

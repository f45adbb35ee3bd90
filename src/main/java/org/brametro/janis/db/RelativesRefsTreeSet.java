/*
 * A RefsTreeSet typed as a RelativesRefsSortedSet; its copy constructor accepts any RefsSet and
 * re-sorts it naturally.
 */
package org.brametro.janis.db;

public class RelativesRefsTreeSet extends RefsTreeSet implements RelativesRefsSortedSet {
	public RelativesRefsTreeSet() {
		super();
	}

	public RelativesRefsTreeSet(AbstractRefs ref) {
		super(ref);
	}

	public RelativesRefsTreeSet(RefsSet set) {
		super(set);
	}

	public static final long serialVersionUID = 5350643909130537284L;

}

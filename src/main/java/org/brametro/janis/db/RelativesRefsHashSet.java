/*
 * A RefsHashSet typed as a RelativesRefsSet, whose constructors forward to the empty,
 * single-element and copy forms.
 */
package org.brametro.janis.db;

public class RelativesRefsHashSet extends RefsHashSet implements RelativesRefsSet {

	public RelativesRefsHashSet() {
		super();
	}

	public RelativesRefsHashSet(RelativesRefs refs) {
		super(refs);
	}

	public RelativesRefsHashSet(RelativesRefsSet other) {
		super(other);
	}

	public static final long serialVersionUID = 5350643909130537284L;

}

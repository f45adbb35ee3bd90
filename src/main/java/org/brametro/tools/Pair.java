/*
 * A PairNulls whose constructor throws IllegalArgumentException when either value is null.
 */
package org.brametro.tools;

/**
 * Two values that are not null.
 */
public class Pair<A, B> extends PairNulls<A, B> {

	private static final long serialVersionUID = 1L;

	public Pair(A left, B right) {
		super(left, right);
		if (left == null || right == null) {
			throw new IllegalArgumentException("null value in pair (" + left + ", " + right + ")");
		}
	}
}

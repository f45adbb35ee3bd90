package org.brametro.tools;

import java.io.Serializable;

/**
 * Two values, each of which may be null.
 */
public class PairNulls<A, B> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final A left;
	private final B right;

	public PairNulls(A left, B right) {
		this.left = left;
		this.right = right;
	}

	public A getLeft() {
		return left;
	}

	public B getRight() {
		return right;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PairNulls)) {
			return false;
		}
		PairNulls<?, ?> p = (PairNulls<?, ?>) o;
		return (left == null ? p.left == null : left.equals(p.left))
				&& (right == null ? p.right == null : right.equals(p.right));
	}

	@Override
	public int hashCode() {
		return (left == null ? 0 : left.hashCode()) * 31 + (right == null ? 0 : right.hashCode());
	}

	@Override
	public String toString() {
		return "(" + left + ", " + right + ")";
	}
}

package org.brametro.tools;

import java.io.Serializable;

/**
 * Two values that are not null.
 */
public class Pair<A, B> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final A left;
	private final B right;

	public Pair(A left, B right) {
		if (left == null || right == null) {
			throw new IllegalArgumentException("null value in pair (" + left + ", " + right + ")");
		}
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
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair<?, ?> p = (Pair<?, ?>) o;
		return left.equals(p.left) && right.equals(p.right);
	}

	@Override
	public int hashCode() {
		return left.hashCode() * 31 + right.hashCode();
	}

	@Override
	public String toString() {
		return "(" + left + ", " + right + ")";
	}
}

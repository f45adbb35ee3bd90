/*
 * Holds two fixed references, each possibly null, compared and hashed by value.
 */
package org.brametro.tools;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values, each of which may be null ({@link Pair} when neither may be).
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
		// Requiring the exact same class keeps a Pair from equalling a PairNulls with the same
		// values, so equals stays symmetric.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		PairNulls<?, ?> p = (PairNulls<?, ?>) o;
		return Objects.equals(left, p.left) && Objects.equals(right, p.right);
	}

	@Override
	public int hashCode() {
		// A null value counts as 0, so equal pairs, nulls included, give equal hashes.
		return Objects.hashCode(left) * 31 + Objects.hashCode(right);
	}

	@Override
	public String toString() {
		return "(" + left + ", " + right + ")";
	}
}

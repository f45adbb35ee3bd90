/*
 * Single base type for local bases. It sends both visitor kinds to their local-base branch and
 * marks itself loadable, and both its external form and its display text are "Local".
 */
package org.brametro.janis.database.local;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * {@link BaseType} of the {@link LocalBase}: a database holding data of several formats.
 */
public class LocalBaseType extends BaseType {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The private constructor leaves this as the only instance this class creates.
	 */
	public static final BaseType instance = new LocalBaseType();

	private LocalBaseType() {
	}

	@Override
	public void accept(JanisConnectionTypeVisitor visitor) {
		visitor.visitLocalBaseType(this);
	}

	@Override
	public void accept(BaseTypeVisitor visitor) {
		visitor.visitLocalBaseType(this);
	}

	@Override
	public boolean isLoadable() {
		return true;
	}

	@Override
	public String toExternalForm() {
		return toString();
	}

	@Override
	public String toString() {
		return "Local";
	}
}

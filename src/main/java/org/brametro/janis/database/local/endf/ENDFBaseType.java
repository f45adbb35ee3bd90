/*
 * Singleton type tag for the local ENDF-only bases: both visitor kinds dispatch to their
 * ENDF-specific method, the type is loadable, and its external form is its display name.
 */
package org.brametro.janis.database.local.endf;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * Type of the local bases holding ENDF data only.
 */
public class ENDFBaseType extends BaseType {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * This is the only instance, because the constructor is private; ENDFBaseId passes it to its
	 * super constructor.
	 */
	public static final BaseType instance = new ENDFBaseType();

	private ENDFBaseType() {
	}

	@Override
	public void accept(JanisConnectionTypeVisitor visitor) {
		visitor.visitENDFBaseType(this);
	}

	@Override
	public void accept(BaseTypeVisitor visitor) {
		visitor.visitENDFBaseType(this);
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
		return "Local ENDF";
	}
}

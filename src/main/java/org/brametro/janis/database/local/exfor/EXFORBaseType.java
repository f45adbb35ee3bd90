/*
 * Singleton describing the loadable local EXFOR base kind; its external form is the same fixed
 * label that toString returns, and each visitor call is routed to the EXFOR method.
 */
package org.brametro.janis.database.local.exfor;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * Kind of the local bases holding EXFOR data.
 */
public class EXFORBaseType extends BaseType {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The private constructor leaves this as the only instance, the one EXFORBaseId passes for
	 * every EXFOR base.
	 */
	public static final BaseType instance = new EXFORBaseType();

	private EXFORBaseType() {
	}

	@Override
	public void accept(JanisConnectionTypeVisitor visitor) {
		visitor.visitEXFORBaseType(this);
	}

	@Override
	public void accept(BaseTypeVisitor visitor) {
		visitor.visitEXFORBaseType(this);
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
		return "Local EXFOR";
	}
}

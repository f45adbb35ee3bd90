/*
 * Singleton kind of the local CINDA bases, shared through instance; the private constructor keeps
 * other instances from being made. Both visitors are sent to their CINDA method.
 */
package org.brametro.janis.database.local.cinda;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * Kind of the local bases holding CINDA lines.
 */
public class CINDABaseType extends BaseType
{
	public static final long serialVersionUID = 5350643909130537284L;

	public static final BaseType instance = new CINDABaseType();

	private CINDABaseType()
	{
	}

	@Override
	public void accept(JanisConnectionTypeVisitor visitor)
	{
		visitor.visitCINDABaseType(this);
	}

	@Override
	public void accept(BaseTypeVisitor visitor)
	{
		visitor.visitCINDABaseType(this);
	}

	@Override
	public boolean isLoadable()
	{
		return true;
	}

	@Override
	public String toExternalForm()
	{
		// The external form is the toString label, so changing that label changes the external
		// form too.
		return toString();
	}

	@Override
	public String toString()
	{
		return "Local CINDA";
	}
}

/*
 * Singleton kind for local NUBASE bases: the private constructor leaves instance as its only
 * object, visitors are routed to visitNUBASEBaseType, and the external form is the display name.
 */
package org.brametro.janis.database.local.nubase;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * Kind of the local bases holding NUBASE data.
 */
public class NUBASEBaseType extends BaseType
{
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Shared instance that NUBASEBaseId passes to its base class.
	 */
	public static final BaseType instance = new NUBASEBaseType();

	private NUBASEBaseType()
	{
	}

	@Override
	public void accept(JanisConnectionTypeVisitor visitor)
	{
		visitor.visitNUBASEBaseType(this);
	}

	@Override
	public void accept(BaseTypeVisitor visitor)
	{
		visitor.visitNUBASEBaseType(this);
	}

	@Override
	public boolean isLoadable()
	{
		return true;
	}

	@Override
	public String toExternalForm()
	{
		return toString();
	}

	@Override
	public String toString()
	{
		return "Local NUBASE";
	}
}

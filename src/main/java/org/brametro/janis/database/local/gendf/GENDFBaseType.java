/*
 * Singleton describing the loadable local GENDF base kind; its external form is the same fixed
 * label as toString, and each visitor call is routed to the GENDF method.
 */
package org.brametro.janis.database.local.gendf;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * Type of the local bases holding GENDF data only.
 */
public class GENDFBaseType extends BaseType
{
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The only instance, the one GENDFBaseId passes to its parent constructor for every GENDF
	 * base.
	 */
	public static final BaseType instance = new GENDFBaseType();

	private GENDFBaseType()
	{
	}

	@Override
	public void accept(JanisConnectionTypeVisitor visitor)
	{
		visitor.visitGENDFBaseType(this);
	}

	@Override
	public void accept(BaseTypeVisitor visitor)
	{
		visitor.visitGENDFBaseType(this);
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
		return "Local GENDF";
	}
}

/*
 * Singleton type of union bases: the private constructor leaves instance as its only object, and
 * each accept sends its visitor to the union case.
 */
package org.brametro.janis.database.union;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * {@link BaseType} of the {@link UnionBase}: several bases shown as one.
 */
public class UnionBaseType extends BaseType
{
	public static final long serialVersionUID = 5350643909130537284L;

	public static final BaseType instance = new UnionBaseType();

	private UnionBaseType()
	{
	}

	@Override
	public void accept(JanisConnectionTypeVisitor visitor)
	{
		visitor.visitUnionBaseType(this);
	}

	@Override
	public void accept(BaseTypeVisitor visitor)
	{
		visitor.visitUnionBaseType(this);
	}

	@Override
	public boolean isLoadable()
	{
		return true;
	}

	@Override
	public String toExternalForm()
	{
		// The external form is the display name, so both give Union.
		return toString();
	}

	@Override
	public String toString()
	{
		return "Union";
	}
}

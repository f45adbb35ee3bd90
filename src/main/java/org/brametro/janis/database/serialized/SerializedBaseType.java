/*
 * Singleton base type for serialized bases: the private constructor leaves the instance field as
 * the only object, visitors dispatch to the serialized-type callbacks, and it reports itself as
 * loadable.
 */
package org.brametro.janis.database.serialized;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * {@link BaseType} for {@link SerializedBase}
 *
 *
 */
public class SerializedBaseType extends BaseType
{
    public static final long serialVersionUID = 5350643909130537284L;

	/** The singleton */
	public static final BaseType instance = new SerializedBaseType();

	private SerializedBaseType()
	{
	}

	@Override
	public void accept(JanisConnectionTypeVisitor visitor)
	{
		visitor.visitSerializedBaseType(this);
	}

	@Override
	public void accept(BaseTypeVisitor visitor)
	{
		visitor.visitSerializedBaseType(this);
	}

	@Override
	public boolean isLoadable()
	{
		return true;
	}

	@Override
	public String toExternalForm()
	{
		// The external form is the fixed string "Serialized" returned by toString.
		return this.toString();
	}

	@Override
	public String toString()
	{
		return "Serialized"; //$NON-NLS-1$
	}
}

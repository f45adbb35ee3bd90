package org.brametro.janis.format.c4;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * Type of the C4 output bases: an import writes C4 files into a directory.
 */
public class C4BaseType extends BaseType
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The constructor is private, so this is the only instance.
     */
    public static final BaseType instance = new C4BaseType();

    private C4BaseType()
    {
    }

    @Override
    public void accept(JanisConnectionTypeVisitor visitor)
    {
        visitor.visitC4BaseType(this);
    }

    @Override
    public void accept(BaseTypeVisitor visitor)
    {
        visitor.visitC4BaseType(this);
    }

    /**
     * Only an import writes such a base: there is nothing to load.
     */
    @Override
    public boolean isLoadable()
    {
        return false;
    }

    @Override
    public String toExternalForm()
    {
        // Both the external form and the display text are "C4", the same as C4BaseId.C4_PREFIX.
        return toString();
    }

    @Override
    public String toString()
    {
        return "C4";
    }
}

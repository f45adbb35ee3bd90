package org.brametro.janis.format.easy;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * Type of the EASY output bases: an import writes EASY files into a directory.
 */
public class EASYBaseType extends BaseType
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single shared instance, since the constructor is private.
     */
    public static final BaseType instance = new EASYBaseType();

    private EASYBaseType()
    {
    }

    @Override
    public void accept(JanisConnectionTypeVisitor visitor)
    {
        visitor.visitEASYBaseType(this);
    }

    @Override
    public void accept(BaseTypeVisitor visitor)
    {
        visitor.visitEASYBaseType(this);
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
        // Same text as EASYBaseId.EASY_PREFIX.
        return toString();
    }

    @Override
    public String toString()
    {
        // toExternalForm returns this string, so changing it also changes the external form.
        return "EASY";
    }
}

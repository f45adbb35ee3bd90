package org.brametro.janis.database.dummy;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * {@link BaseType} of the {@link DummyBase}: a base that keeps nothing and shows what is imported
 * into it on the console.
 */
public class DummyBaseType extends BaseType
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The constructor is private, so this is the only instance the class creates; DummyBaseId
     * hands it to its superclass.
     */
    public static final BaseType instance = new DummyBaseType();

    private DummyBaseType()
    {
    }

    @Override
    public void accept(JanisConnectionTypeVisitor visitor)
    {
        visitor.visitDummyBaseType(this);
    }

    @Override
    public void accept(BaseTypeVisitor visitor)
    {
        visitor.visitDummyBaseType(this);
    }

    @Override
    public boolean isLoadable()
    {
        return true;
    }

    @Override
    public String toExternalForm()
    {
        // The external form is the same text as toString(), "Dummy", so changing toString changes
        // the external form too.
        return toString();
    }

    @Override
    public String toString()
    {
        return "Dummy";
    }
}

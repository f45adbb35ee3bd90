package org.brametro.janis.database.extraction;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * {@link BaseType} of the {@link ExtractionBaseId}: a throwaway base that hands what is imported
 * to an output. It is never offered to the user, so no visitor knows it.
 */
public class ExtractionBaseType extends BaseType
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * This is the only instance, since the constructor is private.
     */
    public static final BaseType instance = new ExtractionBaseType();

    private ExtractionBaseType()
    {
    }

    @Override
    public void accept(BaseTypeVisitor visitor)
    {
        // Both accepts throw rather than ignore the call, so code that lists base types fails at
        // once if it meets this one.
        throw new IllegalStateException("Extraction bases are not listed among the base types");
    }

    @Override
    public void accept(JanisConnectionTypeVisitor visitor)
    {
        throw new IllegalStateException("Extraction bases are not listed among the base types");
    }

    /**
     * Extraction bases are never loadable.
     */
    @Override
    public boolean isLoadable()
    {
        return false;
    }

    @Override
    public String toExternalForm()
    {
        // The external form and the display text are both "Extraction".
        return toString();
    }

    @Override
    public String toString()
    {
        return "Extraction";
    }
}

package org.brametro.janis.data.dictionaries.references;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 4 (reference types).
 */
public class ReferenceType
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public ReferenceType(ArcDicEntry entry)
    {
        super(entry, 4);
    }

    /**
     * @return the reference type code (the key, one character)
     */
    public char getReferenceTypeCode()
    {
        // Only the first character is kept; an empty key would throw
        // StringIndexOutOfBoundsException.
        return getKey().charAt(0);
    }

    /**
     * @return the long text of the reference type
     */
    public String getLongExpansion()
    {
        return getStringField("long_expansion");
    }
}

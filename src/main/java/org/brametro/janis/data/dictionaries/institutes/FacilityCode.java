/*
 * Adapts one entry of the facilities dictionary, giving 18 to the base constructor as the
 * dictionary number; it adds no accessors of its own.
 */
package org.brametro.janis.data.dictionaries.institutes;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 18 (facilities).
 */
public class FacilityCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public FacilityCode(ArcDicEntry entry)
    {
        super(entry, 18);
    }
}

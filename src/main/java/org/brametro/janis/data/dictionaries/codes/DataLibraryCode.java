/*
 * Wraps a raw entry of dictionary 144 as a typed data library code and adds no fields of its own.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 144 (data libraries).
 */
public class DataLibraryCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DataLibraryCode(ArcDicEntry entry)
    {
        super(entry, 144);
    }
}

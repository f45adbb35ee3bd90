/*
 * Wraps a raw entry of dictionary 47 as a typed CINDA reader code and adds no fields of its own.
 */
package org.brametro.janis.data.dictionaries.cinda;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 47 (CINDA readers).
 */
public class CindaReaderCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public CindaReaderCode(ArcDicEntry entry)
    {
        super(entry, 47);
    }
}

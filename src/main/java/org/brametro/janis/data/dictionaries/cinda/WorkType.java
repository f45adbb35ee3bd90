/*
 * Wraps a raw entry of dictionary 52 as a typed CINDA work type and adds no fields of its own.
 */
package org.brametro.janis.data.dictionaries.cinda;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 52 (CINDA work types).
 */
public class WorkType
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public WorkType(ArcDicEntry entry)
    {
        super(entry, 52);
    }
}

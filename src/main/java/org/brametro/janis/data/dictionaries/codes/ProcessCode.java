/*
 * Wraps a raw entry of dictionary 30 as a typed process code and adds no fields of its own.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 30 (processes).
 */
public class ProcessCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public ProcessCode(ArcDicEntry entry)
    {
        super(entry, 30);
    }
}

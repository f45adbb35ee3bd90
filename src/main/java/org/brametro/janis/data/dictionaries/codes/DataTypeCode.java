/*
 * Wraps a raw entry of dictionary 35 as a typed data type code and adds no fields of its own.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 35 (data types).
 */
public class DataTypeCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DataTypeCode(ArcDicEntry entry)
    {
        super(entry, 35);
    }
}

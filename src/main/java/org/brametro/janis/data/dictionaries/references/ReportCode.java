/*
 * Adapts one entry of the reports dictionary, giving 6 to the base constructor as the dictionary
 * number; it adds no accessors of its own.
 */
package org.brametro.janis.data.dictionaries.references;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 6 (reports).
 */
public class ReportCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public ReportCode(ArcDicEntry entry)
    {
        super(entry, 6);
    }
}

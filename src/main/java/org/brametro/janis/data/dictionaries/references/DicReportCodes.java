/*
 * Wraps the reports dictionary so its entries come back as ReportCode objects: createEntryAdapter
 * fixes the adapter type, and getReportCode narrows the key lookup of getEntryAdapter to that
 * type.
 */
package org.brametro.janis.data.dictionaries.references;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * The dictionary 6 (reports).
 */
public class DicReportCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicReportCodes(ArcDic dic)
    {
        super(dic);
    }

    @Override
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        return new ReportCode(entry);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public ReportCode getReportCode(String key)
    {
        // The cast expects an adapter built by createEntryAdapter; a null result for an unknown
        // key passes through the cast unchanged.
        return (ReportCode) getEntryAdapter(key);
    }
}

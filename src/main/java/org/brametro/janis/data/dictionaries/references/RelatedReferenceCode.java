package org.brametro.janis.data.dictionaries.references;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 17 (related reference codes).
 */
public class RelatedReferenceCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public RelatedReferenceCode(ArcDicEntry entry)
    {
        // Passes dictionary number 17 along with the raw entry.
        super(entry, 17);
    }

    /**
     * @return the related reference code (the key)
     */
    public String getRelatedReferenceCode()
    {
        // The related reference code is the entry key itself, unchanged.
        return getKey();
    }
}

package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 16 (status codes).
 */
public class StatusCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public StatusCode(ArcDicEntry entry)
    {
        // Passes dictionary number 16 along with the raw entry.
        super(entry, 16);
    }

    /**
     * @return the status code (the key)
     */
    public String getStatusCode()
    {
        // The status code is the entry key itself.
        return getKey();
    }
}

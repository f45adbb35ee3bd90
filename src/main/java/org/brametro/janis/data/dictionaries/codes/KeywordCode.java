package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 2 (keywords (information identifiers)).
 */
public class KeywordCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public KeywordCode(ArcDicEntry entry)
    {
        // Passes dictionary number 2 along with the raw entry.
        super(entry, 2);
    }

    /**
     * @return the keyword (the key)
     */
    public String getKeywordCode()
    {
        return getKey();
    }

    /**
     * @return the internal number of the keyword in the local bases
     */
    public int getIntern()
    {
        return getIntField("intern");
    }

    /**
     * @return the number of the dictionary of the codes of this keyword, 0 if it has none
     */
    public int getDictionaryCode()
    {
        // Zero is the value meaning no dictionary; hasDictionary depends on it.
        return getIntField("dictionary");
    }

    /**
     * @return true if the codes of this keyword are those of a dictionary
     */
    public boolean hasDictionary()
    {
        // Any nonzero value counts, so 35 gives true and 0 gives false.
        return getDictionaryCode() != 0;
    }
}

package org.brametro.janis.data.dictionaries;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An archive dictionary: its number and its entries by key.
 */
public class ArcDic
    implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final int dicNumber;
    /**
     * Keys are kept in String natural order, which is case-sensitive. getKeys and getEntries
     * follow this order.
     */
    private final SortedMap<String, ArcDicEntry> entries = new TreeMap<String, ArcDicEntry>();

    public ArcDic(int dicNumber)
    {
        this.dicNumber = dicNumber;
    }

    public int getDicNumber()
    {
        return dicNumber;
    }

    /**
     * @throws ArcDicException if an entry of the same key is present
     */
    public void addEntry(ArcDicEntry entry)
        throws ArcDicException
    {
        // A duplicate key is rejected, so the entry added first stays.
        if (entries.containsKey(entry.getKey())) {
            throw new ArcDicException("Duplicate key [" + entry.getKey() + "] in dictionary " + dicNumber);
        }
        entries.put(entry.getKey(), entry);
    }

    public boolean containsKey(String key)
    {
        return entries.containsKey(key);
    }

    /**
     * @return the entry of that key, null if there is none
     */
    public ArcDicEntry getEntry(String key)
    {
        return entries.get(key);
    }

    /**
     * @return the keys, sorted
     */
    public Set<String> getKeys()
    {
        // Read-only view of the live key set, so later additions show in it.
        return Collections.unmodifiableSet(entries.keySet());
    }

    /**
     * @return the entries, sorted by key
     */
    public Collection<ArcDicEntry> getEntries()
    {
        return Collections.unmodifiableCollection(entries.values());
    }

    public int size()
    {
        return entries.size();
    }
}

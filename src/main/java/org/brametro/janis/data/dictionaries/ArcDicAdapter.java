package org.brametro.janis.data.dictionaries;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A dictionary seen through its entries as codes (subclasses give the typed entries of their
 * dictionary).
 */
public class ArcDicAdapter
    implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    protected final ArcDic dic;
    /**
     * Codes created so far, by key, so repeated requests for a key get the same code instance.
     */
    private final Map<String, ArcDicEntryAdapter> adapters = new HashMap<String, ArcDicEntryAdapter>();

    public ArcDicAdapter(ArcDic dic)
    {
        this.dic = dic;
    }

    /**
     * @return the code of an entry of this dictionary
     */
    protected ArcDicEntryAdapter createEntryAdapter(ArcDicEntry entry)
    {
        // Subclasses override this to return their typed codes; this one gives plain ones.
        return new ArcDicEntryAdapter(entry, dic.getDicNumber());
    }

    public boolean containsKey(String key)
    {
        return dic.containsKey(key);
    }

    /**
     * @return the raw entry of that key, null if there is none
     */
    public ArcDicEntry getEntry(String key)
    {
        return dic.getEntry(key);
    }

    /**
     * @return the code of that key, null if there is none
     */
    public synchronized ArcDicEntryAdapter getEntryAdapter(String key)
    {
        // Missing keys are not cached, so each request for one reads the dictionary again.
        ArcDicEntryAdapter result = adapters.get(key);
        if (result == null) {
            ArcDicEntry entry = dic.getEntry(key);
            if (entry == null) {
                return null;
            }
            result = createEntryAdapter(entry);
            adapters.put(key, result);
        }
        return result;
    }

    /**
     * @return the codes, sorted by key
     */
    public List<ArcDicEntryAdapter> getEntries()
    {
        List<ArcDicEntryAdapter> result = new ArrayList<ArcDicEntryAdapter>(dic.size());
        // The keys come from the dictionary, so getEntryAdapter finds an entry for each of them
        // here.
        for (String key : dic.getKeys()) {
            result.add(getEntryAdapter(key));
        }
        return result;
    }

    /**
     * @return the keys, sorted
     */
    public Iterator<String> keyIterator()
    {
        return dic.getKeys().iterator();
    }
}

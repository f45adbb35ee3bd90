/*
 * Collects per-keyword criteria in insertion order and counts the whole as empty unless at least
 * one entry has wanted codes. Command-line reading scans the arguments for a prefix, builds one
 * KeywordCriteria per match and removes each consumed argument from the caller's list. toString
 * joins only the non-empty entries, while equals and hashCode compare the full list, empty entries
 * included.
 */
package org.brametro.janis.database.exfor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.tools.StringToolbox;

/**
 * Criteria on the codes of several BIB keywords; all must hold.
 */
public class KeywordsCriteria implements SearchCriteria
{
    public static final long serialVersionUID = 5350643909130537284L;

    /** Command line argument prefix */
    private static final String COMMAND_LINE_PREFIX = "kw.";

    private final List<KeywordCriteria> keywordCriteriaList;

    public KeywordsCriteria()
    {
        this.keywordCriteriaList = new ArrayList<KeywordCriteria>();
    }

    public KeywordsCriteria(List<KeywordCriteria> list)
    {
        // The list is copied, so later changes to the caller's list do not reach this instance;
        // the KeywordCriteria objects in it are shared.
        this.keywordCriteriaList = new ArrayList<KeywordCriteria>(list);
    }

    public void add(KeywordCriteria keywordCriteria)
    {
        keywordCriteriaList.add(keywordCriteria);
    }

    public void reset()
    {
        keywordCriteriaList.clear();
    }

    /**
     * Read-only view, in the order the criteria were added.
     */
    public List<KeywordCriteria> getKeywordCriteriaList()
    {
        return Collections.unmodifiableList(keywordCriteriaList);
    }

    /**
     * @return <code>true</code> when no keyword has a wanted code
     */
    @Override
    public boolean isEmpty()
    {
        for (KeywordCriteria kc : keywordCriteriaList)
        {
            if (!kc.isEmpty())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads every "kw.KEYWORD=code[,code...]" argument, e.g. "kw.FACILITY=CYCLO".
     */
    @Override
    public void fromCommandLine(String prefix, List<String> argsToConsume)
    {
        // Lower-casing the prefix here and the argument below makes matching case-insensitive, so
        // "KW.facility=X" and "kw.FACILITY=X" both match.
        String p = (prefix == null ? COMMAND_LINE_PREFIX : prefix).toLowerCase();
        for (Iterator<String> it = argsToConsume.iterator(); it.hasNext();)
        {
            String arg = it.next();
            int iEqual = arg.indexOf('=');
            // iEqual must exceed the prefix length, so a keyword is required between prefix and
            // '='; "kw.=X" has iEqual 3, equal to the prefix length, and stays in the list.
            if (arg.toLowerCase().startsWith(p) && iEqual > p.length())
            {
                // The keyword is upper-cased, so "kw.facility=CYCLO" gives keyword FACILITY with
                // patterns "CYCLO"; a keyword given twice gives two entries.
                KeywordCriteria kc = new KeywordCriteria(arg.substring(p.length(), iEqual).toUpperCase());
                kc.getKeywordCriteria().setPatterns(arg.substring(iEqual + 1));
                keywordCriteriaList.add(kc);
                // Removing through the iterator lets the list shrink during the loop without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof KeywordsCriteria) && keywordCriteriaList.equals(((KeywordsCriteria) o).keywordCriteriaList);
    }

    @Override
    public int hashCode()
    {
        return keywordCriteriaList.hashCode();
    }

    @Override
    public String toString()
    {
        List<String> parts = new ArrayList<String>();
        for (KeywordCriteria kc : keywordCriteriaList)
        {
            if (!kc.isEmpty())
            {
                parts.add(kc.toString());
            }
        }
        return StringToolbox.join(", ", parts);
    }
}

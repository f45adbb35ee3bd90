/*
 * Holds a process made of parts. The written text is given by the caller and is not rebuilt from
 * the parts; the dictionary codes and the expansion are gathered from each part in order.
 */
package org.brametro.janis.format.exfor.data.reaction;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Processes combined with '+', e.g. "N+P" or "2N+INL".
 */
public class SF3ProcessCombination extends SF3Process
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final SF3Process[] parts;

    public SF3ProcessCombination(String exforCode, SF3Process[] parts)
    {
        super(exforCode);
        // The array is copied so later changes to the caller's array do not reach this object. The
        // parts themselves are shared.
        this.parts = parts.clone();
    }

    @Override
    public List<? extends ArcDicEntryAdapter> collectDictionariesCodes()
    {
        // Codes are concatenated in part order, and duplicates are kept.
        List<ArcDicEntryAdapter> result = new ArrayList<>();
        for (SF3Process part : parts)
        {
            result.addAll(part.collectDictionariesCodes());
        }
        return result;
    }

    @Override
    public String getExpansion()
    {
        // For example, parts with expansions "a" and "b" give "a + b". No parts give "".
        StringBuilder sb = new StringBuilder();
        for (SF3Process part : parts)
        {
            if (sb.length() > 0)
            {
                sb.append(" + ");
            }
            sb.append(part.getExpansion());
        }
        return sb.toString();
    }
}

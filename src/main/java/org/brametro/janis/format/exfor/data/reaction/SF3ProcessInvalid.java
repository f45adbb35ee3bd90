/*
 * Keeps SF3 text that could not be decoded, so it can still be shown and compared. It contributes
 * no dictionary codes.
 */
package org.brametro.janis.format.exfor.data.reaction;

import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * An SF3 that could not be decoded; kept with its text.
 */
public class SF3ProcessInvalid extends SF3Process
{
    public static final long serialVersionUID = 5350643909130537284L;

    public SF3ProcessInvalid(String exforCode)
    {
        super(exforCode);
    }

    @Override
    public List<? extends ArcDicEntryAdapter> collectDictionariesCodes()
    {
        return Collections.emptyList();
    }

    @Override
    public String getExpansion()
    {
        // For example, "XYZ" gives "Invalid process [XYZ]".
        return "Invalid process [" + getEXFORCode() + "]";
    }
}

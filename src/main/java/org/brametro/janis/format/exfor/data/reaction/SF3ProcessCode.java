/*
 * Wraps one dictionary 30 entry as an SF3 process. Its text is the entry key, and the expansion
 * and the dictionary code list both come from that entry.
 */
package org.brametro.janis.format.exfor.data.reaction;

import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.codes.ProcessCode;

/**
 * A process of dictionary 30: "TOT", "EL", "INL", "F", ...
 */
public class SF3ProcessCode extends SF3Process
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final ProcessCode processCode;

    public SF3ProcessCode(ProcessCode processCode)
    {
        // The entry key becomes the text, so equality and ordering with other processes go by this
        // key.
        super(processCode.getKey());
        this.processCode = processCode;
    }

    public ProcessCode getProcessCode()
    {
        return processCode;
    }

    @Override
    public List<? extends ArcDicEntryAdapter> collectDictionariesCodes()
    {
        // The list always holds exactly this one entry.
        return Collections.singletonList(processCode);
    }

    @Override
    public String getExpansion()
    {
        return processCode.getExpansion();
    }
}

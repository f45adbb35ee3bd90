package org.brametro.janis.format.exfor.filters;

import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntryStatus;
import org.brametro.janis.format.exfor.EXFOR_FilterContext;

/**
 * Base of the subentry checkers: the context their warnings go to, and the checks shared by
 * several keywords.
 */
public abstract class EXFOR_CheckerBase
{
    protected final EXFOR_FilterContext ctx;

    protected EXFOR_CheckerBase(EXFOR_FilterContext ctx)
    {
        this.ctx = ctx;
    }

    /**
     * Warns when a dictionary code may no longer be used: obsolete, or kept for internal use.
     */
    protected void checkStatusCode(String label, ArcDicEntryAdapter code)
    {
        // Only OBS and INT produce a warning. Any other status, including a null status code,
        // passes without one. The code's key is passed along so the warning names the offending
        // entry.
        if (ArcDicEntryStatus.OBS.equals(code.getEntryStatusCode()))
        {
            ctx.warning("[" + label + "] : obsolete code", code.getKey());
        }
        else if (ArcDicEntryStatus.INT.equals(code.getEntryStatusCode()))
        {
            ctx.warning("[" + label + "] : code for internal use only", code.getKey());
        }
    }
}

/*
 * Carries the per-parse state of INTER_Filter: the input stream it reads lines from, and the
 * references of the current material and reaction that the base context reports with positions and
 * messages.
 */
package org.brametro.janis.format.inter;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Position;

/**
 * Per-parse state of the INTER filter.
 */
public class INTER_FilterContext extends FormatFilterContext
{
    public FormatInputStream in;

    /**
     * Non-null from the start, so getCurrentFormatRefs works even before the first material line.
     */
    public INTER_Refs currentINTERRefs = new INTER_Refs();

    @Override
    public Position getCurrentFormatStreamPosition()
    {
        return in.getCurrentPosition();
    }

    @Override
    public FormatRefs getCurrentFormatRefs()
    {
        return currentINTERRefs;
    }
}

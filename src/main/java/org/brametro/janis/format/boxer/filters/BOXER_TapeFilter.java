package org.brametro.janis.format.boxer.filters;

import java.io.IOException;

import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.boxer.BOXER_Exception;
import org.brametro.janis.format.boxer.BOXER_FilterContext;

/**
 * Parses a whole BOXER file: the tables one after the other, until the end of the file or
 * stopImport. Blank lines between tables are skipped.
 */
public class BOXER_TapeFilter
{
    private final BOXER_TableFilter tableFilter = new BOXER_TableFilter();

    /**
     * Volatile so that a stopImport from another thread is seen by the loop. The stop takes effect
     * only between tables, never inside parseTable.
     */
    private volatile boolean proceed;

    public void stopImport()
    {
        this.proceed = false;
    }

    public void parseTape(BOXER_FilterContext ctx) throws BOXER_Exception, FormatFilterOutputException, IOException
    {
        // Set again at each call, so a stopImport made before parseTape starts has no effect.
        this.proceed = true;
        while (this.proceed)
        {
            // Peek at the next line, then rewind so the table filter reads it as a header
            ctx.in.mark(1000);
            // The peeked line must fit in the 1000-character mark limit, or the reset below can
            // fail.
            String line = ctx.in.readLine();
            if (line == null)
            {
                return;
            }
            // Blank lines are consumed without a reset.
            if (line.trim().length() > 0)
            {
                ctx.in.reset();
                tableFilter.parseTable(ctx);
            }
        }
    }
}

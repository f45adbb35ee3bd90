/*
 * Parses a BOXER stream by filling a new context on each parse call and passing it to one tape
 * filter kept for the object's lifetime; stopImport goes to that same tape filter, so it reaches a
 * parse already under way. Any Exception from parsing is logged with the current references and
 * stream position, not thrown.
 */
package org.brametro.janis.format.boxer;

import java.io.IOException;

import org.brametro.janis.format.FormatException;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.boxer.filters.BOXER_TapeFilter;

/**
 * Filter for BOXER file.
 * <p>
 * Reads BOXER file and generates JANIS nodes and data.
 * <p>
 * See ({@link #SKIP_TABLES_WITH_NAN}) for Tables with NaN values.
 */
public class BOXER_Filter extends FormatFilter
{

    /**
     * Tables with NaN values have to be skipped ?
     */
    public static final boolean SKIP_TABLES_WITH_NAN = true;

    private final BOXER_TapeFilter tapeFilter = new BOXER_TapeFilter();

    public BOXER_Filter(FormatInputStream in)
    {
        super(in);
    }

    @Override
    public void stopImport()
    {
        tapeFilter.stopImport();
    }

    @Override
    public void parse(FormatFilterOutput output, FormatFilterLogger logger, FormatFilterStatistics statistics,
            FormatFilterNotification notification) throws IOException, FormatFilterOutputException
    {
        // Every field must be set before parseTape, which reads them from this context.
        BOXER_FilterContext ctx = new BOXER_FilterContext();

        ctx.in = getFormatInputStream();
        ctx.output = output;
        ctx.logger = logger;
        ctx.statistics = statistics;
        ctx.setNotification(notification);

        try
        {
            tapeFilter.parseTape(ctx);

            // Reached only when parsing succeeds; reports the final byte offset as the bytes read.
            if (notification != null)
            {
                // Notify the end of the parsing
                notification.bytesRead(ctx.in.getCurrentPosition().getOffset());
            }
        } catch (FormatException e)
        {
            logger.exception(e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition());
        } catch (Exception e)
        {
            // Same report as the FormatException branch, so any other failure, runtime ones
            // included, is also logged rather than thrown.
            logger.exception(e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition());
        }
    }

}

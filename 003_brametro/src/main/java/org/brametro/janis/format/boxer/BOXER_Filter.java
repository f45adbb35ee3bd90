/*
 * Parses a BOXER input stream by building a context for each call, holding the stream, output,
 * logger, statistics and notification, and handing it to a single tape filter that does the
 * reading. stopImport forwards to that same tape filter, so it can act on a parse running on this
 * filter. Failures during parsing are logged, not thrown.
 */
package org.brametro.janis.format.boxer;

import java.io.IOException;

import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.boxer.filters.BOXER_InputStream;
import org.brametro.janis.format.boxer.filters.BOXER_TapeFilter;

public class BOXER_Filter extends FormatFilter<BOXER_InputStream> {


    /** Skip tables containing NaN values. */
    public static final boolean SKIP_TABLES_WITH_NAN = true;

    /**
     * The top-level tape filter, that does much of the work.
     */
    private final BOXER_TapeFilter tapeFilter;

    public BOXER_Filter(BOXER_InputStream in) {
        super(in);
        // One tape filter is created per filter and reused across parse calls, so stopImport
        // reaches the object that parseTape runs on.
        this.tapeFilter = new BOXER_TapeFilter();
    }

    @Override
    public void stopImport() {
        tapeFilter.stopImport();
    }

    /**
     * The main parser for BOXER files.
     */
    @Override
    public void parse(FormatFilterOutput output, FormatFilterLogger logger,
            FormatFilterStatistics statistics, FormatFilterNotification notification)
                    throws IOException, FormatFilterOutputException {
        // A fresh context per call keeps the references and table positions of one parse out of
        // the next.
        BOXER_FilterContext ctx = new BOXER_FilterContext();
        ctx.in = getFormatInputStream();
        ctx.output = output;
        ctx.logger = logger;
        ctx.statistics = statistics;
        ctx.setNotification(notification);
        try {
            tapeFilter.parseTape(ctx);
            if (notification != null) {
                // The offset of the stream position after parsing is reported as the byte count;
                // this step is skipped when parseTape throws.
                notification.bytesRead(ctx.in.getCurrentPosition().getOffset());
            }
        } catch (Exception e) {
            // Any Exception is logged with the current BOXER references and the stream position
            // where it failed, and parse then returns normally.
            logger.exception(e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition());
        }
    }

}

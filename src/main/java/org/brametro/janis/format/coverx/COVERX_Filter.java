/*
 * Runs one COVERX parse. parse packs the input stream, output, logger, statistics and notification
 * into a new COVERX_FilterContext and gives it to a single COVERX_FileFilter, which does the
 * reading. stopImport is forwarded to that same file filter instance that parse uses.
 */
package org.brametro.janis.format.coverx;

import java.io.IOException;

import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.coverx.filters.COVERX_FileFilter;
import org.brametro.janis.format.coverx.filters.COVERX_InputStream;

/**
 * Parses a COVERX input stream by handing all the work to one file filter.
 */
public class COVERX_Filter extends FormatFilter<COVERX_InputStream> {

    /**
     * One file filter per COVERX_Filter, shared by parse and stopImport; being final, a stop
     * request goes to the instance doing the parse.
     */
    private final COVERX_FileFilter fileFilter = new COVERX_FileFilter();

    public COVERX_Filter(COVERX_InputStream in) {
        super(in);
    }

    @Override
    public void stopImport() {
        fileFilter.stopImport();
    }

    @Override
    public void parse(FormatFilterOutput output, FormatFilterLogger logger, FormatFilterStatistics statistics, FormatFilterNotification notification) throws IOException, FormatFilterOutputException {
        // A new context for each call, so references and block positions from an earlier parse do
        // not carry over.
        COVERX_FilterContext ctx = new COVERX_FilterContext();
        ctx.in = getFormatInputStream();
        ctx.output = output;
        ctx.logger = logger;
        ctx.statistics = statistics;
        ctx.setNotification(notification);
        try {
            fileFilter.parseFile(ctx);
            if (notification != null) {
                // The byte count is reported only after a parse that ends without an exception,
                // and is taken from the stream's final offset.
                notification.bytesRead(ctx.in.getCurrentPosition().getOffset());
            }
        } catch (Exception e) {
            // Every exception is logged with the references and stream position reached, not
            // thrown on; IOException and FormatFilterOutputException land here too.
            logger.exception(e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition());
        }
    }
}

package org.brametro.janis.format.errorr;

import java.io.IOException;

import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.endflike.ENDFLike_InputStream;
import org.brametro.janis.format.errorr.filters.ERRORR_TapeFilter;

/**
 * Parses an ERRORR input stream by handing all the work to one tape filter.
 */
public class ERRORR_Filter extends FormatFilter<ENDFLike_InputStream> {

    /**
     * Kept as a field so that stopImport can reach a parse that is already running.
     */
    private final ERRORR_TapeFilter tapeFilter;

    public ERRORR_Filter(ENDFLike_InputStream in) {
        super(in);
        this.tapeFilter = new ERRORR_TapeFilter();
    }

    @Override
    public void stopImport() {
        tapeFilter.stopImport();
    }

    @Override
    public void parse(FormatFilterOutput output, FormatFilterLogger logger, FormatFilterStatistics statistics, FormatFilterNotification notification) throws IOException, FormatFilterOutputException {
        // A new context for every parse, so state from an earlier run never carries over.
        ERRORR_FilterContext ctx = new ERRORR_FilterContext();
        ctx.in = getFormatInputStream();
        ctx.output = output;
        ctx.logger = logger;
        ctx.statistics = statistics;
        ctx.setNotification(notification);
        try {
            tapeFilter.parseTape(ctx);
            if (notification != null) {
                // Reached only when the whole tape parsed without a fault; the count is the offset
                // where reading stopped.
                notification.bytesRead(ctx.in.getCurrentPosition().getOffset());
            }
        } catch (Exception e) {
            // Any fault ends the parse. It is logged with the references and position where it
            // occurred instead of being propagated.
            logger.exception(e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition());
        }
    }
}

/*
 * Parses one NUBASE source by building a fresh context per call, which gathers the input stream,
 * output, logger, statistics, notification and dictionary provider, and then hands it to the
 * single file filter held in the field. Output failures are rethrown to the caller. Any other
 * exception, IOException included, is logged with the references and stream position where reading
 * stopped, and parse then returns normally. The byte offset reached is sent to the notification
 * only after a read that ends without an exception.
 */
package org.brametro.janis.format.nubase;

import java.io.IOException;

import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.nubase.filters.NUBASE_FileFilter;
import org.brametro.janis.format.nubase.filters.NUBASE_InputStream;

/**
 * Parser of NUBASE files: the lines are read by {@link NUBASE_FileFilter}.
 */
public class NUBASE_Filter extends FormatFilter {

    /**
     * Shared by parse and stopImport, so a stop request reaches the same filter that reads the
     * lines.
     */
    private final NUBASE_FileFilter fileFilter = new NUBASE_FileFilter();

    /**
     * @param in the NUBASE input stream (NUBASE_InputStream)
     */
    public NUBASE_Filter(FormatInputStream in) {
        super(in);
    }

    @Override
    public void stopImport() {
        fileFilter.stopImport();
    }

    @Override
    public void parse(FormatFilterOutput output, FormatFilterLogger logger, FormatFilterStatistics statistics,
            FormatFilterNotification notification) throws IOException, FormatFilterOutputException {
        // A new context per call, so no line references carry over from an earlier parse.
        NUBASE_FilterContext ctx = new NUBASE_FilterContext();
        // Every NUBASE_Format.open wraps its source in a NUBASE_InputStream.
        ctx.in = (NUBASE_InputStream) getFormatInputStream();
        ctx.output = output;
        ctx.logger = logger;
        ctx.statistics = statistics;
        ctx.setNotification(notification);
        ctx.setDicProvider(output.getDicProvider());
        try {
            fileFilter.parse(ctx);
            // Skipped when parsing throws, so a logged failure sends no byte count.
            if (notification != null) {
                notification.bytesRead(ctx.in.getCurrentPosition().getOffset());
            }
        } catch (FormatFilterOutputException e) {
            throw e;
        } catch (Exception e) {
            // Logged rather than rethrown; the context's current refs and position locate the
            // failing line.
            logger.exception(e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition());
        }
    }
}

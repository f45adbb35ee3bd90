/*
 * Reads one ENDF input through a material filter and reports what it finds to the output, logger,
 * statistics and notification passed to parse. Each parse call builds a new context holding these
 * and the stream, then hands it to the material filter. The material filter is kept for the
 * lifetime of this instance, so stopImport can reach it during a parse.
 */
package org.brametro.janis.format.endf;

import java.io.IOException;

import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.endf.files.ENDF_MaterialFilter;
import org.brametro.janis.format.endf.filters.ENDF_InputStream;

/**
 * Parses an ENDF tape: the optional tape identification line (TPID), then materials up to the
 * TEND record (MAT=-1) or the end of the input.
 */
public class ENDF_Filter extends FormatFilter<ENDF_InputStream>
{
    private final ENDF_MaterialFilter materialFilter;

    public ENDF_Filter(ENDF_InputStream in)
    {
        super(in);
        this.materialFilter = new ENDF_MaterialFilter();
    }

    @Override
    public void stopImport()
    {
        materialFilter.stopImport();
    }

    @Override
    public void parse(FormatFilterOutput output, FormatFilterLogger logger, FormatFilterStatistics statistics, FormatFilterNotification notification) throws IOException, FormatFilterOutputException
    {
        ENDF_FilterContext ctx = new ENDF_FilterContext();
        ctx.in = getFormatInputStream();
        ctx.output = output;
        ctx.logger = logger;
        ctx.statistics = statistics;
        ctx.setNotification(notification);
        try
        {
            materialFilter.parseTape(ctx);
            if (notification != null)
            {
                // Reached only when parseTape returns normally; the offset of the stream's final
                // position is reported as the bytes read.
                notification.bytesRead(ctx.in.getCurrentPosition().getOffset());
            }
        }
        catch (Exception e)
        {
            // Every exception from parsing, including the declared I/O and output ones, ends here:
            // it is logged with the references and stream position reached, and parse then returns
            // normally.
            logger.exception(e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition());
        }
    }
}

/*
 * Reads a GENDF tape from an ENDF-like input stream by delegating to a GENDF_TapeFilter. parse
 * builds a fresh GENDF_FilterContext that carries the stream, output, logger, statistics and
 * notification, then hands it to the tape filter. stopImport is forwarded to that same tape filter
 * instance.
 */
package org.brametro.janis.format.gendf;

import java.io.IOException;

import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.endflike.ENDFLike_InputStream;
import org.brametro.janis.format.gendf.filters.GENDF_TapeFilter;

public class GENDF_Filter extends FormatFilter<ENDFLike_InputStream> {
	
	/**
	 * One tape filter per GENDF_Filter, so stopImport acts on the same object that parse uses.
	 */
	private final GENDF_TapeFilter tapeFilter;
	
	public GENDF_Filter(ENDFLike_InputStream in) {
		super(in);
		this.tapeFilter = new GENDF_TapeFilter();
	}

	@Override
	public void stopImport() {
		tapeFilter.stopImport();
	}

	@Override
	public void parse(FormatFilterOutput output, FormatFilterLogger logger, FormatFilterStatistics statistics, FormatFilterNotification notification) throws IOException, FormatFilterOutputException {
		GENDF_FilterContext ctx = new GENDF_FilterContext();
		ctx.in = getFormatInputStream();
		ctx.output = output;
		ctx.logger = logger;
		ctx.statistics = statistics;
		ctx.setNotification(notification);
		try {
			tapeFilter.parseTape(ctx);
			// Notification is optional. When present, it receives the final stream offset as the
			// byte count, and only if parseTape returned without throwing.
			if (notification!=null) {
				notification.bytesRead(ctx.in.getCurrentPosition().getOffset());
			}
		} catch (Exception e) {
			logger.exception(e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition());
		}
	}

}

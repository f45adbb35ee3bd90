/*
 * Skips every MT section: each is opened on the context, reported with a warning naming MF and MT,
 * and consumed line by line up to and including its SEND line, then closed with a null entry put
 * to the output.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;

import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * A filter that ignores everything: each MT section is skipped with a warning.
 */
public class ENDF_ZapFilter
	extends ENDF_FileFilter
{
	@Override
	public void parseMT( ENDF_FilterContext ctx, int MT )
		throws FormatFilterOutputException, ENDF_Exception, IOException
	{
		skipMT(ctx,MT);
	}

	public static void skipMT( ENDF_FilterContext ctx, int MT )
		throws FormatFilterOutputException, ENDF_Exception, IOException
	{
		ctx.beginMT(MT);

		ctx.warning
		(
			"MF="+ctx.currentENDFRefs.getMF()+" MT skipped",
			"MF="+ctx.currentENDFRefs.getMF()+" MT="+MT
		);

		// The SEND line itself is consumed, so endMT runs after the whole section.
		boolean sendMet = false;
		while (!sendMet)
			sendMet = ctx.in.skipLine();
		Location endLocation = ctx.endMT();
		ctx.output.put(ctx.currentRefs, null, ctx.currentENDFRefs, endLocation);
	}
}

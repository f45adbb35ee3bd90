/*
 * Format filter that runs the CINDA file parser over its input stream. Each parse call builds a
 * fresh context holding the stream, output, logger, statistics, notification and the output's
 * dictionary provider. It hands that context to one CINDA_FileFilter kept for the filter's
 * lifetime. Any exception raised while parsing is logged with the current format references and
 * stream position instead of propagating. stopImport is forwarded to the same file filter so a
 * running parse can be interrupted.
 */
package org.brametro.janis.format.cinda;

import java.io.IOException;

import org.brametro.janis.format.FormatException;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.cinda.filters.CINDA_FileFilter;
import org.brametro.janis.format.cinda.filters.CINDA_InputStream;

/**
 * Parser de CINDA-UNC.
 * 
 */
public class CINDA_Filter extends FormatFilter
{
	private final CINDA_FileFilter fileFilter ;

	/**
	 * Constructeur
	 * @param in Flux d'entrée (CINDA_InputStream).
	 */
	public CINDA_Filter( FormatInputStream in )
	{
		super( in ) ;
		this.fileFilter = new CINDA_FileFilter() ;
	}

	@Override
	public void stopImport()
	{
		fileFilter.stopImport() ;
	}

	@Override
	public void parse( FormatFilterOutput output, FormatFilterLogger logger, FormatFilterStatistics statistics,
			FormatFilterNotification notification ) throws IOException, FormatFilterOutputException
	{
		CINDA_FilterContext ctx = new CINDA_FilterContext() ;
		// The cast requires the constructor's stream to be a CINDA_InputStream, which is what
		// every CINDA_Format open method builds.
		ctx.in = (CINDA_InputStream) getFormatInputStream() ;
		ctx.output = output ;
		ctx.logger = logger ;
		ctx.statistics = statistics ;
		ctx.setNotification( notification ) ;
		ctx.setDicProvider( output.getDicProvider() ) ;
		try
		{
			fileFilter.parseFile( ctx ) ;
			if( notification != null )
			{
				// Reached only when parsing finishes without an exception; it reports the final
				// offset as the count of bytes read.
				notification.bytesRead( ctx.in.getCurrentPosition().getOffset() ) ;
			}
		}
		catch( FormatException e )
		{
			// Format errors and all other exceptions are logged the same way, so callers see
			// neither kind thrown.
			logger.exception( e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition() ) ;
		}
		catch( Exception e )
		{
			logger.exception( e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition() ) ;
		}
	}

}

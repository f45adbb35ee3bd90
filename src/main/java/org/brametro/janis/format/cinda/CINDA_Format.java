/*
 * Singleton Format for CINDA, created eagerly in a static initializer and tied to CINDA_FormatId.
 * Each supported open variant wraps its source in a CINDA_InputStream and returns a new
 * CINDA_Filter. The Position passed along names the source, whether a raw stream, a file, a gzip
 * file, or a zip archive plus entry, so parse messages can point back to it. The packed format is
 * refused.
 */
package org.brametro.janis.format.cinda;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.cinda.filters.CINDA_InputStream;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.zip.GZIPFile;

/**
 * Représentation propre au format CINDA-UNC.
 * 
 */
public class CINDA_Format extends Format
{
	private static CINDA_Format instance ;

	static
	{
		// Built once when the class loads, so getInstance never returns null.
		instance = new CINDA_Format() ;
	}

	/**
	 * Constructeur.
	 */
	protected CINDA_Format()
	{
		super( CINDA_FormatId.INSTANCE ) ;
	}

	/**
	 * Retourne l'instance de CINDA_Format.
	 * @return L'instance de CINDA_Format
	 */
	public static Format getInstance()
	{
		return instance ;
	}

	@Override
	public FormatFilter open( InputStream is ) throws IOException
	{
		return new CINDA_Filter( new CINDA_InputStream( is, new Position( is ) ) ) ;
	}

	@Override
	public FormatFilter open( File file ) throws IOException
	{
		return new CINDA_Filter( new CINDA_InputStream( new FileInputStream( file ), new Position( file ) ) ) ;
	}

	@Override
	public FormatFilter open( GZIPFile gzipFile ) throws IOException
	{
		return new CINDA_Filter( new CINDA_InputStream( gzipFile.getInputStream(), new Position( gzipFile.getFile() ) ) ) ;
	}

	@Override
	public FormatFilter open( ZipFile zipFile, ZipEntry zipEntry ) throws IOException
	{
		// The Position records both the archive file and the entry, so reported locations identify
		// the member inside the zip.
		return new CINDA_Filter( new CINDA_InputStream(
				zipFile.getInputStream( zipEntry ),
				new Position( new File( zipFile.getName() ), zipEntry ) ) ) ;
	}

	@Override
	public FormatFilter open( PackedFile packedFile ) throws IOException
	{
		// Callers get an unchecked UnsupportedOperationException here rather than an IOException.
		throw new UnsupportedOperationException( "No support of JANIS Packed format for CINDA format" ) ;
	}

}

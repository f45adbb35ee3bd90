/*
 * Singleton entry point for the GENDF format. Each open overload wraps its source in an
 * ENDFLike_InputStream and returns a new GENDF_Filter around it. The overloads differ only in how
 * they obtain the byte stream and its Position: from a raw stream, a file, a gzip file, a zip
 * entry or a packed file.
 */
package org.brametro.janis.format.gendf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.endflike.ENDFLike_InputStream;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.janis.format.packed.gendf.PackedGENDFInputStream;
import org.brametro.tools.zip.GZIPFile;

public class GENDF_Format extends Format<ENDFLike_InputStream> {

	/**
	 * Created eagerly when the class loads and returned by getInstance; GENDF_FormatId.getFormat
	 * also returns it.
	 */
	private static final GENDF_Format instance = new GENDF_Format();
	
	protected GENDF_Format() {
		super(GENDF_FormatId.INSTANCE);
	}
	
	public static GENDF_Format getInstance() {
		return instance;
	}

	@Override
	public GENDF_Filter open(InputStream is) throws IOException {
		return new GENDF_Filter(new ENDFLike_InputStream(is, new Position(is)));
	}

	@Override
	public GENDF_Filter open(File file) throws IOException {
		// The stream opened with Files.newInputStream is not closed here and passes to the
		// returned filter.
		return new GENDF_Filter(new ENDFLike_InputStream(Files.newInputStream(file.toPath()), new Position(file)));
	}

	@Override
	public GENDF_Filter open(GZIPFile gzipFile) throws IOException
	{
		return new GENDF_Filter(new ENDFLike_InputStream(gzipFile.getInputStream(), new Position(gzipFile.getFile())));
	}

	@Override
	public GENDF_Filter open(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
		// The Position is built from both the archive file and the entry.
		return new GENDF_Filter(new ENDFLike_InputStream(zipFile.getInputStream(zipEntry), new Position(new File(zipFile.getName()), zipEntry)));
	}

	@Override
	public GENDF_Filter open(PackedFile packedFile) throws IOException {
		// The only overload that passes no Position; the packed GENDF stream goes to the
		// single-argument ENDFLike_InputStream constructor.
		return new GENDF_Filter(new ENDFLike_InputStream(new PackedGENDFInputStream(packedFile)));
	}

}

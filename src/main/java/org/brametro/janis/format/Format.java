package org.brametro.janis.format;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.zip.GZIPFile;

/**
 * A file format: opens a filter that parses data of this format from the various sources.
 * 
 * @param <T>
 *            the stream the filters of this format read
 */
public abstract class Format<T extends FormatInputStream> {

	private final FormatId formatId;

	protected Format(FormatId formatId) {
		this.formatId = formatId;
	}

	/**
	 * One opening per kind of source; each gives a filter reading this format.
	 */
	public abstract FormatFilter<? extends T> open(InputStream is) throws IOException;

	public abstract FormatFilter<? extends T> open(File file) throws IOException;

	public abstract FormatFilter<? extends T> open(GZIPFile gzipFile) throws IOException;

	public abstract FormatFilter<? extends T> open(ZipFile zipFile, ZipEntry zipEntry) throws IOException;

	public abstract FormatFilter<? extends T> open(PackedFile packedFile) throws IOException;

	/**
	 * A format prints as the code of its id.
	 */
	@Override
	public String toString() {
		return formatId.code();
	}

}

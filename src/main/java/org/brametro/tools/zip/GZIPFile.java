package org.brametro.tools.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

/**
 * A gzip-compressed file.
 */
public class GZIPFile
{
	private final File file;

	public GZIPFile(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * A new stream of the uncompressed content; the caller closes it.
	 */
	public InputStream getInputStream() throws IOException
	{
		return new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)), 65536);
	}

	/**
	 * The uncompressed size written at the end of the file (modulo 4 GB, as gzip keeps it); -1 when
	 * it cannot be read.
	 */
	public long getUncompressedSize()
	{
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
		{
			// A gzip file is at least 18 bytes (a 10-byte header and an 8-byte trailer), so a
			// shorter file has no size field.
			if (raf.length() < 18)
			{
				return -1L;
			}
			raf.seek(raf.length() - 4);
			long b0 = raf.read();
			long b1 = raf.read();
			long b2 = raf.read();
			long b3 = raf.read();
			// The last four bytes hold the size little-endian: 10 27 00 00 (hex) gives 10000.
			return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
		}
		catch (IOException e)
		{
			return -1L;
		}
	}

	@Override
	public String toString()
	{
		return file.toString();
	}
}

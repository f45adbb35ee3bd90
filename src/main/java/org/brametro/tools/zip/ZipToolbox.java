package org.brametro.tools.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

/**
 * Zip helpers.
 */
public final class ZipToolbox
{
	private ZipToolbox()
	{
	}

	/**
	 * The size in bytes the content of the stream takes once deflated at the given level (see
	 * {@link Deflater}), without writing it anywhere.
	 *
	 * @param close whether to close the stream afterwards
	 */
	public static long estimateZipSize(int level, InputStream in, boolean close) throws IOException
	{
		Deflater deflater = new Deflater(level);
		try
		{
			byte[] input = new byte[65536];
			byte[] output = new byte[65536];
			long size = 0;
			int n;
			while ((n = in.read(input)) >= 0)
			{
				deflater.setInput(input, 0, n);
				// Deflates until this chunk is consumed. The output is only counted, and the
				// buffer is overwritten each time.
				while (!deflater.needsInput())
				{
					size += deflater.deflate(output);
				}
			}
			// Flushes what the deflater still holds; without this the final block goes uncounted.
			deflater.finish();
			while (!deflater.finished())
			{
				size += deflater.deflate(output);
			}
			return size;
		}
		finally
		{
			// Frees the deflater's native memory even when reading fails.
			deflater.end();
			if (close)
			{
				in.close();
			}
		}
	}
}

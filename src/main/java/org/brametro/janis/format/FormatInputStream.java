package org.brametro.janis.format;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.brametro.janis.format.packed.PackedFormatInputStream;

/**
 * Stream of a formatted input, read line by line, which keeps its current position (offset in
 * bytes and line number) for the logs and the locations of the records.
 * <p>
 * A line ends with '\n'; a '\r' just before it is dropped too.
 */
public class FormatInputStream extends InputStream {

	/**
	 * ISO-8859-1 maps each byte to one character, so no byte is lost and character columns equal
	 * byte columns.
	 */
	private static final Charset DEFAULT_CHARSET = StandardCharsets.ISO_8859_1;

	private final InputStream in;

	/** Current position: offset of the next byte to read, number of the line it is on */
	private final Position position;

	private long markOffset;
	private int markLineNumber;

	public FormatInputStream(InputStream inputStream, Position position) {
		// mark and reset below rely on the wrapped stream, and markSupported always answers true,
		// so a stream without mark support is buffered.
		this.in = inputStream.markSupported() ? inputStream : new BufferedInputStream(inputStream);
		this.position = position;
	}

	/**
	 * Reads the original text of a packed file; the positions name the packed file (its first
	 * part).
	 */
	public FormatInputStream(PackedFormatInputStream packedInputStream) {
		// Positions name the packed file when there is one, else the current file.
		this(packedInputStream, new Position(packedInputStream.getPackedFile() != null
				? packedInputStream.getPackedFile().getFile() : packedInputStream.getCurrentFile()));
	}

	/**
	 * @return a copy of the current position; changing it does not move the stream
	 */
	public Position getCurrentPosition() {
		return new Position(position);
	}

	/**
	 * @return the number of bytes read so far
	 */
	public long getOffset() {
		return position.getOffset();
	}

	/**
	 * @return the number of the line the next byte is on (the first line is 1)
	 */
	public int getLineNumber() {
		return position.getLineNumber();
	}

	/**
	 * Reads the next line.
	 * 
	 * @return the bytes of the line without its end, or null at the end of the stream
	 */
	public byte[] readBytesLine() throws IOException {
		// Reads the wrapped stream directly, so the position is updated once below rather than
		// byte by byte.
		ByteArrayOutputStream line = new ByteArrayOutputStream(100);
		long count = 0;
		int b;
		while ((b = in.read()) >= 0) {
			count++;
			if (b == '\n') {
				break;
			}
			line.write(b);
		}
		// Null only when no byte at all was read; a last line without '\n' is still returned.
		if (b < 0 && count == 0) {
			return null;
		}
		// The offset counts the '\n' too. Example: "AB\r\n" moves the offset by 4 and the line by
		// 1 and returns "AB".
		position.setOffset(position.getOffset() + count);
		position.setLineNumber(position.getLineNumber() + 1);
		byte[] result = line.toByteArray();
		// Only one '\r' at the very end is dropped; others stay in the line.
		if (result.length > 0 && result[result.length - 1] == '\r') {
			byte[] trimmed = new byte[result.length - 1];
			System.arraycopy(result, 0, trimmed, 0, trimmed.length);
			result = trimmed;
		}
		return result;
	}

	/**
	 * Reads the next line as ISO-8859-1 text (one character per byte).
	 * 
	 * @return the line without its end, or null at the end of the stream
	 */
	public String readLine() throws IOException {
		return readLine(DEFAULT_CHARSET);
	}

	/**
	 * @return the line without its end, or null at the end of the stream
	 */
	public String readLine(Charset charset) throws IOException {
		byte[] line = readBytesLine();
		return line == null ? null : new String(line, charset);
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		// The end of stream (-1) moves neither the offset nor the line.
		if (b >= 0) {
			position.setOffset(position.getOffset() + 1);
			if (b == '\n') {
				position.setLineNumber(position.getLineNumber() + 1);
			}
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0) {
			position.setOffset(position.getOffset() + n);
			// Only the bytes actually read are scanned for line ends.
			for (int i = off; i < off + n; i++) {
				if (b[i] == '\n') {
					position.setLineNumber(position.getLineNumber() + 1);
				}
			}
		}
		return n;
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	/**
	 * The position is marked too, and comes back with {@link #reset()}.
	 */
	@Override
	public synchronized void mark(int readlimit) {
		// Offset and line number are saved with the mark so reset can restore them along with the
		// bytes.
		in.mark(readlimit);
		markOffset = position.getOffset();
		markLineNumber = position.getLineNumber();
	}

	@Override
	public synchronized void reset() throws IOException {
		in.reset();
		position.setOffset(markOffset);
		position.setLineNumber(markLineNumber);
	}

	@Override
	public void close() throws IOException {
		// Closes the wrapped stream as well.
		in.close();
	}

}

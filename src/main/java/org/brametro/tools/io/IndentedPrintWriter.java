package org.brametro.tools.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * A print writer that can put an indent (a string repeated a number of times) in front of what it
 * prints.
 */
public class IndentedPrintWriter extends PrintWriter {

	private final String indent;

	/**
	 * @param out where to write
	 * @param charset the encoding of the text
	 * @param indent the string written once per level of indent
	 * @throws UnsupportedEncodingException if the encoding is unknown
	 */
	public IndentedPrintWriter(OutputStream out, String charset, String indent) throws UnsupportedEncodingException {
		// true turns on auto-flush, so each println flushes to the stream.
		super(new OutputStreamWriter(out, charset), true);
		this.indent = indent;
	}

	/**
	 * A level of zero or less writes no indent.
	 */
	private void indent(int level) {
		for (int i = 0; i < level; i++) {
			super.print(indent);
		}
	}

	/** Prints the text after <code>level</code> indents. */
	public void print(int level, String s) {
		// The indent is written once, before s; line breaks inside s get no indent.
		indent(level);
		super.print(s);
	}

	/** Prints the text after <code>level</code> indents, and ends the line. */
	public void println(int level, String s) {
		indent(level);
		super.println(s);
	}
}

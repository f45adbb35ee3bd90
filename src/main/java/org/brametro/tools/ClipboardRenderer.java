package org.brametro.tools;

/**
 * Gives the text of a table cell value when the table is copied to the clipboard.
 */
public interface ClipboardRenderer {

	/**
	 * The text of the value in the clipboard.
	 */
	String getClipboardStr(Object value);
}

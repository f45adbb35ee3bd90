package org.brametro.tools;

/**
 * HTML text helpers.
 */
public final class HtmlToolbox {

	private HtmlToolbox() {
	}

	/**
	 * The text with the HTML special characters (&amp; &lt; &gt; &quot; &#39;) escaped; null gives
	 * an empty text.
	 */
	public static String escape(String s) {
		// Any &apos; given by XMLToolbox.escape is rewritten below.
		if (s == null) {
			return "";
		}
		// &apos; is no HTML 4 entity
		return XMLToolbox.escape(s).replace("&apos;", "&#39;");
	}
}

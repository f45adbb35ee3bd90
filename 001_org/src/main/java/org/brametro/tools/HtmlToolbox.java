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
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

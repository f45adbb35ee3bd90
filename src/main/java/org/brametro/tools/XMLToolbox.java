package org.brametro.tools;

/**
 * XML text helpers.
 */
public final class XMLToolbox {

	private XMLToolbox() {
	}

	/** The XML declaration for the given encoding. */
	public static String xmlDeclaration(String encoding) {
		return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n";
	}

	/** The XML declaration for UTF-8. */
	public static String xmlDeclarationUTF8() {
		return xmlDeclaration("UTF-8");
	}

	/**
	 * The value as an attribute value: escaped and between double quotes.
	 */
	public static String doubleQuoted(Object value) {
		// String.valueOf turns null into the text "null".
		return "\"" + escape(String.valueOf(value)) + "\"";
	}

	/**
	 * The text in a CDATA section; a "]]>" inside it is split over two sections.
	 */
	public static String cdata(String text) {
		// "]]>" would end the section. "]]" closes the first section and ">" opens the next. Null
		// gives an empty section.
		return "<![CDATA[" + (text == null ? "" : text.replace("]]>", "]]]]><![CDATA[>")) + "]]>";
	}

	/** The text with the XML special characters escaped. */
	public static String escape(String s) {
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
			// The apostrophe is escaped too, so the result also fits between single quotes.
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

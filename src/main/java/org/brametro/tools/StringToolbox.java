package org.brametro.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * String helpers: padding to fixed columns, joining, splitting.
 */
public final class StringToolbox {

	private StringToolbox() {
	}

	/**
	 * The text padded with spaces on the left to the given width; a longer text is returned
	 * whole.
	 */
	public static String rightJustisfy(String s, int width) {
		// A null text counts as empty, so the result is all padding.
		return rightJustisfy(s, width, ' ');
	}

	/**
	 * The text padded with the given character on the left to the given width; a longer text is
	 * returned whole.
	 */
	public static String rightJustisfy(String s, int width, char c) {
		if (s == null) {
			s = "";
		}
		// A width of zero or less returns the text unchanged.
		if (s.length() >= width) {
			return s;
		}
		StringBuilder sb = new StringBuilder(width);
		for (int i = s.length(); i < width; i++) {
			sb.append(c);
		}
		return sb.append(s).toString();
	}

	public static String rightJustisfy(int i, int width) {
		return rightJustisfy(String.valueOf(i), width, ' ');
	}

	/** The number padded on the left: rightJustisfy(3, 2, '0') is "03". */
	public static String rightJustisfy(int i, int width, char c) {
		// The sign goes before the zeros: -5 at width 3 gives "-05", not "0-5". The negation is
		// done in long so that Integer.MIN_VALUE does not stay negative.
		if (i < 0 && c == '0') {
			return "-" + rightJustisfy(String.valueOf(-(long) i), width - 1, c);
		}
		return rightJustisfy(String.valueOf(i), width, c);
	}

	/**
	 * The text padded with spaces on the right to the given width; a longer text is returned
	 * whole.
	 */
	public static String leftJustisfy(String s, int width) {
		return leftJustisfy(s, width, ' ');
	}

	/**
	 * The text padded with the given character on the right to the given width; a longer text is
	 * returned whole.
	 */
	public static String leftJustisfy(String s, int width, char c) {
		if (s == null) {
			s = "";
		}
		if (s.length() >= width) {
			return s;
		}
		StringBuilder sb = new StringBuilder(width).append(s);
		for (int i = s.length(); i < width; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	/** The items' texts separated by the separator. */
	public static String join(String separator, Object[] items) {
		// Arrays.asList wraps the array, so the Iterable overload does the joining.
		return join(separator, Arrays.asList(items));
	}

	/** The items' texts separated by the separator. */
	public static String join(String separator, Iterable<?> items) {
		StringBuilder sb = new StringBuilder();
		Iterator<?> it = items.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			// The separator goes only between items. No items give an empty text.
			if (it.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	public static String join(String separator, int[] items) {
		// Boxing turns the ints into an Object[], so the array overload can be used.
		return join(separator, Arrays.stream(items).boxed().toArray());
	}

	/**
	 * The parts of the text between the separators. An empty text has no part; empty parts
	 * (between two separators) are kept only when <code>keepEmpty</code> is true.
	 */
	public static String[] split(String s, char separator, boolean keepEmpty) {
		List<String> parts = new ArrayList<String>();
		// Without this check, an empty text would give one empty part when keepEmpty is true.
		if (s.length() > 0) {
			int start = 0;
			while (true) {
				int i = s.indexOf(separator, start);
				// split("a,,b", ',', false) is ["a", "b"]; with true it is ["a", "", "b"]. A
				// trailing separator gives a trailing empty part only when kept.
				String part = i < 0 ? s.substring(start) : s.substring(start, i);
				if (keepEmpty || part.length() > 0) {
					parts.add(part);
				}
				if (i < 0) {
					break;
				}
				start = i + 1;
			}
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * The text with the target replaced until it no longer holds it (a replacement that builds a
	 * new target is replaced again). When the replacement itself holds the target, it is replaced
	 * once.
	 */
	public static String replaceRecursively(String s, String target, String replacement) {
		// An empty target is found in every text, so the loop below would never end.
		if (target.length() == 0) {
			return s;
		}
		// A replacement holding the target leaves the target in the text, so the loop would never
		// end; one pass is made instead.
		if (replacement.contains(target)) {
			return s.replace(target, replacement);
		}
		String result = s;
		// "aab" with target "ab" and replacement "b" gives "ab", then "b".
		while (result.contains(target)) {
			result = result.replace(target, replacement);
		}
		return result;
	}

	/** "1 error", "3 errors": the count, the word, and the plural mark when the count is not 1. */
	public static String plural(int count, String word, String pluralMark) {
		// Math.abs makes -1 singular too: "-1 error".
		return count + " " + word + (Math.abs(count) == 1 ? "" : pluralMark);
	}

	/** The text with every run of white space made one space, and trimmed. */
	public static String collapseWhitespaces(String s) {
		// The regex \s matches space, tab, line breaks, form feed and vertical tab.
		return s.replaceAll("\\s+", " ").trim();
	}

	/** The text without its leading white space. */
	public static String trimLeft(String s) {
		int i = 0;
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.substring(i);
	}

	/** How many times the character appears in the text. */
	public static int count(String s, char c) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				n++;
			}
		}
		return n;
	}
}

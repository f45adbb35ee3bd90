/*
 * Splits a JDBC URL into a protocol, an optional subprotocol, a path and key=value properties, in
 * either a semicolon-separated or an ampersand-separated form. parseImpl peels properties off the
 * end of the URL one at a time and parses what remains as "jdbc:protocol:[subprotocol:]path". It
 * then restores the left-to-right order of the properties. Keys are trimmed and lower-cased, which
 * is why lookups go through getPropertyCaseInsensitive.
 */
package org.brametro.jdbc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JDBCUrlParser {

	public static class Result {
		private final String protocol;
		private final String subprotocol;
		private final String path;
		private final LinkedHashMap<String, String> properties;

		/**
		 * The subprotocol may be null when the URL has none.
		 */
		private Result(String protocol, String subprotocol, String path, LinkedHashMap<String, String> properties) {
			if (protocol == null) {
				throw new IllegalArgumentException("protocol is null");
			}
			if (protocol.isEmpty()) {
				throw new IllegalArgumentException("protocol is empty");
			}
			if (path == null) {
				throw new IllegalArgumentException("path is null");
			}
			this.protocol = protocol;
			this.subprotocol = subprotocol;
			this.path = path;
			this.properties = properties;
		}

		public String getProtocol() {
			return protocol;
		}

		public String getSubprotocol() {
			return subprotocol;
		}

		public String getPath() {
			return path;
		}

		public LinkedHashMap<String, String> getProperties() {
			return properties;
		}

		public String getPropertyCaseInsensitive(String key) {
			return properties.get(key.toLowerCase(Locale.ROOT));
		}
	}

	private JDBCUrlParser() {
	}

	public static Result parseSemicolonForm(String jdbcUrl) {
		String propsRegEx = "(.*);([^;=]+)=([^;=]+)";
		return parseImpl(jdbcUrl, propsRegEx);
	}

	public static Result parseAmpersandForm(String jdbcUrl) {
		String propsRegEx = "(.*)&([^&=]+)=([^&=]+)";
		return parseImpl(jdbcUrl, propsRegEx);
	}

	private static Result parseImpl(String jdbcUrl, String propsRegEx) {
		String remaining = jdbcUrl;
		LinkedHashMap<String, String> propsMapReversed = new LinkedHashMap<String, String>();

		Pattern pat = Pattern.compile(propsRegEx);
		Matcher mat = pat.matcher(jdbcUrl);
		// The greedy "(.*)" makes each match take the last key=value, so
		// "jdbc:derby:/db;create=true;user=a" yields user=a, then create=true, and stops at
		// "jdbc:derby:/db". A segment whose value holds "=" does not match, so that segment and
		// everything before it stay in the path. For a repeated key, the leftmost value is put
		// last and wins.
		while (mat.matches()) {
			remaining = mat.group(1);
			String prop = mat.group(2).trim().toLowerCase(Locale.ROOT);
			String val = mat.group(3).trim();
			propsMapReversed.put(prop, val);
			mat = pat.matcher(remaining);
		}
		String protocol;
		String subprotocol;
		String pathPart;
		// A subprotocol needs at least two characters, so in "jdbc:x:C:/data" the "C" is not
		// taken: the protocol is "x", there is no subprotocol and the path is "C:/data".
		Pattern patRemain = Pattern.compile("jdbc:([^:]+):(?:([^:]{2,}):|)(.*)");
		Matcher matRemain = patRemain.matcher(remaining);
		if (matRemain.matches()) {
			protocol = matRemain.group(1);
			subprotocol = matRemain.group(2);
			pathPart = matRemain.group(3).trim();

			Pattern patPair = Pattern.compile("([^=]+)=([^=]+)");
			Matcher matPair = patPair.matcher(pathPart);
			// A path that is a single key=value, with no other "=", is moved into the properties,
			// leaving the path empty.
			if (matPair.matches()) {
				pathPart = "";
				String prop = matPair.group(1).trim().toLowerCase(Locale.ROOT);
				String val = matPair.group(2).trim();
				propsMapReversed.put(prop, val);
			}
		} else {
			throw new IllegalArgumentException("Cannot parse JDBC URL [" + jdbcUrl + "]");
		}

		LinkedHashMap<String, String> propsMap = reverseMap(propsMapReversed);
		return new Result(protocol, subprotocol, pathPart, propsMap);
	}

	private static <K, V> LinkedHashMap<K, V> reverseMap(LinkedHashMap<K, V> toReverse) {
		LinkedHashMap<K, V> reversedMap = new LinkedHashMap<>();
		List<K> keys = new ArrayList<K>(toReverse.keySet());
		Collections.reverse(keys);
		keys.forEach(key -> reversedMap.put(key, toReverse.get(key)));
		return reversedMap;
	}

}

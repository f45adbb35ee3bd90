package org.brametro.janis.connection;

import java.io.Serializable;
import java.util.Properties;
import java.util.TreeSet;

import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.RelativesRefs;

/**
 * Identifies a connection: its kind, the label shown to the user and the properties needed to
 * open it.
 * <p>
 * The external form is <code>PREFIX:label=...;key=value;...</code>, where PREFIX is
 * {@link #getExternalFormPrefix()} and the pairs are the label and {@link #getProperties()}. In
 * keys and values, the characters <code>\ ; =</code> are written with a leading <code>\</code>.
 * {@link JanisConnectionIdFactory#buildFromString(String)} reads it back.
 */
public abstract class JanisConnectionId implements JanisId, Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	/** Key of the label in the external form */
	public static final String KEY_LABEL = "label";

	/** Separates the prefix from the properties in the external form */
	public static final char PREFIX_SEPARATOR = ':';

	private static final char PAIRS_SEPARATOR = ';';
	private static final char KEY_VALUE_SEPARATOR = '=';
	private static final char ESCAPE = '\\';

	private final JanisConnectionType connectionType;

	protected final String label;

	protected JanisConnectionId(JanisConnectionType connectionType, String label) {
		this.connectionType = connectionType;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Opens a new connection; the caller shuts it down.
	 */
	public abstract JanisReadConnection openConnection() throws JanisConnectionException;

	public abstract void accept(JanisConnectionIdVisitor visitor);

	/**
	 * @return the prefix that tells the kind of id in the external form
	 */
	public abstract String getExternalFormPrefix();

	/**
	 * @return the properties that rebuild this id (without the label)
	 */
	public abstract Properties getProperties();

	/**
	 * Compares this id with one of the same class.
	 */
	protected abstract int compareToImpl(JanisConnectionId id);

	@Override
	public abstract boolean equals(Object o);

	@Override
	public abstract int hashCode();

	@Override
	public Level getLevel() {
		return Level.CONNECTIONID;
	}

	/**
	 * Connection ids come before the ids of the lower levels. Ids of different kinds are ordered by
	 * their prefix, then by class; ids of the same class by {@link #compareToImpl(JanisConnectionId)}.
	 */
	@Override
	public int compareTo(JanisId o) {
		// Ids of another level are ordered by level alone, so the cast below is only reached for
		// connection ids.
		if (o.getLevel() != Level.CONNECTIONID) {
			return getLevel().compareTo(o.getLevel());
		}
		JanisConnectionId other = (JanisConnectionId) o;
		// Two classes may share a prefix. The class name then breaks the tie, so compareToImpl is
		// only ever given an id of its own class.
		if (other.getClass() != getClass()) {
			int r = getExternalFormPrefix().compareTo(other.getExternalFormPrefix());
			if (r != 0) {
				return r;
			}
			return getClass().getName().compareTo(other.getClass().getName());
		}
		return compareToImpl(other);
	}

	@Override
	public void completeRefs(RelativesRefs refs) {
		refs.setConnectionId(this);
	}

	/**
	 * The code of a connection is its label, the name under which refs and the list mode show it.
	 * An id without label is coded by its external form.
	 */
	@Override
	public String code() {
		return label != null ? label : toExternalForm();
	}

	@Override
	public String toShortString() {
		return code();
	}

	@Override
	public String toString() {
		return code();
	}

	/**
	 * Example: label "a;b" with one property key=v gives "PREFIX:label=a\;b;key=v". With no label
	 * and no properties the text is just the prefix and ':'.
	 */
	public String toExternalForm() {
		Properties properties = getProperties();
		StringBuilder sb = new StringBuilder(getExternalFormPrefix());
		sb.append(PREFIX_SEPARATOR);
		boolean first = true;
		// The label is always written first. A "label" key in getProperties() is skipped below, so
		// the pair never appears twice.
		if (label != null) {
			appendPair(sb, KEY_LABEL, label);
			first = false;
		}
		// Keys are written in sorted order, so the same properties always give the same text.
		for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
			if (KEY_LABEL.equals(key)) {
				continue;
			}
			// Tracks whether a ';' is needed before the pair, whether or not a label was written.
			if (!first) {
				sb.append(PAIRS_SEPARATOR);
			}
			appendPair(sb, key, properties.getProperty(key));
			first = false;
		}
		return sb.toString();
	}

	private static void appendPair(StringBuilder sb, String key, String value) {
		escape(sb, key);
		sb.append(KEY_VALUE_SEPARATOR);
		escape(sb, value);
	}

	/**
	 * Only '\', ';' and '=' are escaped; ':' is not. Example: "a;b=c" is written "a\;b\=c".
	 */
	private static void escape(StringBuilder sb, String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == ESCAPE || c == PAIRS_SEPARATOR || c == KEY_VALUE_SEPARATOR) {
				sb.append(ESCAPE);
			}
			sb.append(c);
		}
	}

	/**
	 * Reads the pairs part of an external form (what follows the prefix and its separator).
	 * 
	 * @exception IllegalArgumentException
	 *                if a pair has no '=' or the text ends with a lone escape character
	 */
	public static Properties decodeProperties(String pairs) {
		Properties result = new Properties();
		StringBuilder key = new StringBuilder();
		StringBuilder value = new StringBuilder();
		StringBuilder current = key;
		boolean inValue = false;
		for (int i = 0; i < pairs.length(); i++) {
			char c = pairs.charAt(i);
			// The character after '\' is taken as it stands, so "\=" stays in the key and "\;"
			// does not end the pair.
			if (c == ESCAPE) {
				if (++i >= pairs.length()) {
					throw new IllegalArgumentException("Lone escape character at the end of [" + pairs + "]");
				}
				current.append(pairs.charAt(i));
			} else if (c == KEY_VALUE_SEPARATOR && !inValue) {
				inValue = true;
				current = value;
			} else if (c == PAIRS_SEPARATOR) {
				// An empty segment, such as a leading ';' or ";;", reaches putPair with inValue
				// false and raises.
				putPair(result, key, value, inValue, pairs);
				key.setLength(0);
				value.setLength(0);
				current = key;
				inValue = false;
			} else {
				current.append(c);
			}
		}
		// A last pair without a trailing ';' is kept. An empty text or a final ';' adds nothing,
		// and "=v" gives an empty key.
		if (key.length() > 0 || inValue) {
			putPair(result, key, value, inValue, pairs);
		}
		return result;
	}

	private static void putPair(Properties result, StringBuilder key, StringBuilder value, boolean inValue, String pairs) {
		if (!inValue) {
			throw new IllegalArgumentException("Missing '" + KEY_VALUE_SEPARATOR + "' after [" + key + "] in [" + pairs + "]");
		}
		// A key seen twice keeps its last value.
		result.setProperty(key.toString(), value.toString());
	}

}

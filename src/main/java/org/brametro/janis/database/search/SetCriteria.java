/*
 * Holds a set of enum values used as a search criterion, where an empty set matches any value. The
 * set is filled from a "prefix=v1,v2" command-line argument or through setValues. Subclasses
 * supply decode, which turns each text token into an enum value, and toDBValue, which gives its
 * database form.
 */
package org.brametro.janis.database.search;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class SetCriteria<T extends Enum<T>> implements SearchCriteria {
	public static final long serialVersionUID = 5350643909130537284L;
	private final Set<T> set = new HashSet<T>();

	public boolean isEmpty() {
		return set.isEmpty();
	}

	public boolean match(T value) {
		return set.isEmpty() || set.contains(value);
	}

	/**
	 * Clears the set first, so with no matching argument the criterion ends up empty. Only the
	 * first argument whose lowercased form starts with prefix= is used and removed. For example,
	 * prefix "type" and "TYPE=a,b" decode "a" and "b" with their case kept. If decode throws, the
	 * argument stays in the list and the set holds only the tokens decoded so far.
	 */
	public void fromCommandLine(String prefix, List<String> argsToConsume) {
		if (prefix == null) {
			throw new IllegalStateException("Prefix required for SetCriteria");
		}
		set.clear();
		prefix = prefix.toLowerCase();
		for (Iterator<String> it = argsToConsume.iterator(); it.hasNext();) {
			String arg = it.next();
			String argLower = arg.toLowerCase();
			if (argLower.startsWith(prefix + '=')) {
				String str = arg.substring((prefix + '=').length());
				String[] tokens = str.split(",");
				for (String token : tokens) {
					T value = decode(token);
					set.add(value);
				}
				it.remove();
				break;
			}
		}
	}

	/**
	 * For prefix "type" and values A, B this returns the single line "type=<A|B>"; the prefix is
	 * not lowercased.
	 */
	public static <T extends Enum<T>> List<String> commandLineHelp(String prefix, T values[]) {
		if (prefix == null) {
			throw new IllegalStateException("Prefix required for SetCriteria");
		}
		StringBuilder sb = new StringBuilder(prefix).append("=<");
		boolean first = true;
		for (T val : values) {
			if (!first) {
				sb.append('|');
			}
			sb.append(val.name());
			first = false;
		}
		sb.append('>');
		return Collections.singletonList(sb.toString());
	}

	abstract protected T decode(String text) throws IllegalArgumentException;

	abstract protected Object toDBValue(T value) throws IllegalArgumentException;

	public String toString(String label) {
		StringBuilder sb = new StringBuilder();
		if (label != null) {
			sb.append(label);
			sb.append('=');
		}
		// One value prints bare, as "lbl=A"; zero or several print in braces, "lbl={}" when empty,
		// in HashSet order.
		if (set.size() == 1) {
			T val = set.iterator().next();
			sb.append(String.valueOf(val));
		} else {
			sb.append('{');
			int i = 0;
			for (T val : set) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(String.valueOf(val));
				i++;
			}
			sb.append('}');
		}
		return sb.toString();
	}

	public Set<T> getValues() {
		return Collections.unmodifiableSet(set);
	}

	public void setValues(Set<T> values) {
		set.clear();
		set.addAll(values);
	}

	public void setValues(T... values) {
		set.clear();
		for (T val : values) {
			set.add(val);
		}
	}
}

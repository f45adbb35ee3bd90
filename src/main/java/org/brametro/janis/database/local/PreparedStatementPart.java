package org.brametro.janis.database.local;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A piece of SQL condition with its '?' placeholders and the values to bind to them, in order.
 */
public class PreparedStatementPart {
	private final String sql;

	private final Object[] values;

	public PreparedStatementPart(String sql, Object... values) {
		this.sql = sql;
		// The array is copied, so later changes by the caller do not alter the part; a null array
		// gives no values.
		this.values = values == null ? new Object[0] : values.clone();
	}

	public String getSQL() {
		return sql;
	}

	/**
	 * @return the values of the placeholders, in the order of the SQL
	 */
	public Object[] getValues() {
		// A copy is returned, so callers cannot change the bound values.
		return values.clone();
	}

	/**
	 * @return the parts joined by OR, in parentheses; a single part is returned as it is
	 */
	public static PreparedStatementPart or(PreparedStatementPart... parts) {
		return join(" OR ", Arrays.asList(parts));
	}

	public static PreparedStatementPart or(List<PreparedStatementPart> parts) {
		return join(" OR ", parts);
	}

	/**
	 * @return the parts joined by AND, in parentheses; a single part is returned as it is
	 */
	public static PreparedStatementPart and(PreparedStatementPart... parts) {
		return join(" AND ", Arrays.asList(parts));
	}

	public static PreparedStatementPart and(List<PreparedStatementPart> parts) {
		return join(" AND ", parts);
	}

	private static PreparedStatementPart join(String operator, List<PreparedStatementPart> parts) {
		if (parts.isEmpty()) {
			throw new IllegalArgumentException("No part to join");
		}
		if (parts.size() == 1) {
			// A single part gets no parentheses, e.g. and(a) is just a.
			return parts.get(0);
		}
		// The parentheses keep precedence when joins are nested. For example, or over x=? with [1]
		// and y=? with [2] gives "(x=? OR y=?)" with [1, 2].
		StringBuilder sb = new StringBuilder("(");
		List<Object> allValues = new ArrayList<Object>();
		for (int i = 0; i < parts.size(); i++) {
			PreparedStatementPart part = parts.get(i);
			if (i > 0) {
				sb.append(operator);
			}
			sb.append(part.sql);
			// The values are appended in the same order as their SQL, which keeps placeholders and
			// values aligned.
			allValues.addAll(Arrays.asList(part.values));
		}
		sb.append(')');
		return new PreparedStatementPart(sb.toString(), allValues.toArray());
	}

	@Override
	public String toString() {
		return sql + " " + Arrays.toString(values);
	}
}

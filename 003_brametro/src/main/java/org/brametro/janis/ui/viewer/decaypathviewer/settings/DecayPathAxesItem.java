/*
 * Names pairs of horizontal and vertical axis choices for the decay-path view, with a table of
 * built-in pairs: Chart, ZA and Compact. get and valueOf return the built-in entry when one
 * matches and otherwise a "Custom" item. getCode and valueOf give a comma-separated text form, and
 * toString renders a short axis summary after the label.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.util.Arrays;

public class DecayPathAxesItem {

	private static final DecayPathAxesItem[] AVAILABLES = {
	new DecayPathAxesItem(
	        "Chart",
	        DecayPathAxisChoice.N_INC,
	        DecayPathAxisChoice.Z_DEC),
	new DecayPathAxesItem(
	        "ZA",
	        DecayPathAxisChoice.A_INC,
	        DecayPathAxisChoice.Z_DEC),
	new DecayPathAxesItem(
	        "Compact",
	        DecayPathAxisChoice.N_MINUS_Z_DEC,
	        DecayPathAxisChoice.Z_DEC) };

	public static DecayPathAxesItem get(DecayPathAxisChoice xAxis, DecayPathAxisChoice yAxis) {
		// A candidate is built first so the table can be searched with equals, which compares only
		// the axes. The candidate itself is returned when nothing matches.
		DecayPathAxesItem result = new DecayPathAxesItem("Custom", xAxis, yAxis);

		for (DecayPathAxesItem item : AVAILABLES) {
			if (item.equals(result)) {
				return item;
			}
		}

		return result;
	}

	private final String label;
	private final DecayPathAxisChoice xAxis, yAxis;

	public DecayPathAxesItem(String label, DecayPathAxisChoice xAxis, DecayPathAxisChoice yAxis) {
		this.label = label;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
	}

	public static DecayPathAxesItem[] builtinValues() {
		return Arrays.copyOf(AVAILABLES, AVAILABLES.length);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DecayPathAxesItem))
			return false;
		final DecayPathAxesItem other = (DecayPathAxesItem) obj;

		// The label plays no part, and hashCode likewise uses only the two axes.
		return (xAxis == other.xAxis && yAxis == other.yAxis);
	}

	@Override
	public int hashCode() {
		return 31 * xAxis.hashCode() + 7 * yAxis.hashCode();
	}

	public String getLabel() {
		return label;
	}

	public DecayPathAxisChoice getXAxis() {
		return xAxis;
	}

	public DecayPathAxisChoice getYAxis() {
		return yAxis;
	}

	public String getCode() {
		// For example, the Chart item gives "N_INC,Z_DEC", and valueOf turns that back into the
		// same built-in item.
		return xAxis.name() + ',' + yAxis.name();
	}

	public static DecayPathAxesItem valueOf(String str) {
		// Tokens must be enum constant names, not the numeric legacy codes. String.split drops
		// trailing empty tokens, so "N_INC,Z_DEC," still yields two, and an unknown name makes
		// Enum.valueOf throw IllegalArgumentException.
		String[] tokens = str.split(",");

		if (tokens.length != 2) {
			throw new IllegalArgumentException("Unexpected coded DecayPathAxisItem : [" + str + "]");
		}

		DecayPathAxisChoice xAxis = DecayPathAxisChoice.valueOf(tokens[0]);
		DecayPathAxisChoice yAxis = DecayPathAxisChoice.valueOf(tokens[1]);

		return get(xAxis, yAxis);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(label);

		sb.append(" (X=");

		// On X an increasing choice prints plain and a decreasing one with a minus, so Chart
		// renders as "Chart (X=N, Y=Z )".
		switch (xAxis) {
		case Z_INC:
			sb.append('Z');
			break;
		case Z_DEC:
			sb.append("-Z");
			break;
		case N_INC:
			sb.append('N');
			break;
		case N_DEC:
			sb.append("-N");
			break;
		case A_INC:
			sb.append('A');
			break;
		case A_DEC:
			sb.append("-A");
			break;
		case N_MINUS_Z_INC:
			sb.append("N-Z");
			break;
		case N_MINUS_Z_DEC:
			sb.append("Z-N");
			break;
		default:
			sb.append('[').append(xAxis).append(']');
			break;

		}

		sb.append(", Y=");

		// On Y the signs are reversed: a decreasing choice prints plain and an increasing one with
		// a minus. Compact therefore renders as "Compact (X=Z-N, Y=Z )".
		switch (yAxis) {
		case Z_INC:
			sb.append("-Z");
			break;
		case Z_DEC:
			sb.append('Z');
			break;
		case N_INC:
			sb.append("-N");
			break;
		case N_DEC:
			sb.append('N');
			break;
		case A_INC:
			sb.append("-A");
			break;
		case A_DEC:
			sb.append('A');
			break;
		case N_MINUS_Z_INC:
			sb.append("Z-N");
			break;
		case N_MINUS_Z_DEC:
			sb.append("N-Z");
			break;
		default:
			sb.append('[').append(xAxis).append(']');
			break;

		}

		sb.append(" )");

		return sb.toString();
	}

}

package org.brametro.janis.format.exfor.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.math.units.AbstractValue;

/**
 * Selection of the rows of an EXFOR data table: the heading groups taken into account, the group
 * whose values are requested, and the values fixed for other groups (a row matches when it holds
 * each fixed value).
 */
public class EXFOR_DataTableVariableValuesQuery {

	private final List<EXFOR_DataVariables.HeadingsGroup> headings;
	private final Map<EXFOR_DataVariables.HeadingsGroup, AbstractValue> fixedValues;
	private EXFOR_DataVariables.HeadingsGroup requestedHeading;

	/**
	 * The first group is requested until {@link #setRequestedHeading} is called.
	 */
	public EXFOR_DataTableVariableValuesQuery(EXFOR_DataVariables.HeadingsGroup[] headings) {
		// Cloned so later changes to the caller's array do not change the query; the list is
		// fixed-size.
		this.headings = Arrays.asList(headings.clone());
		this.fixedValues = new HashMap<EXFOR_DataVariables.HeadingsGroup, AbstractValue>();
		// An empty array leaves no group requested.
		this.requestedHeading = headings.length > 0 ? headings[0] : null;
	}

	public List<EXFOR_DataVariables.HeadingsGroup> getHeadings() {
		return Collections.unmodifiableList(headings);
	}

	public EXFOR_DataVariables.HeadingsGroup getRequestedHeading() {
		return requestedHeading;
	}

	public void setRequestedHeading(EXFOR_DataVariables.HeadingsGroup requestedHeading) {
		this.requestedHeading = requestedHeading;
		// Clearing any fixed value keeps the rule that the requested group is never fixed.
		fixedValues.remove(requestedHeading);
	}

	/**
	 * Fixes the value of a group; the requested group cannot be fixed.
	 */
	public void setHeadingFixedValue(EXFOR_DataVariables.HeadingsGroup heading, AbstractValue value) {
		// Compared by identity, not equals.
		if (heading == requestedHeading) {
			throw new IllegalArgumentException("Requested heading cannot be fixed : " + heading);
		}
		// Fixing a group again replaces its earlier value.
		fixedValues.put(heading, value);
	}

	public boolean isHeadingFixed(EXFOR_DataVariables.HeadingsGroup heading) {
		return fixedValues.containsKey(heading);
	}

	public AbstractValue getHeadingFixedValue(EXFOR_DataVariables.HeadingsGroup heading) {
		// Null both when the group is not fixed and when it was fixed to null; isHeadingFixed
		// tells them apart.
		return fixedValues.get(heading);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("requested=").append(requestedHeading);
		for (Map.Entry<EXFOR_DataVariables.HeadingsGroup, AbstractValue> e : fixedValues.entrySet()) {
			sb.append(", ").append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}

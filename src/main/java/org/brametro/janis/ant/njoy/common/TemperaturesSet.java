/*
 * Records nested Value elements in creation order and builds a sorted set of their numbers only on
 * request. Ant fills the text after createValue returns, so values are read late.
 */
package org.brametro.janis.ant.njoy.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.tools.ant.ProjectComponent;

public class TemperaturesSet extends ProjectComponent {
	private final List<Value> temperatures = new ArrayList<Value>(); 

	public Value createValue() {
		Value result = new Value();
		temperatures.add(result);
		return result;
	}
	
	/**
	 * Counts created elements, not distinct numbers.
	 */
	public int size() {
		return temperatures.size();
	}
	
	/**
	 * Builds a new ascending set on each call, so equal temperatures appear once.
	 */
	public SortedSet<BigDecimal> getTemperatures() {
		SortedSet<BigDecimal> result = new TreeSet<BigDecimal>();
		for(final Value v : temperatures) {
			result.add(v.getValue());
		}
		return result;
	}
}

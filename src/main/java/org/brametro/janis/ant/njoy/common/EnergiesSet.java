/*
 * Collects energies from nested Value elements into an ascending set, so duplicates collapse;
 * getEnergies returns the live set rather than a copy.
 */
package org.brametro.janis.ant.njoy.common;

import java.math.BigDecimal;
import java.util.SortedSet;
import java.util.TreeSet;

public class EnergiesSet {
	private final SortedSet<BigDecimal> energies = new TreeSet<BigDecimal>();
	
	public void addConfiguredE(final Value energy) {
		energies.add(energy.getValue());
	}
	
	public int size() {
		return energies.size();
	}
	
	public SortedSet<BigDecimal> getEnergies() {
		return energies;
	}
}

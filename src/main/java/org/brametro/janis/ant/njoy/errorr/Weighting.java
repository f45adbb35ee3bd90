/*
 * Holds the iwt code, an optional TAB1 text, and the temperature and print flag that Errorr writes
 * on Card 3.
 */
package org.brametro.janis.ant.njoy.errorr;

import java.math.BigDecimal;

import org.brametro.janis.ant.njoy.Checks;

public class Weighting {

	/**
	 * Stays null until setIwt runs; Errorr rejects a given weighting element that leaves it null.
	 */
	private Integer iwt;
	// Card 13a
	private String tab1;
	// Card 3
	private BigDecimal temp;
	private boolean verbose;

	// Card 2
	public void setIwt(int iwt) {
		// Passes the limits 1 and 12 to Checks before storing the value.
		Checks.checkValidValue("'iwt' [Card 2 iwt]", iwt, 1, 12);
		this.iwt = iwt;
	}

	public void addText(String str) {
		// Each call replaces the stored text, and Errorr requires this text when iwt is 1.
		this.tab1 = str;
	}

	public void setTemp(BigDecimal temperature) {
		this.temp = temperature;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public Integer getIwt() {
		return iwt;
	}

	public String getTab1() {
		return tab1;
	}

	public BigDecimal getTemp() {
		return temp;
	}

	public boolean isVerbose() {
		return verbose;
	}
}

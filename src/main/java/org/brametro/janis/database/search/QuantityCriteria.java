/*
 * Combines two string filters into a single search criterion: one on the web quantity code and one
 * on the detailed quantity code. Both can be filled from command-line options named after an
 * optional prefix, and quantityCodeMatch requires a pair of codes to pass both. reset rebuilds
 * both filters, discarding anything set earlier.
 */
package org.brametro.janis.database.search;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;

public class QuantityCriteria implements SearchCriteria {

	public static final long serialVersionUID = 5350643909130537284L;

	private StringCriteria webQuantityCriteria;
	private StringCriteria quantityCriteria;

	public QuantityCriteria() {
		reset();
	}

	public void reset() {
		// The web filter accepts both comma and semicolon as separators, while the detailed filter
		// accepts only semicolon; both use the upper-case mode.
		webQuantityCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
		quantityCriteria = new StringCriteria(";", StringCriteria.CASE_UPPER, true);
	}

	@Override
	public void fromCommandLine(String prefix, List<String> argsToConsume) {
		// With prefix "x" the options are x_q and x_qd, and with no prefix they are q and qd,
		// matching the names listed by commandLineHelp.
		webQuantityCriteria.fromCommandLine((prefix != null) ? (prefix + "_q") : "q", argsToConsume);
		quantityCriteria.fromCommandLine((prefix != null) ? (prefix + "_qd") : "qd", argsToConsume);
	}

	public static List<String> commandLineHelp(String prefix) {
		String begin = (prefix != null) ? (prefix + "_") : "";
		List<String> r = new ArrayList<String>();
		r.addAll(StringCriteria.commandLineHelp(begin + "q", "quantity code"));
		r.addAll(StringCriteria.commandLineHelp(begin + "qd", "quantity detailed code"));
		return r;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof QuantityCriteria))
			return false;
		QuantityCriteria other = (QuantityCriteria) o;
		return webQuantityCriteria.equals(other.webQuantityCriteria) && quantityCriteria.equals(other.quantityCriteria);
	}

	@Override
	public int hashCode() {
		int result = 0;
		result = 37 * result + webQuantityCriteria.hashCode();
		return 37 * result + quantityCriteria.hashCode();
	}

	@Override
	public boolean isEmpty() {
		return webQuantityCriteria.isEmpty() && quantityCriteria.isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The detailed filter comes first under label Q, then the web filter under q, joined by a
		// comma. An empty filter is left out, so an empty criterion gives an empty string.
		if (!quantityCriteria.isEmpty())
			sb.append(quantityCriteria.toString("Q"));
		if (!webQuantityCriteria.isEmpty()) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(webQuantityCriteria.toString("q"));
		}
		return sb.toString();
	}

	public StringCriteria getWebQuantityCriteria() {
		return webQuantityCriteria;
	}

	public StringCriteria getQuantityCriteria() {
		return quantityCriteria;
	}

	public boolean quantityCodeMatch(WebQuantityCode webQuantity, NewQuantityCode quantity) {
		// An empty criterion matches at once without reading either argument. Otherwise the
		// detailed code is checked before the web code, and a failure in either rejects the pair.
		if (isEmpty())
			return true;
		if (!quantityCriteria.stringMatch(quantity.getQuantityCode(), false))
			return false;
		if (!webQuantityCriteria.stringMatch(webQuantity.getWebQuantityCode(), false))
			return false;
		return true;
	}

}

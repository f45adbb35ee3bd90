/*
 * Builds one chart cell's state from a parsed NUBASE line, turning its values into numbers and
 * keeping its raw strings for labels. Half-life is stored in seconds: positive infinity when
 * stable, null when unknown. Spin is a Double that is null when unknown. The main decay type is an
 * integer code taken from the prefix of the main decay mode's code. The chart label lines are
 * built on the first call to getChartStrings and then cached.
 */
package org.brametro.janis.database.minimaterials;

import java.math.BigDecimal;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.format.nubase.data.NubaseDecayMode;
import org.brametro.janis.format.nubase.data.NubaseDecayModes;
import org.brametro.janis.format.nubase.data.NubaseLine;
import org.brametro.math.UncertaintiesToolbox;

public class NubaseMiniMaterialState extends MiniMaterialState {
	/**
	 * Serial UID
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Mass Excess
	 */
	private final BigDecimal massExcess;

	/**
	 * Mass Excess Uncertainty
	 */
	private final BigDecimal massExcessUncertainty;

	/**
	 * Mass Excess and Uncertainty are Systematic Trends or not
	 */
	private final boolean massExcessFromSystematics;

	/**
	 * Half Life (sec)
	 */
	private Double halfLife;

	/**
	 * Parity.
	 */
	private final int parity;

	/**
	 * Spin
	 */
	private final Double spin;

	/**
	 * Main decay type code (20 if stable, 10 if unknown)
	 */
	private int mainDecayType;

	/**
	 * Boxed years copied from the line's year fields and returned by the getters unchanged.
	 */
	private final Integer ensdfArchivalYear;
	private final Integer discoveryYear;
	
	/*
	 * Keeping String versions for the chart strings
	 */
	private final String strHalfLife;
	private final String strHalfLifeUnit;
	private final String strHalfLifeUncertainty;
	private final String strExcitationEnergy;
	private final String strSpinParity;
	
	/**
	 * Kept whole so getChartStrings can add one label line per decay mode after the two fixed
	 * lines.
	 */
	private final NubaseDecayModes nubaseDecayModes;

	/*
	 * transient array of chartable strings
	 */
	private transient String[] chartStrings;

	public NubaseMiniMaterialState(final ChartableMaterialId materialId, final NubaseLine nubaseLine) {
		super(materialId, true);
		massExcess = nubaseLine.getMassExcess().getValue();
		massExcessUncertainty = nubaseLine.getMassExcessUncertainty().getValue();
		// The value counts as systematic if either the mass excess or its uncertainty is flagged.
		// The chart label then ends with '#'.
		massExcessFromSystematics = nubaseLine.getMassExcess().isSystematicTrends() || nubaseLine.getMassExcessUncertainty().isSystematicTrends();
		// Stable is stored as positive infinity rather than null, so a stable half-life stays
		// distinct from an unknown one.
		if (nubaseLine.getHalfLife().isStable()) {
			halfLife = new Double(Double.POSITIVE_INFINITY);
		} else {
			final double nubaseHalfLifeValue = nubaseLine.getHalfLife().getValue();
			final double nubaseHalfLifeUnit = nubaseLine.getHalfLifeUnit().getSecondsValue();
			// Value times the unit's length in seconds, e.g. 2.5 with a 60-second unit gives
			// 150.0. If either factor is NaN the product is NaN, stored as null (unknown).
			final double nubaseHalfLife = nubaseHalfLifeValue * nubaseHalfLifeUnit;
			halfLife = Double.isNaN(nubaseHalfLife) ? null : new Double(nubaseHalfLife);
		}
		parity = nubaseLine.getSpinParity().getParity();
		final double nubaseSpin = nubaseLine.getSpinParity().getSpinDouble();
		// A NaN spin means no spin is known and becomes null.
		spin = Double.isNaN(nubaseSpin) ? null : new Double(nubaseSpin);
		nubaseDecayModes = nubaseLine.getDecayModes();
		// A stable line gets code 20 whatever decay modes it lists.
		if (nubaseLine.getHalfLife().isStable()) {
			mainDecayType = 20;
		} else {
			final NubaseDecayMode nubaseDecayMode = nubaseLine.getDecayModes().getMainDecayMode();
			if (nubaseDecayMode != null) {
				final String nubaseDecayCode = nubaseDecayMode.getNubaseDecayCodeStr();
				// Prefixes are tested in order and the first match wins. For example "EC..." gives
				// 2 and "2B-..." gives 1, because "B-" does not match its first character. The
				// codes 4, 2, 1, 7, 5, 3 and 6 are the ones ColorModeAbstractBranching lists for
				// Alpha, EC/Beta+, Beta-, p, n, IT and SF.
				if (nubaseDecayCode.startsWith("A")) {
					mainDecayType = 4;
				} else if (nubaseDecayCode.startsWith("EC")) {
					mainDecayType = 2;
				} else if (nubaseDecayCode.startsWith("B+")) {
					mainDecayType = 2;
				} else if (nubaseDecayCode.startsWith("e+")) {
					mainDecayType = 2;
				} else if (nubaseDecayCode.startsWith("2B+")) {
					mainDecayType = 2;
				} else if (nubaseDecayCode.startsWith("B-")) {
					mainDecayType = 1;
				} else if (nubaseDecayCode.startsWith("2B-")) {
					mainDecayType = 1;
				} else if (nubaseDecayCode.startsWith("p")) {
					mainDecayType = 7;
				} else if (nubaseDecayCode.startsWith("2p")) {
					mainDecayType = 7;
				} else if (nubaseDecayCode.startsWith("3p")) {
					mainDecayType = 7;
				} else if (nubaseDecayCode.startsWith("4p")) {
					mainDecayType = 7;
				} else if (nubaseDecayCode.startsWith("n")) {
					mainDecayType = 5;
				} else if (nubaseDecayCode.startsWith("2n")) {
					mainDecayType = 5;
				} else if (nubaseDecayCode.startsWith("3n")) {
					mainDecayType = 5;
				} else if (nubaseDecayCode.startsWith("4n")) {
					mainDecayType = 5;
				} else if (nubaseDecayCode.startsWith("4n")) {
					mainDecayType = 5;
				} else if (nubaseDecayCode.startsWith("IT")) {
					mainDecayType = 3;
				} else if (nubaseDecayCode.startsWith("SF")) {
					mainDecayType = 6;
				} else {
					mainDecayType = 10;
				}

			} else {
				// An unstable line with no main decay mode is also typed 10.
				mainDecayType = 10;

			}
		}
		ensdfArchivalYear = nubaseLine.getENSDFArchivalYear().getYear();
		discoveryYear = nubaseLine.getDiscoveryYear().getYear();

		/*
		 * saving strings
		 */
		strHalfLife = nubaseLine.getHalfLife().getNubaseString();
		strHalfLifeUnit = nubaseLine.getHalfLifeUnit().getNubaseString();
		strHalfLifeUncertainty = nubaseLine.getHalfLifeUncertainty().getNubaseString();
		strExcitationEnergy = nubaseLine.getExcitationEnergy().getNubaseString();
		strSpinParity = nubaseLine.getSpinParity().getNubaseString();

	}

	public Integer getEnsdfArchivalYear() {
		return ensdfArchivalYear;
	}

	public Integer getDiscoveryYear() {
		return discoveryYear;
	}

	public Double getHalfLife() {
		return halfLife;
	}

	public int getMainDecayType() {
		return mainDecayType;
	}

	public BigDecimal getMassExcess() {
		return massExcess;
	}

	public int getParity() {
		return parity;
	}

	public Double getSpin() {
		return spin;
	}

	/**
	 * Get a list of Strings to be used in the diagram. Please do not modify
	 * the array's contents.
	 */
	@Override
	public String[] getChartStrings() {
		// Built once and cached. Because the field is transient, a deserialized object starts with
		// null here and rebuilds the labels on first use. Callers share the same array.
		if (chartStrings==null) {
			NubaseDecayMode[] modes=nubaseDecayModes.getModes();
			// Index 0 holds half-life and spin-parity, index 1 the excitation energy or mass
			// excess, and each further index one decay mode.
			chartStrings=new String[2+modes.length];
			final StringBuilder sb = new StringBuilder();
			
			// An empty half-life string adds nothing. "stbl" in any case becomes "Stable", plus
			// the uncertainty string when there is one. Text starting with "p-unst" is printed
			// without a unit. Otherwise value and unit are joined with a space, and 'u' in the
			// unit becomes the Greek mu, e.g. "1.2" and "us" give "1.2 μs".
			if (strHalfLife.length() > 0) {
				if ("stbl".equalsIgnoreCase(strHalfLife)) {
					sb.append("Stable");
					if (strHalfLifeUncertainty.length()>0) {
						sb.append(' ');
						sb.append(strHalfLifeUncertainty);
					}
				} else if (strHalfLife.startsWith("p-unst")){
					sb.append(strHalfLife);
				} else {
					sb.append(strHalfLife);
					sb.append(' ');
					sb.append(strHalfLifeUnit.replace('u', '\u03BC'));
				}
			}
			if (strSpinParity.length()>0) {
				// The space is only added when the half-life text came first.
				if (sb.length()>0) {
					sb.append(' ');
				}
				sb.append(strSpinParity);
			}
			chartStrings[0]=sb.toString();
			// Clears the builder so it can be reused for the second line.
			sb.setLength(0);
			// Excitation energy takes priority, and "non-exist" is printed without the "Eex="
			// prefix. The mass excess is shown only when the excitation string is empty.
			if (strExcitationEnergy.length()>0) {
				if (!"non-exist".equals(strExcitationEnergy)) {
					sb.append("Eex=");
					sb.append(strExcitationEnergy);
				} else {
					sb.append("non-exist");
				}
			} else {
				if (massExcess != null) {
					sb.append("\u0394=");
					sb.append(massExcess);
					if (massExcessUncertainty != null) {
						// A positive result is written in parentheses right after the value.
						// Otherwise the full uncertainty follows a ± sign.
						int uncDigits = UncertaintiesToolbox.plusMinusToParenthesesNotation(massExcess, massExcessUncertainty);
						if (uncDigits > 0) {
							sb.append('(').append(uncDigits).append(')');
						} else {
							sb.append(" \u00B1").append(massExcessUncertainty);
						}
					}
					if (massExcessFromSystematics) {
						sb.append('#');
					}
				} 
			}
			// Left as an empty string when there is neither an excitation energy nor a mass
			// excess.
			chartStrings[1]=sb.toString();
			// Mode lines follow the order of the getModes array.
			for (int i=0;i<modes.length;i++) {
				chartStrings[2+i]=modes[i].toUnicodeShortString();
			}
		}
		return chartStrings;
	}
}

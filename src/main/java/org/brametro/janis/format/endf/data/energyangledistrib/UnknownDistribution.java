package org.brametro.janis.format.endf.data.energyangledistrib;

import org.brametro.janis.data.VariableDimension;

/**
 * This is for distributions whose structure and formulae are not known.
 */
public class UnknownDistribution extends AbstractEnergyAngleDistribution {
	// SERIALVERSIONUID
	public static final long serialVersionUID = 5350643909130537284L;

	public UnknownDistribution(final int LCT, final int A) {
		// There are no variables, matching getNbVariables returning 0; only LCT and A are kept.
		super(new VariableDimension[] {}, LCT, A);
	}

	/*
	 * (non-Javadoc)
	 * @see org.brametro.janis.format.endf.data.energyangledistrib.AbstractEnergyAngleDistribution#getNbVariables()
	 */
	@Override
	public int getNbVariables() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see org.brametro.janis.format.endf.data.energyangledistrib.AbstractEnergyAngleDistribution#getRepresentationName()
	 */
	@Override
	public String getRepresentationName() {
		return "Unknown distribution";
	}
}

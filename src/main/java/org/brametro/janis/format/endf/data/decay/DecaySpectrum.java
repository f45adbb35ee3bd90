package org.brametro.janis.format.endf.data.decay;

import java.math.BigDecimal;

import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;

/**
 * A decay radiation spectrum of one type STYP (MF8/MT457): its normalization factor (FD for the
 * discrete part, FC for the continuum, with uncertainties) and the average decay energy of the
 * radiation type.
 */
public abstract class DecaySpectrum extends DataLeaf {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The STYP given to the constructor. Each delta field holds the uncertainty of the value
     * declared just before it.
     */
    protected final int decayRadiationType;
    protected final BigDecimal normalizationFactor;
    protected final BigDecimal deltaNormalizationFactor;
    protected final BigDecimal averageDecayEnergy;
    protected final BigDecimal deltaAverageDecayEnergy;

    /**
     * Arguments are stored unchanged and unchecked. Any BigDecimal may be null if the caller
     * passes null.
     */
    protected DecaySpectrum(DataLeafId id, int styp, BigDecimal normalizationFactor, BigDecimal deltaNormalizationFactor,
            BigDecimal averageDecayEnergy, BigDecimal deltaAverageDecayEnergy) {
        super(id);
        this.decayRadiationType = styp;
        this.normalizationFactor = normalizationFactor;
        this.deltaNormalizationFactor = deltaNormalizationFactor;
        this.averageDecayEnergy = averageDecayEnergy;
        this.deltaAverageDecayEnergy = deltaAverageDecayEnergy;
    }

    /**
     * @return the STYP of the radiation (see DecayConstants.STYP)
     */
    public int getDecayRadiationType() {
        return decayRadiationType;
    }

    public BigDecimal getNormalizationFactor() {
        return normalizationFactor;
    }

    public BigDecimal getDeltaNormalizationFactor() {
        return deltaNormalizationFactor;
    }

    public BigDecimal getAverageDecayEnergy() {
        return averageDecayEnergy;
    }

    public BigDecimal getDeltaAverageDecayEnergy() {
        return deltaAverageDecayEnergy;
    }
}

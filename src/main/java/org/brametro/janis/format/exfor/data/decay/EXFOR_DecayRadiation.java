/*
 * Holds one radiation group read by EXFOR_DecayDataParser: the radiation types, the energies
 * already tagged with keV, and an optional abundance. The constructor copies both lists and the
 * getters return read-only views, so neither the parser's lists nor callers can change a built
 * radiation.
 */
package org.brametro.janis.format.exfor.data.decay;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.codes.ParticleCode;
import org.brametro.math.units.BigDecimalValue;

/**
 * One radiation of a decay: its type(s), energy(ies) in keV and abundance.
 */
public class EXFOR_DecayRadiation implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final List<ParticleCode> types;
    /**
     * Several energies occur when the field held values joined with '/', e.g. "1173.2/1332.5"
     * gives two entries in that order.
     */
    private final List<BigDecimalValue> energies;
    private final BigDecimal abundance;

    public EXFOR_DecayRadiation(List<ParticleCode> types, List<BigDecimalValue> energies, BigDecimal abundance)
    {
        this.types = new ArrayList<>(types);
        this.energies = new ArrayList<>(energies);
        this.abundance = abundance;
    }

    public List<ParticleCode> getTypesList()
    {
        return Collections.unmodifiableList(types);
    }

    public List<BigDecimalValue> getEnergiesList()
    {
        return Collections.unmodifiableList(energies);
    }

    /**
     * @return the abundance, <code>null</code> when not given
     */
    public BigDecimal getAbundance()
    {
        return abundance;
    }
}

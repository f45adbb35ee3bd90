package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * One spin group J-pi of an R-Matrix Limited range: its NCH channels (particle pair PPI, l, channel
 * spin SCH, boundary BND, radii APE and APT) and its resonances (ER and one width per channel).
 */
public class RMatrixSpinGroup implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final Spin spin;
    private final Parity parity;
    /**
     * [channel][PPI, L, SCH, BND, APE, APT]
     */
    private final BigDecimal[][] channels;
    /**
     * [resonance][ER, GAM1..GAMNCH]
     */
    private final BigDecimal[][] resonances;

    public RMatrixSpinGroup(Spin spin, Parity parity, ENDF_LIST channelDescrs, ENDF_LIST resonancesList) throws ENDF_Exception
    {
        this.spin = spin;
        this.parity = parity;
        // One row of 6 values per channel, with N2 rows.
        this.channels = ResonancesTable.split(channelDescrs, 6, "R-Matrix Limited channels");
        final int NCH = channels.length;
        // NRS is taken from N2 of the resonance list, not from the channel list.
        final int NRS = resonancesList.getN2();
        final BigDecimal[] data = resonancesList.getDataBD();
        resonances = new BigDecimal[NRS][NCH + 1];
        // With no resonances, no division by NRS takes place and the array stays empty.
        if (NRS > 0)
        {
            // Each resonance occupies NX values in the list, and only the first NCH+1 are kept.
            // For example, NCH=3 with 24 values and NRS=4 gives NX=6, and 4 of each 6 are copied.
            final int NX = data.length / NRS;
            if (NX < NCH + 1)
            {
                throw new ENDF_Exception("R-Matrix Limited : resonance list too short", data.length + " values for NRS=" + NRS + " NCH=" + NCH);
            }
            for (int i = 0; i < NRS; i++)
            {
                System.arraycopy(data, i * NX, resonances[i], 0, NCH + 1);
            }
        }
    }

    public Spin getSpin()
    {
        return spin;
    }

    public Parity getParity()
    {
        return parity;
    }

    public BigDecimal[][] getChannels()
    {
        return channels;
    }

    public BigDecimal[][] getResonances()
    {
        return resonances;
    }
}

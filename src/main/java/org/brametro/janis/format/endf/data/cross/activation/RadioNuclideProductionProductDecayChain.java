package org.brametro.janis.format.endf.data.cross.activation;

import java.math.BigDecimal;

import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * A radioactive product given with its decay chain (MF8, NO=0): ND decays, each with half-life
 * HL, decay type RTYP, next product ZAN, branching ratio BR, end point energy END and chain
 * terminator CT.
 */
public class RadioNuclideProductionProductDecayChain extends RadioNuclideProductionProduct
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double[] HL;
    private final double[] RTYP;
    private final double[] ZAN;
    private final double[] BR;
    private final double[] END;
    private final double[] CT;

    /**
     * @param list LIST (ZAP, ELFS, LMF, LFS, 6*ND, 0) of the decays
     */
    public RadioNuclideProductionProductDecayChain(ENDF_FilterContext ctx, BigDecimal ZAP, BigDecimal ELFS, int LMF, int LFS, ENDF_LIST list)
        throws ENDF_Exception
    {
        super(ctx, ZAP, ELFS, LMF, LFS);
        final double[] values = list.getData();
        // The LIST body is ND groups of six values in the order HL, RTYP, ZAN, BR, END, CT. An
        // empty list passes and gives ND = 0.
        if (values.length % 6 != 0)
        {
            throw new ENDF_Exception("MF8 decay chain : 6 values per decay expected", "NPL=" + values.length);
        }
        final int ND = values.length / 6;
        HL = new double[ND];
        RTYP = new double[ND];
        ZAN = new double[ND];
        BR = new double[ND];
        END = new double[ND];
        CT = new double[ND];
        // For example, 12 values give ND = 2, and the second decay starts at index 6.
        for (int i = 0; i < ND; i++)
        {
            HL[i] = values[6 * i];
            RTYP[i] = values[6 * i + 1];
            ZAN[i] = values[6 * i + 2];
            BR[i] = values[6 * i + 3];
            END[i] = values[6 * i + 4];
            CT[i] = values[6 * i + 5];
        }
    }

    /**
     * e.g. "HL=3.6E3 s RTYP=1.0 ZAN=27060 BR=1.0"
     */
    @Override
    public String getDecayChainDescription()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < HL.length; i++)
        {
            if (i > 0)
            {
                sb.append("; ");
            }
            // ZAN is cast to long so it prints as an integer ZA, e.g. 27060 rather than 27060.0.
            // END and CT are stored but not shown. With ND = 0 the description is an empty string.
            sb.append("HL=").append(HL[i]).append(" s RTYP=").append(RTYP[i]).append(" ZAN=").append((long) ZAN[i]).append(" BR=").append(BR[i]);
        }
        return sb.toString();
    }
}

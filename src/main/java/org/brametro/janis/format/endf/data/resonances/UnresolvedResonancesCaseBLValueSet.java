/*
 * Parses one l-value of case-B data. The CONT gives AWRI in C1, the l-value in L1 and the number
 * of parameter sets NJS in N1, and each of the NJS LISTs becomes one
 * UnresolvedResonancesCaseBParameters. Each LIST is checked for count, l-value and length before
 * its values are read, and any mismatch throws ENDF_Exception with the observed and expected
 * numbers.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_LIST;

public class UnresolvedResonancesCaseBLValueSet implements Serializable, LValueSet
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final BigDecimal AWRI;

    private final int lValue;

    private final UnresolvedResonancesCaseBParameters[] params;

    /**
     * NE is the energy count of the enclosing case-B data and fixes the GF length of every
     * parameter set.
     */
    public UnresolvedResonancesCaseBLValueSet(int NE, ENDF_CONT cont, ENDF_LIST[] lists) throws ENDF_Exception
    {
        this.AWRI = cont.getC1();
        this.lValue = cont.getL1();
        int NJS = cont.getN1();
        // Checks consistency
        if (lists.length != NJS)
        {
            throw new ENDF_Exception("URR Case B : unexpected number of lists",
                lists.length + " lists, NJS=" + NJS);
        }
        params = new UnresolvedResonancesCaseBParameters[NJS];
        for (int i = 0; i < NJS; i++)
        {
            // Each LIST must repeat the l-value of its CONT in its L1 field.
            if (lists[i].getL1() != cont.getL1())
            {
                throw new ENDF_Exception("URR Case B : mismatch of l-values",
                    "CONT : " + cont.getL1() + " list[" + i + "] : " + lists[i].getL1());
            }
            // MUF comes from the LIST's L2 field, not from its data.
            int MUF = lists[i].getL2();
            // The layout is six leading values followed by NE GF values; with NE=3 the LIST must
            // hold N1=9 values, and GF is data[6] to data[8].
            if (lists[i].getN1() != NE + 6)
            {
                throw new ENDF_Exception("URR Case B : unexpected list length",
                    "list[" + i + "].length=" + lists[i].getN1() + " NE+6=" + (NE + 6));
            }
            BigDecimal[] data = lists[i].getDataBD();
            BigDecimal D = data[0];
            Spin J = Spin.parse(data[1]);
            BigDecimal AMUN = data[2];
            BigDecimal GNO = data[3];
            BigDecimal GG = data[4];
            // data[5] is not used
            BigDecimal[] GF = new BigDecimal[NE];
            System.arraycopy(data, 6, GF, 0, NE);
            params[i] = new UnresolvedResonancesCaseBParameters(MUF, D, J, AMUN, GNO, GG, GF);
        }
    }

    public BigDecimal getAWRI()
    {
        return AWRI;
    }

    @Override
    public int getLValue()
    {
        return lValue;
    }

    public UnresolvedResonancesCaseBParameters[] getParams()
    {
        return params;
    }
}

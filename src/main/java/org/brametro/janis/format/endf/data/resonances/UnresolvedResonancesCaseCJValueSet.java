/*
 * Parses one J-value LIST of case-C data: C1 gives the spin J, L1 the INT value and N2 the energy
 * count NE. The data holds six leading values, with AMUX, AMUN, AMUG and AMUF at indexes 2 to 5.
 * These are followed by NE blocks of six values (ES, D, GX, GN0, GG and GF), and each block
 * becomes one UnresolvedResonancesCaseCParameters.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;

public class UnresolvedResonancesCaseCJValueSet implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final Spin J;

    private final int INT;

    private final BigDecimal AMUX;

    private final BigDecimal AMUN;

    private final BigDecimal AMUG;

    private final BigDecimal AMUF;

    private final UnresolvedResonancesCaseCParameters[] params;

    public UnresolvedResonancesCaseCJValueSet(ENDF_LIST list) throws ENDF_Exception
    {
        this.J = Spin.parse(list.getC1());
        this.INT = list.getL1();
        int NE = list.getN2();
        // The length is checked before any value is read; NE=2 needs N1=18, and a mismatch throws
        // ENDF_Exception carrying both numbers.
        if (list.getN1() != 6 * NE + 6)
        {
            throw new ENDF_Exception("URR Case C : unexpected list length",
                "list.length=" + list.getN1() + " 6*NE+6=" + (6 * NE + 6));
        }
        params = new UnresolvedResonancesCaseCParameters[NE];
        BigDecimal[] data = list.getDataBD();
        // data[0] is not used
        // data[1] is not used
        this.AMUX = data[2];
        this.AMUN = data[3];
        this.AMUG = data[4];
        this.AMUF = data[5];
        for (int i = 0; i < NE; i++)
        {
            // Block i starts at index 6+6i, so for i=1 the values are read from data[12] to
            // data[17].
            BigDecimal ES = data[6 + i * 6];
            BigDecimal D = data[6 + i * 6 + 1];
            BigDecimal GX = data[6 + i * 6 + 2];
            BigDecimal GN0 = data[6 + i * 6 + 3];
            BigDecimal GG = data[6 + i * 6 + 4];
            BigDecimal GF = data[6 + i * 6 + 5];
            params[i] = new UnresolvedResonancesCaseCParameters(ES, D, GX, GN0, GG, GF);
        }
    }

    public Spin getJ()
    {
        return J;
    }

    public int getINT()
    {
        return INT;
    }

    public BigDecimal getAMUX()
    {
        return AMUX;
    }

    public BigDecimal getAMUN()
    {
        return AMUN;
    }

    public BigDecimal getAMUG()
    {
        return AMUG;
    }

    public BigDecimal getAMUF()
    {
        return AMUF;
    }

    public UnresolvedResonancesCaseCParameters[] getParams()
    {
        return params;
    }
}

package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * One l-value of an Adler-Adler range: per J value a LIST (AJ, 0, 0, 0, 12*NLJ, NLJ) with, per
 * resonance, DET, DWT, GRT, GIT, DEF, DWF, GRF, GIF, DEC, DWC, GRC, GIC.
 */
public class AdlerAdlerLValueSet implements Serializable, LValueSet
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final int lValue;
    /**
     * [resonance][DET, AJ, DWT, GRT, GIT, DEF, DWF, GRF, GIF, DEC, DWC, GRC, GIC]
     */
    private final BigDecimal[][] resonances;

    public AdlerAdlerLValueSet(int L, ENDF_LIST[] lists) throws ENDF_Exception
    {
        this.lValue = L;
        // The resonance counts (N2, or NLJ) of all J lists are summed so the result array is sized
        // once.
        int n = 0;
        for (ENDF_LIST list : lists)
        {
            n += list.getN2();
        }
        // Each list must yield exactly N2 rows from split: more would overrun this array, and
        // fewer would leave null rows at the end.
        resonances = new BigDecimal[n][];
        int i = 0;
        for (ENDF_LIST list : lists)
        {
            for (BigDecimal[] values : ResonancesTable.split(list, 12, "Adler-Adler"))
            {
                // The row is widened from 12 to 13 values because J is not among the per-resonance
                // values. The row takes AJ from the list's C1 at index 1. Example: [DET, DWT, ...,
                // GIC] becomes [DET, AJ, DWT, ..., GIC].
                BigDecimal[] row = new BigDecimal[13];
                row[0] = values[0];
                row[1] = list.getC1();
                // The remaining 11 values (DWT to GIC) shift one place right, to indices 2 to 12.
                System.arraycopy(values, 1, row, 2, 11);
                resonances[i++] = row;
            }
        }
    }

    @Override
    public int getLValue()
    {
        return lValue;
    }

    public BigDecimal[][] getResonances()
    {
        return resonances;
    }
}

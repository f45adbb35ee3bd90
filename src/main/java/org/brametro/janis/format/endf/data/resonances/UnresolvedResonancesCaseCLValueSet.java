/*
 * Parses one l-value of case-C data. The CONT gives AWRI in C1, the l-value in L1 and the J-set
 * count NJS in N1. Each of the NJS LISTs becomes one UnresolvedResonancesCaseCJValueSet, which
 * runs its own length check.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_LIST;

public class UnresolvedResonancesCaseCLValueSet implements Serializable, LValueSet
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final BigDecimal AWRI;

    private final int lValue;

    private final UnresolvedResonancesCaseCJValueSet[] jValues;

    public UnresolvedResonancesCaseCLValueSet(ENDF_CONT cont, ENDF_LIST[] lists) throws ENDF_Exception
    {
        this.AWRI = cont.getC1();
        this.lValue = cont.getL1();
        int NJS = cont.getN1();
        // Checks consistency
        if (lists.length != NJS)
        {
            // The LIST count must equal NJS; otherwise ENDF_Exception reports both counts before
            // any J set is built.
            throw new ENDF_Exception("URR Case C : unexpected number of lists",
                lists.length + " lists, NJS=" + NJS);
        }
        this.jValues = new UnresolvedResonancesCaseCJValueSet[NJS];
        for (int i = 0; i < NJS; i++)
        {
            jValues[i] = new UnresolvedResonancesCaseCJValueSet(lists[i]);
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

    public UnresolvedResonancesCaseCJValueSet[] getJValues()
    {
        return jValues;
    }
}

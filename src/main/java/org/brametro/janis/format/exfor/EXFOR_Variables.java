package org.brametro.janis.format.exfor;

import org.brametro.janis.data.Variable;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;

/**
 * Variable of the JANIS views that an EXFOR data heading stands for: incident energy for EN,
 * secondary energy for E, cosine for COS, ... and the ordinate for the dependent headings
 * (DATA, RATIO, ...).
 */
public final class EXFOR_Variables
{
    /**
     * Only static lookups are offered, so no instance is ever made.
     */
    private EXFOR_Variables()
    {
    }

    /**
     * @return the variable of the heading, <code>null</code> when no variable matches it (e.g.
     *         MISC or FLAG)
     */
    public static Variable getVariable(DataHeadingCode heading)
    {
        if (heading == null)
        {
            return null;
        }
        // Dependent headings return Y before any name test below is tried.
        if (heading.isDependantVariable())
        {
            return Variable.Y;
        }
        final String code = heading.getDataHeadingCode();
        // The "-CM" marker only matters for the EN, E, ANG and COS branches. For example, "ANG-CM"
        // gives ANG_CM and "EN-CM" gives E_CM.
        final boolean cm = code.endsWith("-CM") || code.indexOf("-CM-") >= 0;
        // This must stay ahead of the generic "E-" test below. Otherwise "E-LVL" and "E-EXC" would
        // map to E_PRIME.
        if (code.equals("E-LVL") || code.startsWith("E-LVL-") || code.equals("E-EXC") || code.startsWith("E-EXC-"))
        {
            return Variable.E_LEVEL;
        }
        // headings with a variable of their own, told apart from EN by C4, EASY and the comparisons
        if (code.equals("EN-RES") || code.startsWith("EN-RES-"))
        {
            return Variable.E_RES;
        }
        if (code.equals("EN-DUMMY") || code.startsWith("EN-DUMMY-"))
        {
            return Variable.E_DUMMY;
        }
        if (code.equals("MOMENTUM L"))
        {
            return Variable.L;
        }
        if (code.equals("ELEMENT"))
        {
            return Variable.ELEMENT;
        }
        if (code.equals("MASS"))
        {
            return Variable.MASS;
        }
        if (code.equals("ISOMER"))
        {
            return Variable.ISOMER;
        }
        if (code.equals("NUMBER"))
        {
            return Variable.NUMBER;
        }
        // "EN-RES" and "EN-DUMMY" were handled above, so only the remaining "EN" headings reach
        // this branch.
        if (code.equals("EN") || code.startsWith("EN-"))
        {
            return cm ? Variable.E_CM : Variable.E;
        }
        if (code.equals("E") || code.startsWith("E-"))
        {
            return cm ? Variable.E_PRIME_CM : Variable.E_PRIME;
        }
        if (code.equals("ANG") || code.startsWith("ANG-"))
        {
            return cm ? Variable.ANG_CM : Variable.ANG;
        }
        if (code.equals("COS") || code.startsWith("COS-"))
        {
            return cm ? Variable.MU_CM : Variable.MU;
        }
        if (code.equals("KT") || code.startsWith("KT-"))
        {
            return Variable.ESIMPLE;
        }
        // Any heading that matched none of the tests above, such as MISC or FLAG, gives no
        // variable.
        return null;
    }
}

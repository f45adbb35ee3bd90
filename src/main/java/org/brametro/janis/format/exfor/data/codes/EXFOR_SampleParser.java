/*
 * Decodes SAMPLE text in a fixed order. It splits at the first comma, converts the left side to a
 * nuclide identifier, reads the abundance type before '=', then reads the number after it. Each
 * step throws EXFOR_Exception with the "[SAMPLE]" prefix as soon as it fails, so later steps only
 * see input that passed the earlier ones.
 */
package org.brametro.janis.format.exfor.data.codes;

import java.math.BigDecimal;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * Parser of SAMPLE coded information "nuclide,NAT=abundance" or "nuclide,ENR=abundance".
 */
public class EXFOR_SampleParser
{
    private EXFOR_SampleParser()
    {
    }

    public static EXFOR_Sample parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        final int iComma = exforString.indexOf(',');
        // A comma at position 0 leaves no nuclide text, so it fails the same way as a missing
        // comma.
        if (iComma <= 0)
        {
            throw new EXFOR_Exception("[SAMPLE] : nuclide and abundance expected", exforString);
        }
        final MaterialId nuclideId = EXFOR_DatabaseIdConverter.ZSAXtoMaterialId(dicProvider, exforString.substring(0, iComma).trim(), true, false, "SAMPLE");
        final String abundanceStr = exforString.substring(iComma + 1).trim();
        final int iEqual = abundanceStr.indexOf('=');
        if (iEqual < 0)
        {
            throw new EXFOR_Exception("[SAMPLE] : abundance expected as NAT= or ENR=", exforString);
        }
        final String type = abundanceStr.substring(0, iEqual).trim();
        EXFOR_Sample.AbundanceType abundanceType = null;
        // Linear search over both constants; when nothing matches, abundanceType stays null.
        for (EXFOR_Sample.AbundanceType t : EXFOR_Sample.AbundanceType.values())
        {
            if (t.getExforCode().equals(type))
            {
                abundanceType = t;
            }
        }
        if (abundanceType == null)
        {
            throw new EXFOR_Exception("[SAMPLE] : unknown abundance type", type);
        }
        final BigDecimal abundance;
        try
        {
            // Everything after the first '=' is the number; in "26-FE-56,ENR=0.998" that is
            // "0.998".
            abundance = new BigDecimal(abundanceStr.substring(iEqual + 1).trim());
        }
        catch (NumberFormatException e)
        {
            throw new EXFOR_Exception("[SAMPLE] : bad abundance", exforString, e);
        }
        // Both bounds are inclusive: 0 and 1 pass, while 1.5 or -0.1 are rejected.
        if (abundance.signum() < 0 || abundance.compareTo(BigDecimal.ONE) > 0)
        {
            throw new EXFOR_Exception("[SAMPLE] : abundance must lie between 0 and 1", exforString);
        }
        return new EXFOR_Sample(exforString, nuclideId, abundanceType, abundance);
    }
}

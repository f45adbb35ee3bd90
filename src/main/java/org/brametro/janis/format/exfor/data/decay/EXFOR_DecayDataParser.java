/*
 * Turns DECAY-DATA text into objects in two stages: splitLeadingParenthesis peels off an optional
 * "(...)" prefix, and parseCommon reads the comma-separated nuclide, half-life and radiation
 * groups into an EXFOR_DecayCommon. Both helpers are package-level, so the DECAY-MON and RAD-DET
 * parsers reuse them with their own keyword. Every failure surfaces as an EXFOR_Exception that
 * carries the keyword.
 */
package org.brametro.janis.format.exfor.data.decay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DicParticlesCodes;
import org.brametro.janis.data.dictionaries.codes.ParticleCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodeParserSupport;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Prefix;
import org.brametro.math.units.Unit;

/**
 * Parser of DECAY-DATA coded information "(flag)nuclide,half-life,type,energy,abundance,...";
 * several types or energies of one radiation are joined with '/'.
 */
public class EXFOR_DecayDataParser
{
    /**
     * Unit attached to every parsed energy: the numbers are taken as keV, and the field holds no
     * unit text.
     */
    private static final Unit KEV = Prefix.KILO.unit(NuclearUnit.ELECTRONVOLT);

    private EXFOR_DecayDataParser()
    {
    }

    public static EXFOR_DecayData parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        final String[] prefixAndRest = splitLeadingParenthesis(exforString);
        return new EXFOR_DecayData(exforString, prefixAndRest[0], parseCommon(dicProvider, "DECAY-DATA", prefixAndRest[1]));
    }

    /**
     * Splits "(X)rest" into X and rest; without a leading parenthesis the first part is
     * <code>null</code>.
     */
    static String[] splitLeadingParenthesis(String exforString) throws EXFOR_Exception
    {
        // Only a parenthesis at index 0 counts; leading spaces mean there is no flag.
        if (exforString.startsWith("("))
        {
            final int iClose = EXFOR_BIBCodeParserSupport.findClosingParenthesis(exforString, 0);
            // For "(DG1)27-CO-60,5.27YR" this gives "DG1" and "27-CO-60,5.27YR"; the rest is not
            // trimmed.
            return new String[] { exforString.substring(1, iClose).trim(), exforString.substring(iClose + 1) };
        }
        return new String[] { null, exforString };
    }

    /**
     * Parses "nuclide,half-life,type,energy,abundance,type,energy,abundance...".
     */
    static EXFOR_DecayCommon parseCommon(ArcDicProvider dicProvider, String keyword, String str) throws EXFOR_Exception
    {
        // The limit -1 keeps trailing empty fields, so "27-CO-60,," gives three fields and still
        // produces one radiation group. fields[0] always exists, even for empty text, which then
        // fails the nuclide check.
        final String[] fields = str.split(",", -1);
        final String nuclideStr = fields[0].trim();
        if (nuclideStr.length() == 0)
        {
            throw new EXFOR_Exception("[" + keyword + "] : missing nuclide", str);
        }
        final MaterialId nuclide = EXFOR_DatabaseIdConverter.ZSAXtoMaterialId(dicProvider, nuclideStr, true, false, keyword);
        String halfLife = null;
        if (fields.length > 1 && fields[1].trim().length() > 0)
        {
            halfLife = fields[1].trim();
        }
        final DicParticlesCodes dicParticles = dicProvider.getParticlesCodes();
        final List<EXFOR_DecayRadiation> radiations = new ArrayList<>();
        // Fields from index 2 come in groups of three: type, energy, abundance. For
        // "27-CO-60,5.27YR,DG,1173.2/1332.5,0.999" one pass runs with i = 2, giving type DG, two
        // energies and abundance 0.999; a sixth field would start a second pass at i = 5.
        for (int i = 2; i < fields.length; i += 3)
        {
            final List<ParticleCode> types = new ArrayList<>();
            for (String type : fields[i].split("/"))
            {
                final String t = type.trim();
                // Empty pieces, as in "DG/", are skipped; an all-empty type field leaves the
                // radiation with no types.
                if (t.length() == 0)
                {
                    continue;
                }
                if (!dicParticles.containsKey(t))
                {
                    throw new EXFOR_Exception("[" + keyword + "] : unknown radiation type", t);
                }
                types.add(dicParticles.getParticleCode(t));
            }
            final List<BigDecimalValue> energies = new ArrayList<>();
            // A group cut short by the end of the text gets no energies and a null abundance, not
            // an error.
            if (i + 1 < fields.length)
            {
                for (String energy : fields[i + 1].split("/"))
                {
                    final String e = energy.trim();
                    if (e.length() > 0)
                    {
                        energies.add(new BigDecimalValue(parseNumber(keyword, e), KEV));
                    }
                }
            }
            BigDecimal abundance = null;
            if (i + 2 < fields.length && fields[i + 2].trim().length() > 0)
            {
                abundance = parseNumber(keyword, fields[i + 2].trim());
            }
            // One radiation is added per group, even when its type, energy and abundance fields
            // are all empty.
            radiations.add(new EXFOR_DecayRadiation(types, energies, abundance));
        }
        return new EXFOR_DecayCommon(nuclide, halfLife, radiations);
    }

    private static BigDecimal parseNumber(String keyword, String str) throws EXFOR_Exception
    {
        try
        {
            return new BigDecimal(str);
        }
        catch (NumberFormatException e)
        {
            // The NumberFormatException is kept as the cause, and only the offending piece is
            // reported, not the whole text.
            throw new EXFOR_Exception("[" + keyword + "] : bad number", str, e);
        }
    }
}

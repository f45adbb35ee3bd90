/*
 * Decodes ANG-SEC, EN-SEC and MOM-SEC text with one routine for all three keywords. The part
 * before the first comma is a data heading, resolved through EXFOR_MiscColParser.lookupHeading;
 * the part after it names the particle or nucleus the heading refers to. The caller's predicate
 * decides which headings the keyword accepts. The keyword text is used only in error messages and
 * in the nucleus conversion.
 */
package org.brametro.janis.format.exfor.data.codes;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.DicParticlesCodes;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.filters.PredicateJava8;

/**
 * Parser of ANG-SEC, EN-SEC and MOM-SEC coded information "(heading,particle)".
 */
public class EXFOR_SecondaryFieldParser
{
    private EXFOR_SecondaryFieldParser()
    {
    }

    /**
     * @param usableHeading the headings allowed for this keyword
     */
    public static EXFOR_SecondaryField parse(String keyword, ArcDicProvider dicProvider, String exforString,
            PredicateJava8<DataHeadingCode> usableHeading) throws EXFOR_Exception
    {
        // Only the first comma splits, so in "E2,6-C-12" the heading is "E2" and the particle is
        // "6-C-12".
        final int iComma = exforString.indexOf(',');
        if (iComma < 0)
        {
            throw new EXFOR_Exception("[" + keyword + "] : data heading and particle expected", exforString);
        }
        final DataHeadingCode heading = EXFOR_MiscColParser.lookupHeading(dicProvider, keyword, exforString.substring(0, iComma).trim());
        // The heading must exist in the dictionary before the keyword's own restriction is
        // applied, so an unknown heading is reported as unknown, not as disallowed.
        if (!usableHeading.test(heading))
        {
            throw new EXFOR_Exception("[" + keyword + "] : data heading not allowed", heading.getDataHeadingCode());
        }
        final String particle = exforString.substring(iComma + 1).trim();
        if (particle.length() == 0)
        {
            throw new EXFOR_Exception("[" + keyword + "] : missing particle", exforString);
        }
        final DicParticlesCodes dicParticles = dicProvider.getParticlesCodes();
        final EXFOR_SecondaryField.RefersTo refersTo;
        // A particles-dictionary key takes precedence; any other text is handed to the Z-S-A
        // converter as a nucleus.
        if (dicParticles.containsKey(particle))
        {
            refersTo = new EXFOR_SecondaryField.RefersTo(dicParticles.getParticleCode(particle));
        }
        else
        {
            refersTo = new EXFOR_SecondaryField.RefersTo(EXFOR_DatabaseIdConverter.ZSAXtoMaterialId(dicProvider, particle, true, false, keyword));
        }
        return new EXFOR_SecondaryField(exforString, heading, refersTo);
    }
}

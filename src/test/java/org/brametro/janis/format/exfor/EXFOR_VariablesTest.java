package org.brametro.janis.format.exfor;

import static org.junit.Assert.assertEquals;

import org.brametro.janis.data.Variable;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.format.exfor.helpers.EXFOR_ColumnsFormatsHelper;
import org.junit.Test;

/**
 * The variables of the EXFOR headings, as C4 and EASY exports look them up (by the main heading
 * of the shipped dictionary 24): the resonance and dummy energies and the product columns are
 * told apart from the incident energy.
 */
public class EXFOR_VariablesTest
{
    private static Variable of(String heading)
    {
        // Headings are looked up in the shipped dictionaries through the resource provider, with
        // no base.
        return EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(ArcDicResourceProvider.INSTANCE, heading);
    }

    @Test
    public void headingsOfTheirOwnAreNotTheIncidentEnergy()
    {
        // EN and EN-MEAN both give the incident energy E; each of the other EN- headings has a
        // variable of its own.
        assertEquals(Variable.E, of("EN"));
        assertEquals(Variable.E, of("EN-MEAN"));
        assertEquals(Variable.E_CM, of("EN-CM"));
        assertEquals(Variable.E_RES, of("EN-RES"));
        assertEquals(Variable.E_DUMMY, of("EN-DUMMY"));
        assertEquals(Variable.L, of("MOMENTUM L"));
        assertEquals(Variable.ELEMENT, of("ELEMENT"));
        assertEquals(Variable.MASS, of("MASS"));
        assertEquals(Variable.ISOMER, of("ISOMER"));
        assertEquals(Variable.NUMBER, of("NUMBER"));
        // E-MIN maps to E_PRIME, not to E, despite its leading E.
        assertEquals(Variable.E_PRIME, of("E-MIN"));
    }
}

/*
 * Decodes RAD-DET text with the same leading-parenthesis split as DECAY-DATA. It then reads the
 * first comma field as the nuclide and every later field as a radiation from the particles
 * dictionary. An unknown radiation stops parsing with an EXFOR_Exception that names that field.
 */
package org.brametro.janis.format.exfor.data.decay;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DicParticlesCodes;
import org.brametro.janis.data.dictionaries.codes.ParticleCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * Parser of RAD-DET coded information "(flag)nuclide,radiation,radiation...".
 */
public class EXFOR_RadDetParser
{
    private EXFOR_RadDetParser()
    {
    }

    public static EXFOR_RadDet parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        final String[] flagAndRest = EXFOR_DecayDataParser.splitLeadingParenthesis(exforString);
        // For "(DG1)27-CO-60,DG" the fields are "27-CO-60" and "DG"; limit -1 keeps a trailing
        // empty field, which is then looked up like the others.
        final String[] fields = flagAndRest[1].split(",", -1);
        final String nuclideCode = fields[0].trim();
        if (nuclideCode.length() == 0)
        {
            throw new EXFOR_Exception("[RAD-DET] : missing nuclide", exforString);
        }
        final MaterialId materialId = EXFOR_DatabaseIdConverter.ZSAXtoMaterialId(dicProvider, nuclideCode, true, false, "RAD-DET");
        final DicParticlesCodes dicParticles = dicProvider.getParticlesCodes();
        final List<ParticleCode> radiations = new ArrayList<>();
        for (int i = 1; i < fields.length; i++)
        {
            final String r = fields[i].trim();
            // Unlike DECAY-DATA types, empty fields are not skipped here; each field is checked as
            // it is.
            if (!dicParticles.containsKey(r))
            {
                throw new EXFOR_Exception("[RAD-DET] : unknown radiation", r);
            }
            radiations.add(dicParticles.getParticleCode(r));
        }
        return new EXFOR_RadDet(exforString, flagAndRest[0], nuclideCode, materialId, radiations);
    }
}

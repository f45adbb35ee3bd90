/*
 * Decodes PART-DET text by splitting it at commas and classifying each trimmed piece. A key of the
 * particles dictionary becomes a dictionary particle; anything else is converted as a Z-S-A
 * nucleus. The pieces keep their order in the resulting EXFOR_PartDet.
 */
package org.brametro.janis.format.exfor.data.decay;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DicParticlesCodes;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * Parser of PART-DET coded information: particles separated by commas.
 */
public class EXFOR_PartDetParser
{
    private EXFOR_PartDetParser()
    {
    }

    public static EXFOR_PartDet parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        final DicParticlesCodes dicParticles = dicProvider.getParticlesCodes();
        final List<EXFOR_PartDet.Particle> particles = new ArrayList<>();
        // With limit -1, a trailing or doubled comma, as in "N,P,", yields an empty piece that is
        // rejected below rather than silently dropped; empty text fails the same way.
        for (String code : exforString.split(",", -1))
        {
            final String c = code.trim();
            if (c.length() == 0)
            {
                throw new EXFOR_Exception("[PART-DET] : empty particle", exforString);
            }
            // The dictionary lookup comes first, so a code present in dictionary 33 is never sent
            // to the nucleus converter.
            if (dicParticles.containsKey(c))
            {
                particles.add(new EXFOR_PartDet.Dic33Particle(dicParticles.getParticleCode(c)));
            }
            else
            {
                particles.add(new EXFOR_PartDet.ZSAXParticle(c, EXFOR_DatabaseIdConverter.ZSAXtoMaterialId(dicProvider, c, true, false, "PART-DET")));
            }
        }
        return new EXFOR_PartDet(exforString, particles);
    }
}

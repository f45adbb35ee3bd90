/*
 * Holds the particles of one PART-DET entry as a list of Particle objects, each either a
 * dictionary entry or a nucleus written Z-S-A. Every Particle keeps its code text and can turn
 * itself into a BIB code, so getCodesList produces storage codes without checking which kind it
 * holds. The list is copied on construction and exposed read-only, and visitors reach the entry
 * through visitPartDet.
 */
package org.brametro.janis.format.exfor.data.decay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.codes.ParticleCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodeDict;

/**
 * Coded information of PART-DET: the detected particles, of dictionary 33 or written Z-S-A.
 */
public class EXFOR_PartDet extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * One detected particle.
     */
    public static abstract class Particle implements Serializable
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * For a dictionary particle this is the dictionary key; for a nucleus it is the text as
         * written in the entry.
         */
        private final String code;

        protected Particle(String code)
        {
            this.code = code;
        }

        /**
         * @return the particle as coded
         */
        public String getCode()
        {
            return code;
        }

        /**
         * @return the particle as a BIB code, for storage
         */
        public abstract EXFOR_BIBAbstractCode toBIBCode();
    }

    /**
     * A particle of dictionary 33.
     */
    public static class Dic33Particle extends Particle
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final ParticleCode particleCode;

        public Dic33Particle(ParticleCode particleCode)
        {
            // The code text is taken from the dictionary key, so it always matches the entry the
            // parser looked up.
            super(particleCode.getKey());
            this.particleCode = particleCode;
        }

        public ParticleCode getParticleCode()
        {
            return particleCode;
        }

        @Override
        public EXFOR_BIBAbstractCode toBIBCode()
        {
            // The dictionary entry itself is passed along, not only its key text.
            return new EXFOR_BIBCodeDict("PART-DET", particleCode);
        }
    }

    /**
     * A particle written Z-S-A, e.g. 6-C-12.
     */
    public static class ZSAXParticle extends Particle
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final MaterialId materialId;

        /**
         * code is the written text, kept beside the converted identifier because toBIBCode stores
         * the text.
         */
        public ZSAXParticle(String code, MaterialId materialId)
        {
            super(code);
            this.materialId = materialId;
        }

        public MaterialId getMaterialId()
        {
            return materialId;
        }

        @Override
        public EXFOR_BIBAbstractCode toBIBCode()
        {
            // A nucleus has no dictionary entry, so only its written text becomes the code.
            return new EXFOR_BIBCode("PART-DET", getCode());
        }
    }

    private final List<Particle> particles;

    public EXFOR_PartDet(String exforString, List<Particle> particles)
    {
        super(exforString);
        this.particles = new ArrayList<>(particles);
    }

    public List<Particle> getParticlesList()
    {
        return Collections.unmodifiableList(particles);
    }

    /**
     * @return the particles as BIB codes, in file order
     */
    public List<EXFOR_BIBAbstractCode> getCodesList()
    {
        // A new list is built on every call, sized to the particle count and in the same order as
        // getParticlesList.
        List<EXFOR_BIBAbstractCode> result = new ArrayList<>(particles.size());
        for (Particle p : particles)
        {
            result.add(p.toBIBCode());
        }
        return result;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitPartDet(this);
    }
}

package org.brametro.janis.format.exfor.data.codes;

import java.io.Serializable;

import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.ParticleCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of ANG-SEC, EN-SEC and MOM-SEC: a data heading and the particle or nucleus
 * it refers to, e.g. "(E1,P)" or "(E2,6-C-12)".
 */
public class EXFOR_SecondaryField extends EXFOR_AbstractColumnDescription
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * A particle of dictionary 33 or a nucleus.
     */
    public static class RefersTo implements Serializable
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * Exactly one of particleCode and materialId is non-null, as each constructor nulls the
         * other. toUIString and toString rely on this.
         */
        private final ParticleCode particleCode;
        private final MaterialId materialId;

        public RefersTo(ParticleCode particleCode)
        {
            this.particleCode = particleCode;
            this.materialId = null;
        }

        public RefersTo(MaterialId materialId)
        {
            this.particleCode = null;
            this.materialId = materialId;
        }

        /**
         * @return the particle, <code>null</code> for a nucleus
         */
        public ParticleCode getParticleCode()
        {
            return particleCode;
        }

        /**
         * @return the nucleus, <code>null</code> for a particle
         */
        public MaterialId getMaterialId()
        {
            return materialId;
        }

        public String toUIString()
        {
            // A particle is shown by its expansion and a nucleus in short form. toString gives the
            // codes instead.
            return particleCode != null ? particleCode.getExpansion() : materialId.toShortString();
        }

        @Override
        public String toString()
        {
            return particleCode != null ? particleCode.getKey() : materialId.toString();
        }
    }

    private final RefersTo refersTo;

    public EXFOR_SecondaryField(String exforString, DataHeadingCode heading, RefersTo refersTo)
    {
        super(exforString, heading);
        // heading names the column, and refersTo names the particle or nucleus of that column's
        // values, e.g. E1 with P.
        this.refersTo = refersTo;
    }

    public RefersTo getRefersTo()
    {
        return refersTo;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitSecondaryField(this);
    }
}

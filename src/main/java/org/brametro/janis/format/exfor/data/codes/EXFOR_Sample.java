/*
 * Holds one decoded SAMPLE entry: the nuclide identifier, whether the abundance is natural or
 * enriched, and the abundance value, next to the coded text kept by the base class. Instances are
 * built by EXFOR_SampleParser, which checks that the abundance lies between 0 and 1. They are
 * handed to visitors through visitSample.
 */
package org.brametro.janis.format.exfor.data.codes;

import java.math.BigDecimal;

import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of SAMPLE: a nuclide and its abundance in the sample, natural or enriched,
 * e.g. "(26-FE-56,ENR=0.998)".
 */
public class EXFOR_Sample extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Kind of abundance: NAT= or ENR=.
     */
    public enum AbundanceType
    {
        /**
         * Each constant carries the code text that EXFOR_SampleParser compares, case-sensitively,
         * with the part before '='; "NAT" selects NATURAL_SAMPLE and "ENR" selects
         * ENRICHED_SAMPLE.
         */
        NATURAL_SAMPLE("NAT"), ENRICHED_SAMPLE("ENR");

        private final String exforCode;

        private AbundanceType(String exforCode)
        {
            this.exforCode = exforCode;
        }

        public String getExforCode()
        {
            return exforCode;
        }
    }

    private final MaterialId nuclideId;
    private final AbundanceType abundanceType;
    /**
     * Kept as BigDecimal, so the coded digits such as 0.998 are held exactly, with no binary
     * rounding.
     */
    private final BigDecimal abundance;

    public EXFOR_Sample(String exforString, MaterialId nuclideId, AbundanceType abundanceType, BigDecimal abundance)
    {
        super(exforString);
        this.nuclideId = nuclideId;
        this.abundanceType = abundanceType;
        this.abundance = abundance;
    }

    public MaterialId getNuclideId()
    {
        return nuclideId;
    }

    public AbundanceType getAbundanceType()
    {
        return abundanceType;
    }

    /**
     * @return the abundance as a fraction, e.g. 0.998
     */
    public BigDecimal getAbundance()
    {
        return abundance;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitSample(this);
    }
}

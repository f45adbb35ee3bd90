package org.brametro.janis.format.inter.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.db.JanisId;

/**
 * One line of an INTER listing: the integral values of one reaction of a material. A value the
 * listing does not give is NaN.
 */
public class INTER_Line extends DataLeaf
{
    /**
     * Changing this value makes lines serialized earlier unreadable.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * One id per reaction; code e.g. "inter_MT102".
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * matches() below needs the whole text to fit, so "inter_MT102x" and "inter_mt102" are not
         * ids.
         */
        private static final Pattern PATTERN = Pattern.compile("inter_MT([0-9]+)");

        private final int mt;

        public Id(int mt)
        {
            this.mt = mt;
        }

        public int getMT()
        {
            return mt;
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == this)
                return true;
            if (!(o instanceof Id))
                return false;
            // Equality and hashCode use the MT number only.
            return mt == ((Id) o).mt;
        }

        @Override
        public int hashCode()
        {
            return 1601 + mt;
        }

        @Override
        public int compareTo(JanisId o)
        {
            // Ids of this kind sort by MT number; other kinds keep the order of the base class.
            if (o instanceof Id)
                return Integer.compare(mt, ((Id) o).mt);
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return "Integral values MT" + mt;
        }

        @Override
        public String code()
        {
            return "inter_MT" + mt;
        }

        public static DataId decode(String text)
        {
            Matcher mat = PATTERN.matcher(text);
            if (mat.matches())
            {
                try
                {
                    // The pattern allows any number of digits, so a number beyond int range, e.g.
                    // "inter_MT99999999999", fails here and gives null.
                    return new Id(Integer.parseInt(mat.group(1)));
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
            return null;
        }
    }

    private final int mt;
    private final Double sig2200;
    private final Double sigE0;
    private final Double avgSigma;
    private final Double gFact;
    private final Double resInteg;
    private final Double sigFiss;
    private final Double sigE14;

    /**
     * @param sig2200 cross section at 0.0253 eV
     * @param sigE0 cross section at the reference energy of the listing
     * @param avgSigma Maxwellian averaged cross section
     * @param gFact Westcott g-factor
     * @param resInteg resonance integral
     * @param sigFiss fission spectrum averaged cross section
     * @param sigE14 cross section at 14 MeV
     */
    public INTER_Line(int mt, double sig2200, double sigE0, double avgSigma, double gFact, double resInteg,
            double sigFiss, double sigE14)
    {
        super(new Id(mt));
        // mt is kept both here and in the Id, and the two always agree.
        this.mt = mt;
        // Each double is boxed, so the getters never return null from this constructor; missing
        // values stay NaN.
        this.sig2200 = sig2200;
        this.sigE0 = sigE0;
        this.avgSigma = avgSigma;
        this.gFact = gFact;
        this.resInteg = resInteg;
        this.sigFiss = sigFiss;
        this.sigE14 = sigE14;
    }

    public int getMT()
    {
        return mt;
    }

    public Double getSig2200()
    {
        return sig2200;
    }

    public Double getSigE0()
    {
        return sigE0;
    }

    public Double getAvgSigma()
    {
        return avgSigma;
    }

    public Double getGFact()
    {
        return gFact;
    }

    public Double getResInteg()
    {
        return resInteg;
    }

    public Double getSigFiss()
    {
        return sigFiss;
    }

    public Double getSigE14()
    {
        return sigE14;
    }

    @Override
    public String toString()
    {
        // A missing value prints as "NaN".
        return "MT" + mt + " : sig2200=" + sig2200 + " sigE0=" + sigE0 + " avg=" + avgSigma + " g=" + gFact + " RI="
                + resInteg + " fiss=" + sigFiss + " 14MeV=" + sigE14;
    }
}

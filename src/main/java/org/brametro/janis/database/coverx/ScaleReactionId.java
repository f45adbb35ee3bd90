package org.brametro.janis.database.coverx;

import org.brametro.janis.database.DataBlockId;

/**
 * COVERX data block id: one reaction given by its SCALE MT number (which, unlike ENDF MT numbers,
 * may be negative or above 999 for SCALE specific reactions). The code form is "SMT" followed by
 * the number, e.g. "SMT1018".
 */
public class ScaleReactionId extends DataBlockId
{

    /**
     * Changing this value stops ids serialized earlier from being read back.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    private static final String CODE_PREFIX = "SMT";

    private final int scaleMT;

    public ScaleReactionId(int scaleMT)
    {
        this.scaleMT = scaleMT;
    }

    public int getScaleMT()
    {
        return scaleMT;
    }

    @Override
    public Type getType()
    {
        return Type.SCALE;
    }

    @Override
    protected int compareToDataBlockId(DataBlockId o)
    {
        // Assumes the other id is also a ScaleReactionId; any other type throws
        // ClassCastException.
        ScaleReactionId other = (ScaleReactionId) o;
        // Numeric order, so negative SCALE MTs sort before all positive ones, e.g. -1 before 1.
        return (scaleMT < other.scaleMT) ? -1 : ((scaleMT == other.scaleMT) ? 0 : 1);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof ScaleReactionId))
        {
            return false;
        }
        return scaleMT == ((ScaleReactionId) o).scaleMT;
    }

    @Override
    public int hashCode()
    {
        // Depends on scaleMT alone, the same field that equals compares.
        return 31 * scaleMT + 7;
    }

    @Override
    public String toString()
    {
        // This display form, e.g. "SCALE MT1018", is not accepted by decodeScaleMT; only the
        // code() form is.
        return "SCALE MT" + scaleMT;
    }

    @Override
    public String toShortString()
    {
        return CODE_PREFIX + scaleMT;
    }

    @Override
    public String code()
    {
        return CODE_PREFIX + scaleMT;
    }

    /**
     * Reverses code(): "SMT1018" gives the SCALE reaction 1018. A wrong prefix or unparsable number
     * throws IllegalArgumentException.
     */
    public static ScaleReactionId decodeScaleMT(String str)
    {
        // The prefix check is case-sensitive, so "smt1018" is rejected.
        if (str == null || !str.startsWith(CODE_PREFIX))
        {
            throw new IllegalArgumentException("ScaleReactionId must start with '" + CODE_PREFIX + "' : [" + str + "]");
        }
        try
        {
            // parseInt accepts a sign, so "SMT-5" decodes to -5. A bare "SMT" leaves an empty
            // string and fails.
            return new ScaleReactionId(Integer.parseInt(str.substring(CODE_PREFIX.length())));
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Bad ScaleReactionId : [" + str + "], cannot parse MT");
        }
    }
}

package org.brametro.janis.database.exfor;

import org.brametro.janis.database.DataBlockId;

/**
 * Datablock of EXFOR reactions: the process (SF3) and the product (SF4, possibly empty) of the
 * reactions, e.g. SF3 "N,G" gives "(N,G)" and the product "26-FE-57".
 */
public class EXFORDatablockId extends DataBlockId
{
    public static final long serialVersionUID = 5350643909130537284L;

    private static final String CODE_PREFIX = "X4[";

    private static final String CODE_SUFFIX = "]";

    private final String sf3;

    private final String sf4;

    /**
     * @param sf4 the product, <code>null</code> when SF4 is empty
     */
    public EXFORDatablockId(String sf3, String sf4)
    {
        // SF3 is dereferenced by compare, equals and hashCode, so it may never be null.
        if (sf3 == null)
        {
            throw new IllegalArgumentException("SF3 is null");
        }
        this.sf3 = sf3;
        // An empty SF4 becomes null, so ("G", "") and ("G", null) are equal, hash alike and encode
        // the same.
        this.sf4 = (sf4 == null || sf4.length() == 0) ? null : sf4;
    }

    public String getSF3()
    {
        return sf3;
    }

    /**
     * @return the product, <code>null</code> when SF4 is empty
     */
    public String getSF4()
    {
        return sf4;
    }

    @Override
    public Type getType()
    {
        return Type.EXFOR;
    }

    /**
     * Sorted by SF3, then by SF4, an empty SF4 first.
     */
    @Override
    protected int compareToDataBlockId(DataBlockId o)
    {
        // o must be an EXFORDatablockId; another kind fails with a ClassCastException.
        EXFORDatablockId other = (EXFORDatablockId) o;
        int r = sf3.compareTo(other.sf3);
        if (r != 0)
        {
            return r;
        }
        if (sf4 == null)
        {
            return other.sf4 == null ? 0 : -1;
        }
        return other.sf4 == null ? 1 : sf4.compareTo(other.sf4);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof EXFORDatablockId))
        {
            return false;
        }
        EXFORDatablockId other = (EXFORDatablockId) o;
        return sf3.equals(other.sf3) && (sf4 == null ? other.sf4 == null : sf4.equals(other.sf4));
    }

    @Override
    public int hashCode()
    {
        // A null SF4 adds 0, which agrees with equals treating two null SF4 as equal.
        return sf3.hashCode() * 31 + (sf4 == null ? 0 : sf4.hashCode());
    }

    /**
     * "(SF3)SF4", e.g. "(G)26-FE-57".
     */
    @Override
    public String toString()
    {
        return "(" + sf3 + ")" + (sf4 == null ? "" : sf4);
    }

    @Override
    public String toShortString()
    {
        return toString();
    }

    /**
     * "X4[SF3,SF4]", e.g. "X4[G,26-FE-57]" or "X4[TOT,]".
     */
    @Override
    public String code()
    {
        return CODE_PREFIX + sf3 + "," + (sf4 == null ? "" : sf4) + CODE_SUFFIX;
    }

    /**
     * Reverses code(). SF3 holds no comma, so the first comma ends it.
     * 
     * @throws IllegalArgumentException when the text is not of that form
     */
    public static EXFORDatablockId decodeEXFORDatablockId(String str)
    {
        if (str == null || !str.startsWith(CODE_PREFIX) || !str.endsWith(CODE_SUFFIX))
        {
            throw new IllegalArgumentException("Bad EXFORDatablockId : [" + str + "]");
        }
        String body = str.substring(CODE_PREFIX.length(), str.length() - CODE_SUFFIX.length());
        // For example, "X4[TOT,]" gives the body "TOT," with the comma at 3, so SF3 is "TOT" and
        // SF4 is "", stored as null.
        int iComma = body.indexOf(',');
        // A value of -1 means there is no comma, and 0 means an empty SF3; both are rejected.
        if (iComma <= 0)
        {
            throw new IllegalArgumentException("Bad EXFORDatablockId : [" + str + "], no SF3");
        }
        return new EXFORDatablockId(body.substring(0, iComma), body.substring(iComma + 1));
    }
}

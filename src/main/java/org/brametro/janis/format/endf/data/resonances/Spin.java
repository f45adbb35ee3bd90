/*
 * Stores a spin as twice its value in one int, so integer and half-integer spins compare, hash and
 * print exactly without decimal arithmetic.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * A spin (angular momentum) value, integer or half-integer, e.g. 0, 1/2, 3.
 */
public final class Spin implements Serializable, Comparable<Spin>
{
    public static final long serialVersionUID = 5350643909130537284L;

    private static final BigDecimal TWO = BigDecimal.valueOf(2);

    /**
     * Twice the spin, always an integer.
     */
    private final int twice;

    private Spin(int twice)
    {
        this.twice = twice;
    }

    /**
     * @throws ENDF_Exception if the value is negative or not a multiple of 1/2
     */
    public static Spin parse(BigDecimal value) throws ENDF_Exception
    {
        // Doubling turns 1.5 into 3.0; setScale with UNNECESSARY then fails on any fractional
        // remainder, so 0.25 (0.50 doubled) is rejected, and intValueExact fails beyond int range;
        // both failures are reported as not a multiple of 1/2.
        final BigDecimal doubled = value.multiply(TWO);
        try
        {
            final int twice = doubled.setScale(0, RoundingMode.UNNECESSARY).intValueExact();
            // Checked after conversion, so -0.5 (twice -1) is rejected here as negative.
            if (twice < 0)
            {
                throw new ENDF_Exception("Negative spin value", value.toString());
            }
            return new Spin(twice);
        }
        catch (ArithmeticException e)
        {
            throw new ENDF_Exception("Spin value is not a multiple of 1/2", value.toString());
        }
    }

    public double doubleValue()
    {
        return twice / 2.0;
    }

    public boolean isHalfInteger()
    {
        return twice % 2 != 0;
    }

    @Override
    public int compareTo(Spin o)
    {
        return Integer.compare(twice, o.twice);
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof Spin) && ((Spin) o).twice == twice;
    }

    @Override
    public int hashCode()
    {
        return twice;
    }

    /**
     * "3/2" for a half-integer, "2" otherwise.
     */
    @Override
    public String toString()
    {
        // Twice 3 prints "3/2", twice 4 prints "2".
        return isHalfInteger() ? twice + "/2" : String.valueOf(twice / 2);
    }
}

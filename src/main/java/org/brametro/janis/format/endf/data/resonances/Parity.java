package org.brametro.janis.format.endf.data.resonances;

import java.math.BigDecimal;

/**
 * Parity of a state or of a spin group.
 */
public enum Parity
{
    /**
     * toString gives the symbol, so a spin concatenated with a parity reads like "3/2+".
     */
    PLUS("+"),
    MINUS("-");

    private final String symbol;

    private Parity(String symbol)
    {
        this.symbol = symbol;
    }

    /**
     * A negative value gives MINUS, any other PLUS.
     */
    public static Parity parse(BigDecimal value)
    {
        // Zero gives PLUS.
        return value.signum() < 0 ? MINUS : PLUS;
    }

    public String getSymbol()
    {
        return symbol;
    }

    @Override
    public String toString()
    {
        return symbol;
    }
}

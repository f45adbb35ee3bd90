package org.brametro.janis.format.nubase.data;

import java.math.BigDecimal;

/**
 * Half-life of a NUBASE line, in the unit of {@link NubaseHalfLifeUnit}: a number (possibly
 * preceded by '&lt;', '&gt;' or '~', or followed by '#'), "stbl" for a stable nuclide, or a text
 * such as "p-unst".
 */
public class NubaseHalfLife extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    public NubaseHalfLife(String nubaseString) {
        super(nubaseString);
    }

    public boolean isStable() {
        // The test ignores case, so "STBL" also counts as stable.
        return "stbl".equalsIgnoreCase(getNubaseString());
    }

    /**
     * @return the value in its unit, infinity for a stable nuclide, NaN when no number is given
     */
    public double getValue() {
        if (isStable()) {
            return Double.POSITIVE_INFINITY;
        }
        String s = getNubaseString().replace("#", "").trim();
        // Any leading run of '<', '>', '~' or '=' is dropped, so ">=1.2" gives 1.2 and the limit
        // is lost.
        while (s.length() > 0 && "<>~=".indexOf(s.charAt(0)) >= 0) {
            s = s.substring(1).trim();
        }
        if (s.length() == 0) {
            return Double.NaN;
        }
        try {
            // Text such as "p-unst" fails here and gives NaN.
            return new BigDecimal(s).doubleValue();
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

}

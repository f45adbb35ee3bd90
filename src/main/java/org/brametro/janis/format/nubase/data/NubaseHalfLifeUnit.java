package org.brametro.janis.format.nubase.data;

/**
 * Unit of the half-life of a NUBASE line: "ys" to "s", "m", "h", "d", then "y" to "Yy". A
 * year is 365.2422 days, as in NUBASE.
 */
public class NubaseHalfLifeUnit extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * 365.2422 × 86400 = 31556926.08 seconds.
     */
    private static final double YEAR = 365.2422 * 86400;

    private static final String[] PREFIXES = { "y", "z", "a", "f", "p", "n", "u", "m", "", "k", "M", "G", "T", "P", "E", "Z", "Y" };

    /**
     * Index of the empty prefix; each step away from it multiplies by 1000.
     */
    private static final int PREFIX_NONE = 8;

    public NubaseHalfLifeUnit(String nubaseString) {
        super(nubaseString);
    }

    /**
     * @return the length of the unit in seconds, NaN for an unknown or empty unit
     */
    public double getSecondsValue() {
        String u = getNubaseString();
        // Minutes, hours and days are matched whole before any prefix lookup.
        if ("m".equals(u)) {
            return 60;
        }
        if ("h".equals(u)) {
            return 3600;
        }
        if ("d".equals(u)) {
            return 86400;
        }
        if (u.endsWith("s") || u.endsWith("y")) {
            double base = u.endsWith("s") ? 1 : YEAR;
            String prefix = u.substring(0, u.length() - 1);
            for (int i = 0; i < PREFIXES.length; i++) {
                if (PREFIXES[i].equals(prefix)) {
                    // "ms" gives 1000^(7-8) = 0.001 s, and "ky" gives 1000 years. Case matters:
                    // "Ms" is mega.
                    return base * Math.pow(1000, i - PREFIX_NONE);
                }
            }
        }
        return Double.NaN;
    }
}

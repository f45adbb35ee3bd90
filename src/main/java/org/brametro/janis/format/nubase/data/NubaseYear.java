package org.brametro.janis.format.nubase.data;

/**
 * A year field of a NUBASE line; two digits before NUBASE 2016 (1900s and 2000s told apart at 50).
 */
public abstract class NubaseYear extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    protected NubaseYear(String nubaseString) {
        super(nubaseString);
    }

    /**
     * @return the year, <code>null</code> when not given
     */
    public Integer getYear() {
        String s = getNubaseString();
        if (s.length() == 0) {
            return null;
        }
        try {
            int year = Integer.parseInt(s);
            // Only a two-character string is shifted: "49" gives 2049 and "50" gives 1950. A
            // four-digit year is kept as read.
            if (s.length() == 2) {
                year += year < 50 ? 2000 : 1900;
            }
            return Integer.valueOf(year);
        } catch (NumberFormatException e) {
            // Text that is not an integer, such as "19?5", yields null rather than an exception.
            return null;
        }
    }
}

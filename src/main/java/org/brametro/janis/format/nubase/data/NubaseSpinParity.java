package org.brametro.janis.format.nubase.data;

/**
 * Spin and parity of a NUBASE line, e.g. "3/2-", "(5/2+)", "0+#", with the isospin multiplet of
 * isobaric analog states ("T=3/2") kept apart.
 */
public class NubaseSpinParity extends NubaseField {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String isospinMultiplet;

    /**
     * @param isospinMultiplet "T=..." of an isobaric analog state, <code>null</code> when none
     */
    public NubaseSpinParity(String nubaseString, String isospinMultiplet) {
        super(nubaseString);
        this.isospinMultiplet = isospinMultiplet;
    }

    public String getIsospinMultiplet() {
        return isospinMultiplet;
    }

    /**
     * The first spin given, parentheses (tentative) and marks removed: "(3/2,5/2)+" gives 3/2.
     */
    private String firstSpin() {
        // Stripping the brackets first lets "(3/2,5/2)+" start with a digit. The scan stops at the
        // first character that is neither a digit nor '/', here the comma.
        String s = getNubaseString().replace("(", "").replace(")", "").replace("#", "").replace("*", "").trim();
        int end = 0;
        while (end < s.length() && (Character.isDigit(s.charAt(end)) || s.charAt(end) == '/')) {
            end++;
        }
        return s.substring(0, end);
    }

    /**
     * @return the spin, NaN when not given
     */
    public double getSpinDouble() {
        String spin = firstSpin();
        if (spin.length() == 0) {
            return Double.NaN;
        }
        try {
            // A malformed fraction falls to NaN. "3/" and "/2" have an empty part, and "1/2/3"
            // leaves "2/3" as the denominator.
            int slash = spin.indexOf('/');
            if (slash < 0) {
                return Integer.parseInt(spin);
            }
            // The cast applies to the numerator only, so this is a floating division: "3/2" gives
            // 1.5, not 1.
            return (double) Integer.parseInt(spin.substring(0, slash)) / Integer.parseInt(spin.substring(slash + 1));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * @return +1 or -1, 0 when the parity is not given
     */
    public int getParity() {
        String s = getNubaseString();
        int iPlus = s.indexOf('+');
        int iMinus = s.indexOf('-');
        // The first sign in the string wins, so "3/2-,5/2+" gives -1 and "(1+,2-)" gives +1.
        if (iPlus >= 0 && (iMinus < 0 || iPlus < iMinus)) {
            return 1;
        }
        if (iMinus >= 0) {
            return -1;
        }
        return 0;
    }
}

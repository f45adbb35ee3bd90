package org.brametro.janis.format.endf.data.decay;

import java.math.BigDecimal;

/**
 * 
 * Defines the various constants used by ENDF decay file.
 *
 */
public class DecayConstants {

    /**
     * The list of values for the "decay radiation type".
     */
    public static final class RTYP {

        /**
         * ENDF decay radiation type codes 0 to 7. Janis adds the UNKNOWN and JANIS_STABLE codes
         * below, which lie outside this range so they never clash with a file value.
         */
        public static final int GAMMA = 0;
        public static final int BETA_MINUS = 1;
        public static final int BETA_PLUS = 2;
        public static final int IT = 3;
        public static final int ALPHA = 4;
        public static final int N = 5;
        public static final int SF = 6;
        public static final int P = 7;

        /**
         * Janis specific RTYP for unknown RTYP.
         */
        public static final int UNKNOWN = 10;

        /**
         * Janis specific RTYP for "type is unknown but radionuclide is stable
         * anyway".
         */
        public static final int JANIS_STABLE = 20;

    }

    /**
     * Half-life value representing a stable state (positive infinity).
     */
    static final double HALFLIFE_STABLE = Double.POSITIVE_INFINITY;

    /**
     * Half-life value representing an unknown half-life (NaN).
     */
    static final double HALFLIFE_UNKNOWN = Double.NaN;

    /**
     * The value used for an unknown spin.
     */
    public static final BigDecimal SPIN_UNKNOWN = new BigDecimal("-77.777");
    /**
     * The value used when the parity is unknown or ignored.
     */
    public static final int PARITY_UNKNOWN = 0;
    /**
     * The value used for a negative parity.
     */
    public static final int PARITY_MINUS = -1;
    /**
     * The value used for a positive parity.
     */
    public static final int PARITY_PLUS = +1;

    /**
     * The list of STYP (Spectrum TYPe) values.
     */
    public static final class STYP {

        /**
         * STYP codes used for decay spectra. Code 3 has no constant here, so every switch below
         * sends it to its default branch.
         */
        public final static int GAMMA_RAYS = 0;

        public final static int BETA_RAYS = 1;
        public final static int EC_AND_OR_POSITRON_EMISSION = 2;
        public final static int ALPHA_PARTICLES = 4;
        public final static int NEUTRONS = 5;
        public final static int SPONTANEOUS_FISSION_FRAGMENTS = 6;
        public final static int PROTONS = 7;
        public final static int DISCRETE_ELECTRONS = 8;
        public final static int X_RAYS = 9;

        /**
         * Returns a display name for the code. Any code without a constant falls back to "STYP="
         * plus the number, so this method never returns null.
         */
        public static String getRadiationName(int styp) {
            switch (styp) {
                case GAMMA_RAYS:
                    return "Gamma";
                case BETA_RAYS:
                    return "Beta-";
                case EC_AND_OR_POSITRON_EMISSION:
                    return "Beta+ / E.C.";
                case ALPHA_PARTICLES:
                    return "Alpha";
                case NEUTRONS:
                    return "Neutron";
                case SPONTANEOUS_FISSION_FRAGMENTS:
                    return "Spontaneous fission";
                case PROTONS:
                    return "Proton";
                case DISCRETE_ELECTRONS:
                    return "Electron";
                case X_RAYS:
                    return "X-Rays";

                default:
                    return "STYP=" + styp;
            }
        }

        /**
         * Takes a double and truncates it toward zero before switching, so 2.7 is treated as 2 and
         * gives "e.c. β+". By Java casting rules NaN becomes 0 and shows as gamma. The default
         * branch prints the original double, so 3.0 gives "STYP=3.0".
         */
        public static String getRadiationShortName(double styp, boolean unicodeOK) {
            // The cast is needed because a switch on a double is not allowed in Java.
            int intSTYP = (int) styp;
            switch (intSTYP) {
                case GAMMA_RAYS:
                    return (unicodeOK) ? "γ" : "Gammas";
                case BETA_RAYS:
                    return (unicodeOK) ? "β-" : "Beta-";
                case EC_AND_OR_POSITRON_EMISSION:
                    return (unicodeOK) ? "e.c. β+" : "e.c./Beta+";
                case ALPHA_PARTICLES:
                    return (unicodeOK) ? "α" : "Alphas";
                case NEUTRONS:
                    return "n";
                case SPONTANEOUS_FISSION_FRAGMENTS:
                    return "SF";
                case PROTONS:
                    return "p";
                case DISCRETE_ELECTRONS:
                    return "e-";
                case X_RAYS:
                    return "X-rays";
                default:
                    return "STYP=" + styp;
            }
        }

        /**
         * Gives the persistent text code for the STYP. The decode method must accept every string
         * returned here, so change both methods together. An unlisted code becomes "styp" plus the
         * number, for example "styp3".
         */
        public static String code(int styp) {
            switch (styp) {
                case GAMMA_RAYS:
                    return "gammas";
                case BETA_RAYS:
                    return "beta-";
                case EC_AND_OR_POSITRON_EMISSION:
                    return "beta+";
                case ALPHA_PARTICLES:
                    return "alphas";
                case NEUTRONS:
                    return "neutrons";
                case SPONTANEOUS_FISSION_FRAGMENTS:
                    return "sf";
                case PROTONS:
                    return "protons";
                case DISCRETE_ELECTRONS:
                    return "e-";
                case X_RAYS:
                    return "x-rays";
                default:
                    // The "styp" prefix is what lets decode parse the number back, so "styp3"
                    // decodes to 3.
                    return "styp" + styp;
            }
        }

        /**
         * Reverses code(). The literal results must stay equal to the constants above. A null
         * argument passes every equals test and then throws NullPointerException at startsWith.
         */
        public static int decode(String STYPStr) {
            if ("gammas".equals(STYPStr)) {
                return GAMMA_RAYS;
            }
            if ("beta-".equals(STYPStr)) {
                return BETA_RAYS;
            }
            if ("beta+".equals(STYPStr)) {
                return EC_AND_OR_POSITRON_EMISSION;
            }
            if ("alphas".equals(STYPStr)) {
                return ALPHA_PARTICLES;
            }
            if ("neutrons".equals(STYPStr)) {
                return NEUTRONS;
            }
            if ("sf".equals(STYPStr)) {
                return SPONTANEOUS_FISSION_FRAGMENTS;
            }
            if ("protons".equals(STYPStr)) {
                return PROTONS;
            }
            if ("e-".equals(STYPStr)) {
                return DISCRETE_ELECTRONS;
            }
            if ("x-rays".equals(STYPStr)) {
                return X_RAYS;
            }
            // Only strings made by the default branch of code() reach this point. Text after
            // "styp" that is not an integer, such as "stypX", is reported as an
            // IllegalArgumentException.
            if (STYPStr.startsWith("styp")) {
                String stypCodeStr = STYPStr.substring("styp".length());
                try {
                    return Integer.parseInt(stypCodeStr);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Cannot decode STYP [" + STYPStr + "]", e);
                }
            }
            // Any other string, including an empty one, is rejected.
            throw new IllegalArgumentException("Cannot decode STYP [" + STYPStr + "]");
        }

    }

    /**
     * The list of TYPE values.
     * <p>
     * The TYPE stores information about the type of beta decay to be applied to
     * the decay spectrum.
     */
    public static final class TYPE {

        /**
         * Value used for something else than beta or EC decay (i.e. for
         * gammas,...)
         */
        public static final int NOT_REQUIRED_FOR_STYP = 0;

        /**
         * Value used for allowed, non-unique beta decay
         */
        public static final int ALLOWED_NON_UNIQUE = 1;

        /**
         * Value used for first forbidden unique beta decay
         */
        public static final int FIRST_FORBIDDEN_UNIQUE = 2;

        /**
         * Value used for second forbidden unique beta decay
         */
        public static final int SECOND_FORBIDDEN_UNIQUE = 3;
    }

    /**
     * Holds only constants, so no instances are ever created.
     */
    private DecayConstants() {
    }
}

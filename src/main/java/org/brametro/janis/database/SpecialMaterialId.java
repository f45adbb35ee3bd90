package org.brametro.janis.database;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents any material which does not fall into the standard
 * category of being given an element/mass/metastable triple. Usually such
 * materials have some sort of string code which describes the material.
 */
public class SpecialMaterialId extends MaterialId {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Filled by the constructor as each constant below is created, so lookups see only codes
     * defined in this class; the map is never written afterwards. It is declared before the
     * constants so it already exists when their initializers run.
     */
    private static Map<String, SpecialMaterialId> knownCodes = new HashMap<String, SpecialMaterialId>();

    // /////////////
    // Some common CINDA materials:

    /**
     * Indicates that there are many target elements that apply to this
     * reference
     */
    public static final SpecialMaterialId CINDA_MANY = new SpecialMaterialId(
            "MNY", "Reference with many target elements");

    /** For lumped fission products */
    public static final SpecialMaterialId CINDA_FPROD = new SpecialMaterialId(
            "LPF", "Lumped fission products");

    // /////////////
    // Some common EXFOR materials:

    /** General code for elemental nucleus contribution. */
    public static final SpecialMaterialId EXFOR_ELEM_MASS = new SpecialMaterialId(
            "ELEM/MASS", "Variable nucleus");

    public static final SpecialMaterialId EXFOR_ELEM = new SpecialMaterialId(
            "ELEM", "Variable nucleus (Z)");

    public static final SpecialMaterialId EXFOR_MASS = new SpecialMaterialId(
            "MASS", "Variable nucleus (A)");

    public static final SpecialMaterialId EXFOR_NPART = new SpecialMaterialId(
            "NPART", "Number of particle emitted");

    public static final SpecialMaterialId EXFOR_0_AK_1 = new SpecialMaterialId(
            "0-AK-1", "Anti-kaon");

    public static final SpecialMaterialId EXFOR_0_AN_1 = new SpecialMaterialId(
            "0-AN-1", "Anti-neutron");

    public static final SpecialMaterialId EXFOR_0_ET_0 = new SpecialMaterialId(
            "0-ET-0", "eta");

    public static final SpecialMaterialId EXFOR_0_G_0 = new SpecialMaterialId(
            "0-G-0", "Gamma-ray");

    public static final SpecialMaterialId EXFOR_0_K0_0 = new SpecialMaterialId(
            "0-K0-0", "K0");

    public static final SpecialMaterialId EXFOR_0_LM_1 = new SpecialMaterialId(
            "0-LM-1", "Lambda baryon");

    public static final SpecialMaterialId EXFOR_0_NN_1 = new SpecialMaterialId(
            "0-NN-1", "Neutron");

    public static final SpecialMaterialId EXFOR_0_P0_0 = new SpecialMaterialId(
            "0-P0-0", "pi0");

    public static final SpecialMaterialId EXFOR_0_ZN_0 = new SpecialMaterialId(
            "0-ZN-0", "Z- boson");

    public static final SpecialMaterialId EXFOR_1_AP_1 = new SpecialMaterialId(
            "1-AP-1", "Anti-proton");

    public static final SpecialMaterialId EXFOR_1_KN_0 = new SpecialMaterialId(
            "1-KN-0", "K-");

    public static final SpecialMaterialId EXFOR_1_KP_0 = new SpecialMaterialId(
            "1-KP-0", "K+");

    public static final SpecialMaterialId EXFOR_1_PN_0 = new SpecialMaterialId(
            "1-PN-0", "pi-");

    public static final SpecialMaterialId EXFOR_1_PP_0 = new SpecialMaterialId(
            "1-PP-0", "pi+");

    public static final SpecialMaterialId EXFOR_1_WN_0 = new SpecialMaterialId(
            "1-WN-0", "W- boson");

    public static final SpecialMaterialId EXFOR_1_WP_0 = new SpecialMaterialId(
            "1-WP-0", "W+ boson");

    // /////////////

    private final String code;

    private final String explanation;

    /**
     * Codes are stored exactly as given, and lookups upper-case their argument. A code with
     * lowercase letters could never be found again, so the check rejects it. A second instance
     * with the same code would replace the first in knownCodes.
     */
    private SpecialMaterialId(String code, String explanation) {
        if (!code.toUpperCase().equals(code)) {
            throw new IllegalArgumentException("code must be in uppercase");
        }
        this.code = code;
        this.explanation = explanation;
        knownCodes.put(code, this);
    }

    public String getCode() {
        return code;
    }

    /**
     * @see org.brametro.janis.database.MaterialId#getType()
     */
    @Override
    public int getType() {
        return SPECIAL;
    }

    /**
     * @see org.brametro.janis.database.MaterialId#getClassOrder()
     */
    @Override
    protected int getClassOrder() {
        // Sort position of this class relative to the other MaterialId classes.
        return ORDER_SPECIAL;
    }

    /**
     * MaterialId only calls this for objects of the same class, so the cast holds. Instances sort
     * alphabetically by code, e.g. "0-AK-1" before "MNY".
     */
    @Override
    protected int compareToSameClass(MaterialId m) {
        SpecialMaterialId other = (SpecialMaterialId) m;
        return code.compareTo(other.code);
    }

    /**
     * Hash code derived from the code only
     */
    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String getLongName() {
        return explanation;
    }

    @Override
    public String toShortString() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }

    @Override
    public String code() {
        return code;
    }

    /**
     * Determines if there is the known code for a special material
     * 
     * @param str the string to test
     * @return <CODE>true</CODE> if there is a known special material with this
     *         code
     */
    public static boolean isKnownSpecialCode(String str) {
        // Case-insensitive, so "mny" matches "MNY". Throws NullPointerException on a null
        // argument.
        return knownCodes.containsKey(str.toUpperCase());
    }

    /**
     * Gets the special material corresponding to the given I.D. Code
     * 
     * @param code a known I.D. code
     */
    public static SpecialMaterialId getFromCode(String code) {
        // Upper-cases the code before the lookup, so "elem/mass" finds EXFOR_ELEM_MASS.
        SpecialMaterialId r = knownCodes.get(code.toUpperCase());
        if (r == null) {
            // An unknown code fails here instead of returning null, so callers should test
            // isKnownSpecialCode first if the code may be unknown.
            throw new IllegalArgumentException("Unknown special material code ["
                    + code + "]");
        }
        return r;
    }
}

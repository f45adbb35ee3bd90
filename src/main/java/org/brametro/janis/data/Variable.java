package org.brametro.janis.data;

/**
 * Variables the data functions depend on (incident energy, cosine, ...), and the ordinate Y.
 * Each has a short symbol (table headers, parameters) and a name.
 */
public enum Variable {

    /** Incident energy (laboratory system) */
    E("E", "Incident energy"),
    /** Incident energy (centre of mass system) */
    E_CM("E(CM)", "Incident energy (CM)"),
    /** Secondary (outgoing) energy (laboratory system) */
    E_PRIME("E'", "Secondary energy"),
    /** Secondary (outgoing) energy (centre of mass system) */
    E_PRIME_CM("E'(CM)", "Secondary energy (CM)"),
    /** Cosine of the emission angle (laboratory system) */
    MU("mu", "Cosine"),
    /** Cosine of the emission angle (centre of mass system) */
    MU_CM("mu(CM)", "Cosine (CM)"),
    /** Emission angle (laboratory system) */
    ANG("Angle", "Angle"),
    /** Emission angle (centre of mass system) */
    ANG_CM("Angle(CM)", "Angle (CM)"),
    /** Energy of a level */
    E_LEVEL("E(level)", "Level energy"),
    /** Energy, not an incident one (spectra) */
    ESIMPLE("Energy", "Energy"),
    /** Energy of a line */
    LINE_E("E(line)", "Line energy"),
    /** Energy of a resonance (EXFOR EN-RES) */
    E_RES("E(res)", "Resonance energy"),
    /** Dummy incident energy, e.g. a spectrum temperature (EXFOR EN-DUMMY) */
    E_DUMMY("E(dummy)", "Incident energy, dummy"),
    /** Orbital angular momentum quantum number (EXFOR MOMENTUM L) */
    L("L", "Orbital angular momentum"),
    /** Element, by its Z, of a product (EXFOR ELEMENT) */
    ELEMENT("Z", "Element"),
    /** Mass number of a product (EXFOR MASS) */
    MASS("A", "Mass"),
    /** Isomeric state of a product (EXFOR ISOMER) */
    ISOMER("Isomer", "Isomeric state"),
    /** A number, e.g. of a fitting coefficient (EXFOR NUMBER) */
    NUMBER("N", "Number"),
    /** The ordinate, the value of a data function */
    Y("Y", "Value");

    /**
     * The XML converters write and read the constant name, not the symbol, so renaming a constant
     * stops stored files from reading; symbols and names can change freely.
     */
    private final String symbol;
    private final String name;

    private Variable(String symbol, String name) {
        this.symbol = symbol;
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    /**
     * toString gives the symbol, e.g. "E'(CM)" for E_PRIME_CM; name() gives the constant name.
     */
    @Override
    public String toString() {
        return symbol;
    }
}

package org.brametro.math.units;

import java.math.BigDecimal;

/**
 * Units of nuclear data: energies in eV, cross sections in barns, and the things counted in
 * yields and multiplicities (particles per fission, products per decay...).
 */
public final class NuclearUnit {

    /**
     * The electronvolt in joules, the exact value fixed by the SI.
     */
    public static final Unit ELECTRONVOLT = new NamedUnit("eV", "electronvolt", SIUnit.JOULE,
        new BigDecimal("1.602176634E-19"), true);

    /**
     * One barn is 1E-28 square metres.
     */
    public static final Unit BARN = new NamedUnit("b", "barn", SIUnit.METER.pow(2), new BigDecimal("1E-28"), true);

    /** c, for momenta in MeV/c. */
    public static final Unit LIGHT_SPEED = new NamedUnit("c", "speed of light", SIUnit.METER.divide(SIUnit.SECOND),
        new BigDecimal("299792458"), false);

    /** Per nucleon (MeV/A). */
    public static final Unit MASS_NUMBER = new BaseUnit("nucleon", "nucleon", false);

    /**
     * Each counted thing is its own base unit, so particles and neutrons are never homogeneous
     * with each other or with pure numbers.
     */
    public static final Unit PARTICLES = new BaseUnit("particles", "particles", false);
    public static final Unit PRODUCTS = new BaseUnit("products", "products", false);
    public static final Unit NEUTRONS = new BaseUnit("neutrons", "neutrons", false);
    public static final Unit GAMMAS = new BaseUnit("gammas", "gammas", false);
    public static final Unit NUCLEI = new BaseUnit("nuclei", "nuclei", false);
    public static final Unit ATOMS = new BaseUnit("atoms", "atoms", false);

    /**
     * The symbol "fission" is what equality and ordering use.
     */
    public static final Unit FISSIONS = new BaseUnit("fission", "fission", false);
    public static final Unit DECAY = new BaseUnit("decay", "decay", false);
    public static final Unit REACTION = new BaseUnit("reaction", "reaction", false);
    /**
     * Symbol and name differ; only the symbol counts for equality.
     */
    public static final Unit INCIDENT_PROJECTILES = new BaseUnit("incident", "incident projectile", false);

    /** A hundred fissions: particles per 100 fissions are percents per fission. */
    public static final Unit FISSIONS_x100 = new NamedUnit("100fission", "100 fissions", FISSIONS,
        new BigDecimal("100"), false);
    /**
     * Factor 100 on the base: 5 particles per 100 reactions is 0.05 particles per reaction.
     */
    public static final Unit REACTION_x100 = new NamedUnit("100reaction", "100 reactions", REACTION,
        new BigDecimal("100"), false);
    public static final Unit INCIDENT_PROJECTILES_x100 = new NamedUnit("100incident", "100 incident projectiles",
        INCIDENT_PROJECTILES, new BigDecimal("100"), false);

    private NuclearUnit() {
    }
}

/*
 * Maps EXFOR data-unit code strings to Unit objects built from the units library, and registers a
 * new base unit for any code the table lacks. A single instance, created lazily through a holder
 * class, fills a HashMap once in its constructor. The static isKnownUnit and getUnit calls
 * delegate to that instance and lock the map for each lookup. getUnit adds unknown codes to the
 * map, so a later isKnownUnit call for such a code returns true. main prints the table sorted by
 * code.
 */
package org.brametro.janis.format.exfor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.brametro.janis.data.dictionaries.codes.DataUnitCode;
import org.brametro.math.Rational;
import org.brametro.math.units.CommonUnit;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Prefix;
import org.brametro.math.units.SIUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Units;

/**
 * Final with a private constructor, so all access goes through the static methods, which share one
 * instance and one map.
 */
public final class EXFOR_Units
{
    // nested class to allow delayed loading
    private static class LazyHolder
    {
        /**
         * The JVM initializes LazyHolder only on its first use, and initializes it once across
         * threads, so the map is built when the first static method or main runs, not when
         * EXFOR_Units is loaded.
         */
        private static final EXFOR_Units INSTANCE = new EXFOR_Units();
    }

    /**
     * Keys are compared exactly as returned by DataUnitCode.getDataUnitCode, so case, spaces and
     * punctuation must match. HashMap is not synchronized, so the lookup methods lock on this map
     * because getUnit can add entries while other threads read.
     */
    private final Map<String, Unit> knownUnits = new HashMap<>();

    private EXFOR_Units()
    {
        // init runs inside the constructor, so the table is complete before the holder publishes
        // the instance.
        init();
    }

    /**
     * Prints each code with its unit symbol, for example a line of the form "B/SR", two tabs,
     * "->", a tab, then the symbol of barn per steradian.
     */
    public static void main(String[] args)
    {
        // Copying the keys into a TreeSet sorts them in String natural order, so codes starting
        // with "1/" come before letter codes because '1' sorts before 'A'.
        Iterator<String> it = new TreeSet<>(LazyHolder.INSTANCE.knownUnits.keySet()).iterator();
        while (it.hasNext())               
        {
            String exforCode = it.next();
            Unit u = LazyHolder.INSTANCE.knownUnits.get(exforCode);
            System.out.println(exforCode + "\t\t->\t" + u.getSymbol());
        }
    }

    
    /**
     * Builds the shared energy, cross-section and charge units once, then puts every code into the
     * map. HashMap.put replaces any earlier value for the same key, so a repeated code keeps only
     * its last unit.
     */
    private void init()
    {
        Unit GeV = Prefix.GIGA.unit(NuclearUnit.ELECTRONVOLT);
        Unit MeV = Prefix.MEGA.unit(NuclearUnit.ELECTRONVOLT);
        Unit keV = Prefix.KILO.unit(NuclearUnit.ELECTRONVOLT);
        Unit eV = NuclearUnit.ELECTRONVOLT;

        // In this table "MB" is millibarn (MILLI applied to BARN), not megabarn, and "MUB" and
        // "MICRO-B" are microbarn.
        Unit mb = Prefix.MILLI.unit(NuclearUnit.BARN);
        Unit mub = Prefix.MICRO.unit(NuclearUnit.BARN);
        Unit b = NuclearUnit.BARN;

        Unit sr = SIUnit.STERADIAN;

        // Micro ampere-hour and micro coulomb are the beam-charge normalizers used by the activity
        // and yield codes below.
        Unit muAhr = Prefix.MICRO.unit(CommonUnit.AMPERE_HOUR);
        Unit muC = Prefix.MICRO.unit(CommonUnit.COULOMB);

        // invert turns each unit into its reciprocal, so "1/MEV" becomes MeV to the power -1.
        knownUnits.put("1/SR", sr.invert());
        knownUnits.put("1/EV", eV.invert());
        knownUnits.put("1/GEV", GeV.invert());
        // The product of incident projectiles and keV is inverted as a whole, so both factors end
        // up in the denominator.
        knownUnits.put("1/INC/KEV", NuclearUnit.INCIDENT_PROJECTILES.multiply(keV).invert());
        knownUnits.put("1/KEV", keV.invert());
        knownUnits.put("1/MEV", MeV.invert());
        knownUnits.put("1/MILLI-EV", Prefix.MILLI.unit(eV).invert());

        knownUnits.put("1/FM", CommonUnit.FEMTOMETER.invert());

        // Day, hour and minute have no constants here and are fetched from the Units registry by
        // symbol; the same symbols are used again for "D", "HR" and "MIN" below.
        knownUnits.put("1/D", Units.getInstance().getFromSymbol("d").invert());
        knownUnits.put("1/HR", Units.getInstance().getFromSymbol("h").invert());
        knownUnits.put("1/MIN", Units.getInstance().getFromSymbol("min").invert());

        knownUnits.put("1/SEC", SIUnit.SECOND.invert());
        knownUnits.put("1/MSEC", Prefix.MILLI.unit(SIUnit.SECOND).invert());
        knownUnits.put("1/MICROSEC", Prefix.MICRO.unit(SIUnit.SECOND).invert());
        knownUnits.put("1/NSEC", Prefix.NANO.unit(SIUnit.SECOND).invert());
        knownUnits.put("1/PSEC", Prefix.PICO.unit(SIUnit.SECOND).invert());

        knownUnits.put("ADEG", CommonUnit.DEGREE);
        knownUnits.put("AMIN", CommonUnit.ARC_MINUTE);
        knownUnits.put("ASEC", CommonUnit.ARC_SECOND);
        knownUnits.put("ARAD", SIUnit.RADIAN);

        knownUnits.put("B", b);
        knownUnits.put("FB", Prefix.FEMTO.unit(b));
        knownUnits.put("KB", Prefix.KILO.unit(b));
        knownUnits.put("MB", mb);
        knownUnits.put("MICRO-B", mub);
        knownUnits.put("NB", Prefix.NANO.unit(b));
        knownUnits.put("PB", Prefix.PICO.unit(b));

        // Products of a cross section and an energy, for example "MB*MEV" is millibarn times MeV.
        knownUnits.put("B*EV", b.multiply(eV));
        knownUnits.put("MB*MILLIEV", mb.multiply(Prefix.MILLI.unit(eV)));
        knownUnits.put("B*MILLI-EV", b.multiply(Prefix.MILLI.unit(eV)));
        knownUnits.put("MB*EV", mb.multiply(eV));
        knownUnits.put("MB*MEV", mb.multiply(MeV));
        knownUnits.put("B*MEV", b.multiply(MeV));
        knownUnits.put("B*KEV", b.multiply(keV));

        // CENTIMETER.pow(3) gives cubic centimeters; the molar code divides a second time, by the
        // registry's "mol" unit.
        knownUnits.put("CM3/SEC", CommonUnit.CENTIMETER.pow(3).divide(SIUnit.SECOND));
        knownUnits.put("CM3/S/MOL", CommonUnit.CENTIMETER.pow(3).divide(SIUnit.SECOND).divide(Units.getInstance().getFromSymbol("mol")));

        knownUnits.put("B*EV-SQ", b.multiply(eV.pow(2)));
        knownUnits.put("MB*EV-SQ", mb.multiply(eV.pow(2)));
        knownUnits.put("B*EV/SR", b.multiply(eV).divide(sr));
        knownUnits.put("B*MEV/SR", b.multiply(MeV).divide(sr));
        knownUnits.put("MB*MEV/SR", mb.multiply(MeV).divide(sr));

        // Rational exponents allow half powers: eV times the square root of eV is eV^(1+1/2), so
        // "B*EV*RT-EV" is built directly as barn times eV^(3/2).
        knownUnits.put("B*EV*RT-EV", b.multiply(eV.pow(new Rational(3, 2))));
        knownUnits.put("B*RT-EV", b.multiply(eV.pow(new Rational(1, 2))));
        knownUnits.put("B*RT-KEV", b.multiply(Prefix.KILO.unit(eV).pow(new Rational(1, 2))));
        knownUnits.put("MB*RT-EV", Prefix.MILLI.unit(b).multiply(eV.pow(new Rational(1, 2))));
        // Grouping the denominator with multiply puts both sr and MeV squared below the line, so
        // the result is mb/(sr·MeV²).
        knownUnits.put("MB/SR/MEV2", mb.divide(sr.multiply(MeV.pow(2))));

        // "SR2" is steradian squared, so these double-differential codes divide by sr² times the
        // energy unit.
        knownUnits.put("MB/SR2/MEV", mb.divide(sr.pow(2).multiply(MeV)));
        knownUnits.put("MUB/SR2KEV", mub.divide(sr.pow(2).multiply(keV)));
        knownUnits.put("MUB/SR2MEV", mub.divide(sr.pow(2).multiply(MeV)));
        // Both GeV squared and the speed of light squared go into the denominator, giving
        // mb/(GeV²·c²).
        knownUnits.put("MB/GEV2/C2", mb.divide(GeV.pow(2).multiply(NuclearUnit.LIGHT_SPEED.pow(2))));
        knownUnits.put("NB/GEV2/C2", Prefix.NANO.unit(b).divide(GeV.pow(2).multiply(NuclearUnit.LIGHT_SPEED.pow(2))));
        knownUnits.put("MB/SR2MEV2", mb.divide(sr.pow(2).multiply(MeV.pow(2))));
        knownUnits.put("NB/SR2MEV2", Prefix.NANO.unit(b).divide(sr.pow(2).multiply(MeV.pow(2))));

        knownUnits.put("MB/SR", mb.divide(sr));
        knownUnits.put("NB/SR", Prefix.NANO.unit(b).divide(sr));
        knownUnits.put("B/SR", b.divide(sr));

        knownUnits.put("MU-B/SR", mub.divide(sr));
        knownUnits.put("MB/SR2", mb.divide(sr.pow(2)));
        knownUnits.put("MUB/SR2", mub.divide(sr.pow(2)));
        // The momentum unit MeV/c is built first and then multiplied by sr², giving
        // nb/(sr²·MeV/c).
        knownUnits.put("NB/SR2MEVC", Prefix.NANO.unit(b).divide(sr.pow(2).multiply(MeV.divide(NuclearUnit.LIGHT_SPEED))));
        knownUnits.put("B/SR/EV", b.divide(sr.multiply(eV)));
        knownUnits.put("B/SR/GEV", b.divide(sr.multiply(GeV)));
        knownUnits.put("B/SR/KEV", b.divide(sr.multiply(keV)));
        knownUnits.put("B/SR/MEV", b.divide(sr.multiply(MeV)));
        // "MEVA" is MeV divided by the mass-number unit, giving b/(sr·MeV/A).
        knownUnits.put("B/SR/MEVA", b.divide(sr.multiply(MeV.divide(NuclearUnit.MASS_NUMBER))));
        knownUnits.put("B/SR/MI-EV", b.divide(sr.multiply(Prefix.MILLI.unit(eV))));
        knownUnits.put("MB/SR/EV", mb.divide(sr.multiply(eV)));
        knownUnits.put("MB/SR/GEV", mb.divide(sr.multiply(GeV)));
        knownUnits.put("MB/SR/KEV", mb.divide(sr.multiply(keV)));
        knownUnits.put("MB/SR/MEV", mb.divide(sr.multiply(MeV)));
        knownUnits.put("MUB/SR/MEV", mub.divide(sr.multiply(MeV)));
        knownUnits.put("NB/SR/MEV", Prefix.NANO.unit(b).divide(sr.multiply(MeV)));
        // Here the momentum GeV/c is formed before multiplying by sr, while "MUB/SRGEVC" below
        // divides sr·GeV by c; both groupings give the denominator sr·GeV/c.
        knownUnits.put("MB/SR/GEVC", mb.divide(sr.multiply(GeV.divide(NuclearUnit.LIGHT_SPEED))));
        knownUnits.put("MB/SR/MEVC", mb.divide(sr.multiply(MeV.divide(NuclearUnit.LIGHT_SPEED))));
        knownUnits.put("MUB/SRGEVC", mub.divide(sr.multiply(GeV).divide(NuclearUnit.LIGHT_SPEED)));
        knownUnits.put("MUB/SRMEVC", mub.divide(sr.multiply(MeV).divide(NuclearUnit.LIGHT_SPEED)));

        knownUnits.put("B/EV", b.divide(eV));
        knownUnits.put("B/KEV", b.divide(keV));
        knownUnits.put("B/MEV", b.divide(MeV));
        knownUnits.put("B/MEVA", b.divide(MeV.divide(NuclearUnit.MASS_NUMBER)));
        knownUnits.put("B/MILLI-EV", b.divide(Prefix.MILLI.unit(eV)));

        knownUnits.put("MB/EV", mb.divide(eV));
        knownUnits.put("MB/KEV", mb.divide(keV));
        knownUnits.put("MB/MEV", mb.divide(MeV));
        knownUnits.put("MU-B/MEV", mub.divide(MeV));
        knownUnits.put("NB/MEV", Prefix.NANO.unit(b).divide(MeV));

        // Two successive divides give mb/(MeV·c), following the code text read left to right.
        knownUnits.put("MB/MEV/C", mb.divide(MeV).divide(NuclearUnit.LIGHT_SPEED));
        knownUnits.put("MUB/GEV/C", mub.divide(GeV).divide(NuclearUnit.LIGHT_SPEED));
        knownUnits.put("MUB/MEV/C", mub.divide(MeV).divide(NuclearUnit.LIGHT_SPEED));

        // Plain energies; "TEV" is TERA applied to eV.
        knownUnits.put("EV", eV);
        knownUnits.put("GEV", GeV);
        knownUnits.put("GEV/A", GeV.divide(NuclearUnit.MASS_NUMBER));
        knownUnits.put("KEV", keV);
        knownUnits.put("MEV", MeV);
        knownUnits.put("MEV/A", MeV.divide(NuclearUnit.MASS_NUMBER));
        knownUnits.put("MICRO-EV", Prefix.MICRO.unit(eV));
        knownUnits.put("MILLI-EV", Prefix.MILLI.unit(eV));
        knownUnits.put("NANO-EV", Prefix.NANO.unit(eV));
        knownUnits.put("TEV", Prefix.TERA.unit(eV));

        knownUnits.put("EV/C", eV.divide(NuclearUnit.LIGHT_SPEED));
        knownUnits.put("GEV/C", GeV.divide(NuclearUnit.LIGHT_SPEED));
        knownUnits.put("KEV/C", keV.divide(NuclearUnit.LIGHT_SPEED));
        knownUnits.put("MEV/C", MeV.divide(NuclearUnit.LIGHT_SPEED));

        // "-SQ" in these codes means the unit squared via pow(2).
        knownUnits.put("EV-SQ", eV.pow(2));
        knownUnits.put("GEV-SQ", GeV.pow(2));
        knownUnits.put("KEV-SQ", keV.pow(2));
        knownUnits.put("MEV-SQ", MeV.pow(2));

        knownUnits.put("GEV2/C2", GeV.pow(2).divide(NuclearUnit.LIGHT_SPEED.pow(2)));

        // "PART/FIS" and "PRT/FIS" are two codes for the same particles-per-fission unit. The "PC"
        // codes divide by FISSIONS_x100, so a percent yield is held as particles per hundred
        // fissions.
        knownUnits.put("PART/FIS", NuclearUnit.PARTICLES.divide(NuclearUnit.FISSIONS));
        knownUnits.put("PC/FIS", NuclearUnit.PARTICLES.divide(NuclearUnit.FISSIONS_x100));
        knownUnits.put("PRD/FIS", NuclearUnit.PRODUCTS.divide(NuclearUnit.FISSIONS));
        knownUnits.put("PRT/FIS", NuclearUnit.PARTICLES.divide(NuclearUnit.FISSIONS));
        knownUnits.put("P/FS/MEVSR", NuclearUnit.PARTICLES.divide(NuclearUnit.FISSIONS).divide(MeV).divide(sr));
        knownUnits.put("PRT/FIS/SR", NuclearUnit.PARTICLES.divide(NuclearUnit.FISSIONS).divide(sr));
        knownUnits.put("PRD/FIS/SR", NuclearUnit.PRODUCTS.divide(NuclearUnit.FISSIONS).divide(sr));
        knownUnits.put("PC/FIS/MEV", NuclearUnit.PARTICLES.divide(NuclearUnit.FISSIONS_x100).divide(MeV));
        knownUnits.put("PT/FIS/MEV", NuclearUnit.PARTICLES.divide(NuclearUnit.FISSIONS).divide(MeV));
        knownUnits.put("PD/FIS/MEV", NuclearUnit.PRODUCTS.divide(NuclearUnit.FISSIONS).divide(MeV));

        // Gray is fetched from the registry by symbol "Gy" and combined with an area; the picogray
        // code builds cm² as CENTI applied to METER instead of CommonUnit.CENTIMETER.
        knownUnits.put("GY*M-SQ", Units.getInstance().getFromSymbol("Gy").multiply(SIUnit.METER.pow(2)));
        knownUnits.put("PGY*CM2", Prefix.PICO.unit(Units.getInstance().getFromSymbol("Gy")).multiply(Prefix.CENTI.unit(SIUnit.METER).pow(2)));
        knownUnits.put("FGY*M2", Prefix.FEMTO.unit(Units.getInstance().getFromSymbol("Gy")).multiply(SIUnit.METER.pow(2)));

        knownUnits.put("ANGSTROM", CommonUnit.ANGSTROM);
        knownUnits.put("CM", CommonUnit.CENTIMETER);
        knownUnits.put("FERMI", CommonUnit.FEMTOMETER);
        knownUnits.put("KM", Prefix.KILO.unit(SIUnit.METER));
        knownUnits.put("M", SIUnit.METER);
        // "MILLI-MU" is milli of a micron: 10^-3 × 10^-6 m = 10^-9 m, so it is stored as a
        // nanometer.
        knownUnits.put("MILLI-MU", Prefix.NANO.unit(SIUnit.METER));
        knownUnits.put("MM", CommonUnit.MILLIMETER);
        knownUnits.put("MU", CommonUnit.MICRON);

        // Per-reaction codes; as with fissions, the "PC" variants below divide by REACTION_x100.
        knownUnits.put("P/RC/MEVSR", NuclearUnit.PARTICLES.divide(NuclearUnit.REACTION).divide(sr.multiply(MeV)));
        knownUnits.put("PRT/RCT/SR", NuclearUnit.PARTICLES.divide(NuclearUnit.REACTION).divide(sr));
        knownUnits.put("PT/RCT/MEV", NuclearUnit.PARTICLES.divide(NuclearUnit.REACTION).divide(MeV));

        knownUnits.put("PC/REAC", NuclearUnit.PARTICLES.divide(NuclearUnit.REACTION_x100));
        knownUnits.put("PRD/REAC", NuclearUnit.PRODUCTS.divide(NuclearUnit.REACTION));
        knownUnits.put("PRT/REAC", NuclearUnit.PARTICLES.divide(NuclearUnit.REACTION));

        // These codes map to the library's special Unit constants rather than to physical units.
        knownUnits.put("ARB-UNITS", Unit.ARBITRARY);
        knownUnits.put("NO-DIM", Unit.DIMENSIONLESS);
        knownUnits.put("PER-CENT", Unit.PERCENT);
        // "RT-EV" is the square root of eV, eV^(1/2).
        knownUnits.put("RT-EV", eV.pow(new Rational(1, 2)));

        // Time per length, for example microseconds per meter.
        knownUnits.put("MICROSEC/M", Prefix.MICRO.unit(SIUnit.SECOND).divide(SIUnit.METER));
        knownUnits.put("MSEC/M", Prefix.MILLI.unit(SIUnit.SECOND).divide(SIUnit.METER));
        knownUnits.put("NSEC/M", Prefix.NANO.unit(SIUnit.SECOND).divide(SIUnit.METER));

        // "K" and "DEG-K" map to the same kelvin unit. "K9" is GIGA applied to kelvin, so one K9
        // is 10^9 K.
        knownUnits.put("K", Units.getInstance().getFromSymbol("K"));
        knownUnits.put("DEG-K", Units.getInstance().getFromSymbol("K"));
        knownUnits.put("K9", Prefix.GIGA.unit(Units.getInstance().getFromSymbol("K")));
        // These registry symbols contain the degree sign, so they must match the registry's
        // symbols exactly.
        knownUnits.put("DEG-C", Units.getInstance().getFromSymbol("°C"));
        knownUnits.put("DEG-F", Units.getInstance().getFromSymbol("°F"));
        knownUnits.put("DEG-R", Units.getInstance().getFromSymbol("°R"));

        knownUnits.put("ATOMS/B", NuclearUnit.ATOMS.divide(b));

        // Areal density, grams per square centimeter.
        knownUnits.put("G/CM-SQ", Units.getInstance().getFromSymbol("g").divide(CommonUnit.CENTIMETER.pow(2)));

        knownUnits.put("SEC", SIUnit.SECOND);
        knownUnits.put("YR", Units.getInstance().getFromSymbol("yr"));
        knownUnits.put("MSEC", Prefix.MILLI.unit(SIUnit.SECOND));
        knownUnits.put("MIN", Units.getInstance().getFromSymbol("min"));
        knownUnits.put("HR", Units.getInstance().getFromSymbol("h"));
        knownUnits.put("MICROSEC", Prefix.MICRO.unit(SIUnit.SECOND));
        knownUnits.put("NSEC", Prefix.NANO.unit(SIUnit.SECOND));
        knownUnits.put("D", Units.getInstance().getFromSymbol("d"));
        knownUnits.put("PSEC", Prefix.PICO.unit(SIUnit.SECOND));
        knownUnits.put("FSEC", Prefix.FEMTO.unit(SIUnit.SECOND));

        // "DPS" is decays divided by seconds, so this code is decays per second per µAh of beam
        // charge.
        knownUnits.put("DPS/MUAHR", NuclearUnit.DECAY.divide(SIUnit.SECOND).divide(muAhr));
        knownUnits.put("GBQ/COUL", Prefix.GIGA.unit(CommonUnit.BECQUEREL).divide(CommonUnit.COULOMB));
        knownUnits.put("GBQ/MUAHR", Prefix.GIGA.unit(CommonUnit.BECQUEREL).divide(muAhr));
        knownUnits.put("KBQ/MUAHR", Prefix.KILO.unit(CommonUnit.BECQUEREL).divide(muAhr));
        knownUnits.put("MBQ/COUL", Prefix.MEGA.unit(CommonUnit.BECQUEREL).divide(CommonUnit.COULOMB));
        knownUnits.put("MBQ/MUAHR", Prefix.MEGA.unit(CommonUnit.BECQUEREL).divide(muAhr));
        knownUnits.put("MCI/MUAHR", Prefix.MILLI.unit(CommonUnit.CURIE).divide(muAhr));
        knownUnits.put("MUCI/MUAHR", Prefix.MICRO.unit(CommonUnit.CURIE).divide(muAhr));
        knownUnits.put("PART/MUAHR", NuclearUnit.PARTICLES.divide(muAhr));

        // Activity per charge and per energy: curie divided by ampere-hour times MeV; the next
        // code uses ampere-second instead.
        knownUnits.put("CI/AHR/MEV", CommonUnit.CURIE.divide(CommonUnit.AMPERE_HOUR.multiply(MeV)));
        knownUnits.put("CI/ASECMEV", CommonUnit.CURIE.divide(CommonUnit.AMPERE_SECOND.multiply(MeV)));

        knownUnits.put("MBQ/C/MEV", Prefix.MEGA.unit(CommonUnit.BECQUEREL).divide(CommonUnit.COULOMB).divide(MeV));

        // Micro ampere is built from the registry symbol "A", while "PRT/MAMIN" below uses
        // SIUnit.AMPERE.
        Unit muA = Prefix.MICRO.unit(Units.getInstance().getFromSymbol("A"));
        knownUnits.put("DPS/MUA", NuclearUnit.DECAY.divide(SIUnit.SECOND).divide(muA));
        knownUnits.put("KBQ/MUA", Prefix.KILO.unit(CommonUnit.BECQUEREL).divide(muA));
        knownUnits.put("GBQ/MUA", Prefix.GIGA.unit(CommonUnit.BECQUEREL).divide(muA));
        knownUnits.put("MBQ/MUA", Prefix.MEGA.unit(CommonUnit.BECQUEREL).divide(muA));
        knownUnits.put("MCI/MUA", Prefix.MILLI.unit(CommonUnit.CURIE).divide(muA));
        knownUnits.put("MUCI/MUA", Prefix.MICRO.unit(CommonUnit.CURIE).divide(muA));

        // Per-incident-projectile codes; the "PC" variants divide by INCIDENT_PROJECTILES_x100 to
        // express percent.
        knownUnits.put("P/IN/MEVSR", NuclearUnit.PARTICLES.divide(NuclearUnit.INCIDENT_PROJECTILES).divide(sr.multiply(MeV)));
        // MeV, µC and sr are multiplied first, so all three sit in the denominator of
        // particles/(MeV·µC·sr).
        knownUnits.put("P/MEVMUCSR", NuclearUnit.PARTICLES.divide(MeV.multiply(muC).multiply(sr)));
        knownUnits.put("PC/INC/SR", NuclearUnit.PARTICLES.divide(NuclearUnit.INCIDENT_PROJECTILES_x100).divide(sr));
        knownUnits.put("PRD/INC/SR", NuclearUnit.PRODUCTS.divide(NuclearUnit.INCIDENT_PROJECTILES).divide(sr));
        knownUnits.put("PRT/INC/SR", NuclearUnit.PARTICLES.divide(NuclearUnit.INCIDENT_PROJECTILES).divide(sr));
        knownUnits.put("PRD/MUC/SR", NuclearUnit.PRODUCTS.divide(muC.multiply(sr)));
        knownUnits.put("PRT/MUC/SR", NuclearUnit.PARTICLES.divide(muC.multiply(sr)));
        knownUnits.put("PRD/IN/MEV", NuclearUnit.PRODUCTS.divide(NuclearUnit.INCIDENT_PROJECTILES).divide(MeV));
        knownUnits.put("PRT/IN/MEV", NuclearUnit.PARTICLES.divide(NuclearUnit.INCIDENT_PROJECTILES).divide(MeV));

        knownUnits.put("GAM/PART", NuclearUnit.GAMMAS.divide(NuclearUnit.PARTICLES));
        knownUnits.put("N/PART", NuclearUnit.NEUTRONS.divide(NuclearUnit.PARTICLES));
        knownUnits.put("NUC/PART", NuclearUnit.NUCLEI.divide(NuclearUnit.PARTICLES));
        // Unlike the other "PC" codes, this one divides Unit.PERCENT itself by decay rather than
        // dividing particles by a ×100 count.
        knownUnits.put("PC/DECAY", Unit.PERCENT.divide(NuclearUnit.DECAY));
        knownUnits.put("PC/INC", NuclearUnit.PARTICLES.divide(NuclearUnit.INCIDENT_PROJECTILES_x100));
        knownUnits.put("PRD/INC", NuclearUnit.PRODUCTS.divide(NuclearUnit.INCIDENT_PROJECTILES));
        knownUnits.put("PRT/DECAY", NuclearUnit.PARTICLES.divide(NuclearUnit.DECAY));
        knownUnits.put("PRT/INC", NuclearUnit.PARTICLES.divide(NuclearUnit.INCIDENT_PROJECTILES));

        knownUnits.put("PRD/MUAHR", NuclearUnit.PRODUCTS.divide(muAhr));
        knownUnits.put("PRD/MUCOUL", NuclearUnit.PRODUCTS.divide(muC));

        // Particles per milliampere-minute: MILLI applied to AMPERE, times the registry's "min".
        knownUnits.put("PRT/MAMIN", NuclearUnit.PARTICLES.divide(Prefix.MILLI.unit(SIUnit.AMPERE).multiply(Units.getInstance().getFromSymbol("min"))));
        knownUnits.put("PRT/MUAHR", NuclearUnit.PARTICLES.divide(muAhr));
        knownUnits.put("PRT/MUCOUL", NuclearUnit.PARTICLES.divide(muC));

        // The key contains a space, so only a code string that is exactly "SEE TEXT" matches.
        knownUnits.put("SEE TEXT", Unit.SEE_TEXT);
    }

    /**
     * True only for codes in the built table or codes that getUnit has already registered. The
     * first call also triggers construction of the table.
     */
    public static boolean isKnownUnit(DataUnitCode dataUnitCode)
    {
        return LazyHolder.INSTANCE.isKnownUnitImpl(dataUnitCode);
    }

    private boolean isKnownUnitImpl(DataUnitCode dataUnitCode)
    {
        // The lock keeps this read from running during a put in getUnitImpl. A null dataUnitCode
        // throws NullPointerException when getDataUnitCode is called.
        synchronized(knownUnits)
        {
            return knownUnits.containsKey(dataUnitCode.getDataUnitCode());
        }
    }

    /**
     * Returns the table entry for the code, or registers and caches a new base unit for an unknown
     * code, so repeated calls with the same code return the same Unit object.
     */
    public static Unit getUnit(DataUnitCode dataUnitCode)
    {
        return LazyHolder.INSTANCE.getUnitImpl(dataUnitCode);
    }

    private Unit getUnitImpl(DataUnitCode dataUnitCode)
    {
        String key = dataUnitCode.getDataUnitCode();

        // The lookup and the put run under one lock, so two threads asking for the same unknown
        // code cannot both call registerBaseUnit and store different units.
        synchronized(knownUnits)
        {
            Unit u = knownUnits.get(key);

            if (u != null)
            {
                return u;
            }

            // Need to register the unit on the fly.  Create an unknown unit.
            //
            // This unit has no relationship to any other unit.
            Unit newUnit = Units.getInstance().registerBaseUnit(dataUnitCode.getDataUnitCode(), dataUnitCode.getExpansion());
            // Caching the new unit makes later getUnit calls return it from the lookup above, and
            // makes isKnownUnit return true for this code from now on.
            knownUnits.put(key, newUnit);
            return newUnit;
        }
    }
}

package org.brametro.janis.format.nubase.filters;

import java.util.BitSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.format.nubase.NUBASE_DatabaseIdConverter;
import org.brametro.janis.format.nubase.NUBASE_Exception;
import org.brametro.janis.format.nubase.NUBASE_FilterContext;
import org.brametro.janis.format.nubase.data.NubaseDecayModes;
import org.brametro.janis.format.nubase.data.NubaseDiscoveryYear;
import org.brametro.janis.format.nubase.data.NubaseENSDFArchivalYear;
import org.brametro.janis.format.nubase.data.NubaseExcitationEnergy;
import org.brametro.janis.format.nubase.data.NubaseExcitationEnergyFlags;
import org.brametro.janis.format.nubase.data.NubaseExcitationEnergyUncertainty;
import org.brametro.janis.format.nubase.data.NubaseHalfLife;
import org.brametro.janis.format.nubase.data.NubaseHalfLifeUncertainty;
import org.brametro.janis.format.nubase.data.NubaseHalfLifeUnit;
import org.brametro.janis.format.nubase.data.NubaseLine;
import org.brametro.janis.format.nubase.data.NubaseMassExcess;
import org.brametro.janis.format.nubase.data.NubaseMassExcessUncertainty;
import org.brametro.janis.format.nubase.data.NubaseReference;
import org.brametro.janis.format.nubase.data.NubaseSpinParity;

/**
 * Specialized parser of NUBASE 2020 file
 *
 */
public class NUBASE_Parser2020 extends NUBASE_Parser
{

    private NUBASE_Parser2020()
    {
    }

    /** Begin column of A */
    private static final int COL_A_B = 0;
    /** End column of A */
    private static final int COL_A_E = 3;
    /** Begin column of Z */
    private static final int COL_Z_B = 4;
    /** End column of Z */
    private static final int COL_Z_E = 7;
    /** Begin column of isomeric state */
    private static final int COL_STATE_B = 7;
    /** End column of isomeric state */
    private static final int COL_STATE_E = 8;
    /** Begin column of isotope symbol */
    private static final int COL_ASYMB_B = 11;
    /** End column of isotope symbol */
    private static final int COL_ASYMB_E = 16;
    /** Begin column of isomeric state letter */
    private static final int COL_STATE_LETTER_B = 16;
    /** End column of isomeric state letter */
    private static final int COL_STATE_LETTER_E = 17;
    /** Begin column of mass excess */
    private static final int COL_MASS_EXCESS_B = 18;
    /** End column of mass excess */
    private static final int COL_MASS_EXCESS_E = 31;
    /** Begin column of mass excess uncertainty */
    private static final int COL_MASS_EXCESS_UNCERTAINTY_B = 31;
    /** End column of mass excess uncertainty */
    private static final int COL_MASS_EXCESS_UNCERTAINTY_E = 42;
    /** Begin column of excitation energy */
    private static final int COL_EXCITATION_ENERGY_B = 42;
    /** End column of excitation energy */
    private static final int COL_EXCITATION_ENERGY_E = 54;
    /** Begin column of excitation energy uncertainty */
    private static final int COL_EXCITATION_ENERGY_UNCERTAINTY_B = 54;
    /** End column of excitation energy uncertainty */
    private static final int COL_EXCITATION_ENERGY_UNCERTAINTY_E = 65;
    /** Begin column of excitation energy flag */
    private static final int COL_EXCITATION_ENERGY_FLAGS_B = 65;
    /** End column of excitation energy flag */
    private static final int COL_EXCITATION_ENERGY_FLAGS_E = 69;
    /** Begin column of half-life */
    private static final int COL_HALFLIFE_B = 69;
    /** End column of half-life */
    private static final int COL_HALFLIFE_E = 78;
    /** Begin column of half-life unit */
    private static final int COL_HALFLIFE_UNIT_B = 78;
    /** End column of half-life unit */
    private static final int COL_HALFLIFE_UNIT_E = 80;
    /** Begin column of half-live uncertainty */
    private static final int COL_HALFLIFE_UNCERTAINTY_B = 81;
    /** End column of half-life uncertainty */
    private static final int COL_HALFLIFE_UNCERTAINTY_E = 88;
    /** Begin column of spin parity */
    private static final int COL_SPIN_PARITY_B = 88;
    /** End column of spin parity */
    private static final int COL_SPIN_PARITY_E = 102;
    /** Begin column of ENSDF Archival Year */
    private static final int COL_ENSDF_ARCHIVAL_YEAR_B = 102;
    /** End column of ENSDF Archival year */
    private static final int COL_ENSDF_ARCHIVAL_YEAR_E = 104;

    /** Begin column of discovery year */
    private static final int COL_DISCOVERY_YEAR_B = 114; // Inclusive
    /** End column of discovery year */
    private static final int COL_DISCOVERY_YEAR_E = 118; // Exclusive
    /** Begin column of decay modes */
    private static final int COL_DECAY_MODES_B = 119; // Inclusive
    /** End column of decay modes */
    private static final int COL_DECAY_MODES_E = Integer.MAX_VALUE; // Exclusive

    /**
     * Parse a NUBASE line
     * 
     * @param ctx
     *            The global context obtain during parsing
     * @param strLine
     *            The line to parse
     * @param previousZ
     *            Z of the previous parsed line
     * @param previousA
     *            A of the previous parsed line
     * @param previousStates
     *            Bitset indicating for each already parsed Isomeric state if already encountered
     * @return The NUBASE line parsed, or null for a comment line
     * @throws NUBASE_Exception
     */
    public static NubaseLine parseLine(final NUBASE_FilterContext ctx, String strLine, int previousZ, int previousA,
                                       final BitSet previousStates) throws NUBASE_Exception
    {
        // Only the 2020 format has "#" comment lines; they yield null and leave Z, A and state
        // tracking untouched.
        if (strLine.startsWith("#")) { // Comment lines
            return null;
        }

        StringBuilder line = new StringBuilder(strLine);

        //
        // Analyze A field
        //
        String aStr = extractField(line, COL_A_B, COL_A_E);
        int a;
        try
        {
            a = Integer.parseInt(aStr);
            ctx.currentNUBASERefs.setA(a);
        }
        catch (NumberFormatException e)
        {
            throw new NUBASE_Exception("Can't parse A", aStr, e);
        }

        //
        // Analyze Z field
        //
        String zStr = extractField(line, COL_Z_B, COL_Z_E);
        int z;
        try
        {
            z = Integer.parseInt(zStr);
            ctx.currentNUBASERefs.setZ(z);
        }
        catch (NumberFormatException e)
        {
            throw new NUBASE_Exception("Can't parse Z", zStr, e);
        }

        //
        // Analyze isomeric state
        //
        String stateStr = extractField(line, COL_STATE_B, COL_STATE_E);
        int state;
        try
        {
            state = Integer.parseInt(stateStr);
            ctx.currentNUBASERefs.setState(state);
        }
        catch (NumberFormatException e)
        {
            throw new NUBASE_Exception("Can't parse Isomeric state", stateStr, e);
        }

        // States seen are per nuclide: a new Z or A starts an empty set so the converter only sees
        // states of the same nuclide.
        if (previousZ != z || previousA != a)
        {
            previousStates.clear();
        }

        // The converter is given the states already seen before this one is added, so its result
        // can depend on earlier entries for this nuclide.
        ChartableMaterialId matId = NUBASE_DatabaseIdConverter.nubaseZAStateToMaterialId(z, a, state, previousStates);
        previousStates.set(state);
        NubaseLine result = new NubaseLine(matId);

        //
        // Check element symbol
        //
        String strASymb = extractField(line, COL_ASYMB_B, COL_ASYMB_E);
        // Symbol must equal mass number followed by element symbol, e.g. A=16, Z=8 gives "16" plus
        // the symbol for Z=8.
        String expectedASymb = Integer.toString(a) + IsotopeMaterialId.getSymbolFromZ(z);
        // The free neutron is written "1n" rather than using the Z=0 symbol.
        if (a == 1 && z == 0)
        {
            expectedASymb = "1n";
        }

        if (!expectedASymb.equals(strASymb))
        {
            throw new NUBASE_Exception("Unexpected symbol",
                                       "Expect [" + expectedASymb + "], found [" + strASymb + "]");
        }

        //
        // Check isomeric state letter
        //
        String stateLetter = extractField(line, COL_STATE_LETTER_B, COL_STATE_LETTER_E);
        String expectedStateLetter;
        // States 0 to 6, 8 and 9 have a fixed letter; any other state accepts whatever letter is
        // present, so only those listed are checked.
        switch (state)
        {
        case 0:
            expectedStateLetter = "";
            break;
        case 1:
            expectedStateLetter = "m";
            break;
        case 2:
            expectedStateLetter = "n";
            break;
        case 3:
            expectedStateLetter = "p";
            break;
        case 4:
            expectedStateLetter = "q";
            break;
        case 5:
            expectedStateLetter = "r";
            break;
        case 6:
            expectedStateLetter = "x";
            break;
        case 8:
            expectedStateLetter = "i";
            break;
        case 9:
            expectedStateLetter = "j";
            break;
        default:
            expectedStateLetter = stateLetter;
            break;
        }

        if (!stateLetter.equals(expectedStateLetter))
        {
            throw new NUBASE_Exception("Unexpected state symbol",
                                       "Expect [" + expectedStateLetter + "], found [" + stateLetter + "]");
        }

        //
        // Analyze mass excess
        //
        result.setMassExcess(new NubaseMassExcess(extractField(line, COL_MASS_EXCESS_B, COL_MASS_EXCESS_E)));

        //
        // Analyze mass excess uncertainty
        //
        result.setMassExcessUncertainty(new NubaseMassExcessUncertainty(extractField(line, COL_MASS_EXCESS_UNCERTAINTY_B,
                                                                                     COL_MASS_EXCESS_UNCERTAINTY_E)));

        //
        // Analyze excitation energy
        //
        result.setExcitationEnergy(new NubaseExcitationEnergy(extractField(line, COL_EXCITATION_ENERGY_B,
                                                                           COL_EXCITATION_ENERGY_E)));

        //
        // Analyze excitation energy uncertainty
        //
        result.setExcitationEnergyUncertainty(new NubaseExcitationEnergyUncertainty(extractField(line,
                                                                                                 COL_EXCITATION_ENERGY_UNCERTAINTY_B,
                                                                                                 COL_EXCITATION_ENERGY_UNCERTAINTY_E)));

        //
        // Analyze excitation energy flags
        //
        result.setExcitationEnergyFlags(new NubaseExcitationEnergyFlags(extractField(line,
                                                                                     COL_EXCITATION_ENERGY_FLAGS_B,
                                                                                     COL_EXCITATION_ENERGY_FLAGS_E)));

        //
        // Analyze half-life
        //
        String iasIsospinMultiplet = null;
        // Set to null here; it becomes non-null only if a T= isospin value appears in the
        // half-life uncertainty or spin parity field.
        result.setHalfLife(new NubaseHalfLife(extractField(line, COL_HALFLIFE_B, COL_HALFLIFE_E)));

        //
        // Analyze half-life unit
        //
        result.setHalfLifeUnit(new NubaseHalfLifeUnit(extractField(line, COL_HALFLIFE_UNIT_B, COL_HALFLIFE_UNIT_E)));

        //
        // Analyze half-life uncertainty
        //
        String halfLifeUncertaintyField = extractField(line, COL_HALFLIFE_UNCERTAINTY_B, COL_HALFLIFE_UNCERTAINTY_E);

        // A whole field like "T=3/2" is an isospin value, not an uncertainty, so it is moved out
        // and the uncertainty left blank.
        if (halfLifeUncertaintyField.matches("T=[0-9/]+"))
        {
            iasIsospinMultiplet = halfLifeUncertaintyField;
            halfLifeUncertaintyField = "";
        }
        result.setHalfLifeUncertainty(new NubaseHalfLifeUncertainty(halfLifeUncertaintyField));

        //
        // Analyze spin parity
        //
        String spinParityField = extractField(line, COL_SPIN_PARITY_B, COL_SPIN_PARITY_E);
        // A trailing "T=..." in spin parity overrides any value taken from the half-life
        // uncertainty; e.g. "0+ T=2" gives spin "0+" and "T=2".
        Pattern patSpinParityIAS = Pattern.compile("(.*)(T=[0-9/]+)");
        Matcher matSpinParityIAS = patSpinParityIAS.matcher(spinParityField);
        if (matSpinParityIAS.matches())
        {
            spinParityField = matSpinParityIAS.group(1).trim();
            iasIsospinMultiplet = matSpinParityIAS.group(2).trim();
        }

        result.setSpinParity(new NubaseSpinParity(spinParityField, iasIsospinMultiplet));

        //
        // Analyze ENSDF Archival Year
        //
        result.setENSDFArchivalYear(new NubaseENSDFArchivalYear(extractField(line, COL_ENSDF_ARCHIVAL_YEAR_B,
                                                                             COL_ENSDF_ARCHIVAL_YEAR_E)));

        //
        // Analyze discovery year
        //
        result.setDiscoveryYear(new NubaseDiscoveryYear(extractField(line, COL_DISCOVERY_YEAR_B, COL_DISCOVERY_YEAR_E)));

        //
        // Analyze decay modes
        //
        result.setDecayModes(new NubaseDecayModes(extractField(line, COL_DECAY_MODES_B, COL_DECAY_MODES_E)));

        //
        // Set references to blank
        //
        result.setReference(new NubaseReference(""));

        // All used columns were blanked by extractField, so any non-blank text left lies in
        // columns no field covers, such as those between the archival year and discovery year.
        String remaining = line.toString().trim();
        if (remaining.length() > 0)
        {
            // Leftover text only warns; the record is still returned.
            ctx.warning("No all content of line has been used", "Remaining=[" + line + "]");
        }

        return result;
    }

}

package org.brametro.janis.format.nubase.filters;

import java.util.BitSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.database.ChartableMaterialId;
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
 * Specialized parser of NUBASE files older than the 2020 format
 *
 */
public class NUBASE_ParserPre2020 extends NUBASE_Parser
{

    private NUBASE_ParserPre2020()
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
    /** Begin column of w */
    private static final int COL_W_B = 8;
    /** End column of w */
    private static final int COL_W_E = 9;
    /** Begin column of isotope symbol */
    private static final int COL_ASYMB_B = 11;
    /** End column of isotope symbol */
    private static final int COL_ASYMB_E = 17;
    /** Begin column of mass excess */
    private static final int COL_MASS_EXCESS_B = 17;
    /** End column of mass excess */
    private static final int COL_MASS_EXCESS_E = 29;
    /** Begin column of mass excess uncertainty */
    private static final int COL_MASS_EXCESS_UNCERTAINTY_B = 29;
    /** End column of mass excess uncertainty */
    private static final int COL_MASS_EXCESS_UNCERTAINTY_E = 38;
    /** Begin column of excitation energy */
    private static final int COL_EXCITATION_ENERGY_B = 38;
    /** End column of excitation energy */
    private static final int COL_EXCITATION_ENERGY_E = 48;
    /** Begin column of excitation energy uncertainty */
    private static final int COL_EXCITATION_ENERGY_UNCERTAINTY_B = 48;
    /** End column of excitation energy uncertainty */
    private static final int COL_EXCITATION_ENERGY_UNCERTAINTY_E = 56;
    /** Begin column of excitation energy flag */
    private static final int COL_FLAGS_B = 56;
    /** End column of excitation energy flag */
    private static final int COL_FLAGS_E = 60;
    /** Begin column of half-life */
    private static final int COL_HALFLIFE_B = 60;
    /** End column of half-life */
    private static final int COL_HALFLIFE_E = 69;
    /** Begin column of half-life unit */
    private static final int COL_HALFLIFE_UNIT_B = 69;
    /** End column of half-life unit */
    private static final int COL_HALFLIFE_UNIT_E = 71;
    /** Begin column of half-live uncertainty */
    private static final int COL_HALFLIFE_UNCERTAINTY_B = 72;
    /** End column of half-life uncertainty */
    private static final int COL_HALFLIFE_UNCERTAINTY_E = 79;
    /** Begin column of spin parity */
    private static final int COL_SPIN_PARITY_B = 79;
    /** End column of spin parity */
    private static final int COL_SPIN_PARITY_E = 93;
    /** Begin column of ENSDF Archival Year */
    private static final int COL_ENSDF_ARCHIVAL_YEAR_B = 93;
    /** End column of ENSDF Archival year */
    private static final int COL_ENSDF_ARCHIVAL_YEAR_E = 95;

    /** Begin column of reference */
    private static final int COL_REFERENCES_B = 96; // Inclusive
    /** End column of reference */
    private static final int COL_REFERENCES_E = 105; // Exclusive
    /** Begin column of discovery year and decay modes */
    private static final int COL_DISCOVER_YEAR_DECAY_MODES_B = 105; // Inclusive
    /** End column of discovery year and decay modes */
    private static final int COL_DISCOVER_YEAR_DECAY_MODES_E = Integer.MAX_VALUE; // Exclusive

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
     * @return The NUBASE line parsed
     * @throws NUBASE_Exception
     */
    public static NubaseLine parseLine(final NUBASE_FilterContext ctx, String strLine, int previousZ, int previousA,
                                       final BitSet previousStates) throws NUBASE_Exception
    {
        // Unlike the 2020 parser there is no comment check: every line, including a header, must
        // parse or it raises an exception.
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

        //
        // Skip w
        //
        extractField(line, COL_W_B, COL_W_E);

        // States seen are per nuclide: a new Z or A starts an empty set before the converter is
        // called.
        if (previousZ != z || previousA != a)
        {
            previousStates.clear();
        }

        ChartableMaterialId matId = NUBASE_DatabaseIdConverter.nubaseZAStateToMaterialId(z, a, state, previousStates);
        // Added after the conversion so the converter sees only earlier states of the same
        // nuclide.
        previousStates.set(state);
        NubaseLine result = new NubaseLine(matId);

        //
        // Ignore element symbol
        //
        extractField(line, COL_ASYMB_B, COL_ASYMB_E);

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
        String excitationEnergy = extractField(line, COL_EXCITATION_ENERGY_B, COL_EXCITATION_ENERGY_E);
        String excitationEnergyUncertainty = extractField(line, COL_EXCITATION_ENERGY_UNCERTAINTY_B,
                                                          COL_EXCITATION_ENERGY_UNCERTAINTY_E);

        // Move the part after the last space of the energy to the front of its uncertainty
        int iLastSpace = excitationEnergy.lastIndexOf(' ');
        if (iLastSpace >= 0)
        {

            String badPart = excitationEnergy.substring(iLastSpace).trim();
            excitationEnergy = excitationEnergy.substring(0, iLastSpace).trim();

            excitationEnergyUncertainty = badPart + excitationEnergyUncertainty;
        }

        //
        // Analyze excitation energy
        //
        result.setExcitationEnergy(new NubaseExcitationEnergy(excitationEnergy));

        //
        // Analyze excitation energy uncertainty
        //
        result.setExcitationEnergyUncertainty(new NubaseExcitationEnergyUncertainty(excitationEnergyUncertainty));

        //
        // Analyze excitation energy flags
        //
        result.setExcitationEnergyFlags(new NubaseExcitationEnergyFlags(extractField(line, COL_FLAGS_B, COL_FLAGS_E)));

        //
        // Analyze half-life
        //
        String iasIsospinMultiplet = null;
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
        // Analyze references
        //
        result.setReference(new NubaseReference(extractField(line, COL_REFERENCES_B, COL_REFERENCES_E)));

        //
        // Analyze discovery year and decay mode
        //
        String strDiscovYearDecayModes = extractField(line, COL_DISCOVER_YEAR_DECAY_MODES_B,
                                                      COL_DISCOVER_YEAR_DECAY_MODES_E);

        // The last column shares discovery year and decay modes: four leading digits, alone or
        // followed by a space, are the year; e.g. "1934 B-=100" gives year "1934" and modes
        // "B-=100".
        if (strDiscovYearDecayModes.matches("[0-9]{4}( .*|)"))
        {
            result.setDiscoveryYear(new NubaseDiscoveryYear(strDiscovYearDecayModes.substring(0, 4)));
            if (strDiscovYearDecayModes.length() > 4)
            {
                // Offset 5 skips the four year digits and the separating space required by the
                // pattern.
                String strDecayModes = strDiscovYearDecayModes.substring(5);
                result.setDecayModes(new NubaseDecayModes(strDecayModes));
            }
            else
            {
                result.setDecayModes(new NubaseDecayModes(""));
            }
        }
        else
        {
            // Without a leading four-digit year, the whole text is taken as decay modes and the
            // year left empty.
            result.setDiscoveryYear(new NubaseDiscoveryYear(""));
            result.setDecayModes(new NubaseDecayModes(strDiscovYearDecayModes));
        }

        // All used columns were blanked, so any non-blank text left is content no field covered;
        // it only raises a warning.
        String remaining = line.toString().trim();
        if (remaining.length() > 0)
        {
            ctx.warning("No all content of line has been used", "Remaining=[" + line + "]");
        }

        return result;
    }

}

/*
 * Turns REACTION coded text into reaction objects. parse sends text that does not open with '(' to
 * parseSingle; otherwise EXFOR_BIBCodeParserSupport splits it into operands and operators, each
 * operand goes back through parse, and each operator is mapped with Operator.fromExforCode into
 * one Combination. parseSingle cuts the nine subfields at the parentheses and commas, resolves
 * target and product through EXFOR_DatabaseIdConverter, and finds the quantity in the dictionary
 * 236 codes by trying subsets of the SF8 modifiers. Problems that can be recovered from go to the
 * shared warnings; the others throw EXFOR_Exception.
 */
package org.brametro.janis.format.exfor.data.reaction;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.quantities.DicNewQuantityCodes;
import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.FormatWarnings;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodeParserSupport;
import org.brametro.tools.StringToolbox;

/**
 * Parser of REACTION coded information: a single reaction
 * "SF1(SF2,SF3)SF4,SF5,SF6,SF7,SF8,SF9" or a combination "(R1)op(R2)..." of reactions.
 */
public class EXFOR_ReactionParser
{
    /**
     * Only the static methods are used, so no instance is made.
     */
    private EXFOR_ReactionParser()
    {
    }

    /**
     * @param exforString the coded information without its outer parentheses
     */
    public static EXFOR_Reaction parse(ArcDicProvider dicProvider, String exforString, FormatWarnings warnings) throws EXFOR_Exception
    {
        // Checked first because charAt(0) below would fail on an empty string.
        if (exforString.length() == 0)
        {
            throw new EXFOR_Exception("Empty reaction");
        }
        // Without a leading '(' the text can only be one reaction.
        if (exforString.charAt(0) != '(')
        {
            return parseSingle(dicProvider, exforString, warnings);
        }
        EXFOR_BIBCodeParserSupport.Combination combination = EXFOR_BIBCodeParserSupport.parseCombination(exforString, false, 0);
        List<String> operands = combination.getOperands();
        // "(R)" alone is a single reaction written with parentheses
        if (operands.size() == 1)
        {
            // The lone operand goes through parse again, so it may itself be a single reaction or
            // a further combination.
            return parse(dicProvider, operands.get(0), warnings);
        }
        List<EXFOR_Reaction> reactions = new ArrayList<>(operands.size());
        for (String operand : operands)
        {
            // Operands are parsed in written order, and a nested combination becomes a nested
            // Combination object.
            reactions.add(parse(dicProvider, operand, warnings));
        }
        List<EXFOR_Reaction.Operator> operators = new ArrayList<>();
        for (String operator : combination.getOperators())
        {
            operators.add(EXFOR_Reaction.Operator.fromExforCode(operator));
        }
        // The reactions and operators stay in the order written, with the full text kept beside
        // them.
        return new EXFOR_Reaction.Combination(exforString, reactions, operators);
    }

    /**
     * Parses one reaction "SF1(SF2,SF3)SF4,SF5,SF6,SF7,SF8,SF9".
     */
    public static EXFOR_ReactionImpl parseSingle(ArcDicProvider dicProvider, String exforString, FormatWarnings warnings) throws EXFOR_Exception
    {
        // Index i holds SF(i+1); subfields not written stay null.
        final String[] sf = new String[9];
        final int iOpen = exforString.indexOf('(');
        // -1 means there is no '(' at all; 0 means SF1 would be empty. Both are rejected.
        if (iOpen <= 0)
        {
            throw new EXFOR_Exception("Bad reaction (SF1)", exforString);
        }
        // Searched from the '(' on, so the first ')' after it closes SF2,SF3.
        final int iClose = exforString.indexOf(')', iOpen);
        if (iClose < 0)
        {
            throw new EXFOR_Exception("Bad reaction (missing closing parenthesis)", exforString);
        }
        sf[0] = exforString.substring(0, iOpen);
        final String sf23 = exforString.substring(iOpen + 1, iClose);
        // Only the first comma separates, so SF3 takes everything after it, commas included.
        final int iComma = sf23.indexOf(',');
        if (iComma < 0)
        {
            throw new EXFOR_Exception("Bad reaction (SF2,SF3)", exforString);
        }
        sf[1] = sf23.substring(0, iComma);
        sf[2] = sf23.substring(iComma + 1);
        if (sf[1].length() == 0)
        {
            throw new EXFOR_Exception("Bad reaction (empty SF2)", exforString);
        }
        if (sf[2].length() == 0)
        {
            throw new EXFOR_Exception("Bad reaction (empty SF3)", exforString);
        }
        // SF4 up to the first comma, then SF5 to SF9 separated by commas
        final String[] rest = StringToolbox.split(exforString.substring(iClose + 1), ',', true);
        // At most six pieces fit into SF4 to SF9.
        if (rest.length > 6)
        {
            throw new EXFOR_Exception("Bad reaction (too many subfields)", exforString);
        }
        for (int i = 0; i < rest.length; i++)
        {
            // rest[0] goes to sf[3] (SF4) and rest[2] goes to sf[5] (SF6).
            sf[3 + i] = rest[i];
        }
        // Subfields with a blank get a warning and are trimmed. Empty subfields become null, so
        // the later checks treat an absent subfield and an empty one the same way.
        for (int i = 0; i < sf.length; i++)
        {
            if (sf[i] != null)
            {
                if (sf[i].indexOf(' ') >= 0)
                {
                    warnings.addWarning("Embedded blank in reaction subfield SF" + (i + 1), exforString);
                    sf[i] = sf[i].trim();
                }
                if (sf[i].length() == 0)
                {
                    sf[i] = null;
                }
            }
        }
        // SF6 is the only subfield after the parentheses that must be present.
        if (sf[5] == null)
        {
            throw new EXFOR_Exception("Bad reaction (empty SF6)", exforString);
        }

        final MaterialId target = EXFOR_DatabaseIdConverter.SF1toMaterialId(dicProvider, sf[0]);
        // With no SF4 there is no product, so it stays null.
        final MaterialId product = sf[3] == null ? null : EXFOR_DatabaseIdConverter.SF4toMaterialId(dicProvider, sf[3]);

        // Quantity of dictionary 236 : SF5 to SF8 without the general modifiers of SF8
        final DicNewQuantityCodes dicQuantities = dicProvider.getNewQuantityCodes();
        // For example, "X/REL" gives ["X", "REL"]. With no SF8 the array is empty, and only the
        // key without modifiers is tried.
        final String[] modifiers = sf[7] == null ? new String[0] : StringToolbox.split(sf[7], '/', true);
        NewQuantityCode quantity = null;
        String quantityKey = null;
        String generalModifiers = "";
        // Subsets of the SF8 modifiers are tried from the largest down: the modifiers left out of
        // the first known quantity are the general ones (REL, RAW, ...).
        final int nbModifiers = Math.min(modifiers.length, 10);
        // Sizes run from all modifiers down to none, and the search stops at the first key found.
        // Size 0 tries the key with no SF8 at all.
        for (int size = nbModifiers; size >= 0 && quantity == null; size--)
        {
            // Every mask is scanned for each size, and the masks of the wrong size are skipped.
            // For ["X","REL"] the order is: mask 3 keeps "X/REL"; mask 2 keeps "REL" and leaves
            // "X"; mask 1 keeps "X" and leaves "REL"; mask 0 keeps nothing and leaves "X/REL".
            for (int mask = (1 << nbModifiers) - 1; mask >= 0 && quantity == null; mask--)
            {
                if (Integer.bitCount(mask) != size)
                {
                    continue;
                }
                final StringBuilder kept = new StringBuilder();
                final StringBuilder left = new StringBuilder();
                for (int i = 0; i < nbModifiers; i++)
                {
                    // If bit i is set, modifier i goes into the key; if not, it goes into the
                    // general modifiers. Both keep the written order and are joined with '/'.
                    final StringBuilder sb = (mask & (1 << i)) != 0 ? kept : left;
                    if (sb.length() > 0)
                    {
                        sb.append('/');
                    }
                    sb.append(modifiers[i]);
                }
                final String key = buildQuantityKey(sf[4], sf[5], sf[6], kept.toString());
                if (dicQuantities.containsKey(key))
                {
                    quantity = dicQuantities.getNewQuantityCode(key);
                    quantityKey = key;
                    generalModifiers = left.toString();
                }
            }
        }
        if (quantity == null)
        {
            // When no subset matched, the key is built from the full SF8 for the warning. In that
            // case quantity stays null and generalModifiers stays "".
            quantityKey = buildQuantityKey(sf[4], sf[5], sf[6], sf[7]);
            warnings.addWarning("Unknown quantity (dictionary 236)", quantityKey);
        }
        // The key is handed over with one more leading comma, so ",SIG" is passed as ",,SIG".
        return new EXFOR_ReactionImpl(exforString, sf, target, product, quantity, "," + quantityKey, generalModifiers);
    }

    /**
     * Key of dictionary 236 : "SF5,SF6,SF7,SF8" with the trailing empty subfields removed, e.g.
     * ",SIG" or "PAR,DA,,RTE".
     */
    private static String buildQuantityKey(String sf5, String sf6, String sf7, String sf8)
    {
        // A null subfield counts as an empty one.
        final String[] fields = { sf5 == null ? "" : sf5, sf6 == null ? "" : sf6, sf7 == null ? "" : sf7, sf8 == null ? "" : sf8 };
        int last = fields.length - 1;
        // The last > 1 bound always keeps SF5 and SF6 in the key. Only empty trailing SF7 and SF8
        // are dropped: (null,"SIG",null,null) gives ",SIG". An empty SF7 before a non-empty SF8
        // stays in place, as in "PAR,DA,,RTE".
        while (last > 1 && fields[last].length() == 0)
        {
            last--;
        }
        final StringBuilder sb = new StringBuilder(fields[0]);
        for (int i = 1; i <= last; i++)
        {
            sb.append(',').append(fields[i]);
        }
        return sb.toString();
    }
}

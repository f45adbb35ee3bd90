/*
 * Turns free text such as "U-238", "92 235" or "Z=92 A=235" into a MaterialIdCriteria holding an
 * atomic number Z and a mass number A, where A=0 stands for the natural element. parse hands the
 * word to the static parseFreeTextMaterialIdCriteria and turns any IllegalArgumentException into
 * null, as the parser contract asks. The static method splits the text on spaces and tabs and
 * tries every token against every pattern in turn. Each match must agree with the Z and A already
 * found, and a conflict or an unrecognized token aborts the whole text. The constructor separately
 * fills a set of material ids from the ENDF search lookups.
 */
package org.brametro.janis.search;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ENDFSearchLookupValues;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.SearchType;

/**
 * Parses JANIS materials.
 * 
 * <ul>
 * <li>To match isotopes names, Z, Z or symbol + A
 * </ul>
 * 
 */
public class JSParserMaterial extends JSParser {

    private static final Logger logger = Logger.getLogger(JSParserMaterial.class);
    /**
     * Filled once by initialize; stays empty when no ENDF search is present or the connection call
     * fails before addAll.
     */
    private final Set<MaterialId> materialIds = new HashSet<>();

    /**
     * Constructor
     */
    public JSParserMaterial(JanisReadConnections readConnections) {
        initialize(readConnections);
    }

    private void initialize(JanisReadConnections readConnections) {
        try {
            // Without an ENDF search only a warning is logged and the constructor still completes.
            if (!readConnections.isSearchPresent(SearchType.ENDF)) {
                logger.warn("No ENDF search : cannot parser libraries");
                return;
            }

            // populate materialIds
            ENDFSearchLookupValues lookups = (ENDFSearchLookupValues) readConnections.getSearchLookupValues(SearchType.ENDF);
            // The cast relies on the ENDF search returning ENDFSearchLookupValues; any other type
            // throws ClassCastException out of the constructor, since only
            // JanisConnectionException is caught.
            materialIds.addAll(lookups.getMaterials().getMaterialIds());

            if (logger.isDebugEnabled()) {
                logger.debug("materialsIds : " + materialIds.size());
            }

        } catch (JanisConnectionException e) {
            // A connection failure is logged and not rethrown, so the parser is still built.
            logger.error("Cannot initialize", e);
        }
    }

    @Override
    public JSToken parse(String word) {
        // NumberFormatException extends IllegalArgumentException, so an over-long digit run such
        // as "U-99999999999" also lands in the catch and yields null instead of an exception.
        try {
            MaterialIdCriteria crit = parseFreeTextMaterialIdCriteria(word);
            return new JSTokenMaterial(word, crit);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Parse a free-text to determine a material.
     * Simple exception case (restricted to ease the development) :
     * <ul>
     * <li>all the provided tokens must be valid, no mixed valid/invalid sequence is supported
     * <li>tokens must be separated by [ \t] only (no comma ...)
     * <li>only one A and one Z number 
     * </ul>
     * This exception case can bring hard-to-understand errors.
     * 
     * @param text to parse ; not null
     * @return {@link MaterialIdCriteria} extracted from the provided text
     * @throws IllegalArgumentException if parsing was not possible
     */
    public static MaterialIdCriteria parseFreeTextMaterialIdCriteria(String text) throws IllegalArgumentException {
        // Null means no token has given this value yet; every later token must give the same value
        // or the parse fails.
        Integer parsedZ = null;
        Integer parsedA = null;

        String tokenGivingZ = null; // for improved error message
        String tokenGivingA = null; // for improved error message

        // symbol or name, with an optional Natural before or after
        final Pattern patStrNat = Pattern.compile("([a-z]+?)-?(Nat(ural)?)?", Pattern.CASE_INSENSITIVE);
        // Matches "Nat-U", "NatU" or "Natural-Uranium": the letters after the Nat prefix give Z,
        // and A becomes 0.
        final Pattern patNatStr = Pattern.compile("(Nat(ural)?)-?([a-z]+)", Pattern.CASE_INSENSITIVE);

        // Letters then digits, as in "U-238" or "U238"; the digits give A.
        final Pattern patStrA = Pattern.compile("([a-z]+)-?([0-9]+)", Pattern.CASE_INSENSITIVE);
        // Z digits, then letters, then A digits or Nat, as in "92-U-235", "92U235" or "92-U-Nat";
        // each dash is optional.
        final Pattern patZStrA = Pattern.compile("([0-9]+)-?([a-z]+)-?([0-9]+|(Nat(ural)?))", Pattern.CASE_INSENSITIVE);
        // Digits then letters, as in "92-U" or "235-U"; the branch below decides whether the
        // digits are Z or A by comparing them with the letters' Z.
        final Pattern patZAStr = Pattern.compile("([0-9]+)-?([a-z]+)", Pattern.CASE_INSENSITIVE);

        // The class [az] holds only the letters a and z, and CASE_INSENSITIVE adds A and Z, so
        // only "A=n" and "Z=n" match; no spaces may surround the = sign, because spaces split
        // tokens.
        final Pattern patExplicit = Pattern.compile("([az])=([0-9]+)", Pattern.CASE_INSENSITIVE);

        // Only space and tab separate tokens; a comma stays inside its token, so "U,238" is a
        // single token that no branch recognizes, and the text fails.
        StringTokenizer st = new StringTokenizer(text, " \t");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // The branches below are separate ifs, not else-ifs: one token may satisfy several of
            // them, and each must agree with the values already set. parsed records whether any
            // branch recognized the token.
            boolean parsed = false;

            // [AZ]=number
            Matcher matExplicit = patExplicit.matcher(token);
            if (matExplicit.matches()) {
                parsed = true;
                String azn = matExplicit.group(1);
                int value = Integer.parseInt(matExplicit.group(2));

                if ("A".equalsIgnoreCase(azn)) {
                    // A repeated equal value, as in "A=235 A=235", is accepted; only a different
                    // value throws.
                    if ((parsedA != null) && (parsedA != value)) {
                        throw new IllegalArgumentException("More than one A number : " //
                                + tokenGivingA + " -> " + parsedA //
                                + " and " + token + " -> " + value);
                    }
                    parsedA = value;
                    tokenGivingA = token;

                } else if ("Z".equalsIgnoreCase(azn)) {
                    if ((parsedZ != null) && (parsedZ != value)) {
                        throw new IllegalArgumentException("More than one Z number : " //
                                + tokenGivingZ + " -> " + parsedZ //
                                + " and " + token + " -> " + value);
                    }
                    parsedZ = value;
                    tokenGivingZ = token;
                }

            }

            // String or Natural
            // U
            // [?<z>Uraniun,U][-][?<a>Nat]]
            Matcher matStrNat = patStrNat.matcher(token);
            // The reluctant letter group lets a trailing Nat split off, so "UNat" gives the
            // letters "U" plus Nat, while "U" alone leaves group 2 null.
            if (matStrNat.matches()) {
                String grp1 = matStrNat.group(1);
                String grp2 = matStrNat.group(2);
                boolean nat = grp2 != null;
                // The symbol lookup is tried first, and the element name only when it returns a
                // negative value. A negative result from both means the letters name no element,
                // so this branch leaves the token unrecognized; the later branches use the same
                // lookup.
                int z = MaterialId.getZFromSymbol(grp1);
                if (z < 0) {
                    z = MaterialId.getZFromName(grp1);
                }

                if (z >= 0) {
                    parsed = true;
                    if ((parsedZ != null) && (parsedZ != z)) {
                        throw new IllegalArgumentException("More than one Z number : " //
                                + tokenGivingZ + " -> " + parsedZ //
                                + " and " + token + " -> " + z);
                    }
                    parsedZ = z;
                    tokenGivingZ = token;

                    // Nat sets A to 0; "U-Nat" after "U-238" throws, because 238 differs from 0.
                    if (nat) {
                        if ((parsedA != null) && (parsedA != 0)) {
                            throw new IllegalArgumentException("More than one A number : " //
                                    + tokenGivingA + " -> " + parsedA //
                                    + " and " + token + " -> Nat");
                        }
                        parsedA = 0;
                        tokenGivingA = token;
                    }
                }
            }

            // U
            // [Nat]-[?<z>Uraniun,U][-][?<a>Nat]]
            Matcher matNatStr = patNatStr.matcher(token);
            if (matNatStr.matches()) {
                String grp3 = matNatStr.group(3);
                int z = MaterialId.getZFromSymbol(grp3);
                if (z < 0) {
                    z = MaterialId.getZFromName(grp3);
                }

                if (z >= 0) {
                    parsed = true;
                    if ((parsedZ != null) && (parsedZ != z)) {
                        throw new IllegalArgumentException("More than one Z number : " //
                                + tokenGivingZ + " -> " + parsedZ //
                                + " and " + token + " -> " + z);
                    }

                    // Here both conflicts are checked before either value is stored.
                    if ((parsedA != null) && (parsedA != 0)) {
                        throw new IllegalArgumentException("More than one A number : " //
                                + tokenGivingA + " -> " + parsedA //
                                + " and " + token + " -> Nat");
                    }

                    parsedZ = z;
                    tokenGivingZ = token;

                    parsedA = 0;
                    tokenGivingA = token;
                }
            }

            // String A
            // U-238
            Matcher matStrA = patStrA.matcher(token);
            if (matStrA.matches()) {
                String grp1 = matStrA.group(1);
                String grp2 = matStrA.group(2);
                int z = MaterialId.getZFromSymbol(grp1);
                if (z < 0) {
                    z = MaterialId.getZFromName(grp1);
                }
                // Parsed before the Z lookup, so an over-long digit run fails the whole text even
                // when the letters name no element.
                int a = Integer.parseInt(grp2);

                if (z >= 0) {
                    parsed = true;
                    if ((parsedZ != null) && (parsedZ != z)) {
                        throw new IllegalArgumentException("More than one Z number : " //
                                + tokenGivingZ + " -> " + parsedZ //
                                + " and " + token + " -> " + z);
                    }

                    // "U-238 U-235" throws here: the second token gives A=235 against the stored
                    // 238.
                    if ((parsedA != null) && (parsedA != a)) {
                        throw new IllegalArgumentException("More than one A number : " //
                                + tokenGivingA + " -> " + parsedA //
                                + " and " + token + " -> " + a);
                    }

                    parsedZ = z;
                    parsedA = a;
                    tokenGivingZ = token;
                    tokenGivingA = token;
                }
            }

            // Z String A
            // 92-Uraniun-235 
            // 92-U-235
            Matcher matZStrA = patZStrA.matcher(token);
            if (matZStrA.matches()) {
                String grp1 = matZStrA.group(1);
                String grp2 = matZStrA.group(2);
                String grp3 = matZStrA.group(3);

                // For "92-U-235": zNumber is 92, the letters are "U" and grp3 gives A=235.
                int zNumber = Integer.parseInt(grp1);
                int zFromStr = MaterialId.getZFromSymbol(grp2);
                if (zFromStr < 0) {
                    zFromStr = MaterialId.getZFromName(grp2);
                }
                int a;
                // The A group may be Nat or Natural in any case; both become A=0.
                if (("Nat".equalsIgnoreCase(grp3)) || ("Natural".equalsIgnoreCase(grp3))) {
                    a = 0;
                } else {
                    a = Integer.parseInt(grp3);
                }

                if (zFromStr >= 0) {
                    parsed = true;
                    // The written Z must equal the Z of the letters, so "93-U-235" throws even
                    // though each part alone is valid.
                    if (zFromStr != zNumber) {
                        throw new IllegalArgumentException("Mismatch between Z number [" + zNumber + "] and Z from [" + grp2 + "] -> " + zFromStr);
                    }

                    if ((parsedZ != null) && (parsedZ != zNumber)) {
                        throw new IllegalArgumentException("More than one Z number : " //
                                + tokenGivingZ + " -> " + parsedZ //
                                + " and " + token + " -> " + zNumber);
                    }

                    if ((parsedA != null) && (parsedA != a)) {
                        throw new IllegalArgumentException("More than one A number : " //
                                + tokenGivingA + " -> " + parsedA //
                                + " and " + token + " -> " + a);
                    }

                    parsedZ = zNumber;
                    parsedA = a;
                    tokenGivingZ = token;
                    tokenGivingA = token;
                }
            }

            // Z String or A String
            // 92-Uraniun 
            // 92-U
            Matcher matZAStr = patZAStr.matcher(token);
            if (matZAStr.matches()) {
                String grp1 = matZAStr.group(1);
                String grp2 = matZAStr.group(2);
                int nbr = Integer.parseInt(grp1);
                int zFromStr = MaterialId.getZFromSymbol(grp2);
                if (zFromStr < 0) {
                    zFromStr = MaterialId.getZFromName(grp2);
                }

                // A number that differs from the letters' Z is taken as A, as in "235-U"; a number
                // equal to it can only be Z, so A is left untouched.
                if (zFromStr >= 0) {
                    parsed = true;
                    if (zFromStr != nbr) { // 235-uranium => Z=92  A=235
                        if ((parsedZ != null) && (parsedZ != zFromStr)) {
                            throw new IllegalArgumentException("More than one Z number : " //
                                    + tokenGivingZ + " -> " + parsedZ //
                                    + " and " + token + " -> " + zFromStr);
                        }

                        if ((parsedA != null) && (parsedA != nbr)) {
                            throw new IllegalArgumentException("More than one A number : " //
                                    + tokenGivingA + " -> " + parsedA //
                                    + " and " + token + " -> " + nbr);
                        }

                        parsedZ = zFromStr;
                        parsedA = nbr;
                        tokenGivingZ = token;
                        tokenGivingA = token;

                    } else { // ambiguous ; 92-U also means Z=92
                        // For "92-U" only Z is set, so a following "235" token still becomes A
                        // through the number branch.
                        if ((parsedZ != null) && (parsedZ != nbr)) {
                            throw new IllegalArgumentException("More than one Z number : " //
                                    + tokenGivingZ + " -> " + parsedZ //
                                    + " and " + token + " -> " + nbr);
                        }

                        parsedZ = nbr;
                        tokenGivingZ = token;
                    }
                }
            }

            // Natural
            if (("Nat".equalsIgnoreCase(token)) || ("Natural".equalsIgnoreCase(token))) {
                // This branch sets only A=0; Z has to come from another token.
                parsed = true;
                if ((parsedA != null) && (parsedA != 0)) {
                    throw new IllegalArgumentException("More than one A number : " //
                            + tokenGivingA + " -> " + parsedA //
                            + " and " + token + " -> Nat");
                }
                parsedA = 0;
                tokenGivingA = token;
            }

            // numbers
            if (token.matches("[0-9]{1,3}")) {
                // Only one to three digits count, so a four-digit number such as "2000" is
                // recognized by no branch and makes the text fail.
                parsed = true;
                int nbr = Integer.parseInt(token);

                // Order matters: the first bare number is Z and later ones are A, so "92 235"
                // gives Z=92 and A=235, while "235 U" first sets Z=235 and then throws when U
                // gives Z=92.
                if (parsedZ == null) {
                    parsedZ = nbr;
                    tokenGivingZ = token;
                } else {
                    // a Z is already known : the number is taken as the A number
                    if ((parsedA != null) && (parsedA != nbr)) {
                        throw new IllegalArgumentException("More than one A number : " //
                                + tokenGivingA + " -> " + parsedA //
                                + " and " + token + " -> " + nbr);
                    }

                    parsedA = nbr;
                    tokenGivingA = token;
                }
            }

            // unparsed token
            if (!parsed) {
                // A single unrecognized token rejects the whole text, even when the other tokens
                // parsed.
                throw new IllegalArgumentException("Cannot parse [" + token + "]");
            }
        }

        // Both values are null here only when the text holds no token at all, such as a blank
        // string, because every branch that sets parsed also sets Z or A.
        if ((parsedZ == null) && (parsedA == null)) {
            throw new IllegalArgumentException("Nothing to parse");
        }

        // Only applied when both are set and A is not the natural value 0. For example Z=92 with
        // A=91 is rejected, while a lone Z or lone A passes.
        if ((parsedZ != null) && (parsedA != null) && (parsedA != 0) && (parsedZ > parsedA)) {
            throw new IllegalArgumentException("Parsed a Z=" + parsedZ + " A=" + parsedA + " but rejected because Z > A");
        }

        // Only the values actually found are set, so a lone "U" yields criteria with Z set and A
        // left unset by this method.
        MaterialIdCriteria crit = new MaterialIdCriteria();
        if (parsedZ != null) {
            crit.setZ(parsedZ);
        }
        if (parsedA != null) {
            crit.setA(parsedA);
        }
        return crit;
    }

}

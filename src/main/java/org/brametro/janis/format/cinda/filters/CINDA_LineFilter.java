/*
 * Turns the stream's current fixed-column CINDA line into a CINDA_Line. parseLine checks the
 * minimum length, then runs one private parser per field group in column order. Each parser reads
 * fixed zero-based byte offsets through the stream's parseInt, parseDate and parseString helpers,
 * looks codes up in dictionaries from the context's provider, and sets fields on the shared result
 * object. Bad fields raise CINDA_Exception, or NumberFormatException from the numeric helpers. The
 * stream is never advanced here, so the caller must call readNextLine between records.
 */
package org.brametro.janis.format.cinda.filters;

import java.util.Arrays;
import java.util.Date;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.cinda.CindaReaderCode;
import org.brametro.janis.data.dictionaries.cinda.DicAlphabeticEnergyCodes;
import org.brametro.janis.data.dictionaries.cinda.DicCindaReaderCodes;
import org.brametro.janis.data.dictionaries.cinda.DicNewCindaQuantityCodes;
import org.brametro.janis.data.dictionaries.cinda.DicOldNewCindaQuantityCodes;
import org.brametro.janis.data.dictionaries.cinda.DicWorkTypes;
import org.brametro.janis.data.dictionaries.cinda.NewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.OldNewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.WorkType;
import org.brametro.janis.data.dictionaries.institutes.DicInstituteCodes;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.cinda.CINDA_DatabaseIdConverter;
import org.brametro.janis.format.cinda.CINDA_Exception;
import org.brametro.janis.format.cinda.CINDA_FilterContext;
import org.brametro.janis.format.cinda.data.CINDA_EnergyParser;
import org.brametro.janis.format.cinda.data.CINDA_Line;
import org.brametro.janis.format.cinda.data.reference.CINDA_Reference;
import org.brametro.janis.format.cinda.data.reference.CINDA_ReferenceDate;
import org.brametro.janis.format.cinda.data.reference.CINDA_ReferenceParser;
import org.brametro.tools.StringToolbox;

/**
 * Instances of this class read one single line of the CINDA input stream.
 *
 */
public class CINDA_LineFilter {

    /**
     * List of standard keywords used in the AdditionalInfo column (ordered alphabetically
     * !)
     */
    private static final String[] KEYWORDS = { "LAB", "PROD", "REAC" };

    public CINDA_Line parseLine(CINDA_FilterContext ctx) throws CINDA_Exception {
        // beginLine and endLine bracket the work on one line; if any parser throws, endLine is not
        // reached.
        ctx.beginLine();

        final byte[] currentLine = ctx.in.getCurrentLine();

        /* Check the length of this line */
        if (currentLine.length < CINDA_InputStream.MIN_LINE_LENGTH) {
            // At least 136 bytes are required, so every direct index up to byte 135 (the end of
            // the modification date) stays in bounds; later fields are read only through
            // length-tolerant helpers or after a further length check.
            throw new CINDA_Exception("Line too short", "Length=" + currentLine.length);
        }
        CINDA_Line result = new CINDA_Line();

        // The calls follow column order and all write into the same result; each one validates its
        // own slice of the line.
        parseOperationCode(ctx, currentLine, result);
        parseZAState(ctx, currentLine, result);
        parseReaction(ctx, currentLine, result);
        parseQuantity(ctx, currentLine, result);
        parseInstitute(ctx, currentLine, result);
        parseBlockSequenceHierarchy(ctx, currentLine, result);
        parseWorkType(ctx, currentLine, result);
        parseReaderCode(ctx, currentLine, result);
        parseEnergyRange(ctx, currentLine, result);
        parseReference(ctx, currentLine, result);
        parseComments(ctx, currentLine, result);

        // Bytes 128..135 hold the date as yyyyMMdd or yyyyMM, the latter meaning the first of the
        // month; an all-blank field sets a null date.
        final Date modificationDate = ctx.in.parseDate(currentLine, 128, 8);
        result.setModificationDate(modificationDate);

        // Bytes 136..138 may lie past the end of a 136-byte line, so this parser reads them with
        // allowShorterLine.
        parseOldQuantity(ctx, currentLine, result);

        /* Read additional infos (if existing) */
        if (currentLine.length > CINDA_InputStream.ADDITIONAL_INFO_OFFSET) {
            // Runs only when byte 139 exists, that is for lines of 140 bytes or more; lines of 137
            // to 139 bytes carry no additional info and skip the ';' check.
            parseAdditionalInfos(ctx, currentLine, result);
        }
        ctx.endLine();
        return result;
    }

    /**
     * Processes column 1.
     * 
     * @param ctx
     * @param currentLine
     * @param result
     * @throws CINDA_Exception
     */
    private void parseOperationCode(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        // Column 1 is byte 0; only blank, 'A', 'D' or 'M' is accepted.
        char operation = (char) currentLine[0];
        if (operation != ' ' && operation != 'A' && operation != 'D' && operation != 'M') {
            throw new CINDA_Exception("Illegal operation code", Character.toString(operation));
        }
        result.setOperation(operation);
    }

    /**
     * Processes columns 2..8.
     * 
     * @throws CINDA_Exception
     */
    private void parseZAState(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        int atomicNumber;
        String massNumber;
        char stateChar;
        // The atomic number in bytes 1..3 may have leading blanks, and an all-blank field yields
        // 0. The mass number stays a trimmed string that may be empty, and the state character at
        // byte 7 is passed on unchecked, blank included.
        atomicNumber = ctx.in.parseInt(currentLine, 1, 3, false, true);
        massNumber = ctx.in.parseString(currentLine, 4, 6, true, true);
        stateChar = (char) currentLine[7];

        final MaterialId materialId = CINDA_DatabaseIdConverter.ZAStateToMaterialIdLegacy(atomicNumber, massNumber, Character.toString(stateChar));
        result.setMaterialId(materialId);
    }

    /**
     * Processes columns 9..23.
     * 
     * @throws CINDA_Exception
     */
    private void parseReaction(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {

        // Trimming removes trailing blanks, so a comma that is really the last character is
        // detected below.
        final String reaction = ctx.in.parseString(currentLine, 8, 22, true, true);

        // Only the first comma splits the reaction: "N,G" gives in "N" and out "G", while "A,B,C"
        // gives in "A" and out "B,C".
        final int commaPos = reaction.indexOf(',');
        if (commaPos < 0) {
            throw new CINDA_Exception("Bad Reaction (no comma)", reaction);
        }
        if ((commaPos == 0) || (commaPos == (reaction.length() - 1))) {
            throw new CINDA_Exception("Bad Reaction", reaction);
        }
        final String reactionIn = reaction.substring(0, commaPos);
        final String reactionOut = reaction.substring(commaPos + 1);

        result.setReactionIn(reactionIn);
        result.setReactionOut(reactionOut);
    }

    /**
     * Processes columns 24..26.
     * 
     * @throws CINDA_Exception
     */
    private void parseQuantity(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        final ArcDicProvider dicProvider = ctx.getDicProvider();
        final DicNewCindaQuantityCodes dicNewCindaQuantityCodes = dicProvider.getNewCindaQuantityCodes();
        // The key is taken from bytes 23..25 with blanks trimmed; a blank field leaves the
        // quantity code null.
        final String quantityKey = ctx.in.parseString(currentLine, 23, 25, true, true);
        if (quantityKey.length() > 0) {
            // The byte just after the key field (byte 26) must be blank, otherwise the line is
            // rejected.
            if (currentLine[26] != ' ') {
                throw new CINDA_Exception("Quantity should be left-aligned", currentLine[26]);
            }
            if (!dicNewCindaQuantityCodes.containsKey(quantityKey)) {
                throw new CINDA_Exception("Unknown Quantity", quantityKey);
            }
            final NewCindaQuantityCode quantityCode = dicNewCindaQuantityCodes.getNewCindaQuantityCode(quantityKey);
            result.setQuantityCode(quantityCode);
        }
        else {
            result.setQuantityCode(null);
        }
    }

    /**
     * Processes columns 28..34.
     * 
     * @throws CINDA_Exception
     */
    private void parseInstitute(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        final ArcDicProvider dicProvider = ctx.getDicProvider();
        final DicInstituteCodes dicInstituteCodes = dicProvider.getInstituteCodes();
        // Bytes 27..33 are trimmed; unlike quantity, an empty institute is an error and an unknown
        // one is rejected.
        final String instituteKey = ctx.in.parseString(currentLine, 27, 33,
                true, true);
        if (instituteKey.length() > 0) {
            if (!dicInstituteCodes.containsKey(instituteKey)) {
                throw new CINDA_Exception("Unknown Institute", instituteKey);
            }
            final InstituteCode instituteCode = dicInstituteCodes.getInstituteCode(instituteKey);
            result.setInstituteCode(instituteCode);
        }
        else {
            throw new CINDA_Exception("Empty Institute");
        }
    }

    /**
     * Processes columns 35..44.
     * 
     * @throws CINDA_Exception
     */
    private void parseBlockSequenceHierarchy(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        String blockNumber;
        int sequenceNumber;
        int hierarchy;
        blockNumber = ctx.in.parseString(currentLine, 34, 38, true, true);
        result.setBlockNumber(blockNumber);
        // Four blanks in bytes 39..42 mean there is no sequence number. Otherwise leading blanks
        // are allowed and the value must be positive: "  12" gives 12, while "0000" gives 0 and is
        // rejected.
        if (currentLine[39] == ' ' && currentLine[40] == ' ' && currentLine[41] == ' ' && currentLine[42] == ' ') {
            result.setSequenceNumber(null);
        }
        else {
            sequenceNumber = ctx.in.parseInt(currentLine, 39, 4, false, true);
            if (sequenceNumber <= 0) {
                throw new CINDA_Exception("Illegal sequence number", sequenceNumber);
            }
            result.setSequenceNumber(sequenceNumber);
        }
        // The hierarchy is the single digit at byte 43; a blank there parses as 0 and falls
        // outside 1..6.
        hierarchy = ctx.in.parseInt(currentLine, 43, 1, false, true);
        if (hierarchy < 1 || hierarchy > 6) {
            throw new CINDA_Exception("Illegal hierarchy code", hierarchy);
        }
        else {
            result.setHierarchy(hierarchy);
        }
        // A missing sequence number is reported to the context as -1.
        ctx.parsingLine(result.getBlockNumber(), (result.getSequenceNumber() != null ? result.getSequenceNumber().intValue() : -1));
    }

    /**
     * Processes column 45.
     * 
     * @throws CINDA_Exception
     */
    private void parseWorkType(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        final ArcDicProvider dicProvider = ctx.getDicProvider();
        final DicWorkTypes dicWorkTypes = dicProvider.getWorkTypes();

        char workTypeChar;
        // Byte 44 is a one-character dictionary key and must not be blank.
        workTypeChar = (char) currentLine[44];
        if (workTypeChar == ' ') {
            throw new CINDA_Exception("Empty WorkType");
        }
        else {
            final String workTypeKey = Character.toString(workTypeChar);
            if (!dicWorkTypes.containsKey(workTypeKey)) {
                throw new CINDA_Exception("Unknown WorkType", workTypeKey);
            }
            final WorkType workType = dicWorkTypes.getWorkType(workTypeKey);
            result.setWorkType(workType);
        }
    }

    /**
     * Processes columns 46..47.
     * 
     * @throws CINDA_Exception
     */
    private void parseReaderCode(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        final ArcDicProvider dicProvider = ctx.getDicProvider();
        final DicCindaReaderCodes dicReaderCodes = dicProvider.getCindaReaderCodes();

        String readerCodeKey;
        // Bytes 45..46 are trimmed; a blank field explicitly clears the reader code, while an
        // unknown code leaves it untouched.
        readerCodeKey = ctx.in.parseString(currentLine, 45, 46, true, true);
        if (readerCodeKey.length() > 0) {
            // Unknown reader codes are silently ignored
            if (dicReaderCodes.containsKey(readerCodeKey)) {
                final CindaReaderCode readerCode = dicReaderCodes.getCindaReaderCode(readerCodeKey);
                result.setReaderCode(readerCode);
            }
        }
        else
            result.setReaderCode(null);
    }

    /**
     * Processes columns 48..61.
     * 
     * @throws CINDA_Exception
     */
    private void parseEnergyRange(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        final ArcDicProvider dicProvider = ctx.getDicProvider();
        final DicAlphabeticEnergyCodes dicAlphabeticEnergyCodes = dicProvider.getAlphabeticEnergyCodes();

        // Both energy fields are read untrimmed with exact bounds, bytes 47..53 and 54..60, so the
        // energy parser sees the raw seven characters of each.
        String energyMinStr = ctx.in.parseString(currentLine, 47, 53, false, false);
        String energyMaxStr = ctx.in.parseString(currentLine, 54, 60, false, false);

        final CINDA_EnergyParser.Range range = CINDA_EnergyParser.parseRange(dicAlphabeticEnergyCodes, energyMinStr, energyMaxStr);
        result.setEnergyMin(range.min);
        result.setEnergyMax(range.max);
    }

    /**
     * Processes columns 62..90.
     * 
     * @throws CINDA_Exception
     */
    private void parseReference(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        final ArcDicProvider dicProvider = ctx.getDicProvider();
        char referenceTypeChar;
        // The reference type at byte 61 must be followed by a comma at byte 62, and the reference
        // text fills bytes 63..83.
        referenceTypeChar = (char) currentLine[61];
        if (referenceTypeChar == ' ') {
            throw new CINDA_Exception("Empty ReferenceType");
        }
        if (currentLine[62] != ',')
            throw new CINDA_Exception("Expected ',' at column 62");

        // The year in bytes 84..87 must be four digits with no leading blanks. A blank month in
        // bytes 88..89 parses as 0, which becomes a null month in the reference date.
        final int referenceDateYear = ctx.in.parseInt(currentLine, 84, 4, false, false);
        final int referenceDateMonth = ctx.in.parseInt(currentLine, 88, 2, false, true);
        final CINDA_ReferenceDate referenceDate = new CINDA_ReferenceDate(referenceDateYear, referenceDateMonth == 0 ? null : Integer.valueOf(referenceDateMonth));
        // The trimmed reference text, the type character and the date are combined by the
        // reference parser, which may use the dictionaries.
        final String referenceStr = ctx.in.parseString(currentLine, 63, 83, true, true);

        final CINDA_Reference reference = CINDA_ReferenceParser.parse(dicProvider, referenceTypeChar, referenceStr, referenceDate);

        result.setReference(reference);
    }

    /**
     * Processes columns 91..128.
     * 
     * @throws CINDA_Exception
     */
    private void parseComments(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        // Bytes 90..127 are trimmed and may be an empty string.
        final String comments = ctx.in.parseString(currentLine, 90, 127, true, true);
        result.setComments(comments);
    }

    /**
     * Processes columns 137..139.
     * 
     * @throws CINDA_Exception
     */
    private void parseOldQuantity(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        final ArcDicProvider dicProvider = ctx.getDicProvider();
        final DicOldNewCindaQuantityCodes dicOldNewCindaQuantityCodes = dicProvider.getOldNewCindaQuantityCodes();
        // A line of exactly 136 bytes yields an empty key here and therefore a null old quantity
        // code.
        final String oldQuantityKey = ctx.in.parseString(currentLine, 136, 138, true, true);
        if (oldQuantityKey.length() > 0) {
            if (!dicOldNewCindaQuantityCodes.containsKey(oldQuantityKey)) {
                throw new CINDA_Exception("Unknown OldQuantityCode", oldQuantityKey);
            }
            final OldNewCindaQuantityCode oldQuantityCode = dicOldNewCindaQuantityCodes.getOldNewCindaQuantityCode(oldQuantityKey);
            result.setOldQuantityCode(oldQuantityCode);
        }
        else
            result.setOldQuantityCode(null);
    }

    /**
     * Processes columns 140..end of line.
     * 
     * @throws CINDA_Exception
     */
    private void parseAdditionalInfos(CINDA_FilterContext ctx, final byte[] currentLine, CINDA_Line result) throws CINDA_Exception {
        // Byte 139 must be the ';' that starts the additional infos.
        if (currentLine[CINDA_InputStream.ADDITIONAL_INFO_OFFSET] != ';')
            throw new CINDA_Exception("Expected ';' at column 139");

        /* Read additional infos string (up to end of string) */
        byte[] additionalInfoChars = new byte[currentLine.length - CINDA_InputStream.ADDITIONAL_INFO_OFFSET];
        // The copy keeps that leading ';' and runs to the end of the line, so the split below sees
        // every ';'-separated item.
        System.arraycopy(currentLine, CINDA_InputStream.ADDITIONAL_INFO_OFFSET, additionalInfoChars, 0, additionalInfoChars.length);

        String additionalInfo = new String(additionalInfoChars);
        String[] keywordAndValues = StringToolbox.split(additionalInfo, ';', false);

        /* Process each keyword in additional infos */
        for (int i = 0; i < keywordAndValues.length; i++) {
            // Checking for '=' first means an empty item throws here, so the charAt(0) call below
            // always has a character to read.
            final int equalsPos = keywordAndValues[i].indexOf('=');
            if (equalsPos < 0) {
                throw new CINDA_Exception("No equal sign in additional info", additionalInfo);
            }
            else {
                if (keywordAndValues[i].charAt(0) != '#') {
                    throw new CINDA_Exception("Additional info keyword does not start with #", additionalInfo);
                }
                // Each item must look like "#KEY=value": "#LAB=XYZ" gives keyword "LAB" and value
                // "XYZ". Only the first '=' splits, so a value may contain more '=' signs.
                final String keyword = keywordAndValues[i].substring(1, equalsPos);
                // Arrays.binarySearch works only because KEYWORDS is sorted; a keyword added out
                // of alphabetical order would not be found.
                final boolean keywordKnown = (Arrays.binarySearch(KEYWORDS, keyword) >= 0);
                if (!keywordKnown) {
                    throw new CINDA_Exception("Unknown keyword", keyword);
                }
                else {
                    // A keyword that already has a value on this line is rejected, so each keyword
                    // appears at most once.
                    if (result.getAdditionalValue(keyword) != null) {
                        throw new CINDA_Exception("Additional keyword already set", keyword);
                    }
                    else {
                        String value = keywordAndValues[i].substring(equalsPos + 1);
                        result.setKeywordAndValue(keyword, value);
                    }
                }
            }
        }
    }
}

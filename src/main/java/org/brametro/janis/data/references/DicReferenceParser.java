/*
 * Turns a coded reference string into one of the typed reference objects and checks its codes
 * against the dictionaries from the provider. The first parse splits off and checks the type; the
 * second splits the rest into comma fields and branches on the type key. Journal, conference and
 * book references share volumePartPagePaper, reports go through parseReport, and pagePaper splits
 * a trailing "page(paper)". Empty fields become null as soon as they are split, so later steps
 * test for null rather than for empty text. Each format error is a DicReferenceParsingException
 * carrying either errMsg or the code at fault.
 */
package org.brametro.janis.data.references;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DicDataLibrariesCodes;
import org.brametro.janis.data.dictionaries.references.DicBookCodes;
import org.brametro.janis.data.dictionaries.references.DicConferenceCodes;
import org.brametro.janis.data.dictionaries.references.DicJournalCodes;
import org.brametro.janis.data.dictionaries.references.DicReferenceTypes;
import org.brametro.janis.data.dictionaries.references.DicReportCodes;
import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Decodes the coded references (as in the REFERENCE keyword of EXFOR, date excluded), by kind of
 * reference type:
 * <ul>
 * <li>J, K (journal): code,volume,(issue),page(paper)</li>
 * <li>A, C (conference) and B (book): code,volume,(part),page(paper)</li>
 * <li>P, R, S (report): code-number,(volume/part),page(paper)</li>
 * <li>T, W, X (thesis, private communication, preprint): author,page</li>
 * <li>3 (data library): library,version,MAT</li>
 * </ul>
 * Empty fields are absent (null).
 */
public final class DicReferenceParser {

    private DicReferenceParser() {
    }

    /**
     * @param reference the reference with its type first, e.g. "J,PR,104,1023"
     * @param errMsg the text shown with the errors
     */
    public static AbstractDicReference parse(ArcDicProvider dicProvider, String reference, String errMsg)
            throws DicReferenceParsingException {
        // The type is everything before the first comma; a result of -1 (no comma) or 0 (leading
        // comma) means there is no type. "J,PR,104,1023" gives iComma 1 and the type "J".
        int iComma = reference.indexOf(',');
        if (iComma <= 0) {
            throw new DicReferenceParsingException("Bad reference coding, no reference type", errMsg);
        }
        String typeCode = reference.substring(0, iComma).trim();
        DicReferenceTypes types = dicProvider.getReferenceTypes();
        // The key is checked first so that getReferenceType is never asked for a missing entry.
        if (!types.containsKey(typeCode)) {
            throw new DicReferenceParsingException("Unknown reference type", typeCode);
        }
        // Everything after the type comma, "PR,104,1023" in the example, is decoded by the
        // overload below.
        return parse(dicProvider, types.getReferenceType(typeCode), reference.substring(iComma + 1), errMsg);
    }

    /**
     * @param referenceString the reference without its type, e.g. "PR,104,1023"
     * @param errMsg the text shown with the errors
     */
    public static AbstractDicReference parse(ArcDicProvider dicProvider, ReferenceType refType, String referenceString,
            String errMsg) throws DicReferenceParsingException {
        String type = refType.getKey();
        // split always adds at least one field, so the test that matters is a null first field,
        // which comes from an empty string or one that starts with a comma.
        List<String> fields = split(referenceString);
        if (fields.isEmpty() || fields.get(0) == null) {
            throw new DicReferenceParsingException("Bad reference coding, empty code", errMsg);
        }
        // Each volume-style branch checks its code in its own dictionary before it reads the
        // remaining fields, so an unknown code is reported before any layout error.
        if ("J".equals(type) || "K".equals(type)) {
            DicJournalCodes dic = dicProvider.getJournalCodes();
            String code = fields.get(0);
            if (!dic.containsKey(code)) {
                throw new DicReferenceParsingException("Unknown journal code", code);
            }
            // vipp holds volume, issue or part, page and paper in that order, which matches the
            // constructor's parameter order.
            String[] vipp = volumePartPagePaper(fields, errMsg);
            return new DicReferenceJK(refType, referenceString, dic.getJournalCode(code), vipp[0], vipp[1], vipp[2], vipp[3]);
        }
        if ("A".equals(type) || "C".equals(type)) {
            DicConferenceCodes dic = dicProvider.getConferenceCodes();
            String code = fields.get(0);
            if (!dic.containsKey(code)) {
                throw new DicReferenceParsingException("Unknown conference code", code);
            }
            String[] vipp = volumePartPagePaper(fields, errMsg);
            return new DicReferenceAC(refType, referenceString, dic.getConferenceCode(code), vipp[0], vipp[1], vipp[2], vipp[3]);
        }
        if ("B".equals(type)) {
            DicBookCodes dic = dicProvider.getBookCodes();
            String code = fields.get(0);
            if (!dic.containsKey(code)) {
                throw new DicReferenceParsingException("Unknown book code", code);
            }
            String[] vipp = volumePartPagePaper(fields, errMsg);
            return new DicReferenceB(refType, referenceString, dic.getBookCode(code), vipp[0], vipp[1], vipp[2], vipp[3]);
        }
        if ("P".equals(type) || "R".equals(type) || "S".equals(type)) {
            // Reports take a separate path because their code and number share the first field.
            return parseReport(dicProvider, refType, referenceString, fields, errMsg);
        }
        if ("T".equals(type) || "W".equals(type) || "X".equals(type)) {
            // T, W and X allow only an author field and an optional page field; a third field is
            // rejected.
            if (fields.size() > 2) {
                throw new DicReferenceParsingException("Bad reference coding, too many fields", errMsg);
            }
            return new DicReferenceTWX(refType, referenceString, fields.get(0), fields.size() > 1 ? fields.get(1) : null);
        }
        if ("3".equals(type)) {
            DicDataLibrariesCodes dic = dicProvider.getDataLibrariesCodes();
            String code = fields.get(0);
            if (!dic.containsKey(code)) {
                throw new DicReferenceParsingException("Unknown data library", code);
            }
            // The library code is checked before the field count; library, version and MAT give at
            // most three fields.
            if (fields.size() > 3) {
                throw new DicReferenceParsingException("Bad reference coding, too many fields", errMsg);
            }
            return new DicReferenceDataLibrary(refType, referenceString, dic.getDataLibraryCode(code),
                    fields.size() > 1 ? fields.get(1) : null, fields.size() > 2 ? fields.get(2) : null);
        }
        // Any other key of the reference types dictionary is known but not decoded here.
        throw new DicReferenceParsingException("Unsupported reference type", type);
    }

    private static DicReferencePRS parseReport(ArcDicProvider dicProvider, ReferenceType refType, String referenceString,
            List<String> fields, String errMsg) throws DicReferenceParsingException {
        DicReportCodes dic = dicProvider.getReportCodes();
        // Cannot be null here, because the caller has already rejected a null first field.
        String codeNumber = fields.get(0);
        // the report code is the longest part before a '-' that is in the dictionary
        String code = null;
        String number = null;
        // Starts at the last hyphen and moves left, so the longest prefix is tried first; i > 0
        // stops before a leading hyphen, so the code is never empty. For "ABC-DEF-12", "ABC-DEF"
        // is tried before "ABC", and a match on "ABC-DEF" gives the number "12". With no hyphen at
        // all the loop never runs.
        for (int i = codeNumber.lastIndexOf('-'); i > 0; i = codeNumber.lastIndexOf('-', i - 1)) {
            if (dic.containsKey(codeNumber.substring(0, i))) {
                code = codeNumber.substring(0, i);
                number = codeNumber.substring(i + 1);
                break;
            }
        }
        if (code == null) {
            throw new DicReferenceParsingException("Unknown report code", codeNumber);
        }
        // A trailing hyphen, as in "ABC-", leaves an empty number.
        if (number.length() == 0) {
            throw new DicReferenceParsingException("Bad reference coding, missing report number", errMsg);
        }
        int i = 1;
        String volumePart = null;
        // A volume/part field must be wrapped in parentheses; any other field at this index is
        // read as the page.
        if (i < fields.size() && isParenthesized(fields.get(i))) {
            volumePart = unparenthesize(fields.get(i));
            i++;
        }
        String page = null;
        String work = null;
        // Fields ["ABC-12", "(3)", "45(2)"] give volumePart "3", page "45" and work "2".
        if (i < fields.size()) {
            String[] pp = pagePaper(fields.get(i), errMsg);
            page = pp[0];
            work = pp[1];
            i++;
        }
        if (i < fields.size()) {
            throw new DicReferenceParsingException("Bad reference coding, too many fields", errMsg);
        }
        return new DicReferencePRS(refType, referenceString, dic.getReportCode(code), number, volumePart, page, work);
    }

    /**
     * @return volume, issue or part, page, paper from the fields after the code
     */
    private static String[] volumePartPagePaper(List<String> fields, String errMsg) throws DicReferenceParsingException {
        String[] result = new String[4];
        int i = 1;
        // A field at index 1 that is not wrapped in parentheses is the volume, and that includes a
        // null (empty) field. A wrapped field means there is no volume, so the part is read from
        // that same index.
        if (i < fields.size() && !isParenthesized(fields.get(i))) {
            result[0] = fields.get(i);
            i++;
        } else if (i < fields.size() && fields.get(i) == null) {
            i++;
        }
        // "(2)" gives the part "2"; "()" gives null through unparenthesize.
        if (i < fields.size() && isParenthesized(fields.get(i))) {
            result[1] = unparenthesize(fields.get(i));
            i++;
        }
        // The next field is page(paper): "PR,104,(2),1023(A)" yields volume 104, part 2, page 1023
        // and paper A.
        if (i < fields.size()) {
            String[] pp = pagePaper(fields.get(i), errMsg);
            result[2] = pp[0];
            result[3] = pp[1];
            i++;
        }
        // A field left over after the page, as in "PR,104,1023,5", is rejected.
        if (i < fields.size()) {
            throw new DicReferenceParsingException("Bad reference coding, too many fields", errMsg);
        }
        return result;
    }

    /**
     * @return page and paper of "page(paper)" (either may be absent)
     */
    private static String[] pagePaper(String field, String errMsg) throws DicReferenceParsingException {
        // An empty field leaves both page and paper null.
        if (field == null) {
            return new String[2];
        }
        int iOpen = field.indexOf('(');
        if (iOpen < 0) {
            return new String[] { field, null };
        }
        // The paper must close the field: "12(3" and "12(3)x" are both rejected.
        if (!field.endsWith(")")) {
            throw new DicReferenceParsingException("Bad reference coding, unbalanced parenthesis", errMsg);
        }
        String page = field.substring(0, iOpen).trim();
        String paper = field.substring(iOpen + 1, field.length() - 1).trim();
        // "(7)" gives page null and paper "7"; "12()" gives page "12" and paper null.
        return new String[] { page.length() == 0 ? null : page, paper.length() == 0 ? null : paper };
    }

    private static boolean isParenthesized(String field) {
        // A null field does not count as wrapped, which lets an empty field stand for a missing
        // volume.
        return field != null && field.startsWith("(") && field.endsWith(")") && field.length() >= 2;
    }

    private static String unparenthesize(String field) {
        // Strips exactly one outer pair of parentheses and trims what is left; blank contents
        // become null.
        String s = field.substring(1, field.length() - 1).trim();
        return s.length() == 0 ? null : s;
    }

    /**
     * @return the comma separated fields (not splitting inside parentheses), null for an empty
     *         one
     */
    private static List<String> split(String s) {
        List<String> result = new ArrayList<String>();
        // depth counts the open parentheses, so a comma inside them, as in "12(3,4)", stays within
        // one field.
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                result.add(emptyToNull(s.substring(start, i)));
                start = i + 1;
            }
        }
        // The last field is added after the loop, so "a,b," yields three fields with the last one
        // null, and "" yields a single null field.
        result.add(emptyToNull(s.substring(start)));
        return result;
    }

    private static String emptyToNull(String s) {
        // Trimming makes a blank field such as " " count as empty, so it too becomes null.
        String t = s.trim();
        return t.length() == 0 ? null : t;
    }
}

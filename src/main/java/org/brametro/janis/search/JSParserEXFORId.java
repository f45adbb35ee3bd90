/*
 * Recognizes EXFOR identifiers: a letter or digit plus four digits, then optionally a dot and a
 * subaccession of one to three digits, then optionally a dot and one pointer character;
 * "a1234.002.b" gives accession "A1234", subaccession 2 and pointer 'b'.
 */
package org.brametro.janis.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accept any word shaped like an EXFOR ID.
 */
public class JSParserEXFORId extends JSParser {

    private final Pattern pat = Pattern.compile("([A-Za-z0-9][0-9]{4})(?:|\\.([0-9]{1,3})(?:|\\.([A-Za-z0-9])))");

    @Override
    public JSToken parse(String word) {
        Matcher mat = pat.matcher(word);
        if (mat.matches()) {
            String acc = mat.group(1).toUpperCase();
            Integer subacc = (mat.group(2) == null) ? null : Integer.valueOf(mat.group(2));
            Character ptr = (mat.group(3) == null) ? null : Character.valueOf(mat.group(3).charAt(0));
            return new JSTokenEXFORId(word, acc, subacc, ptr);
        } else {
            return null;
        }
    }

}

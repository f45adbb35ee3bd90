/*
 * Accepts a year, or a range of years joined by a dash, where every year lies between
 * MIN_VALID_YEAR and MAX_VALID_YEAR, and returns a JSTokenDate in which a null bound means
 * open-ended; anything else yields null.
 */
package org.brametro.janis.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse a date (year only) or a valid year range.
 */
public class JSParserDate extends JSParser {
   
    private static final int MIN_VALID_YEAR = 1900;
    private static final int MAX_VALID_YEAR = 2099;
    
    /**
     * All three groups are optional and the dash may have spaces around it, so "1990", "1990-",
     * "-2000" and "1990 - 2000" all match; two years with no dash, such as "19902000", also match
     * but are refused below.
     */
    private final Pattern pat = Pattern.compile("([0-9]{4})?( *- *)?([0-9]{4})?");

    @Override
    public JSToken parse(String word) {
        Matcher mat = pat.matcher(word);
        if (mat.matches()) {
            Integer y1 = (mat.group(1) == null) ? null : Integer.valueOf(mat.group(1));
            String dash = (mat.group(2) == null) ? null : mat.group(2).trim(); // trim = workaround for [ - ]
            Integer y2 = (mat.group(3) == null) ? null : Integer.valueOf(mat.group(3));

            if (y1 != null) {
                if (y2 != null) {
                    // dates[dash]dates
                    if ((dash != null) && (isValidYear(y1)) && isValidYear(y2) && (y1 <= y2)) {
                        return new JSTokenDate(word, y1, y2);
                    }
                } else {
                    // dates[dash]
                    if (isValidYear(y1)) {
                        // A lone year gives a one-year range such as 1990..1990; a trailing dash
                        // leaves the upper bound open.
                        return (dash == null) ? new JSTokenDate(word, y1, y1) : new JSTokenDate(word, y1, null);
                    }
                }
            } else {
                if ((y2 != null) && isValidYear(y2)) {
                    // [dash]dates
                    return (dash == null) ? new JSTokenDate(word, y2, y2) : new JSTokenDate(word, null, y2);
                }
            }

        }

        return null;
    }

    private boolean isValidYear(Integer year) {
        int y = year.intValue();
        return ((y >= MIN_VALID_YEAR) && (y <= MAX_VALID_YEAR));
    }
}

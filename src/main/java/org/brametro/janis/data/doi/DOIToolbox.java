package org.brametro.janis.data.doi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Digital object identifiers (DOI, "10.&lt;registrant&gt;/&lt;suffix&gt;") found in free text.
 */
public final class DOIToolbox
{
    private static final DOIToolbox instance = new DOIToolbox();

    /** A DOI in a text: directory indicator 10, registrant code, suffix up to a blank */
    private static final Pattern DOI_IN_TEXT = Pattern.compile("\\b(10\\.[0-9]{4,9}(?:\\.[0-9]+)*/\\S+)");
    /** A whole valid DOI */
    private static final Pattern DOI = Pattern.compile("10\\.[0-9]{4,9}(?:\\.[0-9]+)*/[-._;()/:<>\\[\\]A-Za-z0-9]+");

    private DOIToolbox()
    {
    }

    public static DOIToolbox getInstance()
    {
        return instance;
    }

    /**
     * @return the first DOI of the text (without a trailing period, comma or semicolon), "" if
     *         there is none
     */
    public String extractDoi(String text)
    {
        // The text must not be null; only the first match is returned, even when the text holds
        // several DOIs.
        Matcher m = DOI_IN_TEXT.matcher(text);
        if (!m.find()) {
            return "";
        }
        String doi = m.group(1);
        // Strips several marks in a row, e.g. "10.1000/xyz.;" gives "10.1000/xyz". The loop stops
        // at the '/' at the latest.
        while (doi.length() > 0 && ".,;".indexOf(doi.charAt(doi.length() - 1)) >= 0) {
            doi = doi.substring(0, doi.length() - 1);
        }
        return doi;
    }

    /**
     * @return true if the DOI is well formed (directory 10, numeric registrant code, suffix of
     *         allowed characters)
     * @throws DOIException if there is no DOI to check
     */
    public boolean isValid(String doi)
        throws DOIException
    {
        if (doi == null || doi.trim().length() == 0) {
            throw new DOIException("No DOI to check");
        }
        // Blanks around the DOI are ignored. A suffix with a character outside the allowed set,
        // e.g. '#', fails.
        return DOI.matcher(doi.trim()).matches();
    }
}

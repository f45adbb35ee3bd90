package org.brametro.janis.format.nubase.filters;

/**
 * NUBASE parser
 *
 */
public abstract class NUBASE_Parser
{
    /**
     * Extract a string into a given StringBuilder from begin to end position and replace each of this
     * character by a space
     * 
     * @param line
     *            The StringBuilder from which extraction is performed
     * @param colBegin
     *            first character to extract (included)
     * @param colEnd
     *            end character to extract (excluded)
     * @return The duplicate extracted string, trimmed
     */
    protected static String extractField(StringBuilder line, int colBegin, int colEnd)
    {
        // A field starting past the end of a short line is empty; a field starting exactly at the
        // end also yields "" through the substring below.
        if (colBegin > line.length())
        {
            return "";
        }

        // The end column is clamped, so Integer.MAX_VALUE can mean "to end of line".
        String s = line.substring(colBegin, Math.min(colEnd, line.length())).trim();
        // Blanking the consumed columns lets callers detect leftover unparsed text once all fields
        // are extracted.
        for (int i = colBegin; i < Math.min(colEnd, line.length()); i++)
        {
            line.setCharAt(i, ' ');
        }
        return s.length() > 0 ? s : "";
    }

}

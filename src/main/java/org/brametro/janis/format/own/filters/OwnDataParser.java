package org.brametro.janis.format.own.filters;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.StringTokenizer;

import org.brametro.janis.format.own.filters.OwnDataRawTable.Row;

/**
 * Utility class to parse pasted tabular data.
 */
public class OwnDataParser
{

    private OwnDataParser()
    {
    }

    /**
     * Splits pasted text into lines. Discard empty lines.
     * 
     * @param pastedText raw pasted text
     * @return one string element per non empty line
     * @throws OwnDataException if the text cannot be read
     */
    public static List<String> getNonEmptyLines(String pastedText)
        throws OwnDataException
    {
        // Reading from a StringReader does not do real I/O, so the catch only satisfies the
        // checked IOException.
        try
        {
            List<String> result = new ArrayList<>();
            LineNumberReader r = new LineNumberReader(new StringReader(pastedText));
            String line;
            while ((line = r.readLine()) != null)
            {
                String trimmed = line.trim();
                // A line holding only blanks counts as empty, but kept lines are returned
                // untrimmed.
                if (trimmed.length() > 0)
                    result.add(line);
            }
            return result;
        } catch (IOException e)
        {
            throw new OwnDataException("Cannot find non empty lines");
        }
    }

    /**
     * Finds all common delimiters in all lines.
     * 
     * @param lines non empty lines to be parsed
     * @return set of all common delimiters
     */
    public static EnumSet<OwnDataSeparator> detectSeparators(List<String> lines)
    {
        // An empty list would leave the common set null, so it is refused up front.
        if (lines.isEmpty())
            throw new IllegalArgumentException("lines is empty");

        EnumSet<OwnDataSeparator> commonCandidates = null;
        for (String line : lines)
        {
            EnumSet<OwnDataSeparator> candidates = EnumSet.noneOf(OwnDataSeparator.class);
            for (int i = 0; i < line.length(); i++)
            {
                char ch = line.charAt(i);
                if (OwnDataSeparator.isSeparatorChar(ch))
                {
                    candidates.add(OwnDataSeparator.forDelimChar(ch));
                }
            }
            // The first line seeds the set; each later line can only shrink it by intersection.
            if (commonCandidates == null)
                commonCandidates = candidates;
            else
                commonCandidates.retainAll(candidates);
            // Once no separator is shared by all lines, later lines cannot add any back.
            if (commonCandidates.isEmpty())
                break;
        }
        // Space is kept only as a last resort: with "1, 2" on every line, comma and space both
        // match, and only comma is used.
        if (commonCandidates.contains(OwnDataSeparator.SPACE) && commonCandidates.size() > 1)
            commonCandidates.remove(OwnDataSeparator.SPACE);
        return commonCandidates;
    }

    /**
     * Parses lines into a table, cutting lines into cells.
     * Cells are trimmed.
     * 
     * @param lines non empty lines to be parsed
     * @param separators common delimiters in all lines
     * @param mergeSeparators if {@code true} merges consecutive separators instead of adding empty cells
     * @return table filled with pasted data
     */
    public static OwnDataRawTable parseTable(List<String> lines, EnumSet<OwnDataSeparator> separators,
        boolean mergeSeparators)
    {
        // With no separator each line becomes a single trimmed cell.
        if (separators.isEmpty())
        {
            List<Row> rows = new ArrayList<OwnDataRawTable.Row>(lines.size());
            for (String line : lines)
            {
                rows.add(new Row(line.trim()));
            }
            return new OwnDataRawTable(rows.toArray(new Row[0]));
        }

        StringBuilder sb = new StringBuilder();
        for (OwnDataSeparator sep : separators)
        {
            sb.append(sep.getDelim());
        }
        String delims = sb.toString();
        List<Row> rows = new ArrayList<OwnDataRawTable.Row>(lines.size());
        for (String line : lines)
        {
            // Delimiters are returned as tokens so that runs of them can be seen and turned into
            // empty cells.
            StringTokenizer st = new StringTokenizer(line, delims, true);
            List<String> tokensList = new ArrayList<>(st.countTokens());
            boolean previousWasDelim = true;
            while (st.hasMoreTokens())
            {
                String tok = st.nextToken();
                // Any one-character token found in the delimiter string is a separator, never a
                // cell.
                if (tok.length() == 1 && delims.indexOf(tok.charAt(0)) >= 0)
                {
                    // A delimiter that follows another delimiter, or starts the line, adds an
                    // empty cell.
                    if (previousWasDelim && !mergeSeparators)
                    {
                        tokensList.add("");
                    }
                    previousWasDelim = true;
                } else
                {
                    tokensList.add(tok.trim());
                    previousWasDelim = false;
                }
            }
            // A trailing delimiter yields one empty last cell unless separators are merged.
            if (previousWasDelim && !mergeSeparators)
                tokensList.add("");
            String[] tokens = tokensList.toArray(new String[0]);
            Row row = new Row(tokens);
            rows.add(row);
        }
        return new OwnDataRawTable(rows.toArray(new Row[0]));
    }
}

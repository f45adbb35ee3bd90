/*
 * Turns a text file of energies into a BoundsGroupSet named after the file. The file is read as
 * UTF-8 line by line, each non-comment line is split into numeric tokens, and all values are
 * sorted ascending before the set is built. An unreadable file or an unparsable token is reported
 * as a BadGroupException.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads group bounds from a text file: energies in eV separated by blanks, commas or line
 * breaks, in any order; lines starting with # are comments.
 */
public final class FileGivenGroupSetParser
{
    private FileGivenGroupSetParser()
    {
    }

    public static BoundsGroupSet parseFile(File file) throws BadGroupException
    {
        List<Double> values = new ArrayList<Double>();
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
        {
            String line;
            // Counts every physical line, comments and blanks included, so error messages give the
            // real 1-based line.
            int lineNumber = 0;
            while ((line = reader.readLine()) != null)
            {
                lineNumber++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                {
                    continue;
                }
                // Whitespace, commas and semicolons all separate values; a leading separator, as
                // in ",1.0", yields an empty first token that is skipped below.
                for (String token : line.split("[\\s,;]+"))
                {
                    if (token.isEmpty())
                    {
                        continue;
                    }
                    try
                    {
                        values.add(Double.valueOf(token));
                    }
                    catch (NumberFormatException e)
                    {
                        // A # after a value is not a comment: "1.0 # x" fails here on the token #.
                        throw new BadGroupException("Invalid energy [" + token + "] at line " + lineNumber + " of " + file.getName(), 6);
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new BadGroupException("Cannot read the groups file " + file.getPath() + " : " + e.getMessage(), 6);
        }
        double[] bounds = new double[values.size()];
        for (int i = 0; i < bounds.length; i++)
        {
            bounds[i] = values.get(i);
        }
        // Sorting allows any order in the file; duplicates are kept, and an empty file gives an
        // empty array.
        Arrays.sort(bounds);
        return new BoundsGroupSet(file.getName(), bounds);
    }
}

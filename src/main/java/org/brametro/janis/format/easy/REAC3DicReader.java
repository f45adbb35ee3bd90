package org.brametro.janis.format.easy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a REAC3 dictionary file. Each line gives the 3-character EASY code in its first 3
 * columns, then, after blanks, the short EXFOR reaction as EASYFilterOutput builds it (SF2,SF3
 * in parentheses, the isomeric suffix of the product, then SF5 to SF8):
 * <pre>
 * N,P (N,P),,SIG
 * NGM (N,G)-M,,SIG
 * </pre>
 * Blank lines and lines starting with '#' are comments.
 */
public final class REAC3DicReader
{
  private static final int REAC3_LENGTH = 3;

  private REAC3DicReader()
  {
  }

  public static REAC3Dic read(File file) throws IOException
  {
    final REAC3Dic result = new REAC3Dic();
    // ISO-8859-1 maps every byte to a character, so decoding cannot fail on odd bytes.
    final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1));
    try
    {
      String line;
      int lineNumber = 0;
      while ((line = reader.readLine()) != null)
      {
        lineNumber++;
        // Only a '#' in the first column marks a comment; an indented '#' line is read as data.
        if (line.trim().length() == 0 || line.startsWith("#"))
        {
          continue;
        }
        // A line of 3 or fewer characters has no reaction and is rejected below.
        final String reaction = line.length() > REAC3_LENGTH ? line.substring(REAC3_LENGTH).trim() : "";
        if (reaction.length() == 0)
        {
          throw new IOException("Line " + lineNumber + " of " + file + " : reaction missing [" + line + "]");
        }
        try
        {
          // The code is the first 3 columns as they stand, blanks included, e.g. "N,P".
          result.put(reaction, line.substring(0, REAC3_LENGTH));
        }
        catch (IllegalArgumentException e)
        {
          // Rethrown as IOException so that the message carries the line number and the file.
          throw new IOException("Line " + lineNumber + " of " + file + " : " + e.getMessage(), e);
        }
      }
    }
    finally
    {
      // Closed in finally so the file is released even when a line is rejected.
      reader.close();
    }
    return result;
  }
}

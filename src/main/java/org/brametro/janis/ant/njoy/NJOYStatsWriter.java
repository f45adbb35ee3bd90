/*
 * Appends tab-separated statistics rows, one per input tape, to a file shared by concurrent
 * callers.
 */
package org.brametro.janis.ant.njoy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

public class NJOYStatsWriter
{
    private static final String COLUMN_SEPARATOR = "\t";

    private final PrintWriter   pw;
    private List<String>        printedHeaders;

    public NJOYStatsWriter(final File statsFile) throws FileNotFoundException
    {
        final boolean exist = statsFile.exists();
        // Append mode keeps the output of earlier runs, and auto-flush writes each row out as
        // println is called.
        this.pw = new PrintWriter(new FileOutputStream(statsFile, true), true);
        if (exist)
        {
            // The separator marks where this run starts in a file that already existed.
            this.pw.println("------------ new run ------------");
        }
    }

    public synchronized void printStats(final String inputTapeRadix, final List<String> headers,
                                        final List<Object> values)
    {
        // The header line is printed again whenever the headers differ, by equals, from the last
        // printed ones, so each block of rows has its own header. Every header and value is
        // followed by a tab, including the last one.
        if ((this.printedHeaders == null) || !this.printedHeaders.equals(headers))
        {
            this.pw.print("Input" + COLUMN_SEPARATOR);
            for (String hdr : headers)
            {
                this.pw.print(hdr + COLUMN_SEPARATOR);
            }
            this.pw.println();
            this.printedHeaders = headers;
        }
        this.pw.print(inputTapeRadix + COLUMN_SEPARATOR);
        for (Object val : values)
        {
            this.pw.print(String.valueOf(val) + COLUMN_SEPARATOR);
        }
        this.pw.println();
    }

    public synchronized void close()
    {
        this.pw.close();
    }
}

/*
 * Writes import diagnostics as prefixed text lines and keeps counts, sums and extrema in memory
 * until close, when it dumps them as a text report. Error, warning, info and exception calls print
 * at once to errWriter. Statistic, sum and extrema calls go to an ImportStatistics that is created
 * on first use. The file constructor sends messages and statistics to separate .err and .stats
 * files and falls back to standard error when a file can't be opened. The stream constructor
 * either shares that stream for statistics or drops them at output time.
 */
package org.brametro.janis.format.tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.tools.ImportStatistics.ExtremaEntry;
import org.brametro.janis.format.tools.ImportStatistics.StatisticsEntry;
import org.brametro.janis.format.tools.ImportStatistics.SumEntry;

/**
 * LOG on a file
 * two files are maintained :
 * err for errors and warnings
 * stats for statistics
 */
public class ImportFileLogger
implements ImportLogger
{

    /** logger for this class */
    private static final Logger logger = Logger.getLogger(ImportFileLogger.class);

    /** print writer for errors, warnings, ... */
    private PrintWriter errWriter = null;

    /** print writer for statistics */
    private PrintWriter statsWriter = null;

    /** exception prefix */
    private static final String HEAD_EXCEPTION = "EXCEPTION> ";
    /** error prefix */
    private static final String HEAD_ERROR     = "ERROR    > ";
    /** warning prefix */
    private static final String HEAD_WARNING   = "WARNING  > ";
    /** information prefix */
    private static final String HEAD_INFO      = "INFO     > ";

    /** statistics */
    private ImportStatistics statistics = null;

    /**
     * Constructor defining the file for messages and the file for statistics
     * @param logFolder folder where to create the log files
     * @param logFilenameWithoutExtension name of the log files without extension
     */
    public ImportFileLogger(final File     logFolder,
                            final String   logFilenameWithoutExtension)
    {
        // the ERR file
        final File errFile = new File(logFolder, logFilenameWithoutExtension+".err");
        // If the .err file can't be opened, messages go to standard error instead, so later calls
        // never see a null errWriter.
        try
        {
            // The file is created or truncated here, so an unwritable folder or a bad charset is
            // reported once, at construction.
            errWriter = new PrintWriter(errFile, "UTF-8");
        }
        catch(final IOException e)
        {
            logger.error("Can't create ERR file ["+errFile.getAbsolutePath()+"]", e);
            errWriter = new PrintWriter(System.err);
        }
        // the STATS file
        final File statsFile = new File(logFolder, logFilenameWithoutExtension+".stats");
        // Same fallback as for the .err file, so statsWriter is never null with this constructor.
        try
        {
            statsWriter = new PrintWriter(statsFile, "UTF-8");
        }
        catch(final IOException e)
        {
            logger.error("Can't create STATS file ["+statsFile.getAbsolutePath()+"]", e);
            statsWriter = new PrintWriter(System.err);
        }
    }

    /**
     * Constructor defining the stream where to send messages and a flag to send statistics in the same stream
     * @param outputStream stream where to send messages
     * @param dumpStatistics flag indicating if we have to send statistics on the same stream
     */
    public ImportFileLogger(final OutputStream outputStream,
                            final boolean      dumpStatistics)
    {
        // The writer has no auto-flush, so output reaches the stream only when its buffer fills or
        // close flushes it.
        errWriter   =   new PrintWriter(outputStream);
        // When dumpStatistics is false, statistics are still collected in memory, but close finds
        // a null statsWriter and never prints them; when true, they follow all messages on the
        // same stream.
        statsWriter = dumpStatistics ? errWriter : null;
    }

    @Override
    public void close()
    {
        // Statistics are written only here, and a null field means no statistic, sum or extrema
        // call was ever made, so nothing is printed.
        if(statistics!=null && statsWriter!=null)
        {
            writeStatistics(statsWriter, statistics);
            statsWriter.close();
        }
        // In the shared-stream case this writer was already closed through statsWriter; a second
        // close of a PrintWriter has no effect.
        errWriter.close();
    }

    @Override
    public void error(final String     message,
                      final FormatRefs formatRefs,
                      final Position   position)
    {
        // References and position are joined by string concatenation, so a null argument prints as
        // "null", for example "ERROR    > bad value @(null) @(null)".
        errWriter.println(HEAD_ERROR+message+" @("+formatRefs+") @("+position+")");
    }

    @Override
    public void exception(final Throwable t)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(HEAD_EXCEPTION);
        // Appending a Class uses its toString, so an IOException gives "EXCEPTION> class
        // java.io.IOException - message".
        sb.append(t.getClass());
        if(t.getMessage()!=null)
        {
            sb.append(" - ");
            sb.append(t.getMessage());
        }
        errWriter.println(sb.toString());
        // stack trace
        t.printStackTrace(errWriter);
    }

    @Override
    public void exception(final Throwable  t,
                          final FormatRefs formatRefs,
                          final Position   position)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(HEAD_EXCEPTION);
        // The message is added only when non-null, but references and position are always
        // appended, printed as "null" when absent.
        sb.append(t.getClass());
        if(t.getMessage()!=null)
        {
            sb.append(" - ");
            sb.append(t.getMessage());
        }
        // add the references
        sb.append(" @(");
        sb.append(formatRefs);
        sb.append(')');
        // add the position
        sb.append(" @(");
        sb.append(position);
        sb.append(')');
        errWriter.println(sb.toString());
        // stack trace
        t.printStackTrace(errWriter);
    }

    @Override
    public void extrema(final String     key,
                        final double     value,
                        final FormatRefs formatRefs)
    {
        // Extrema bookkeeping is delegated to ImportStatistics, which stores the value together
        // with the given references.
        getStatictics().updateExtrema(key, value, formatRefs);
    }

    @Override
    public void message(final String message)
    {
        // Info lines carry no references or position, unlike errors and warnings.
        errWriter.println(HEAD_INFO+message);
    }

    /**
     * formatRefs must not be null, because clone() is called on it before the key is counted.
     */
    @Override
    public void statistic(final String     keyType,
                          final String     keyDetail,
                          final FormatRefs formatRefs)
    {
        // the statistics
        getStatictics().incrementKey(keyType, keyDetail, formatRefs.clone());
    }

    @Override
    public void sum(final String key, final int nb)
    {
        // Sums are accumulated under the key and appear only in the close-time report.
        getStatictics().incrementSum(key, nb);
    }

    @Override
    public void warning(final String      messageType,
                        final String      messageDetail,
                        final FormatRefs  formatRefs,
                        final Position    position)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(HEAD_WARNING);
        sb.append(messageType);
        // The detail is bracketed only when present; for type "DUP" with a null detail the line
        // reads "WARNING  > DUP @(refs) @(pos)".
        if(messageDetail!=null)
        {
            sb.append(" [");
            sb.append(messageDetail);
            sb.append(']');
        }
        // add the references
        sb.append(" @(");
        sb.append(formatRefs);
        sb.append(')');
        // add the position
        sb.append(" @(");
        sb.append(position);
        sb.append(')');
        errWriter.println(sb.toString());
    }

    /**
     * Get the statistics, creating them if needed
     * @return the statistics
     */
    private ImportStatistics getStatictics()
    {
        // Creating the statistics lazily is what lets close treat a null field as nothing to
        // report.
        if(statistics==null)
            statistics = new ImportStatistics();
        return statistics;
    }

    /**
     * write the statistics
     * @param pw printwriter for writing statistics
     * @param statistics statistics
     */
    private void writeStatistics(final PrintWriter       pw,
                                 final ImportStatistics statistics)
    {
        // the statistics
        final TreeMap<String, ExtremaEntry> treeMapExtrema = statistics.getTreeMapExtrema();
        final Map<String, SortedMap<String,StatisticsEntry>> mapTreeMapStats    = statistics.getTreeMapStats();
        final TreeMap<String, SumEntry> treeMapSums = statistics.getTreeMapSums();
        // When all three collections are empty the method returns before the "Statistics :"
        // header, so no empty report is written.
        if ( (treeMapExtrema.isEmpty()) &&
             (mapTreeMapStats.isEmpty()) &&
             (treeMapSums.isEmpty()) )
            return;
        pw.println("Statistics :");
        if(!mapTreeMapStats.isEmpty())
        {
            pw.println("--- counts ---------");
            // Each key type prints as a group heading, with its details indented two spaces
            // beneath it, in the sorted order of the inner map.
            for (final Entry<String,SortedMap<String, StatisticsEntry>> en : mapTreeMapStats.entrySet())
            {
                final String keyType = en.getKey();
                final SortedMap<String, StatisticsEntry> treeMap = en.getValue();
                pw.println(keyType+":");
                for (final Entry<String,StatisticsEntry> en2 : treeMap.entrySet())
                {
                    final String keyDetail = en2.getKey();
                    final StatisticsEntry entry = en2.getValue();
                    pw.print("  ");
                    // Each entry is printed through its own toString, so the layout of a count
                    // line is set by StatisticsEntry.
                    pw.println(keyDetail+" : "+entry);
                }
            }
        }
        if(!treeMapSums.isEmpty())
        {
            pw.println("--- sums ---------");
            // The sums come from a TreeMap, so their keys print in ascending natural order.
            for (final Entry<String, SumEntry> en : treeMapSums.entrySet())
            {
                final String key = en.getKey();
                final SumEntry entry = en.getValue();
                pw.println(key+" : "+entry);
            }
        }
        // Extrema are printed last, after counts and sums, again in the TreeMap's key order.
        if(!treeMapExtrema.isEmpty())
        {
            pw.println("--- extrema ---------");
            for (final Entry<String, ExtremaEntry> en : treeMapExtrema.entrySet())
            {
                final String key = en.getKey();
                final ExtremaEntry entry = en.getValue();
                pw.println(key+" : "+entry);
            }
        }
    }

}

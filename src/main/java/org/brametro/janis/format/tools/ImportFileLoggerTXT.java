/*
 * Writes import diagnostics as prefixed text lines and gathers statistics in memory until close
 * prints them. One constructor opens a .err and a .stats file in a folder, falling back to
 * standard error if either cannot be created. The other writes everything to a given stream and
 * prints statistics there only when asked. Error, warning, message and exception calls print at
 * once to the error writer, while extrema, statistic and sum only update an ImportStatistics built
 * on first use. Callers must call close to get the statistics written and the writers flushed and
 * closed.
 */
package org.brametro.janis.format.tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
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

public class ImportFileLoggerTXT implements ImportLogger {
  private static final Logger logger = Logger.getLogger(ImportFileLoggerTXT.class);

  public static final Charset CHARSET = StandardCharsets.UTF_8;

  /**
   * Heads are padded to one width so the text after the '>' lines up across kinds.
   */
  private static final String HEAD_EXCEPTION = "EXCEPTION> ";
  private static final String HEAD_ERROR     = "ERROR    > ";
  private static final String HEAD_WARNING   = "WARNING  > ";
  private static final String HEAD_INFO      = "INFO     > ";

  private PrintWriter         errWriter      = null;
  private PrintWriter         statsWriter    = null;
  private ImportStatistics    statistics     = null;

  public ImportFileLoggerTXT(File logFolder, String logFilenameWithoutExtension) {
    // ERR LOG
    {
      // Both files share the base name and differ only in extension, for example import.err and
      // import.stats.
      File errFile = new File(logFolder, logFilenameWithoutExtension + ".err");
      try {
        errWriter = new PrintWriter(errFile, CHARSET.name());
      } catch (IOException e) {
        logger.error("Can't create ERR file [" + errFile.getAbsolutePath() + "]", e);
        // Fallback writes to standard error in the platform default charset, not UTF-8, and
        // construction still completes.
        errWriter = new PrintWriter(new OutputStreamWriter(System.err, Charset.defaultCharset()));
      }
    }
    // STATS
    {
      File statsFile = new File(logFolder, logFilenameWithoutExtension + ".stats");
      try {
        statsWriter = new PrintWriter(statsFile, CHARSET.name());
      } catch (IOException e) {
        logger.error("Can't create STATS file [" + statsFile.getAbsolutePath() + "]", e);
        statsWriter = new PrintWriter(new OutputStreamWriter(System.err, Charset.defaultCharset()));
      }
    }

  }

  public ImportFileLoggerTXT(OutputStream outputStream, boolean dumpStatistics) {
    errWriter = new PrintWriter(new OutputStreamWriter(outputStream, CHARSET));
    // With dumpStatistics false the statistics are still collected, but close never writes them.
    statsWriter = dumpStatistics ? errWriter : null;
  }

  @Override
  public void close() {
    // STATS (written first, the stats writer may be the error writer)
    if (statistics != null && statsWriter != null) {
      writeStatistics(statsWriter, statistics);
      statsWriter.close();
    }
    // When statsWriter is the same object as errWriter it was already closed above; closing a
    // PrintWriter again has no effect.
    errWriter.close();
  }

  @Override
  public void error(String message, FormatRefs formatRefs, Position position) {
    // A null refs or position prints as "null" through string concatenation, and refs come before
    // position, the reverse of ImportEventSender's order.
    errWriter.println(HEAD_ERROR + message + " @(" + formatRefs + ") @(" + position + ")");
  }

  @Override
  public void exception(Throwable t) {
    StringBuilder sb = new StringBuilder();
    sb.append(HEAD_EXCEPTION);
    sb.append(t.getClass());
    if (t.getMessage() != null) {
      sb.append(" - ");
      sb.append(t.getMessage());
    }
    errWriter.println(sb.toString());
    // The stack trace follows the header line in the same error output.
    t.printStackTrace(errWriter);
  }

  @Override
  public void exception(Throwable t, FormatRefs formatRefs, Position position) {
    StringBuilder sb = new StringBuilder();
    sb.append(HEAD_EXCEPTION);
    sb.append(t.getClass());
    if (t.getMessage() != null) {
      sb.append(" - ");
      sb.append(t.getMessage());
    }
    sb.append(" @(");
    sb.append(formatRefs);
    sb.append(')');
    sb.append(" @(");
    sb.append(position);
    sb.append(')');
    errWriter.println(sb.toString());
    t.printStackTrace(errWriter);
  }

  @Override
  public void extrema(String key, double value, FormatRefs formatRefs) {
    getStatictics().updateExtrema(key, value, formatRefs);
  }

  @Override
  public void message(String message) {
    errWriter.println(HEAD_INFO + message);
  }

  @Override
  public void statistic(String keyType, String keyDetail, FormatRefs formatRefs) {
    // Stores a clone rather than the caller's own FormatRefs object, which may keep changing. A
    // null formatRefs throws NullPointerException here.
    getStatictics().incrementKey(keyType, keyDetail, formatRefs.clone());
  }

  @Override
  public void sum(String key, int nb) {
    getStatictics().incrementSum(key, nb);
  }

  @Override
  public void warning(String messageType, String messageDetail, FormatRefs formatRefs,
                      Position position) {
    StringBuilder sb = new StringBuilder();
    sb.append(HEAD_WARNING);
    sb.append(messageType);
    if (messageDetail != null) {
      sb.append(" [");
      sb.append(messageDetail);
      sb.append(']');
    }
    sb.append(" @(");
    sb.append(formatRefs);
    sb.append(')');
    sb.append(" @(");
    sb.append(position);
    sb.append(')');
    errWriter.println(sb.toString());
  }

  /**
   * Creates the statistics on first use, so close can tell from null that none were recorded.
   */
  private ImportStatistics getStatictics() {
    if (statistics == null)
      statistics = new ImportStatistics();
    return statistics;
  }

  private void writeStatistics(PrintWriter pw, ImportStatistics statistics) {
    TreeMap<String, ExtremaEntry> treeMapExtrema = statistics.getTreeMapExtrema();
    Map<String, SortedMap<String, StatisticsEntry>> mapTreeMapStats = statistics.getTreeMapStats();
    TreeMap<String, SumEntry> treeMapSums = statistics.getTreeMapSums();

    // Prints nothing at all, not even the heading, when all three collections are empty. Sections
    // follow in the order counts, sums, extrema, and each one is skipped when it is empty.
    if (!treeMapExtrema.isEmpty() || !mapTreeMapStats.isEmpty() || !treeMapSums.isEmpty()) {
      pw.println("Statistics :");
      if (!mapTreeMapStats.isEmpty()) {
        pw.println("--- counts ---------");
        // Counts are grouped by keyType: each group prints as "type:" followed by indented "detail
        // : entry" lines in detail order.
        for (Entry<String, SortedMap<String, StatisticsEntry>> mapEntry : mapTreeMapStats.entrySet()) {
          String keyType = mapEntry.getKey();
          SortedMap<String, StatisticsEntry> treeMap = mapEntry.getValue();
          pw.println(keyType + ":");
          for (Entry<String, StatisticsEntry> detailEntry : treeMap.entrySet()) {
            String keyDetail = detailEntry.getKey();
            StatisticsEntry entry = detailEntry.getValue();
            pw.print("  ");
            pw.println(keyDetail + " : " + entry);
          }
        }
      }
      if (!treeMapSums.isEmpty()) {
        pw.println("--- sums ---------");
        for (Entry<String, SumEntry> en : treeMapSums.entrySet()) {
          String key = en.getKey();
          SumEntry entry = en.getValue();
          pw.println(key + " : " + entry);
        }
      }
      if (!treeMapExtrema.isEmpty()) {
        pw.println("--- extrema ---------");
        for (Entry<String, ExtremaEntry> en : treeMapExtrema.entrySet()) {
          String key = en.getKey();
          ExtremaEntry entry = en.getValue();
          pw.println(key + " : " + entry);
        }
      }

    }
  }
}

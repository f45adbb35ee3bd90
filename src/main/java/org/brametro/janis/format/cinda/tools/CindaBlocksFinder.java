package org.brametro.janis.format.cinda.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdFactory;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.data.dictionaries.cinda.NewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.OldNewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.data.labs.AreaId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.cinda.CINDA_SearchParameters;
import org.brametro.janis.database.cinda.CINDA_SearchResult;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.cinda.CINDA_Exception;
import org.brametro.janis.format.cinda.CINDA_FilterContext;
import org.brametro.janis.format.cinda.data.CINDA_Line;
import org.brametro.janis.format.cinda.filters.CINDA_InputStream;
import org.brametro.janis.format.cinda.filters.CINDA_LineFilter;
import org.brametro.tools.StringToolbox;

/**
 * Tool to read a CINDA exchange file and search JANIS for similar block
 * numbers.
 * 
 * <p><code>
 * CindaBlocksFinder &lt;connection id&gt; &lt;cinda exchange filename&gt;
 * </code></p>
 * 
 */
public class CindaBlocksFinder
{
  /**
   * CINDA connection id.
   */
  private final JanisConnectionId cindaConnectionId;

  /**
   * Cinda exchange file to process.
   */
  private final File exchangeFile;

  /**
   * Pretty printing helper.
   */
  private static char[] DOTS = new char[80];

  /**
   * Unique key cache.
   */
  private final Map<UniqueKeyCacheEntry, List<CINDA_SearchResult>> uniqueKeyCache;

  /**
   * Key to use for caching.
   */
  private static class UniqueKeyCacheEntry
  {
    /**
     * Material id.
     */
    private final MaterialId materialId;

    /**
     * Reaction Code.
     */
    private final String reactionIn;

    /**
     * Reaction Code.
     */
    private final String reactionOut;

    /**
     * Quantity Code.
     */
    private final NewCindaQuantityCode quantityCode;

    /**
     * Institute Code.
     */
    private final InstituteCode instituteCode;

    /**
     * Old Quantity Code.
     */
    private final OldNewCindaQuantityCode oldQuantityCode;

    /**
     * Construct a UniqueKeyCacheEntry.
     * 
     * @param theMaterialId
     *          Material id.
     * @param theReactionIn
     *          Reaction code incident.
     * @param theReactionOut
     *          Reaction code out going.
     * @param theQuantityCode
     *          Quantity code.
     * @param theInstituteCode
     *          Institute code.
     * @param theOldQuantityCode
     *          Old quantity code.
     */
    public UniqueKeyCacheEntry(MaterialId theMaterialId, String theReactionIn,
        String theReactionOut, NewCindaQuantityCode theQuantityCode,
        InstituteCode theInstituteCode,
        OldNewCindaQuantityCode theOldQuantityCode)
    {
      // No field is checked here; equals and hashCode dereference every field except the old
      // quantity code, so those five must be non-null.
      materialId = theMaterialId;
      reactionIn = theReactionIn;
      reactionOut = theReactionOut;
      quantityCode = theQuantityCode;
      instituteCode = theInstituteCode;
      oldQuantityCode = theOldQuantityCode;
    }

    /**
     * Check if two entries have the same key.
     * 
     * @param o
     *          Object to compare against
     * @return Result of comparison
     */
    @Override
    public boolean equals(Object o)
    {
      if (!(o instanceof UniqueKeyCacheEntry))
      {
        return false;
      }
      UniqueKeyCacheEntry e = (UniqueKeyCacheEntry) o;

      // A null old quantity code only matches another null one; any other null field makes this
      // throw.
      return materialId.equals(e.materialId)
          && reactionIn.equals(e.reactionIn)
          && reactionOut.equals(e.reactionOut)
          && quantityCode.equals(e.quantityCode)
          && instituteCode.equals(e.instituteCode)
          && (oldQuantityCode == null ? e.oldQuantityCode == null : oldQuantityCode
              .equals(e.oldQuantityCode));

    }

    /**
     * Get hash code, so we can use this in a hash map.
     * 
     * @return Hash code
     */
    @Override
    public int hashCode()
    {
      // Uses the same fields as equals, so equal keys always hash alike. A null old quantity code
      // adds nothing to the sum, and int overflow simply wraps.
      int hc = materialId.hashCode();

      hc += 17 * reactionIn.hashCode();
      hc += 17 * reactionOut.hashCode();
      hc += 17 * quantityCode.hashCode();
      hc += 17 * instituteCode.hashCode();

      if (oldQuantityCode != null)
      {
        hc += 17 * oldQuantityCode.hashCode();
      }

      return hc;
    }
  }

  /**
   * Comparison helper.
   */
  private static class CINDA_SearchResultBlockSequenceComparator implements
      Comparator<CINDA_SearchResult>, Serializable
  {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Compare two CINDA_SearchResults based on block and sequence.
     * 
     * @param s1
     *          Left hand argument
     * @param s2
     *          Right hand arguement
     * @return Return <0, =0 or >0 as standard comparator.
     */
    @Override
    public int compare(CINDA_SearchResult s1, CINDA_SearchResult s2)
    {
      // Orders by block number first and sequence number second. Ties on both return 0, and
      // Collections.sort is stable, so tied results keep their search order.
      if ((s1.getBlockNumber()).compareTo(s2.getBlockNumber()) < 0)
      {
        return -1;
      }
      if ((s1.getBlockNumber()).compareTo(s2.getBlockNumber()) > 0)
      {
        return 1;
      }

      if (s1.getSequenceNumber() < s2.getSequenceNumber())
      {
        return -1;
      }
      if (s1.getSequenceNumber() > s2.getSequenceNumber())
      {
        return 1;
      }
      return 0;
    }
  }

  /**
   * Construct a CindaBlocksFinder.
   * 
   * @param theCindaConnectionId
   *          Connection id.
   * @param theExchangeFile
   *          CINDA exchange file to process.
   */
  public CindaBlocksFinder(JanisConnectionId theCindaConnectionId,
      File theExchangeFile)
  {
    cindaConnectionId = theCindaConnectionId;
    exchangeFile = theExchangeFile;
    uniqueKeyCache = new HashMap<UniqueKeyCacheEntry, List<CINDA_SearchResult>>();
  }

  /**
   * Decodes the parameters and runs the finder.
   * 
   * @param argv
   *          Parameters.
   */
  public static void main(String[] argv)
  {
    try
    {
      // A wrong argument count exits with status -1 and prints no usage message.
      if (argv.length != 2)
      {
        System.exit(-1);
      }

      // Set all dots.
      Arrays.fill(DOTS, '-');

      // Parameters
      String cindaConnectionIdStr = argv[0];
      JanisConnectionId cindaConnectionId = JanisConnectionIdFactory
          .buildFromString(cindaConnectionIdStr);

      String exchangeFilename = argv[1];
      File exchangeFile = new File(exchangeFilename);

      CindaBlocksFinder cindaImport = new CindaBlocksFinder(cindaConnectionId,
          exchangeFile);
      // DOTS is filled above before this runs. If go were reached another way, the separator line
      // would print as 80 NUL characters.
      cindaImport.go();

    }
    catch (Throwable t)
    {
      // Every failure ends here, including the area and operation checks in go. The trace is
      // printed and main returns normally.
      t.printStackTrace();
    }
  }

  /**
   * Search the database for the lines matching the key of the given line.
   * Results are cached by key.
   * 
   * @param line
   *          Line to search
   * @param cindaConnection
   *          Connection to search
   * @param printer
   *          Printer for warning and error messages
   * @return List of corresponding {@link CINDA_SearchResult}s.
   */
  private List<CINDA_SearchResult> getDbMatchingLines(CINDA_Line line,
      JanisReadConnection cindaConnection, PrintWriter printer)
  {
    // The key covers material, both reaction parts, quantity, institute and old quantity code, so
    // lines differing only in block or sequence share one search.
    UniqueKeyCacheEntry uniqueKey = new UniqueKeyCacheEntry(line
        .getMaterialId(), line.getReactionIn(), line.getReactionOut(), line
        .getQuantityCode(), line.getInstituteCode(), line.getOldQuantityCode());
    List<CINDA_SearchResult> dbMatchingLines = uniqueKeyCache.get(uniqueKey);
    // A miss runs one database query. A hit returns the same list object, so every line sharing
    // the key prints the same results.
    if (dbMatchingLines == null)
    {
      dbMatchingLines = new ArrayList<CINDA_SearchResult>();

      // Not cached, so prepare and do the search!
      CINDA_SearchParameters searchParameters = new CINDA_SearchParameters();
      searchParameters.getMaterialCriteria().initWith(line.getMaterialId(),
          false);
      searchParameters.getReactionIncidentCriteria().addPattern(
          line.getReactionIn());
      searchParameters.getReactionOutgoingCriteria().addPattern(
          line.getReactionOut());
      // Only the new quantity code is searched. The old quantity code is part of the cache key but
      // not a criterion here.
      searchParameters.getQuantityCriteria().addPattern(
          line.getQuantityCode().getNewCindaQuantityCode());
      InstituteCode instituteCode = line.getInstituteCode();
      // The area code is matched as a single point, while country and lab codes are added as
      // patterns.
      searchParameters.getInstituteCriteria().getAreaCodeCriteria().addPoint(
          instituteCode.getAreaCode());
      searchParameters.getInstituteCriteria().getCountryCodeCriteria()
          .addPattern(instituteCode.getCountryCode());
      searchParameters.getInstituteCriteria().getLabCodeCriteria().addPattern(
          instituteCode.getInstituteCode());

      try
      {
        SearchResults cindaResults = cindaConnection.search(searchParameters);

        CINDA_SearchResult cindaResult;
        while (cindaResults.hasNext())
        {
          cindaResult = (CINDA_SearchResult) cindaResults.next();
          dbMatchingLines.add(cindaResult);
        }
        cindaResults.close();
        // The list is cached only after a complete read. On a search or connection error the empty
        // list is returned uncached, so the next line with this key queries again.
        uniqueKeyCache.put(uniqueKey, dbMatchingLines);
      }
      catch (SearchException se)
      {
        se.printStackTrace(printer);
      }
      catch (JanisConnectionException jce)
      {
        jce.printStackTrace(printer);
      }
    }

    return dbMatchingLines;
  }

  /**
   * Print the line followed by the matching database lines, sorted by block
   * and sequence. Lines of the same block are marked.
   * 
   * @param line
   *          The line read from the stream.
   * @param cindaConnection
   *          CINDA connection.
   * @param printer
   *          Error and warning output destination.
   */
  private void processCindaLine(CINDA_Line line,
      JanisReadConnection cindaConnection, PrintWriter printer)
  {
    printer.println(DOTS);

    printer.print("         ");
    printer.println(line.getCINDAString());

    List<CINDA_SearchResult> dbMatchingLines = getDbMatchingLines(line,
        cindaConnection, printer);

    CINDA_SearchResultBlockSequenceComparator comparator = new CINDA_SearchResultBlockSequenceComparator();
    // This sorts the cached list in place, so a list reused from the cache is already in order
    // when it is sorted again.
    Collections.sort(dbMatchingLines, comparator);
    CINDA_SearchResult cindaResult;
    // Result numbers printed after "nf=" start at 1 for each input line.
    int i = 1;
    for (Iterator iter = dbMatchingLines.iterator(); iter.hasNext();)
    {
      cindaResult = (CINDA_SearchResult) iter.next();

      printer.print("nf=");
      printer.print(StringToolbox.rightJustisfy(i, 3));
      // "==>" marks a database line whose block number equals the input line's block.
      if (cindaResult.getBlockNumber().equals(line.getBlockNumber()))
      {
        printer.print("==>");
      }
      else
      {
        printer.print("   ");
      }
      printer.print(':');

      printer.println(cindaResult.toCINDALineString());
      i++;
    }
    printer.println("");
  }

  /**
   * Open the correct input stream and perform the processing, line by line.
   * Load up the filter context and pick the lineFilter
   * 
   * @throws IOException
   *           Error accessing a stream or file
   */
  private void go() throws IOException
  {
    try
    {
      JanisReadConnection cindaConnection = cindaConnectionId.openConnection();

      // The run stops before the file is opened if the connection offers no CINDA search.
      if (!cindaConnection.isSearchPresent(SearchType.CINDA))
      {
        throw new IllegalArgumentException(
            "Database does not contain CINDA");
      }

      // This writer flushes on every println, so each finished line reaches the output at once.
      // Closing it also closes System.out.
      PrintWriter printer = new PrintWriter(System.out, true);

      CINDA_LineFilter lineFilter = new CINDA_LineFilter();

      CINDA_FilterContext ctx = new CINDA_FilterContext();
      ctx.setDicProvider(ArcDicResourceProvider.INSTANCE);

      ctx.in = new CINDA_InputStream(new FileInputStream(exchangeFile),
          new Position(exchangeFile));

      byte[] line;

      line = ctx.in.getCurrentLine();
      while (line != null)
      {
        if (ctx.in.isEmptyLine())
        {
          // Ignore empty lines
        }
        else if (ctx.in.isCindaPrologLine())
        {
          // Ignore prolog line
        }
        else if (ctx.in.isCommentLine())
        {
          // Ignore comment lines
        }
        else
        {
          try
          {
            CINDA_Line cindaLine = lineFilter.parseLine(ctx);
            // Only NEA area lines are accepted. An IllegalArgumentException is not caught below
            // and ends the whole run, unlike parse errors.
            int areaCode = cindaLine.getInstituteCode().getAreaCode();
            if (areaCode != AreaId.NEA.getCode())
            {
              throw new IllegalArgumentException("Unexpected area ["
                  + areaCode + "]");
            }
            char operation = cindaLine.getOperation();
            // Add, modify and delete lines get the same lookup. A blank or any other code ends the
            // whole run.
            switch (operation)
            {
              case 'A':
              case 'M':
              case 'D':
                // Looks OK
                processCindaLine(cindaLine, cindaConnection, printer);
                break;
              case ' ':
                throw new IllegalArgumentException("Missing operation code");
              default:
                throw new IllegalArgumentException("Unexpected operation code ["
                    + operation + "]");
            }

          }
          catch (CINDA_Exception ce2)
          {
            // Parse errors are printed inline, and the loop moves on to the next line.
            ce2.printStackTrace(printer);
          }
        }
        // This advances even after a parse error, so a bad line is never re-read.
        ctx.in.readNextLine();
        line = ctx.in.getCurrentLine();
      }
      ctx.in.close();

      printer.close();
    }
    catch (JanisConnectionException jce)
    {
      jce.printStackTrace();
    }
  }
}

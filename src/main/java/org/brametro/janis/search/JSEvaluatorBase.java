/*
 * Turns search criteria into a set of AbsoluteRefs gathered across the read connections.
 * searchEXFOR builds EXFOR parameters from an EXFOR id token and hands them to searchGeneric.
 * searchGeneric runs the search on readConnections and pairs each RelativesRefs found with the id
 * of the connection that returned it. Subclasses combine these sets into their results.
 */
package org.brametro.janis.search;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.database.exfor.EXFOR_SearchParameters;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchOpenRelRefsSet;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.SearchesResults;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.Refs;
import org.brametro.janis.db.RelativesRefs;

public class JSEvaluatorBase
{
  private static final Logger logger = Logger.getLogger(JSEvaluatorBase.class);

  protected final JanisReadConnections readConnections;

  /** Construct.
   */
  public JSEvaluatorBase(final JanisReadConnections readConnections)
  {
    this.readConnections = readConnections;
  }

  /**
   * Search for EXFOR entries in all readConnections.
   */
  protected AbsoluteRefsSet searchEXFOR(final JSTokenEXFORId token) throws JanisConnectionException, SearchException {
    final EXFOR_SearchParameters params=new EXFOR_SearchParameters();
    // The accession is matched as a pattern, and the subaccession as a single point when present;
    // the reaction pointer adds no criterion.
    params.getAccessionNumberCriteria().addPattern(token.getAcc());
    if(token.getSubacc()!=null)
    {
      params.getSubaccessionNumberCriteria().addPoint(token.getSubacc());
    }
    if(token.getPtr() != null) {
      logger.warn("EXFOR reaction pointer ignored when searching for "+token);
    }

    return searchGeneric(params);
  }

  /**
   * Do a generic search with specified criteria contained in searchParams.
   */
  protected AbsoluteRefsSet searchGeneric(final SearchParameters searchParams)
    throws JanisConnectionException, SearchException
  {
    final SearchType searchType = searchParams.getSearchType();

    // A search type that the connections do not offer yields an empty set rather than an error.
    if(!readConnections.isSearchPresent(searchType))
    {
      logger.debug(searchType.toString() + " search not available");
      return new AbsoluteRefsHashSet();
    }
    logger.debug("Search:" + searchParams);

    final SearchesResults srs=readConnections.search(searchParams);
    final AbsoluteRefsSet absRefsSet = new AbsoluteRefsHashSet();

    for(int i=0;i<srs.getResultsCount();i++)
    {
      final JanisConnectionId connId=srs.getConnectionId(i);
      final SearchResults sr=srs.getResults(i);
      while(sr.hasNext())
      {
        final SearchResult r=sr.next();
        final SearchOpenObject openObj = r.getOpenObject();

        // Only results whose open object is a SearchOpenRelRefsSet contribute; any other kind is
        // skipped.
        if(openObj instanceof SearchOpenRelRefsSet)
        {
          final SearchOpenRelRefsSet openRelRefsSet =
            (SearchOpenRelRefsSet)openObj;

          for(final Refs refs: openRelRefsSet)
          {
            // Each Refs is cast to RelativesRefs, so another Refs subtype would throw
            // ClassCastException.
            final RelativesRefs relRefs = (RelativesRefs)refs;
            absRefsSet.add(new AbsoluteRefs(connId, relRefs));
          }
        }
      }
      // Each connection's results are closed once they have been fully read.
      sr.close();
    }

    return absRefsSet;
  }
}

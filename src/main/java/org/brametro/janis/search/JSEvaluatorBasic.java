/*
 * Turns a grouped search phrase into result chapters by splitting it into sub-phrases and running
 * ENDF and EXFOR searches on each. evaluate walks the token groups and collects at most one group
 * per token type. When a type repeats, pushCurr searches the groups collected so far and then
 * starts a new sub-phrase. pushCurr lets pushCurrENDF and then pushCurrEXFOR read the groups they
 * understand and mark those types as used; the tokens of every unused group go to the ignored
 * list. Chapters and ignored tokens build up in instance fields and are copied into the returned
 * JSResults.
 */
package org.brametro.janis.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.endf.ENDFSearchParameters;
import org.brametro.janis.database.exfor.EXFOR_SearchParameters;
import org.brametro.janis.database.exfor.EXFOR_SearchResult;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.SearchesResults;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.ui.viewer.ViewerType;

public class JSEvaluatorBasic extends JSEvaluatorBase implements JSEvaluator
{
  private static final Logger logger = Logger.getLogger(JSEvaluatorBasic.class);

  /**
   * Filled by pushCurrENDF and pushCurrEXFOR and cleared at the start of each evaluate. Together
   * with the fields below, this state serves one evaluation at a time per instance.
   */
  private final List<JSResultChapter> resultChapters=new ArrayList<JSResultChapter>();
  private final List<JSToken> ignoredTokens=new ArrayList<JSToken>();
  
  /**
   * Groups of the current sub-phrase, by type. put would replace a group of a repeated type, which
   * is why evaluate flushes before that can happen.
   */
  private EnumMap<JSTokenType,JSTokensGroup> currTokensGroupByType;
  /**
   * Types read by a search for the current sub-phrase; each pushCurr rebuilds it.
   */
  private EnumSet<JSTokenType> currUsedByType;

  public JSEvaluatorBasic(final JanisReadConnections readConnections)
  {
    super(readConnections);
  }

  /**
   * Groups of a type already seen start a new sub-phrase; each sub-phrase is
   * searched in turn.
   */
  @Override
  public JSResults evaluate(final JSPhraseGrouped phrase)
  {
    currTokensGroupByType=new EnumMap<JSTokenType,JSTokensGroup>(JSTokenType.class);
    resultChapters.clear();
    ignoredTokens.clear();

    try
    {
      for(final JSTokensGroup grp: phrase.getTokensGroups())
      {
        final JSTokenType type=grp.getType();
        // For example, groups MATERIAL, REACTION, MATERIAL give two sub-phrases: the first
        // MATERIAL with the REACTION, then the second MATERIAL alone, flushed by the pushCurr
        // after the loop.
        if(currTokensGroupByType.containsKey(type))
        {
          pushCurr();
        }
        currTokensGroupByType.put(type,grp);
      }
      pushCurr();
    }
    catch(final JanisConnectionException e)
    {
      // A failed search stops the walk, but the chapters and ignored tokens gathered so far are
      // still returned.
      logger.error("evaluate",e);
    }
    catch(final SearchException e)
    {
      logger.error("evaluate",e);
    }
    return new JSResults(new ArrayList<JSResultChapter>(resultChapters),new ArrayList<JSToken>(ignoredTokens));
  }
  
  private void ignoreTokensGroup(final JSTokensGroup grp)
  {
    if(grp==null)
    {
      return;
    }
    ignoredTokens.addAll(grp.getTokens());
  }

  private void pushCurr() throws JanisConnectionException, SearchException
  {
    currUsedByType=EnumSet.noneOf(JSTokenType.class);

    pushCurrENDF();
    pushCurrEXFOR();

    for(final JSTokensGroup grp: currTokensGroupByType.values())
    {
      // A group is ignored only if neither search read it. VIEW_TYPE is read only when the ENDF
      // search found references or the EXFOR branch ran.
      if(!currUsedByType.contains(grp.getType()))
      {
        ignoreTokensGroup(grp);
      }
    }
    currTokensGroupByType.clear();
  }
  
  private boolean has(final JSTokenType type)
  {
    return currTokensGroupByType.containsKey(type);
  }

  @SuppressWarnings("unused")
  private void tryEXFOR() throws JanisConnectionException, SearchException
  {
    if(!readConnections.isSearchPresent(SearchType.EXFOR))
    {
      logger.debug("EXFOR search not available");
      return;
    }
    final EXFOR_SearchParameters params=new EXFOR_SearchParameters();

    if(params.isEmpty())
    {
      return;
    }
    searchEXFOR(params);
    
    
  }

  private void pushCurrENDF() throws JanisConnectionException, SearchException
  {
    // Without ENDF search nothing is marked here, so LIBRARY, MATERIAL and REACTION groups end up
    // ignored.
    if(!readConnections.isSearchPresent(SearchType.ENDF))
    {
      logger.debug("ENDF search not available");
      return;
    }
    
    final ENDFSearchParameters endfSearchParams = new ENDFSearchParameters();

    if(has(JSTokenType.LIBRARY))
    {
      for(final JSToken token: currTokensGroupByType.get(JSTokenType.LIBRARY).getTokens())
      {
        final JSTokenLibrary tok = (JSTokenLibrary)token;
        for(final DataSetId datasetId: tok.getDatasetIds())
        {
          // Each dataset name of each library token adds a pattern to the same dataset criteria.
          endfSearchParams.getDatasetCriteria().addPattern(datasetId.getName());
        }
      }
      currUsedByType.add(JSTokenType.LIBRARY);
    }

    if(has(JSTokenType.MATERIAL))
    {
      // Each token replaces the criteria here; the search below sets each token's in turn.
      for(final JSToken token: currTokensGroupByType.get(JSTokenType.MATERIAL).getTokens())
      {
        final JSTokenMaterial tok=(JSTokenMaterial)token;
        final MaterialIdCriteria materialCrit=tok.getCrit();

        endfSearchParams.getMaterialCriteria().getZ().initWith(materialCrit.getZ());
        endfSearchParams.getMaterialCriteria().getA().initWith(materialCrit.getA());
        endfSearchParams.getMaterialCriteria().getState().initWith(materialCrit.getState());
      }
      currUsedByType.add(JSTokenType.MATERIAL);
    }

    if(has(JSTokenType.REACTION))
    {
      for(final JSToken token: currTokensGroupByType.get(JSTokenType.REACTION).getTokens())
      {
        final JSTokenReaction tok=(JSTokenReaction)token;
        // Reactions without an ENDF MT add no point, yet the whole group still counts as used.
        if(tok.hasENDF())
        {
          endfSearchParams.getMtCriteria().addPoint(tok.getEndfMT());
        }
      }
      currUsedByType.add(JSTokenType.REACTION);
    }

    // When the parameters report empty, no ENDF search runs, no chapter is added and VIEW_TYPE
    // stays unread here.
    if(endfSearchParams.isEmpty())
    {
      return;
    }
    if(endfSearchParams.getDatatypeCriteria().isEmpty())
    {
    }
    if(endfSearchParams.getDatasetCriteria().isEmpty())
    {
    }
    if(endfSearchParams.getMaterialCriteria().isEmpty())
    {
    }

    // One search per material token, merged into one set as pushCurrEXFOR does per EXFOR id: the Z, A
    // and state of several tokens put in one criteria would also match the Z of one with the A of
    // another. Example title: "Z=13 A=27, MT=2; Z=1 A=1, MT=2" for Al-27 and H-1.
    final AbsoluteRefsSet absRefsSet=new AbsoluteRefsHashSet();
    final StringBuilder sbTitle=new StringBuilder();
    // Without a MATERIAL group, the single null element runs one search with the criteria as they
    // stand.
    for(final JSToken token: has(JSTokenType.MATERIAL)?currTokensGroupByType.get(JSTokenType.MATERIAL).getTokens():Collections.<JSToken>singletonList(null))
    {
      if(token!=null)
      {
        final MaterialIdCriteria materialCrit=((JSTokenMaterial)token).getCrit();
        endfSearchParams.getMaterialCriteria().getZ().initWith(materialCrit.getZ());
        endfSearchParams.getMaterialCriteria().getA().initWith(materialCrit.getA());
        endfSearchParams.getMaterialCriteria().getState().initWith(materialCrit.getState());
      }
      absRefsSet.addAll(searchGeneric(endfSearchParams));
      sbTitle.append(sbTitle.length()>0?"; ":"").append(endfSearchParams);
    }

    if(!absRefsSet.isEmpty())
    {
      // To get the viewer type(s)...
      final EnumSet<ViewerType> viewerTypes=EnumSet.noneOf(ViewerType.class);
      // The plotter is the default viewer for ENDF results; listed viewer types replace it.
      if(!has(JSTokenType.VIEW_TYPE))
      {
        viewerTypes.add(ViewerType.PLOTTER);
      }
      else
      {
        for(final JSToken token: currTokensGroupByType.get(JSTokenType.VIEW_TYPE).getTokens())
        {
          final JSTokenViewerType tok=(JSTokenViewerType)token;
          viewerTypes.addAll(tok.getViewerTypes());
        }
        currUsedByType.add(JSTokenType.VIEW_TYPE);
      }

      // Add one result chapter for each viewer type discovered above.
      for(final ViewerType viewerType: viewerTypes)
      {
        // Every chapter of this sub-phrase shares the title and the reference set and is named
        // after its viewer type; EnumSet yields them in enum declaration order.
        final JSResultChapter ch=new JSResultChapter(sbTitle.toString(),new JSResultView(viewerType.name(),viewerType,absRefsSet));
        resultChapters.add(ch);
      }
    }
  }

  private void pushCurrEXFOR() throws JanisConnectionException, SearchException
  {
    if(!readConnections.isSearchPresent(SearchType.EXFOR))
    {
      logger.debug("EXFOR search not available");
      return;
    }

    if(!has(JSTokenType.EXFOR_ID))
    {
      return;
    }

    AbsoluteRefsSet resultAbsRefsSet=new AbsoluteRefsHashSet();
    final StringBuilder sbTitle=new StringBuilder("EXFOR ");
    boolean first=true;
    // Each EXFOR id is searched separately through the inherited searchEXFOR(JSTokenEXFORId) and
    // the sets are merged. With two ids the title is "EXFOR " followed by their UI strings joined
    // by ", ".
    for(final JSToken token: currTokensGroupByType.get(JSTokenType.EXFOR_ID).getTokens())
    {
      final JSTokenEXFORId tok=(JSTokenEXFORId)token;
      
      final AbsoluteRefsSet absRefsSet=searchEXFOR(tok);
      resultAbsRefsSet.addAll(absRefsSet);

      if(!first)
      {
        sbTitle.append(", ");
      }
      sbTitle.append(tok.toUIString());
      
      first=false;
    }

    currUsedByType.add(JSTokenType.EXFOR_ID);

    // To get the viewer type(s)...
    final EnumSet<ViewerType> viewerTypes=EnumSet.noneOf(ViewerType.class);
    if(!has(JSTokenType.VIEW_TYPE))
    {
      viewerTypes.add(ViewerType.INFOVIEWER);
    }
    else
    {
      for(final JSToken token: currTokensGroupByType.get(JSTokenType.VIEW_TYPE).getTokens())
      {
        final JSTokenViewerType tok=(JSTokenViewerType)token;
        viewerTypes.addAll(tok.getViewerTypes());
      }
      currUsedByType.add(JSTokenType.VIEW_TYPE);
    }

    // Add one result chapter for each viewer type discovered above.
    for(final ViewerType viewerType: viewerTypes)
    {
      final JSResultChapter ch=new JSResultChapter(sbTitle.toString(),new JSResultView("Info",viewerType,resultAbsRefsSet));
      resultChapters.add(ch);
    }
  }

  /**
   * Does not check that EXFOR search is offered. Every result is cast to EXFOR_SearchResult, so
   * another result type throws ClassCastException, and results without RelativesRefs are skipped.
   */
  private AbsoluteRefsSet searchEXFOR(final EXFOR_SearchParameters searchParams)
    throws JanisConnectionException, SearchException
  {
    final AbsoluteRefsSet absRefsSet=new AbsoluteRefsHashSet();

    logger.debug("Search:"+searchParams);

    final SearchesResults srs=readConnections.search(searchParams);
    for(int i=0;i<srs.getResultsCount();i++)
    {
      final JanisConnectionId connId=srs.getConnectionId(i);
      final SearchResults sr=srs.getResults(i);

      while(sr.hasNext())
      {
        final EXFOR_SearchResult r=(EXFOR_SearchResult)sr.next();
        final RelativesRefs relRefs=r.getRelativesRefs();
        if(relRefs!=null)
        {
          absRefsSet.add(new AbsoluteRefs(connId,relRefs));
        }
      }
      sr.close();
    }

    return absRefsSet;
  }
}

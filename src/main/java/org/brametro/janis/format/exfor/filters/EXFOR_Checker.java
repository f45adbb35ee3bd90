/*
 * Validates parsed EXFOR subentries and reports each problem it finds as a warning or statistic
 * through the filter context. checkSubentry is the single entry point: for each subentry it is
 * given the subentry and subentry 001 of the same entry, and the BIB keywords, COMMON columns and
 * reaction codes of both are pooled before being checked. The checks run in a fixed order: entry
 * ordering, keyword presence and coded information, reaction strings (SF3 to SF9),
 * column-describing keywords, data-heading layout and duplicate rows in the DATA table. The only
 * state kept between calls is the last accession and subaccession number seen, so subentries must
 * be fed in file order for the ordering check to mean anything.
 */
package org.brametro.janis.format.exfor.filters;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntryStatus;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.DataTypeCode;
import org.brametro.janis.data.dictionaries.codes.DicDataTypeCodes;
import org.brametro.janis.data.dictionaries.codes.DicKeywordCodes;
import org.brametro.janis.data.dictionaries.codes.DicParticlesCodes;
import org.brametro.janis.data.dictionaries.codes.DicProcessCodes;
import org.brametro.janis.data.dictionaries.codes.KeywordCode;
import org.brametro.janis.data.dictionaries.codes.ParticleCode;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.janis.format.FormatWarning;
import org.brametro.janis.format.FormatWarnings;
import org.brametro.janis.format.exfor.EXFOR_FilterContext;
import org.brametro.janis.format.exfor.EXFOR_Keywords;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBInformationLine;
import org.brametro.janis.format.exfor.data.EXFOR_BIBKeyword;
import org.brametro.janis.format.exfor.data.EXFOR_BIBPointer;
import org.brametro.janis.format.exfor.data.EXFOR_BIBSection;
import org.brametro.janis.format.exfor.data.EXFOR_DataColumn;
import org.brametro.janis.format.exfor.data.EXFOR_DataVariables;
import org.brametro.janis.format.exfor.data.EXFOR_NumericalTable;
import org.brametro.janis.format.exfor.data.EXFOR_Subentry;
import org.brametro.janis.format.exfor.data.codes.EXFOR_AbstractColumnDescription;
import org.brametro.janis.format.exfor.data.codes.EXFOR_ErrAnalys;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Assumed;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Monitor;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionProduct;
import org.brametro.janis.format.exfor.data.reaction.SF3Process;
import org.brametro.janis.format.exfor.data.reaction.SF3ProcessParser;
import org.brametro.tools.Pair;
import org.brametro.tools.StringToolbox;

/**
 * One instance is meant to check a whole run of subentries, because checkOrder compares each
 * subentry with the one checked before it.
 */
public class EXFOR_Checker extends EXFOR_CheckerBase
{
  
  /**
   * Accession number of the previous subentry passed to checkOrder; null until the first call,
   * which makes that first call skip the comparison.
   */
  private String lastAccessionNumber=null;
  /**
   * Subaccession number of the previous subentry; only compared when the accession number has not
   * changed.
   */
  private int lastSubaccessionNumber=-1;
  
  public
  EXFOR_Checker(EXFOR_FilterContext ctx)
  {
    super(ctx);
  }

  
  /**
   * Runs every check on one subentry, with subentry001 supplying the BIB keywords and COMMON
   * values that the subentry inherits.
   */
  public void checkSubentry(EXFOR_Subentry subentry001, EXFOR_Subentry subentry)
  {
    // Any exception, including the IllegalStateException thrown for an unknown material type,
    // stops the remaining checks for this subentry and becomes a single "Check fail" warning
    // instead of ending the run.
    try
    {
      checkOrder(subentry);

      checkKeywords(subentry001,subentry);
      checkKeywordReaction(subentry001,subentry);
      checkKeywordErrAnalys(subentry001, subentry);
      checkKeywordMiscCol(subentry001,subentry);
      checkKeywordAngSec(subentry001,subentry);
      checkKeywordEnSec(subentry001,subentry);
      checkKeywordMomSec(subentry001,subentry);

      checkDataHeadings(subentry001,subentry);
      checkDataTables(subentry001,subentry);

    }
    catch (Throwable t)
    {
      ctx.warning("Check fail", t.toString());
    }
  }
  
  
  /**
   * Warns when entries or subentries go backwards, then remembers the current ids for the next
   * call. Accession numbers are compared as strings, so ordering is lexicographic; with equal
   * accession numbers, subaccession 003 after 005 gives "Subentry 003 met after subentry 005".
   */
  private void checkOrder(EXFOR_Subentry subentry)
  {
    EXFOR_Subentry.Id subentryId=subentry.getEXFORSubentryId();
    String acc=subentryId.getAccessionNumber();
    int subacc=subentryId.getSubaccessionNumber();
    // The first subentry only initialises the stored state.
    if (lastAccessionNumber!=null)
    {
      int c=acc.compareTo(lastAccessionNumber);
      if (c<0)
      {
        ctx.warning("Entries order issue",String.format("Entry %s met after entry %s",acc,lastAccessionNumber)); 
      }
      else if (c==0)
      {
        if (subacc<lastSubaccessionNumber)
        {
          ctx.warning("Subentries order issue",String.format("Subentry %03d met after subentry %03d in entry %s",subacc,lastSubaccessionNumber,acc)); 
        }
      }
    }
    // The state is updated even after a warning, so each subentry is compared only with its
    // immediate predecessor.
    lastAccessionNumber=acc;
    lastSubaccessionNumber=subacc;
  }

  
  /**
   * A keyword counts as present if either subentry 001 or the current subentry gives it.
   */
  private boolean isKeywordPresent(EXFOR_BIBSection bibSection001, EXFOR_BIBSection bibSection, String keywordStr)
  {
    return bibSection001.isKeywordPresent(keywordStr) || bibSection.isKeywordPresent(keywordStr);
  }

  
  /**
   * Checks that keywords are known and current, that the mandatory and mutually dependent keywords
   * occur in the pooled BIB sections, that keywords needing coded information have it, and that
   * ASSUMED and MONITOR reactions are valid.
   */
  private void checkKeywords(EXFOR_Subentry subentry001, EXFOR_Subentry subentry)
  {
    EXFOR_BIBSection bibSection001 = subentry001.getBibSection();
    EXFOR_BIBSection bibSection = subentry.getBibSection();
    List<EXFOR_BIBKeyword> keywords001 = bibSection001.getKeywordsList();
    List<EXFOR_BIBKeyword> keywords = bibSection.getKeywordsList();
    
    // Keywords of subentry 001 come first, then those of the current subentry; the same keyword
    // may appear twice in this list and is then checked twice.
    List<EXFOR_BIBKeyword> keywordsAll = new ArrayList();
    keywordsAll.addAll(keywords001);
    keywordsAll.addAll(keywords);
    
    
    DicKeywordCodes dicKeywords=ctx.getDicProvider().getKeywordCodes();
    for (EXFOR_BIBKeyword bibKeyword : keywordsAll)
    {
      String keywordStr = bibKeyword.getKeyword();
      
      // An unknown keyword gets a warning and is not looked up further; the status check below
      // needs a dictionary entry.
      if (!dicKeywords.containsKey(keywordStr))
      {
        ctx.warning("Unknown keyword", keywordStr);
        continue;
      }
      KeywordCode keyword = dicKeywords.getKeywordCode(keywordStr);
      
      // Dictionary entries with status OBS or INT are both reported under the same "Obsolete
      // keyword" message.
      if (  ArcDicEntryStatus.OBS.equals(keyword.getEntryStatusCode()) ||
           ArcDicEntryStatus.INT.equals(keyword.getEntryStatusCode())  )
      {
        ctx.warning("Obsolete keyword", keywordStr);
        continue;
      }
    } 
    
    
    // All four alternatives must be missing from both sections before the warning is given.
    if (   !isKeywordPresent(bibSection001, bibSection,"METHOD") && 
           !isKeywordPresent(bibSection001, bibSection,"FACILITY") && 
           !isKeywordPresent(bibSection001, bibSection,"DETECTOR") && 
           !isKeywordPresent(bibSection001, bibSection,"ANALYSIS")   )
    {
      ctx.warning("At least one keyword METHOD, FACILITY, DETECTOR or ANALYSIS must be present"); 
    }
    
    if (  !isKeywordPresent(bibSection001, bibSection,"AUTHOR") )
    {
      ctx.warning("Missing AUTHOR keyword"); 
    }
    
    if (  !isKeywordPresent(bibSection001, bibSection,"INSTITUTE") )
    {
      ctx.warning("Missing INSTITUTE keyword"); 
    }
    
    if (  !isKeywordPresent(bibSection001, bibSection,"HISTORY") )
    {
      ctx.warning("Missing HISTORY keyword"); 
    }
    
    if (  !isKeywordPresent(bibSection001, bibSection,"REACTION") && 
          !isKeywordPresent(bibSection001, bibSection,"SUPPL-INF")   )
    {
      ctx.warning("Missing REACTION or SUPPL-INF keyword"); 
    }
    
    if (  !isKeywordPresent(bibSection001, bibSection,"REFERENCE") )
    {
      ctx.warning("Missing REFERENCE keyword"); 
    }
    
    // Both keywords being present anywhere in the pooled sections is reported, even if one comes
    // from subentry 001 and the other from the current subentry.
    if (  isKeywordPresent(bibSection001, bibSection,"REACTION") && 
          isKeywordPresent(bibSection001, bibSection,"SUPPL-INF")   )
    {
      ctx.warning("SUPPL-INF keyword is not compatible with REACTION keyword"); 
    }
    
    if (  isKeywordPresent(bibSection001, bibSection,"MONIT-REF") && 
          !isKeywordPresent(bibSection001, bibSection,"MONITOR")   )
    {
      ctx.warning("Keyword MONIT-REF used without MONITOR"); 
    }
    
    if (  isKeywordPresent(bibSection001, bibSection,"DECAY-MON") && 
          !isKeywordPresent(bibSection001, bibSection,"MONITOR")   )
    {
      ctx.warning("Keyword DECAY-MON used without MONITOR"); 
    }
    
    if (  isKeywordPresent(bibSection001, bibSection,"DECAY-DATA") && 
          isKeywordPresent(bibSection001, bibSection,"HALF-LIFE")   )
    {
      ctx.warning("Keyword HALF-LIFE used with DECAY-DATA"); 
    }

    
    // a keyword of subentry 001 may get its coded information from the same keyword in the current subentry
    for (EXFOR_BIBKeyword bibKeyword001 : keywords001)
    {
      String keywordStr = bibKeyword001.getKeyword();
      boolean mustContainCodedInfo=EXFOR_Keywords.mustContainCodedInformation(keywordStr);
      boolean hasCodedInfo=bibKeyword001.hasCodedInformation();
      if (!hasCodedInfo)
      {
        // Only consulted when the 001 keyword has no coded information of its own; a
        // current-subentry keyword with coded information is enough to satisfy the rule.
        if (bibSection.isKeywordPresent(keywordStr))
        {
          EXFOR_BIBKeyword bibKeyword=bibSection.getKeyword(keywordStr);
          hasCodedInfo |= bibKeyword.hasCodedInformation();
        }
      }
      
      if (mustContainCodedInfo && !hasCodedInfo)
        ctx.warning("Must have coded information", keywordStr);
    } 
    
    

    // Keywords of the current subentry get no such fallback; each must carry its own coded
    // information when the rule requires it.
    for (EXFOR_BIBKeyword bibKeyword : keywords)
    {
      String keywordStr = bibKeyword.getKeyword();
      boolean mustContainCodedInfo=EXFOR_Keywords.mustContainCodedInformation(keywordStr);
      boolean hasCodedInfo=bibKeyword.hasCodedInformation();
      
      if (mustContainCodedInfo && !hasCodedInfo)
        ctx.warning("Must have coded information", keywordStr);
    } 

    
    // Reactions embedded in ASSUMED and MONITOR coded information go through the same
    // checkReaction rules as REACTION, with the warning prefix naming the source keyword.
    for (EXFOR_BIBKeyword bibKeyword : keywordsAll)
    {
    
      for (EXFOR_BIBPointer ptr : bibKeyword.getPointers())
      {
        for (EXFOR_BIBInformationLine infoLine : ptr.getInformationLines())
        {
          EXFOR_BIBAbstractCodedInformation bibCodedInfo=infoLine.getCodedInformation();
          // Other coded information types are ignored here.
          if (bibCodedInfo instanceof EXFOR_Assumed)
          {
            EXFOR_Assumed assumed = ((EXFOR_Assumed)bibCodedInfo);
            checkReaction("ASSUMED", assumed.getReaction());
          }
          else if (bibCodedInfo instanceof EXFOR_Monitor)
          {
            EXFOR_Monitor monitor = ((EXFOR_Monitor)bibCodedInfo);
            checkReaction("MONITOR", monitor.getReaction());
          }
        }
      }      
    }
    
  }
  
  

  
  /**
   * Resolves the reaction for each pointer used by the pair of subentries and checks it; nothing
   * is checked when SUPPL-INF is given, since that keyword replaces REACTION.
   */
  private void checkKeywordReaction(EXFOR_Subentry subentry001, EXFOR_Subentry subentry)
  {
    if (isKeywordPresent(subentry001.getBibSection(), subentry.getBibSection(), "SUPPL-INF"))
      return;
    
    // Includes pointers from both subentries, so a pointer that only one of them uses is still
    // resolved against both.
    List<Character> pointersList = EXFOR_Subentry.getReactionPointers(subentry001, subentry);

    for (Character pointer : pointersList)
    {
      EXFOR_Reaction reaction = EXFOR_Subentry.getReaction("REACTION", null, pointer, subentry001, subentry);
      // A null result is explained by looking at where REACTION is given: in both sections, or in
      // neither, gets its own warning. When exactly one of the two gives REACTION, nothing is
      // reported here.
      if (reaction==null)
      {
        int subacc = subentry.getEXFORSubentryId().getSubaccessionNumber();
        boolean givenIn001 = subentry001.getBibSection().isKeywordPresent("REACTION");
        boolean givenInNnn = subentry.getBibSection().isKeywordPresent("REACTION");
        if (givenIn001 && givenInNnn)
        {
          ctx.warning("Two values for REACTION keyword : in subentry 001 and "+subacc);
          continue;
        }
        else if (!givenIn001 && !givenInNnn)
        {
          ctx.warning("No REACTION keyword : neither in subentry 001 nor "+subacc);
          continue;
        }
        
        continue;
      }
      
      checkReaction("REACTION", reaction);
    }
  }  
 
  
  /**
   * ERR-ANALYS may be given in either BIB section, so each section is scanned separately against
   * the same pooled columns.
   */
  private void checkKeywordErrAnalys(EXFOR_Subentry subentry001, EXFOR_Subentry subentry)
  {
    checkKeywordErrAnalys(subentry001, subentry, subentry001.getBibSection());
    checkKeywordErrAnalys(subentry001, subentry, subentry.getBibSection());
  }

  
  /**
   * For each ERR-ANALYS line that has a Min or Max value, warns if a COMMON or DATA column with
   * the same pointer carries the line's heading, because Min and Max may not be combined with
   * explicitly coded values.
   */
  private void checkKeywordErrAnalys(EXFOR_Subentry subentry001, EXFOR_Subentry subentry, EXFOR_BIBSection bibSection)
  {
    if (bibSection.isKeywordPresent("ERR-ANALYS"))
    {
      EXFOR_BIBKeyword kw=bibSection.getKeyword("ERR-ANALYS");
      for (EXFOR_BIBPointer ptr : kw.getPointers())
      {
        Character pointer = ptr.getPointer();
        for (EXFOR_BIBInformationLine line : ptr.getInformationLines())
        {
          if (line.getCodedInformation() instanceof EXFOR_ErrAnalys)
          {
            EXFOR_ErrAnalys ea=(EXFOR_ErrAnalys)line.getCodedInformation();
            // Lines with neither Min nor Max cannot break this rule.
            if (ea.getMin()==null && ea.getMax()==null)
              continue;
            // Columns of the 001 COMMON section, the current COMMON section and the DATA section
            // all count.
            List<EXFOR_DataColumn> cols=new ArrayList();
            cols.addAll(subentry001.getCommonSection().getNumericalTable().getColumns(pointer));
            cols.addAll(subentry.getCommonSection().getNumericalTable().getColumns(pointer));
            cols.addAll(subentry.getDataSection().getNumericalTable().getColumns(pointer));
            for (EXFOR_DataColumn col : cols)
            {
              String rootColHeading=col.getHeading().getDataHeadingCode();
              // A column heading with a leading '-' is compared without it, so a negated heading
              // matches the ERR-ANALYS heading too.
              if (rootColHeading.startsWith("-"))
                rootColHeading=rootColHeading.substring(1);
              if (ea.getHeading().getDataHeadingCode().equals(rootColHeading))
              {
                ctx.warning("[ERR-ANALYS] : Min and Max field must not be used when constant or point-wise values are coded in the COMMON or DATA sections", rootColHeading);
              }
            }
          }
        }
      }      
      
    }
  }  
 
  
  /**
   * This and the three methods below share one linking algorithm, differing only in the keyword
   * name and in the predicate that picks which data headings need that keyword.
   */
  private void checkKeywordMiscCol(EXFOR_Subentry subentry001, EXFOR_Subentry subentry)
  {
    checkKeywordDataHeadingsLinks(subentry001, subentry, "MISC-COL", DataHeadingCode.predicateRequireMISC_COL());
  }  

  
  private void checkKeywordAngSec(EXFOR_Subentry subentry001, EXFOR_Subentry subentry)
  {
    checkKeywordDataHeadingsLinks(subentry001, subentry, "ANG-SEC",  DataHeadingCode.predicateRequireANG_SEC());
  }  

  
  /**
   * Unlike the other three predicates, this one needs the dictionary provider.
   */
  private void checkKeywordEnSec(EXFOR_Subentry subentry001, EXFOR_Subentry subentry)
  {
    checkKeywordDataHeadingsLinks(subentry001, subentry, "EN-SEC",   DataHeadingCode.predicateRequireEN_SEC(ctx.getDicProvider()));
  }  

  
  private void checkKeywordMomSec(EXFOR_Subentry subentry001, EXFOR_Subentry subentry)
  {
    checkKeywordDataHeadingsLinks(subentry001, subentry, "MOM-SEC",  DataHeadingCode.predicateRequireMOM_SEC());
  }  
    
  
  
  /**
   * A data heading and pointer pair, built either from a data column or from a line of a
   * column-describing keyword; a null heading marks a keyword line without coded information.
   */
  private static class KeywordWithDataHeadingEntry
  {
    private final DataHeadingCode heading;
    /**
     * Derived from the heading once at construction; equals and hashCode ignore it, so two entries
     * with the same heading and pointer collapse to one in a set.
     */
    private final List<DataHeadingCode> mainHeadingCandidates;
    private final Character pointer;
    public KeywordWithDataHeadingEntry(DataHeadingCode heading, Character pointer)
    {
      this.heading=heading;
      this.pointer=pointer;
      if (heading==null)
        this.mainHeadingCandidates=Collections.emptyList();
      else
        this.mainHeadingCandidates=heading.getMainHeadingCandidates();
    }
    
    /**
     * Null-aware equality on heading and pointer; a null pointer is therefore a distinct value
     * from any pointer character.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
        return true;
      else if (!(obj instanceof KeywordWithDataHeadingEntry))
        return false;
      KeywordWithDataHeadingEntry other = (KeywordWithDataHeadingEntry)obj;
      return (this.heading==null ? other.heading==null : this.heading.equals(other.heading)) &&
             (this.pointer==null ? other.pointer==null : this.pointer.equals(other.pointer));
    }
    
    @Override 
    public int hashCode()
    {
      // Consistent with equals: only heading and pointer feed the hash.
      return (this.heading==null?0:this.heading.hashCode()) + 13*(this.pointer==null?0:this.pointer.hashCode());
    }
    
    @Override
    public String toString()
    {
      StringBuilder sb=new StringBuilder();
      sb.append(heading==null?"<no code>":this.heading.getDataHeadingCode());
      if (pointer!=null)
        sb.append(" pointer '").append(pointer).append('\'');
      return sb.toString();
    }

    // 0 = no link, 1 = keyword without heading, 2 = main heading candidate, 3 = same heading
    public static int linkStrength(KeywordWithDataHeadingEntry kw,KeywordWithDataHeadingEntry col)
    {
      // A pointer mismatch only rules out a link when both sides have a pointer; a keyword line
      // without a pointer can describe a column with one, and the other way round.
      if (   kw.pointer!=null && col.pointer!=null &&
            !kw.pointer.equals(col.pointer)           )
      {
        return 0;
      }
      else if (kw.heading==null)
      {
        // A keyword line without a heading links to any column that passed the pointer test, but
        // weaker than a heading match.
        return 1;
      }
      else if (kw.heading.equals(col.heading))
      {
        // For example, keyword (X, pointer 'A') and column (X, pointer 'A') give 3, while keyword
        // (X, no pointer) and column (Y, 'A') give 2 only if X is among Y's main-heading
        // candidates.
        return 3;
      }
      else if (col.mainHeadingCandidates.contains(kw.heading))
      {
        // The candidates are taken from the column side, so this asks whether the keyword heading
        // can stand for the column heading.
        return 2;
      }
      else
      {
        return 0;
      }
    }
    
  } 
  
  

  
  /**
   * For every column whose heading satisfies the predicate, finds the keyword entries with the
   * highest link strength. A column with no link stronger than 0 is reported as undescribed; a tie
   * among several best entries is reported as ambiguous. For example, keyword entries (no heading,
   * 'A') and (X, no pointer) against column (X, 'A') give strengths 1 and 3, so only the second
   * describes it.
   */
  private void checkKeywordDataHeadingsLinks(
          EXFOR_Subentry subentry001, 
          EXFOR_Subentry subentry, 
          String keyword,
          PredicateJava8<DataHeadingCode> predicateDataHeading)
  {
    
    // Sets remove identical heading and pointer pairs, so a heading repeated in several columns is
    // checked once.
    Set<KeywordWithDataHeadingEntry> columns=new HashSet();

    columns.addAll(checkKeywordDataHeadingsLinks_collectColumns(predicateDataHeading, subentry001.getCommonSection().getNumericalTable()));
    
    columns.addAll(checkKeywordDataHeadingsLinks_collectColumns(predicateDataHeading, subentry.getCommonSection().getNumericalTable()));

    columns.addAll(checkKeywordDataHeadingsLinks_collectColumns(predicateDataHeading, subentry.getDataSection().getNumericalTable()));
    
    
    // Entries from both BIB sections are merged; identical lines given in subentry 001 and the
    // current subentry become one entry and are not seen as a duplicate description.
    Set<KeywordWithDataHeadingEntry> keywords=new HashSet();

    keywords.addAll(checkKeywordDataHeadingsLinks_collectKeywords(keyword, subentry001.getBibSection()));

    keywords.addAll(checkKeywordDataHeadingsLinks_collectKeywords(keyword, subentry.getBibSection()));


    Set<KeywordWithDataHeadingEntry> unreferencedKeywords=new HashSet(keywords);

    // With no keyword entries at all, bestLinkStrength stays at -1 for every column and each one
    // is reported.
    for (KeywordWithDataHeadingEntry col : columns)
    {
      Set<KeywordWithDataHeadingEntry> definingKeywords=new HashSet();
      // Starts below 0 so that the first keyword always becomes the current best, even with
      // strength 0.
      int bestLinkStrength=-1;

      for (KeywordWithDataHeadingEntry kw : keywords)
      {
        int linkStrength=KeywordWithDataHeadingEntry.linkStrength(kw, col);
        // Equal strength adds to the set of candidates; a stronger link discards the earlier ones.
        if (linkStrength==bestLinkStrength)
        {
          definingKeywords.add(kw);
        }
        else if (linkStrength>bestLinkStrength)
        {
          definingKeywords.clear();
          definingKeywords.add(kw);
          bestLinkStrength=linkStrength;
        }
      }

      int nb=definingKeywords.size();
      // A best strength of 0 means only non-matching keyword entries exist.
      if (bestLinkStrength<1 || nb==0)
      {
        ctx.warning("["+keyword+"] : data heading must be described by "+keyword+" keyword", col.toString());
      }
      else if (bestLinkStrength>=1 && nb>1)
      {
        // Lists all keyword entries that tie for the best link, each formatted by its toString.
        ctx.warning("["+keyword+"] : data heading described by several "+keyword+" keywords", col.toString()+" described by "+StringToolbox.join(", ", definingKeywords));
      }
      else
      {
        // Exactly one describing entry was found for this column.
        unreferencedKeywords.remove(definingKeywords.iterator().next());
      }
    }

  } 
  

  /**
   * Builds one entry per column whose heading the predicate accepts, keeping the column's pointer.
   */
  private Set<KeywordWithDataHeadingEntry> checkKeywordDataHeadingsLinks_collectColumns(
          PredicateJava8<DataHeadingCode> predicateDataHeading, 
          EXFOR_NumericalTable table)
  {
    Set<KeywordWithDataHeadingEntry> r=new HashSet<>();
    
    int nbCols=table.getNbColumns();
    for (int i=0;i<nbCols;i++)
    {
      DataHeadingCode heading=table.getDataHeading(i);
      // The predicate decides which headings require the keyword, so columns it rejects are never
      // checked.
      if (predicateDataHeading.test(heading))
        r.add(new KeywordWithDataHeadingEntry(heading, table.getPointer(i)));
    }
    
    return r;
  } 
          
  
  /**
   * Builds one entry per information line of the keyword, keyed by the line's pointer; yields an
   * empty set when the section does not give the keyword.
   */
  private Set<KeywordWithDataHeadingEntry> checkKeywordDataHeadingsLinks_collectKeywords(
          String keyword, 
          EXFOR_BIBSection bibSection)
  {
    Set<KeywordWithDataHeadingEntry> r=new HashSet<>();
    
    if (bibSection.isKeywordPresent(keyword))
    {
      EXFOR_BIBKeyword bibKeyword = bibSection.getKeyword(keyword);
      for (EXFOR_BIBPointer bibPointer : bibKeyword.getPointers())
      {
        for (EXFOR_BIBInformationLine bibLine : bibPointer.getInformationLines())
        {
          EXFOR_BIBAbstractCodedInformation codedInfo=bibLine.getCodedInformation();
          // An empty line still counts, as an entry with no heading that can describe any column
          // with a compatible pointer.
          if (codedInfo.isEmpty())
          {
            r.add(new KeywordWithDataHeadingEntry(null, bibPointer.getPointer()));
          }
          else if (!codedInfo.isNotParsed())
          {
            // Any parsed, non-empty coded information under these keywords is expected to be a
            // column description.
            EXFOR_AbstractColumnDescription columnDescrCodedInfo=(EXFOR_AbstractColumnDescription)codedInfo;
            r.add(new KeywordWithDataHeadingEntry(columnDescrCodedInfo.getHeading(), bibPointer.getPointer()));
          }
        }
      }      
    }
    
    return r;
  } 
          
  
  /**
   * Checks the layout of the data headings: repeated headings first, then, per reaction pointer,
   * the independent and dependent variable groups. Subentries whose DATA table has no columns are
   * skipped.
   */
  private void checkDataHeadings(EXFOR_Subentry subentry001, EXFOR_Subentry subentry)
  {
    if (subentry.getDataSection().getNumericalTable().getNbColumns()<=0)
      return;

    
    checkDataHeadingsRepeated(subentry001, subentry);
    
    // Each pointer gets its own set of variables, built from the columns carrying that pointer in
    // all three tables.
    List<Character> pointersList = EXFOR_Subentry.getReactionPointers(subentry001, subentry);

    for (Character pointer : pointersList)
    {
      // Groups the columns of subentry 001 COMMON, current COMMON and DATA into independent and
      // dependent heading groups.
      EXFOR_DataVariables variables = new EXFOR_DataVariables(
              subentry001.getCommonSection().getNumericalTable().getColumns(pointer),
              subentry.getCommonSection().getNumericalTable().getColumns(pointer),
              subentry.getDataSection().getNumericalTable().getColumns(pointer));
      
      String columnsDetail=buildColumnsDetailString(
              subentry001.getCommonSection().getNumericalTable().getColumns(pointer),
              subentry.getCommonSection().getNumericalTable().getColumns(pointer),
              subentry.getDataSection().getNumericalTable().getColumns(pointer));
              
      // The same column summary string is attached to the warnings for both the independent and
      // the dependent groups.
      checkDataHeadingsGroups("Ind", columnsDetail, variables.getGroupsIndependant());
      checkDataHeadingsGroups("Dep", columnsDetail, variables.getGroupsDependant());
      
      
      // Only the dependent groups are limited to a single represented quantity.
      checkDataHeadingsDependantSingleRepresentation(variables.getGroupsDependant());
      
    }
  } 
  
  
  
  /**
   * Indexes every column of the three tables by heading and pointer. A repeated heading spread
   * over several sections gets one warning; a repeated heading within one section is expected to
   * occupy adjacent columns.
   */
  private void checkDataHeadingsRepeated(EXFOR_Subentry subentry001,EXFOR_Subentry subentry)
  {
    // section labels : '1' = COMMON of subentry 001, 'C' = COMMON, 'D' = DATA
    Map<DataHeadingCode,Map<Character,List<Pair<Character,Integer>>>> map=new HashMap<>();
    checkDataHeadingsRepeated_collect(map, '1', subentry001.getCommonSection().getNumericalTable());
    checkDataHeadingsRepeated_collect(map, 'C', subentry.getCommonSection().getNumericalTable());
    checkDataHeadingsRepeated_collect(map, 'D', subentry.getDataSection().getNumericalTable());
    // Iteration order of the maps is not defined, so the order of the warnings may vary from run
    // to run.
    for (Map.Entry<DataHeadingCode,Map<Character,List<Pair<Character,Integer>>>> en1 : map.entrySet())
    {
      DataHeadingCode h=en1.getKey();
      Map<Character,List<Pair<Character,Integer>>> submap = en1.getValue();
      for (Map.Entry<Character,List<Pair<Character,Integer>>> en2 : submap.entrySet())
      {
        Character ptr=en2.getKey();
        List<Pair<Character,Integer>> list = en2.getValue();
        // A heading used once for this pointer needs no check.
        if (list.size()>1)
        {
          Set<Character> sections=new HashSet();
          for (Pair<Character,Integer> pair : list)
            sections.add(pair.getLeft());
          
          // Repeats are reported once per heading and pointer, listing each section involved.
          if (sections.size()>1)
          {
            StringBuilder sb=new StringBuilder("Data heading [").append(h.getDataHeadingCode()).append("]");
            if (ptr!=null)
              sb.append(" pointer [").append(ptr).append(']');
            sb.append(" given in ");
            boolean first=true;
            // Sections are listed in set iteration order, not in the '1', 'C', 'D' order of the
            // tables.
            for (char section : sections)
            {
              if (!first)
                sb.append(", ");
              switch (section)
              {
                case '1' :
                {
                  sb.append("COMMON section of subentry 001");
                  break;
                }
                case 'C' :
                {
                  sb.append("COMMON section of subentry ").append(StringToolbox.rightJustisfy(subentry.getEXFORSubentryId().getSubaccessionNumber(), 3, '0'));
                  break;
                }
                case 'D' :
                {
                  sb.append("DATA section of subentry ").append(StringToolbox.rightJustisfy(subentry.getEXFORSubentryId().getSubaccessionNumber(), 3, '0'));
                  break;
                }
                default :
                {
                  sb.append("section [").append(section).append(']');
                  break;
                }
              }
              first=false;
            }
            ctx.warning("[DATA] : Repeated data headings should be given in the same section", sb.toString());
          }
         
          // Adjacency is only checked when all repeats are in one table, because column indexes of
          // different tables cannot be compared.
          if (sections.size()==1)
          {
            // Indexes are in collection order, which is ascending column order within a single
            // table.
            int[] indexes=new int[list.size()];
            for (int i=0;i<list.size();i++ )
            {
              indexes[i]=list.get(i).getRight();
            }
            
            // For example, columns 2, 3 and 5 fail at the third entry since 5 is not 3+1, giving
            // "columns #3,#4,#6" (1-based); one warning per heading and pointer, then the loop
            // stops.
            int i=1;
            while (i<indexes.length)
            {
              if (indexes[i]==indexes[i-1]+1)
              {
                i++;
                continue;
              }
              StringBuilder sb=new StringBuilder("Data heading [").append(h.getDataHeadingCode()).append("]");
              if (ptr!=null)
                sb.append(" pointer [").append(ptr).append(']');
              sb.append(" given in columns ");
              for (int j=0;j<indexes.length;j++)
              {
                if (j>0)
                  sb.append(',');
                sb.append('#').append(indexes[j]+1);
              }
              ctx.warning("[DATA] : Repeated data headings should be adjacent", sb.toString());
              break;
            }
            
            // The statistic is recorded for every single-section repeated heading, whether or not
            // its columns are adjacent.
            ctx.statistic("EXFOR repeated heading", h.getDataHeadingCode());
          }
        }
      }
    }
    
  } 
  
  
  /**
   * Appends, for each column, a pair of section label and column index to the list kept under the
   * column's heading and pointer, creating the inner map and list on first use; a null pointer is
   * a valid key.
   */
  private void checkDataHeadingsRepeated_collect(
          Map<DataHeadingCode,Map<Character,List<Pair<Character,Integer>>>> map, 
          char section, 
          EXFOR_NumericalTable table)
  {
    for (int i=0;i<table.getNbColumns();i++)
    {
      DataHeadingCode h=table.getDataHeading(i);
      Character ptr=table.getPointer(i);
      
      // Looking up by DataHeadingCode makes equal headings from different tables share one entry.
      Map<Character,List<Pair<Character,Integer>>> submap = map.get(h);
      if (submap==null)
        map.put(h, submap=new HashMap<>());
      
      List<Pair<Character,Integer>> list=submap.get(ptr);
      if (list==null)
        submap.put(ptr, list = new ArrayList<>());
      
      // The column index is 0-based within its own table.
      list.add(new Pair(section,i));
    }
  } 

  
 
  /**
   * Builds a one-line summary of the columns used in warnings, each as section label, colon and
   * heading code, separated by spaces: for example "1:H1 C:H2 D:H3" for one column in each table.
   */
  private String buildColumnsDetailString(
          List<EXFOR_DataColumn> columnsCommon001, 
          List<EXFOR_DataColumn> columnsCommon, 
          List<EXFOR_DataColumn> columnsData)
  {
    StringBuilder sb=new StringBuilder();
      
    // The three lists are walked in a fixed order matching the labels array below.
    Iterator<EXFOR_DataColumn>[] iterators=new Iterator[]{
            columnsCommon001.iterator(),
            columnsCommon.iterator(),
            columnsData.iterator()
    };
    char[] labels={ '1','C','D' };
    for (int i=0;i<iterators.length;i++)
    {
      Iterator<EXFOR_DataColumn> it=iterators[i];
      while(it.hasNext())
      {
        EXFOR_DataColumn c = it.next();
        // A space is only written before the second and later items, so the string has no leading
        // separator.
        sb.append(sb.length()>0?" ":"");
        sb.append(labels[i]);
        sb.append(':');
        sb.append(c.getHeading().getDataHeadingCode());
      }
    }
    
    return sb.toString();
  } 




  /**
   * Gives a single warning for the whole list, labelled Ind or Dep, when at least one group has no
   * member whose variable type differs from '9'.
   */
  private void checkDataHeadingsGroups(
          String label, 
          String columnsDetail, 
          List<EXFOR_DataVariables.HeadingsGroup> headingGroups)
  {
    boolean ok=true;
    for (EXFOR_DataVariables.HeadingsGroup group : headingGroups)
    {
      List<EXFOR_DataVariables.HeadingMember> groupMembers = group.getHeadingMembers();
      boolean atLeastOneValueHeading=false;
      for (EXFOR_DataVariables.HeadingMember m : groupMembers)
      {
        // One member with another variable type is enough for the group to pass.
        if (m.getHeadingCode().getVariableType()!='9')
        {
          atLeastOneValueHeading=true;
          break;
        }
      }
      
      // Failures are only recorded here, so several failing groups still yield just one warning.
      if (!atLeastOneValueHeading)
      {
        ok=false;
      }
    }
    if (!ok)
    {
      ctx.warning("[DATA] : Error or uncertainty Data Heading used alone ? ("+label+")", columnsDetail);
    }
              
  }




  /**
   * Warns whenever there is more than one dependent group, listing each group's headings of
   * variable type '1' to '5'. For example, a first group with headings A and B and a second group
   * with C give "(A,B), C".
   */
  private void 
  checkDataHeadingsDependantSingleRepresentation(
          List<EXFOR_DataVariables.HeadingsGroup> groupsDependant)
  {
    // Zero or one dependent group is allowed.
    if (groupsDependant.size()<=1)
      return;
    
    StringBuilder sb=new StringBuilder();

    int iGrp=0;
    for (EXFOR_DataVariables.HeadingsGroup grp : groupsDependant)
    {
      if (iGrp>0)
        sb.append(", ");

      List<DataHeadingCode> grpValuesHeadings=new ArrayList<>();
      for (EXFOR_DataVariables.HeadingMember mbr : grp.getHeadingMembers())
      {
        // Members of other variable types are left out of the listing.
        switch (mbr.getHeadingCode().getVariableType())
        {
          case '1' : case '2' : case '3' : case '4' : case '5' :
          {
            grpValuesHeadings.add(mbr.getHeadingCode());
            break;
          }
        }
      }
      
      // Several value headings are bracketed so group boundaries stay visible; a group with none
      // is named in text instead.
      if (grpValuesHeadings.size()>1)
      {
        sb.append('(');
        
        int iMbr=0;
        for (DataHeadingCode dhc : grpValuesHeadings)
        {
          if (iMbr>0)
            sb.append(',');
          sb.append(dhc.getDataHeadingCode());
          iMbr++;
        }

        sb.append(')');
        
      }
      else if (grpValuesHeadings.size()==1)
      {
        sb.append(grpValuesHeadings.get(0).getDataHeadingCode());
      }
      else 
      {
        sb.append("No value heading found");
      }
      iGrp++;
    }
    
    // Reached for every subentry with two or more dependent groups.
    ctx.warning("[DATA] : Only one representation may be coded as a variable in the data table", sb.toString());
  }




  /**
   * Duplicate points are currently the only check on the table values.
   */
  private void checkDataTables(EXFOR_Subentry subentry001,EXFOR_Subentry subentry)
  {
    checkDataTablesDuplicatePoints(subentry001,subentry);
  } 
  
  
  /**
   * Finds DATA rows whose values are all equal, by sorting copies of the rows and comparing
   * neighbours, then gives one warning per group of identical rows with its 1-based row numbers.
   */
  private void checkDataTablesDuplicatePoints(EXFOR_Subentry subentry001,EXFOR_Subentry subentry)
  {
    EXFOR_NumericalTable table=subentry.getDataSection().getNumericalTable();
    int nbRows=table.getRowsCount();
    int nbCols=table.getNbColumns();
    // At least two rows and one column are needed for any duplicate to exist.
    if (nbRows<2 || nbCols==0)
      return;
    
    // the extra last column keeps the original row index through the sort
    BigDecimal[][] rows=new BigDecimal[nbRows][nbCols+1];
    for (int r=0;r<nbRows; r++)
    {
      for (int c=0;c<nbCols; c++)
      {
        // stripTrailingZeros makes 1.0 and 1.00 both become 1, so the scale-sensitive
        // Arrays.equals below treats numerically equal values as equal.
        BigDecimal bd=table.getData(c, r);
        if (bd!=null)
          bd=bd.stripTrailingZeros();
        rows[r][c]=bd;
      }
      // Stored as a BigDecimal so the index fits into the same row array; the comparator never
      // reads this last column.
      rows[r][nbCols]=BigDecimal.valueOf(r);
    }
    
    // Arrays.sort on objects is stable, so rows that compare equal keep their original order and
    // the reported row numbers come out ascending.
    Arrays.sort(rows,new Comparator<BigDecimal[]>()
    {
      @Override
      public int compare(BigDecimal[] row1, BigDecimal[] row2)
      {
        for (int c=0;c<nbCols;c++)
        {
          BigDecimal bd1=row1[c];
          BigDecimal bd2=row2[c];
          
          // A missing value sorts before any value, and two missing values are equal, so rows with
          // blanks in the same places still group together.
          if (bd1==null)
          {
            if (bd2!=null)
              return -1;
          }
          else if (bd2==null)
          {
            return 1;
          }
          else
          {
            int r=bd1.compareTo(bd2);
            if (r!=0)
              return r;
          }
        }
        return 0;
      }
    });
    
    
    // Non-null while consecutive sorted rows keep matching; reset to null to start a new group at
    // the next match.
    DuplicateDataPoint currDuplicate=null;
    List<DuplicateDataPoint> duplicates=new ArrayList<>();
    
    // Copies drop the index column so it does not take part in the equality test.
    BigDecimal[] prevValues=Arrays.copyOf(rows[0], nbCols);
    for (int r=1;r<nbRows; r++)
    {
      // intValueExact cannot fail here, since the value was made from an int row index.
      int rowIndex=rows[r][nbCols].intValueExact();
      BigDecimal[] currValues=Arrays.copyOf(rows[r], nbCols);
      // For example, sorted rows (1, 2) from row 0 and (1, 2) from row 4 match; the group is
      // created with index 0 and then index 4 is added, giving "rows #1 #5".
      if (Arrays.equals(prevValues,currValues))
      {
        if (currDuplicate==null)
        {
          // The first row of the group is taken from the previous sorted row, which has not been
          // recorded yet.
          duplicates.add(currDuplicate=new DuplicateDataPoint(prevValues,rows[r-1][nbCols].intValueExact()));
        }
          
        currDuplicate.addRowIndex(rowIndex);
      }
      else
      {
        currDuplicate=null;
        
      }
      // Each row is compared only with its neighbour, which is enough because the sort brings
      // equal rows together.
      prevValues=currValues;
    }
    
    // The values of each group are written as heading, optional pointer and value, with blank
    // values skipped.
    for (DuplicateDataPoint dup:duplicates)
    {
      StringBuilder sb=new StringBuilder("Data point {");
      for (int c=0;c<nbCols;c++)
      {
        BigDecimal v=dup.getValues()[c];
        // Blank values are left out, and with them the comma before them.
        if (v!=null)
        {
          if (c>0)
            sb.append(',');
          sb.append(table.getDataHeading(c).getDataHeadingCode());
          Character ptr=table.getPointer(c);
          if (ptr!=null)
            sb.append('.').append(ptr);
          sb.append('=').append(v);
        }
      }
      sb.append("} given in table rows");
      // Row numbers are shown 1-based.
      for (Integer r : dup.getRowIndexes())
        sb.append(" #").append(r+1);
      ctx.warning("[DATA] : Duplicate data point", sb.toString());
    }
    
  } 
  
  
  
  /**
   * A set of identical DATA rows: the shared values and the 0-based indexes of the rows holding
   * them, in the order they were added.
   */
  private static class DuplicateDataPoint
  {
    /**
     * The array holds only the data columns, without the trailing row index used during sorting.
     */
    private final BigDecimal[] values;
    private final List<Integer> rowIndexes;
    
    public DuplicateDataPoint(BigDecimal[] values, int rowIndex)
    {
      this.values=values;
      this.rowIndexes=new ArrayList<>();
      this.rowIndexes.add(rowIndex);
    }
    
    public void addRowIndex(int rowIndex)
    {
      this.rowIndexes.add(rowIndex);
    }

    public BigDecimal[] getValues() { return values; }
    public List<Integer> getRowIndexes() { return rowIndexes; }
  } 
    
  
  /**
   * Checks each component of a reaction: SF3 is parsed and its codes checked, SF4 is matched
   * against the kind of process, and SF5, SF7 and SF9 are checked when given. keywordStr only
   * changes the prefix of the warnings, so ASSUMED and MONITOR reactions get the same rules.
   */
  private void checkReaction(String keywordStr, EXFOR_Reaction reaction)
  {
    String hdr="["+keywordStr+"] : ";
    for (EXFOR_ReactionImpl component : reaction.getComponents())
    {
      String sf2=component.getSF(2);
      String sf3=component.getSF(3);
      String sf4=component.getSF(4);
      String sf5=component.getSF(5);
      String sf6=component.getSF(6);
      String sf7=component.getSF(7);
      String sf9=component.getSF(9);
      
      
      // The parsed process is needed both for the fission and fusion test and for the SF5 check.
      SF3Process sf3Process = checkReactionSF3(keywordStr, reaction, sf3);
      List<? extends ArcDicEntryAdapter> sf3ProcessCodes = sf3Process.collectDictionariesCodes();
      
      DicProcessCodes dicProcessCodes=ctx.getDicProvider().getProcessCodes();


      // These flags are all computed up front, but the if-chain below uses only the first one that
      // holds, so order matters: a nuclear quantity is never checked as scattering, and a natural
      // target is only tested when no process-based rule has matched.
      boolean sf4NuclearQuantity = (component.getDic236Quantity()!=null && "NQ".equals(component.getDic236Quantity().getReactionTypeCode()));
      boolean sf4ResoParam =         (component.getDic236Quantity()!=null && component.getDic236Quantity().isResonanceQuantity());
      // material types 1 and 4 : natural element or compound
      boolean sf4TargetNatOrCompound=        component.getTargetMaterialId().getType()==MaterialId.NATURAL || 
                                                 component.getTargetMaterialId().getType()==MaterialId.COMPOUND;
              boolean sf4ImplicitSum=("TOT".equals(sf3) || "ABS".equals(sf3) || "NON".equals(sf3) || "TCC".equals(sf3));
              boolean sf4Scattering=("SCT".equals(sf3) || "EL".equals(sf3) || "INL".equals(sf3) || "THS".equals(sf3));
              boolean sf4PairProd=("PAI".equals(sf3));
              // Fission or fusion is detected from the dictionary codes of the parsed SF3, so it
              // is found even inside a combined process; no SF4 rule applies then.
              boolean sf4FisFus=(sf3ProcessCodes.contains(dicProcessCodes.getProcessCode("F")) || sf3ProcessCodes.contains(dicProcessCodes.getProcessCode("FUS")));
              boolean sf4Production=("X".equals(sf3));
              
      
      // A component falls into exactly one of the branches below; only the last one, the ordinary
      // reaction, validates SF4 against the expected product.
      if (sf4NuclearQuantity)
      {
        if (sf4!=null)
          ctx.warning(hdr+"SF4 should be empty for nuclear quantities",reaction.getExforString());
      }
      else if (sf4ResoParam)
      {
        if (sf4!=null)
          ctx.warning(hdr+"SF4 should be empty for resonance parameters",reaction.getExforString());
      }
      else if (sf4FisFus)
      {
      }
      else if (sf4Scattering)
      {
        if (sf4==null)
          ctx.warning(hdr+"SF4 is empty for scattering process "+sf3,reaction.getExforString());
        else
        {
          // For scattering SF4 must name the target nucleus again; comparing the results of
          // materialDiscardIsomer lets an isomeric product still count as equal.
          MaterialId targetId = component.getTargetMaterialId();
          MaterialId productId = component.getProductMaterialId();
          MaterialId targetNoIsoId = materialDiscardIsomer(targetId);
          MaterialId productNoIsoId = materialDiscardIsomer(productId);
          // Natural, compound and special materials are compared unchanged.
          if (!targetNoIsoId.equals(productNoIsoId))
            ctx.warning(hdr+"SF4 is not equal to SF1 (except isomer) for scattering process "+sf3,reaction.getExforString());
        }
      }
      else if (sf4PairProd) 
      {
        if (sf4==null)
          ctx.warning(hdr+"SF4 is empty for pair production",reaction.getExforString());
      }
      else if (sf4ImplicitSum)
      {
        if (sf4!=null)
          ctx.warning(hdr+"SF4 should be empty for reactions that are implicit sums ("+sf3+")",reaction.getExforString());
      }
      else if (sf4Production)
      {
        if (sf4==null)
          ctx.warning(hdr+"SF4 is empty for production/emission quantity",reaction.getExforString());
      }
      else if (sf3.indexOf("X+")>=0 || sf3.indexOf("+X")>=0) 
      {
      }
      else if (sf4TargetNatOrCompound)
      {
        if (sf4!=null)
          ctx.warning(hdr+"SF4 should be empty for reactions measured for a natural or compound target except for a few special rules",reaction.getExforString());
      }
      else
      {
        if (sf4==null)
        {
          ctx.warning(hdr+"SF4 empty ?",reaction.getExforString());
        }
        else
        {
          // A false result means SF4 could not be compared with an expected product; it is only
          // counted as a statistic, while real mismatches are reported inside
          // validateReactionProduct.
          boolean validated = validateReactionProduct(component);
          if (!validated)
            ctx.statistic(hdr+"SF4 not validated", sf4);
        }
      }
      
      // Empty subfields are null and are not checked.
      if (sf5!=null)
        checkReactionSF5(keywordStr, reaction, sf5, sf3Process);
      if (sf7!=null)
        checkReactionSF7(keywordStr, reaction, sf7);
      if (sf9!=null)
        checkReactionSF9(keywordStr, reaction, sf9);
      
      // These rules apply to every component, whichever SF4 branch was taken.
      if ("ALF".equals(sf6) && !"ABS".equals(sf3))
      {
        ctx.warning(hdr+"SF3='ABS' should be used with SF6='ALF'",reaction.getExforString());
      }
      if ("ETA".equals(sf6) && !("NON".equals(sf3) || "ABS".equals(sf3)))
      {
        ctx.warning(hdr+"SF3='NON' or 'ABS' should be used with SF6='ETA'",reaction.getExforString());
      }
      
      // Outside the "0" case, SF3 equal to SF2 is reported as a misuse of the projectile code as
      // process.
      if (sf2.equals(sf3) && !"0".equals(sf2))
        ctx.warning(hdr+"SF3 may not repeat SF2, for scattering use EL, INL, SCT or THS",reaction.getExforString());
    }
  }

  
  /**
   * Compares SF4 with the product Z and A expected from the rest of the reaction. Returns false
   * when there is no product id, when no expected product can be worked out, or for an unhandled
   * special material; returns true once a comparison has been made, whether or not it warned.
   */
  private boolean validateReactionProduct(EXFOR_ReactionImpl component)
  {
    MaterialId productMatId = component.getProductMaterialId();

    if (productMatId==null)
      return false;

    // Expected products are worked out only when this check allows it, so
    // determineExpectedProductZA is never asked for a case it cannot handle.
    if (!EXFOR_ReactionProduct.canDetermineExpectedProductZA(component))
    {
      return false;
    }

    // The expected value packs Z and A as Z*1000+A: for example 26056 gives Z=26 and A=56.
    int expectedProductZA = EXFOR_ReactionProduct.determineExpectedProductZA(component);
    int expectedProductZ = expectedProductZA/1000;
    int expectedProductA = expectedProductZA%1000;


    // Each material type gets its own way of reading Z and A.
    switch (productMatId.getType())
    {
      case MaterialId.ISOTOPIC :
      {
        int productZ=((IsotopeMaterialId)productMatId).getZ();
        int productA=((IsotopeMaterialId)productMatId).getA();
        if (productZ!=expectedProductZ || productA!=expectedProductA)
        {
          ctx.warning("Unexpected SF4","Reaction="+component.getExforString()+" expect Z="+expectedProductZ+" A="+expectedProductA);
        }
        // A mismatch has been reported, so the product counts as validated.
        return true;
      }

      case MaterialId.ISOMERECODES :
      {
        int productZ=((IsomereCodesMaterialId)productMatId).getZ();
        int productA=((IsomereCodesMaterialId)productMatId).getA();
        if (productZ!=expectedProductZ || productA!=expectedProductA)
        {
          ctx.warning("Unexpected SF4","Reaction="+component.getExforString()+" expect Z="+expectedProductZ+" A="+expectedProductA);
        }
        return true;
      }

      // A natural or compound product cannot be compared with a single Z and A and is always
      // reported.
      case MaterialId.NATURAL :
      case MaterialId.COMPOUND :
      {
        ctx.warning("Unexpected SF4","Reaction="+component.getExforString());
        return true;
      }
      
      case MaterialId.SPECIAL :
      {
        // These two special products have a fixed expected Z and A: 0 and 0 for the first, 0 and 1
        // for the second.
        if (SpecialMaterialId.EXFOR_0_ET_0.equals(productMatId))
        {
          if (expectedProductZ!=0 || expectedProductA!=0 )
          {
            ctx.warning("Unexpected SF4","Reaction="+component.getExforString()+" expect Z="+expectedProductZ+" A="+expectedProductA);
          }
          return true;
        }
        else if (SpecialMaterialId.EXFOR_0_NN_1.equals(productMatId))
        {
          if (expectedProductZ!=0 || expectedProductA!=1 )
          {
            ctx.warning("Unexpected SF4","Reaction="+component.getExforString()+" expect Z="+expectedProductZ+" A="+expectedProductA);
          }
          return true;
        }
        else
          return false;
      }

      // Thrown to the catch block in checkSubentry, which turns it into a "Check fail" warning.
      default :
        throw new IllegalStateException("Unexpected MaterialId type : "+productMatId);
    }
  }
  
  
  /**
   * Maps isotopic ids to plain isotope ids built from Z and neutron count so two ids that differ
   * only in isomer state compare equal; other material types are returned unchanged.
   */
  private MaterialId materialDiscardIsomer(MaterialId materialId)
  {
    switch (materialId.getType())
    {
      case MaterialId.ISOTOPIC :
      {
        IsotopeMaterialId isoId = (IsotopeMaterialId)materialId;
        return new IsotopeMaterialId(isoId.getZ(), isoId.getN(), 0);
      }
      case MaterialId.ISOMERECODES :
      {
        IsomereCodesMaterialId isomereId = (IsomereCodesMaterialId)materialId;
        // Isomer-code ids carry A, so the neutron count is derived as A−Z: for example A=56 and
        // Z=26 give N=30.
        return new IsotopeMaterialId(isomereId.getZ(), isomereId.getA()-isomereId.getZ(), 0);
      }
      case MaterialId.COMPOUND :
      {
        return materialId;
      }
      case MaterialId.NATURAL :
      {
        return materialId;
      }
      case MaterialId.SPECIAL :
      {
        return materialId;
      }
      default :
        throw new IllegalStateException("Unexpected MaterialId type : "+materialId);
    }
  }
  

  
  /**
   * Splits a subfield on the given separator characters, returning only the codes, and warns when
   * a separator appears at the start or the end of the subfield.
   */
  private String[] splitReactionSFField(
          String keywordStr, 
          EXFOR_Reaction reaction, 
          String sfLabel,
          String sf, 
          String separators)
  {
    String hdr="["+keywordStr+"] : ";
    
    // With returnDelims set to true, separators come back as their own tokens, so their position
    // can be checked.
    StringTokenizer st=new StringTokenizer(sf,separators,true);
    List<String> list=new ArrayList<>(st.countTokens());

    while (st.hasMoreTokens())
    {
      String tok=st.nextToken();
      boolean isSeparator=(tok.length()==1 && separators.indexOf(tok.charAt(0))>=0);
      // For example "A/B/" gives a trailing '/' with no tokens left, so a warning is given, and
      // the result is still {A, B}.
      if (isSeparator && (list.isEmpty() || !st.hasMoreTokens()))
        ctx.warning(hdr+"Incorrect combination in "+sfLabel, sf);
      if (!isSeparator)
      {
        list.add(tok);
      }
    }
    
    return list.toArray(new String[0]);
  }
  
  
  
  
  /**
   * Parses SF3 into a process, passes on the parser's own warnings with the keyword prefix, and
   * checks the dictionary status of every code used by the process.
   */
  private SF3Process checkReactionSF3(
          String keywordStr, 
          EXFOR_Reaction reaction, 
          String sf3)
  {
    String hdr="["+keywordStr+"] : ";
    
    FormatWarnings warnings=new FormatWarnings();
    // The parser writes to a local warnings list so that each message can be given the keyword
    // prefix before being reported.
    SF3Process process=SF3ProcessParser.parseSF3(ctx.getDicProvider(), sf3, warnings);
    
    for (FormatWarning warn : warnings)
    {
      ctx.warning(hdr+warn.getMessageType(),warn.getMessageDetail());
    }

    // A combined process may yield several dictionary codes, each one checked.
    List<? extends ArcDicEntryAdapter> codes = process.collectDictionariesCodes();
    for (ArcDicEntryAdapter code : codes)
    {
      checkStatusCode("REACTION (SF3)", code);
    }
    
    return process;
  }
  
  
  
  
  /**
   * SF5 values IND and CUM are only accepted when the EXFOR code of the parsed SF3 process is
   * exactly "F" or "X".
   */
  private void checkReactionSF5(
          String keywordStr, 
          EXFOR_Reaction reaction, 
          String sf5,
          SF3Process sf3Process)
  {
    String hdr="["+keywordStr+"] : ";
    
    // Any other SF5 value passes without a check here.
    if ("IND".equals(sf5) || "CUM".equals(sf5))
    {
      String sf3=sf3Process.getEXFORCode();
      if (!"F".equals(sf3) && !"X".equals(sf3))
        ctx.warning(hdr+"SF5 '"+sf5+"' can only be used with SF3='F' or 'X'", "SF3=["+sf3+"] SF5=["+sf5+"]");
    }
  }
  
  
  
  /**
   * Splits SF7 on '/' and '+' and checks that each part is a known particle code that is allowed
   * in SF7 and has an acceptable dictionary status.
   */
  private void checkReactionSF7(
          String keywordStr, 
          EXFOR_Reaction reaction, 
          String sf7)
  {
    String hdr="["+keywordStr+"] : ";
    
    DicParticlesCodes dicParticles=ctx.getDicProvider().getParticlesCodes();
   
    // Badly placed separators are reported by splitReactionSFField; the remaining codes are still
    // checked one by one.
    String[] sf7Codes = splitReactionSFField(keywordStr, reaction, "SF7", sf7, "/+");
    
    for (String sf7Code : sf7Codes)
    {
      // An unknown code gets its own warning and no status check, since there is no dictionary
      // entry to check.
      if (dicParticles.containsKey(sf7Code))
      {
        ParticleCode code = dicParticles.getParticleCode(sf7Code);
        if (!code.isAllowedForSF7())
          ctx.warning(hdr+"Particle code not allowed for SF7", sf7Code);
        checkStatusCode("REACTION (SF7)", code);
      }
      else
      {
        ctx.warning(hdr+"Unknown Particle code in SF7", sf7Code);
      }
    }    
  }
  
  
  
  
  /**
   * Splits SF9 on '/' and checks that each part is a known data-type code with an acceptable
   * dictionary status.
   */
  private void checkReactionSF9(
          String keywordStr, 
          EXFOR_Reaction reaction, 
          String sf9)
  {
    String hdr="["+keywordStr+"] : ";
    
    DicDataTypeCodes dicDataTypes=ctx.getDicProvider().getDataTypeCodes();
   
    // Only '/' separates SF9 codes, so a '+' stays inside a code and is looked up as part of it.
    String[] sf9Codes = splitReactionSFField(keywordStr, reaction, "SF9", sf9, "/");
    
    for (String sf9Code : sf9Codes)
    {
      if (dicDataTypes.containsKey(sf9Code))
      {
        DataTypeCode code = dicDataTypes.getDataTypeCode(sf9Code);
        checkStatusCode("REACTION (SF9)", code);
      }
      else
      {
        ctx.warning(hdr+"Unknown Data Type code in SF9", sf9Code);
      }
    }    
  }
  
}

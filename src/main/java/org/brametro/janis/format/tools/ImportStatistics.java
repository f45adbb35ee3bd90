/*
 * Collects three kinds of import statistics, each keyed by strings: occurrence counts grouped by a
 * key type and a detail key, running integer sums, and minimum and maximum values. Callers feed it
 * through incrementKey, incrementSum and updateExtrema. Each of these creates the entry the first
 * time a key is seen and updates it on later calls. The getters hand out the live maps for
 * reading. Count and extrema entries also record the FormatRefs where values were seen, so a
 * report can point back to them.
 */
package org.brametro.janis.format.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.brametro.janis.format.FormatRefs;

/**
 * Hold statistics about import.
 */
public class ImportStatistics
{
  /**
   * Informations about item frequency.
   */
  public static class StatisticsEntry
  {
    /**
     * Starts at one because building an entry counts the first occurrence; increment adds the
     * later ones.
     */
    private int count = 1;
    /**
     * Distinct non-null FormatRefs where the key occurred, in first-seen order. Duplicates are
     * detected with contains, so FormatRefs.equals decides what counts as the same place.
     */
    private final List<FormatRefs> formatRefsList = new ArrayList<FormatRefs>();

    public StatisticsEntry(final FormatRefs formatRefs)
    {
      if(formatRefs!=null) // formatRefs can be null.
      {
        formatRefsList.add(formatRefs);
      }
    }

    public void increment(final FormatRefs formatRefs)
    {
      count++;
      // A reference is kept only if it is non-null, not yet listed, and the list holds at most
      // MAX_FORMATREFS_SAVED entries, so the list stops growing at eleven. The count still rises
      // on every call.
      if((formatRefs!=null)
        && (formatRefsList.size()<=MAX_FORMATREFS_SAVED)
        && (!formatRefsList.contains(formatRefs)))
      {
        formatRefsList.add(formatRefs);
      }
    }

    @Override
    public String toString()
    {
      StringBuilder buffer=new StringBuilder();
      buffer.append(Integer.toString(count));
      // For example, a count of 3 seen in refs a and b prints as "3 (in : a b)", using each ref's
      // own toString; with no refs it prints just "3".
      if(formatRefsList.size()>0)
      {
        buffer.append(" (in :");
        for(final FormatRefs fr: formatRefsList)
        {
          buffer.append(' ');
          buffer.append(fr);
        }
        buffer.append(')');
      }
      return buffer.toString();
    }

    public int getCount()
    {
      return count;
    }
    
    public List<FormatRefs> getFormatRefsList()
    {
      return formatRefsList;
    }
  }
  
  /**
   * Running sum of values added for a key.
   */
  public static class SumEntry
  {
    private int count;

    public SumEntry(final int nb)
    {
      count=nb;
    }
    
    public void increment(final int nb)
    {
      // This is plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative value, and
      // a negative nb lowers the sum.
      count+=nb;
    }

    @Override
    public String toString()
    {
      return Integer.toString(count);
    }

    public int getCount()
    {
      return count;
    }
  }

  /**
   * Minimum and maximum values seen for a key, with where they were found.
   */
  public static class ExtremaEntry
  {
    /**
     * These starting values make the first update set both min and max, because any finite value
     * is below Double.MAX_VALUE and above its negation.
     */
    private double min=Double.MAX_VALUE;
    private double max=-Double.MAX_VALUE;

    FormatRefs minFormatRefs;
    FormatRefs maxFormatRefs;

    public void update(final double value,final FormatRefs formatRefs)
    {
      // The strict comparisons keep the first FormatRefs when an extreme value repeats. A NaN
      // value fails both tests and is never recorded.
      if(value<min)
      {
        min=value;
        minFormatRefs=formatRefs;
      }
      if(value>max)
      {
        max=value;
        maxFormatRefs=formatRefs;
      }
    }

    @Override
    public String toString()
    {
      StringBuilder buffer=new StringBuilder();
      buffer.append("min=").append(Double.toString(min));
      if(minFormatRefs!=null)
      {
        buffer.append(" (in ").append(minFormatRefs).append(')');
      }
      buffer.append(", max=").append(Double.toString(max));
      if(maxFormatRefs!=null)
      {
        buffer.append(" (in ").append(maxFormatRefs).append(')');
      }
      return buffer.toString();
    }

    public double getMin()
    {
      return min;
    }

    public double getMax()
    {
      return max;
    }

    public FormatRefs getMinFormatRefs()
    {
      return minFormatRefs;
    }

    public FormatRefs getMaxFormatRefs()
    {
      return maxFormatRefs;
    }
  }
  
  private static final int MAX_FORMATREFS_SAVED=10;

  /**
   * The outer HashMap is keyed by key type, so its iteration order is unspecified; each inner
   * TreeMap keeps its detail keys sorted.
   */
  private final Map<String,SortedMap<String,StatisticsEntry>> mapTreeMapStats=new HashMap<String,SortedMap<String,StatisticsEntry>>();
  private final TreeMap<String,SumEntry> treeMapSums=new TreeMap<String,SumEntry>();
  private final TreeMap<String,ExtremaEntry> treeMapExtrema=new TreeMap<String,ExtremaEntry>();

  public void incrementKey(final String keyType,final String keyDetail,final FormatRefs formatRefs)
  {
    // The first use of a keyType builds its inner map with this detail already counted once.
    if(!mapTreeMapStats.containsKey(keyType))
    {
      SortedMap<String,StatisticsEntry> treeMap=new TreeMap<String,StatisticsEntry>();
      treeMap.put(keyDetail,new StatisticsEntry(formatRefs));
      mapTreeMapStats.put(keyType,treeMap);
    }
    else
    {
      SortedMap<String,StatisticsEntry> treeMap=mapTreeMapStats.get(keyType);
      if(!treeMap.containsKey(keyDetail))
      {
        treeMap.put(keyDetail,new StatisticsEntry(formatRefs));
      }
      else
      {
        StatisticsEntry entry=treeMap.get(keyDetail);
        entry.increment(formatRefs);
      }
    }
  }
  
  public void incrementSum(final String key,final int nb)
  {
    if(!treeMapSums.containsKey(key))
    {
      treeMapSums.put(key,new SumEntry(nb));
    }
    else
    {
      SumEntry entry=treeMapSums.get(key);
      entry.increment(nb);
    }
  }
  
  public void updateExtrema(final String key,final double value,final FormatRefs formatRefs)
  {
    if(!treeMapExtrema.containsKey(key))
    {
      // A new entry is updated at once below, so every entry in the map has seen at least one
      // value.
      treeMapExtrema.put(key,new ExtremaEntry());
    }
    ExtremaEntry entry=treeMapExtrema.get(key);
    entry.update(value,formatRefs);
  }

  public TreeMap<String,ExtremaEntry> getTreeMapExtrema()
  {
    return treeMapExtrema;
  }

  public Map<String,SortedMap<String,StatisticsEntry>> getTreeMapStats()
  {
    return mapTreeMapStats;
  }

  public TreeMap<String,SumEntry> getTreeMapSums()
  {
    return treeMapSums;
  }
}

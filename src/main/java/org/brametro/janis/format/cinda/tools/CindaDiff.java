package org.brametro.janis.format.cinda.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Position;

/**
 * Tool to read two CINDA exchange files and report the lines that are not
 * identical.
 * 
 * <p><code>CindaDiff &lt;file left&gt; &lt;file right&gt;
 * </code></p>
 * 
 */
public class CindaDiff
{
  // We have two files. we must diff them.
  private final File f1;
  private final File f2;

  /**
   * Each map takes a line key to the byte offset of its line. TreeMap keeps keys in compareTo
   * order, and go relies on both maps sharing that order to merge them in one pass.
   */
  private final SortedMap<LineKey, Long> lines1Map;
  private final SortedMap<LineKey, Long> lines2Map;

  /**
   * The key fields of one CINDA line. compareTo fixes the order in which differences are reported.
   */
  private static class LineKey implements Comparable<LineKey>, Serializable
  {
    public static final long serialVersionUID = 5350643909130537284L;

    private String z;
    private String a;
    private char state;
    private String reaction;
    private String quantity;
    private char area;
    private String country;
    private String lab;
    private String block;
    private int sequence;
    private String oldQ;

    /**
     * Create a new line key.
     */
    public LineKey()
    {
    }

    @Override
    public boolean equals(Object o)
    {
      if (!(o instanceof LineKey))
      {
        return false;
      }
      LineKey lk = (LineKey) o;

      // Every String field except oldQ must be set or this throws. Keys built by parseLineKey
      // always have all of them set.
      return state == lk.state && area == lk.area && sequence == lk.sequence
          && z.equals(lk.z) && a.equals(lk.a) && reaction.equals(lk.reaction)
          && quantity.equals(lk.quantity) && country.equals(lk.country)
          && lab.equals(lk.lab) && block.equals(lk.block)
          && (oldQ == null ? lk.oldQ == null : oldQ.equals(lk.oldQ));
    }

    @Override
    public int hashCode()
    {
      // Sums only some of the fields that equals checks, which still gives equal keys equal
      // hashes.
      return z.hashCode() + a.hashCode() + reaction.hashCode()
          + quantity.hashCode() + lab.hashCode();
    }

    @Override
    public int compareTo(LineKey lk)
    {
      // Compares Z, A, state, reaction, quantity, area, country, lab, block, sequence, then oldQ.
      int r = z.compareTo(lk.z);
      if (r != 0)
      {
        return r;
      }

      r = a.compareTo(lk.a);
      if (r != 0)
      {
        return r;
      }

      if (state < lk.state)
      {
        return -1;
      }
      if (state > lk.state)
      {
        return 1;
      }

      r = reaction.compareTo(lk.reaction);
      if (r != 0)
      {
        return r;
      }
      r = quantity.compareTo(lk.quantity);
      if (r != 0)
      {
        return r;
      }

      if (area < lk.area)
      {
        return -1;
      }
      if (area > lk.area)
      {
        return 1;
      }

      r = country.compareTo(lk.country);
      if (r != 0)
      {
        return r;
      }
      r = lab.compareTo(lk.lab);
      if (r != 0)
      {
        return r;
      }
      r = block.compareTo(lk.block);
      if (r != 0)
      {
        return r;
      }

      if (sequence < lk.sequence)
      {
        return -1;
      }
      if (sequence > lk.sequence)
      {
        return 1;
      }

      // A set oldQ sorts before an unset one.
      if (oldQ != null)
      {
        if (lk.oldQ == null)
        {
          return -1;
        }
        r = oldQ.compareTo(lk.oldQ);
        if (r != 0)
        {
          return r;
        }
      }
      else if (lk.oldQ != null)
      {
        return +1;
      }

      // TreeMap uses only compareTo. This guard makes a disagreement with equals fail loudly
      // instead of silently merging two keys.
      if (!this.equals(lk))
      {
        throw new RuntimeException(
            "compareTo will return 0 and equals returns false");
      }

      return 0;
    }

    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append("Z=").append(z);
      sb.append(" A=").append(a);
      sb.append(" State=").append(state);
      sb.append(" Reaction=").append(reaction);
      sb.append(" Quantity=").append(quantity);
      sb.append(" Area=").append(area);
      sb.append(" Country=").append(country);
      sb.append(" Lab=").append(lab);
      sb.append(" Block=").append(block);
      sb.append(" Sequence=").append(sequence);
      sb.append(" oldQ=[").append(oldQ == null ? "" : oldQ);
      sb.append(']');
      return sb.toString();
    }

    /**
     * Set the Z.
     * 
     * @param theZ
     *          value to set
     */
    public void setZ(String theZ)
    {
      this.z = theZ;
    }

    /**
     * Set the A.
     * 
     * @param theA
     *          value to set
     */
    public void setA(String theA)
    {
      this.a = theA;
    }

    /**
     * Set the state.
     * 
     * @param theState
     *          value to set
     */
    public void setState(char theState)
    {
      this.state = theState;
    }

    /**
     * Set the reaction.
     * 
     * @param theReaction
     *          value to set
     */
    public void setReaction(String theReaction)
    {
      this.reaction = theReaction;
    }

    /**
     * Set the quantity.
     * 
     * @param theQuantity
     *          value to set
     */

    public void setQuantity(String theQuantity)
    {
      this.quantity = theQuantity;

    }

    /**
     * Set the area.
     * 
     * @param theArea
     *          value to set
     */
    public void setArea(char theArea)
    {
      this.area = theArea;
    }

    /**
     * Set the country.
     * 
     * @param theCountry
     *          value to set
     */
    public void setCountry(String theCountry)
    {
      this.country = theCountry;
    }

    /**
     * Set the lab.
     * 
     * @param theLab
     *          value to set
     */
    public void setLab(String theLab)
    {
      this.lab = theLab;
    }

    /**
     * Set the block.
     * 
     * @param theBlock
     *          value to set
     */
    public void setBlock(String theBlock)
    {
      this.block = theBlock;
    }

    /**
     * Set the sequence.
     * 
     * @param theSequence
     *          value to set
     */
    public void setSequence(int theSequence)
    {
      this.sequence = theSequence;
    }

    /**
     * Set the oldQ.
     * 
     * @param theOldQ
     *          value to set
     */
    public void setOldQ(String theOldQ)
    {
      this.oldQ = theOldQ;
    }

  }

  /**
   * main program
   * 
   * @param args
   *          Command line arguments
   */
  public static void main(String[] args)
  {
    if (args.length != 2)
    {
      System.err.println("Usage: < file left> < file right>");
      System.exit(-1);
    }

    File f1 = new File(args[0]);
    File f2 = new File(args[1]);
    checkFile(f1);
    checkFile(f2);

    CindaDiff cindaDiff = new CindaDiff(f1, f2);
    try
    {
      cindaDiff.indexFile("<<", f1, cindaDiff.lines1Map);
      cindaDiff.indexFile(">>", f2, cindaDiff.lines2Map);

      cindaDiff.go(System.out);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Check if the file exists and can be read. If not Bomb out.
   * 
   * @param f
   *          File to check
   */
  private static void checkFile(File f)
  {
    if (!f.exists())
    {
      System.err.println(f.getAbsolutePath() + " do not exist");
      System.exit(-1);
    }
    if (!f.canRead())
    {
      System.err.println(f.getAbsolutePath() + " cannot be read");
      System.exit(-1);
    }
  }

  /**
   * Constructor.
   * 
   * @param theF1
   *          File left
   * @param theF2
   *          File right
   */
  public CindaDiff(File theF1, File theF2)
  {
    f1 = theF1;
    f2 = theF2;

    lines1Map = new TreeMap<LineKey, Long>();
    lines2Map = new TreeMap<LineKey, Long>();
  }

  /**
   * Helper to see if the line contains CINDA data.
   * 
   * @param line
   *          Line to test
   * @return True if looks like CINDA, false if not.
   */
  private boolean isCindaLine(byte[] line)
  {
    // Lines shorter than 137 bytes are not taken as CINDA data
    if (line.length < 137)
    {
      return false;
    }
    // Comment lines start with #
    if (line[0] == '#')
    {
      return false;
    }
    return true;
  }

  /**
   * Extract the keys form the input line.
   * 
   * @param line
   *          Line to process
   * @return Line key.
   */
  // 4@ 7@ 1@15@ 4@ 1@ 3@ 3@ 5 4 2@........ 1 3@........
  // z a xn y m 1 2 3 4 al az QQQ Area Ctry Lab Blk Seq FillFill Old Junk
  // 0 4 7 8 15 23 24 27 28 31 34 39 43 45 47 59 136 139
  private LineKey parseLineKey(String line)
  {
    LineKey lk = new LineKey();
    // Columns 0-3 hold Z, 4-6 hold A, 7 holds the state, 8-22 the reaction and 23-26 the quantity,
    // for example. String fields are trimmed, so padding never affects the key.
    lk.setZ(line.substring(0, 4).trim());
    lk.setA(line.substring(4, 7).trim());
    lk.setState(line.charAt(7));
    lk.setReaction(line.substring(8, 23).trim());
    lk.setQuantity(line.substring(23, 27).trim());

    lk.setArea(line.charAt(27));
    lk.setCountry(line.substring(28, 31).trim());
    lk.setLab(line.substring(31, 34).trim());
    lk.setBlock(line.substring(34, 39).trim());
    // A non-numeric sequence throws NumberFormatException. indexFile catches it, prints the line
    // and leaves it out of the index.
    lk.setSequence(Integer.parseInt(line.substring(39, 43).trim()));

    // Some lines do not have old data, some do!
    lk.setOldQ(line.substring(136, Math.min(139, line.length())).trim());
    // oldQ is read from columns 136-138. A line without old data gives an empty string here, never
    // null.
    return lk;
  }

  /**
   * Read the file and create an index on LineKey.
   * 
   * @param label
   *          label to add to error lines
   * @param f
   *          File to process.
   * @param linesMap
   *          Map of LineKey to offset of the Line in the file.
   * @throws IOException
   *           Problem openning and reading file.
   */
  private void indexFile(String label, File f, SortedMap<LineKey, Long> linesMap)
      throws IOException
  {
    System.out.println("Index file " + f.getAbsolutePath());
    FormatInputStream fis = new FormatInputStream(new FileInputStream(f),
        new Position(f));
    long startTime = System.currentTimeMillis();

    // pointer is the offset where the current line starts, taken before the next read. The first
    // line starts at 0.
    long pointer = 0;
    byte[] line = fis.readBytesLine();
    boolean more = line != null;
    while (more)
    {
      if (isCindaLine(line))
      {
        String lineStr = new String(line);
        try
        {
          LineKey lineKey = parseLineKey(lineStr);

          // The first line with a given key is kept. Later ones are only reported, tagged with the
          // file label.
          if (linesMap.containsKey(lineKey))
          {
            System.out.println(label + " DUPLICATE : " + lineStr);
          }
          else
          {
            linesMap.put(lineKey, pointer);
          }
        }
        catch (RuntimeException rte)
        {
          System.out.println(lineStr);
          rte.printStackTrace();
        }
      }
      pointer = fis.getOffset();
      line = fis.readBytesLine();
      more = line != null;
    }

    fis.close();

    long elapsed = System.currentTimeMillis() - startTime;
    // Bytes per millisecond equals thousands of bytes per second. For example, 2,000,000 bytes in
    // 500 ms prints 4000.0.
    System.out.println("read rate=" + (double) f.length() / elapsed + "kB/s");
  }

  /**
   * Process the indexes created before.
   * 
   * @param out
   *          Output stream to use for output
   * @throws IOException
   *           File access errors or logic
   */
  public void go(PrintStream out) throws IOException
  {

    RandomAccessFile raf1 = new RandomAccessFile(f1, "r");
    RandomAccessFile raf2 = new RandomAccessFile(f2, "r");

    Iterator<Map.Entry<LineKey, Long>> it1 = lines1Map.entrySet().iterator();
    Iterator<Map.Entry<LineKey, Long>> it2 = lines2Map.entrySet().iterator();

    // null once a file has no line left
    Map.Entry<LineKey, Long> e1 = it1.hasNext() ? it1.next() : null;
    Map.Entry<LineKey, Long> e2 = it2.hasNext() ? it2.next() : null;

    while (e1 != null && e2 != null)
    {
      LineKey entry1 = e1.getKey();
      LineKey entry2 = e2.getKey();
      // A smaller key on the left means a line only in the left file, and a larger one means a
      // line only in the right file. Equal keys have their full text compared.
      int comp = entry1.compareTo(entry2);
      if (comp < 0)
      {
        // Entry missing in 2
        out.println("< entry " + entry1);
        e1 = it1.hasNext() ? it1.next() : null;
      }
      else if (comp > 0)
      {
        // Entry missing in 1
        out.println("> entry " + entry2);
        e2 = it2.hasNext() ? it2.next() : null;
      }
      else
      {
        // The keys match, so retrieve and compare the rows
        compareLines(out, entry1, e1.getValue(), raf1, entry2, e2.getValue(),
            raf2);
        // update map entries!
        e1 = it1.hasNext() ? it1.next() : null;
        e2 = it2.hasNext() ? it2.next() : null;
      }
    }

    // Report the rest of the errors
    while (e1 != null)
    {
      out.println("< entry " + e1.getKey());
      e1 = it1.hasNext() ? it1.next() : null;
    }
    while (e2 != null)
    {
      out.println("> entry " + e2.getKey());
      e2 = it2.hasNext() ? it2.next() : null;
    }

    raf1.close();
    raf2.close();

  }

  private void compareLines(PrintStream out, LineKey lk1, long offset1,
      RandomAccessFile raf1, LineKey lk2, long offset2, RandomAccessFile raf2)
      throws IOException
  {
    // The offsets come from indexFile. RandomAccessFile.readLine turns each byte into one char
    // without charset decoding.
    raf1.seek(offset1);
    raf2.seek(offset2);
    String line1 = raf1.readLine();
    String line2 = raf2.readLine();

    StringBuilder sb1 = new StringBuilder(line1);
    StringBuilder sb2 = new StringBuilder(line2);

    // Test codes, should not be compared!
    for (int i = 45; i < 47; i++)
    {
      // This needs lines of at least 61 characters. Indexed lines are at least 137 bytes long.
      sb1.setCharAt(i, ' ');
      sb2.setCharAt(i, ' ');
    }
    // Do not compare upper and lower case in data items!
    for (int i = 47; i < 61; i++)
    {
      sb1.setCharAt(i, Character.toUpperCase(sb1.charAt(i)));
      sb2.setCharAt(i, Character.toUpperCase(sb2.charAt(i)));
    }
    // Pad both lines to the same width
    for (int i = sb1.length(); i < 140; i++)
    {
      // A 137-character line gets three spaces, so trailing blanks alone never count as a
      // difference.
      sb1.append(' ');
    }
    for (int i = sb2.length(); i < 140; i++)
    {
      sb2.append(' ');
    }
    line1 = sb1.toString();
    line2 = sb2.toString();

    if (!line1.equals(line2))
    {
      // These are the normalized lines, not the file text: columns 45-46 show blank and columns
      // 47-60 show upper case.
      out.println("< " + line1);
      out.println("> " + line2);
    }

  }
}

/*
 * Builds and queries a line index of an ENDF or GENDF text file, with one Entry per MAT/MF/MT
 * section holding its line range and some material header values. getENDFIndex reads the stream
 * byte by byte and finds section boundaries from the control columns 67 to 80 of each line. It
 * appends each section to the list when the section closes, so the list follows file order. ZA,
 * LISO, NSUB and ZSYMAM read from the MF=1/MT=451 section are copied into the later entries of the
 * same material. The merge methods walk several indexes side by side and assume each iterator
 * yields entries in ascending compareTo order.
 */
package org.brametro.janis.format.packed.endf;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.format.endf.filters.E11dot03;
import org.brametro.tools.StringToolbox;

/**
 * Store an index of an ENDF file.
 */
public class ENDFIndex
    implements Iterable<ENDFIndex.Entry>
{
	/**
	 * Single-byte charset mapping every byte to a char, used to decode ENDF
	 * text fields.
	 */
	private static final Charset CHARSET_ENDF = Charset.forName("ISO-8859-1");

	/**
	 * Simple entry in an ENDF index (MAT, MF, MT and line numbers).
	 * 
	 */
	public static class Entry
	    implements Comparable<Entry>
	{
		private int za;
		private int liso;
		/**
		 * Integer.MIN_VALUE means no NSUB has been read; in ENDF mode the parser copies its
		 * running value, which keeps this mark until the third header line is read.
		 */
		private int nsub = Integer.MIN_VALUE;
		private String zsymam;
		private final int mat;
		private final int mf;
		private final int mt;
		private final int lineBegin;
		private int lineEnd;

		public Entry(int mat, int mf, int mt, int lineBegin)
		{
			this.mat = mat;
			this.mf = mf;
			this.mt = mt;
			this.lineBegin = lineBegin;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof Entry))
				return false;
			Entry other = (Entry) obj;
			// Only nsub, MAT, MF and MT decide equality, so entries from different files or line
			// ranges match when they name the same section; hashCode and compareTo use the same
			// four fields.
			if (nsub != other.nsub)
				return false;
			if (mat != other.mat)
				return false;
			if (mf != other.mf)
				return false;
			if (mt != other.mt)
				return false;
			return true;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + nsub;
			result = prime * result + mat;
			result = prime * result + mf;
			result = prime * result + mt;
			return result;
		}

		@Override
		public int compareTo(Entry other)
		{
			// nsub comes first, then MAT, MF and MT; merge and MergeIterator expect their inputs
			// ascending in this order.
			if (nsub < other.nsub)
				return -1;
			else if (nsub > other.nsub)
				return 1;
			if (mat < other.mat)
				return -1;
			else if (mat > other.mat)
				return 1;
			else if (mf < other.mf)
				return -1;
			else if (mf > other.mf)
				return 1;
			else if (mt < other.mt)
				return -1;
			else if (mt > other.mt)
				return 1;
			return 0;
		}

		public int getZA()
		{
			return za;
		}

		public void setZA(int za)
		{
			this.za = za;
		}

		public int getLISO()
		{
			return liso;
		}

		public void setLISO(int liso)
		{
			this.liso = liso;
		}

		public int getNsub()
		{
			return nsub;
		}

		public void setNsub(int nsub)
		{
			this.nsub = nsub;
		}

		public String getZSYMAM()
		{
			return zsymam;
		}

		public void setZSYMAM(String zsymam)
		{
			this.zsymam = zsymam;
		}

		public int getMat()
		{
			return mat;
		}

		public int getMf()
		{
			return mf;
		}

		public int getMt()
		{
			return mt;
		}

		public int getLineBegin()
		{
			return lineBegin;
		}

		public int getLineEnd()
		{
			return lineEnd;
		}

		public void setLineEnd(int lineEnd)
		{
			this.lineEnd = lineEnd;
		}

		/**
		 * True when any of the three identifiers differs; the parser throws on this while an entry
		 * is still open.
		 */
		public boolean isNewEntry(int mat, int mf, int mt)
		{
			return (this.mat != mat) || (this.mf != mf) || (this.mt != mt);
		}

		public int getLinesCount()
		{
			// Meaningful only after setLineEnd; before that lineEnd is 0 and the result is zero or
			// negative.
			return lineEnd - lineBegin;
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("nsub");
			sb.append(nsub);
			sb.append("/mat");
			sb.append(mat);
			sb.append("/mf");
			sb.append(mf);
			sb.append("/mt");
			sb.append(mt);
			return sb.toString();
		}

		public String toMATMFMTString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("MAT");
			sb.append(StringToolbox.rightJustisfy(mat, 4));
			sb.append(" MF");
			sb.append(StringToolbox.rightJustisfy(mf, 2));
			sb.append(" MT");
			sb.append(StringToolbox.rightJustisfy(mt, 3));
			return sb.toString();
		}

		public String toLogString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append(StringToolbox.rightJustisfy(mat, 5));
			sb.append(StringToolbox.rightJustisfy(mf, 3));
			sb.append(StringToolbox.rightJustisfy(mt, 4));
			sb.append(StringToolbox.rightJustisfy(lineBegin, 8));
			sb.append(" - ");
			sb.append(StringToolbox.rightJustisfy(lineEnd, 8));
			sb.append(" -> nc=");
			// nc is the same value as getLinesCount.
			sb.append(StringToolbox.rightJustisfy(lineEnd - lineBegin, 8));
			return sb.toString();
		}
	}

	/**
	 * Pair of two Entry objects, one from each merged index, null where the
	 * entry is missing.
	 * 
	 */
	public static class EntryPair
	{
		private final Entry left;
		private final Entry right;

		public EntryPair(Entry left, Entry right)
		{
			this.left = left;
			this.right = right;
		}

		public Entry getLeft()
		{
			return left;
		}

		public Entry getRight()
		{
			return right;
		}
	}

	/**
	 * Tuple of Entry objects, one per merged index, null where the entry is
	 * missing.
	 * 
	 */
	public static class EntryTuple
	{
		private final Entry[] entries;

		/**
		 * Keeps the array it is given; slot i belongs to the i-th merged iterator.
		 */
		public EntryTuple(Entry... entries)
		{
			this.entries = entries;
		}

		public Entry getEntry(int idx)
		{
			return entries[idx];
		}
	}

	/**
	 * Exception thrown when input stream does not exactly match ENDF format.
	 * 
	 */
	public static class FormatException
	    extends Exception
	{
		public static final long serialVersionUID = 5350643909130537284L;

		/**
		 * Builds a message such as "Unexpected FEND at line #12 of data.endf".
		 */
		public FormatException(String exceptionLabel, int line, String message)
		{
			super(message + " at line #" + line + " of " + exceptionLabel);
		}
	}

	/**
	 * Entries in the order addEntry received them; the parser adds each section when it closes.
	 */
	private final List<Entry> entries;

	public ENDFIndex()
	{
		this.entries = new ArrayList<ENDFIndex.Entry>();
	}

	public static void main(String[] args)
	{
		// With no argument, prints usage and exits with status -1. Otherwise each file is indexed
		// in ENDF mode and its common MAT, ZA, LISO and ZSYMAM are printed; an error on one file
		// goes to standard error and the loop moves on to the next.
		if (args.length == 0)
		{
			usage();
			System.exit(-1);
		}
		for (String arg : args)
		{
			try
			{
				ENDFIndex idx = getENDFIndex(new File(arg), false);
				System.out.println(String.format("MAT=[%4d] ZA=[%6d] LISO=[%6d] ZSYMAM=[%11s] : %s", idx
				    .getCommonMAT(), idx.getCommonZA(), idx.getCommonLISO(), idx.getCommonZSYMAM(), arg));
			}
			catch (IOException e)
			{
				System.err.println(arg + " -> " + e.toString());
			}
			catch (FormatException e)
			{
				System.err.println(arg + " -> " + e.toString());
			}
		}
	}

	public static void usage()
	{
		System.err.println("Usage: <ENDF file 1> [ENDF file 2]...");
	}

	/**
	 * Appends with no sorting and no duplicate check.
	 */
	public void addEntry(Entry entry)
	{
		entries.add(entry);
	}

	public int size()
	{
		return entries.size();
	}

	@Override
	public Iterator<Entry> iterator()
	{
		return entries.iterator();
	}

	// merges two sorted entry iterators, pairing equal entries
	public static Iterator<EntryPair> merge(final Iterator<Entry> it1, final Iterator<Entry> it2)
	{
		// Holds one lookahead entry per side, null once that side is exhausted. Each next returns
		// the smaller lookahead alone, or both when compareTo gives 0, and advances only the sides
		// it returned. Example: left [MF1/MT451, MF3/MT1] and right [MF3/MT1] with the same nsub
		// and MAT give (MT451, null), then (MF3/MT1, MF3/MT1).
		return new Iterator<ENDFIndex.EntryPair>()
		{
			// The first element of each iterator is taken as soon as merge is called, not on the
			// first hasNext.
			private Entry o1 = it1.hasNext() ? it1.next() : null;
			private Entry o2 = it2.hasNext() ? it2.next() : null;

			@Override
			public boolean hasNext()
			{
				return (o1 != null) || (o2 != null);
			}

			@Override
			public EntryPair next()
			{
				EntryPair ret;
				if ((o1 == null) && (o2 == null))
					throw new NoSuchElementException();
				else
				{
					if (o1 == null)
					{
						ret = new EntryPair(null, o2);
						o2 = it2.hasNext() ? it2.next() : null;
					}
					else if (o2 == null)
					{
						ret = new EntryPair(o1, null);
						o1 = it1.hasNext() ? it1.next() : null;
					}
					else if (o1.compareTo(o2) < 0)
					{
						ret = new EntryPair(o1, null);
						o1 = it1.hasNext() ? it1.next() : null;
					}
					else if (o1.compareTo(o2) > 0)
					{
						ret = new EntryPair(null, o2);
						o2 = it2.hasNext() ? it2.next() : null;
					}
					else
					{
						ret = new EntryPair(o1, o2);
						o1 = it1.hasNext() ? it1.next() : null;
						o2 = it2.hasNext() ? it2.next() : null;
					}
				}
				return ret;
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException("Not implemented");
			}
		};
	}

	/*
	 * Merges several sorted entry iterators, grouping equal entries.
	 */
	public static class MergeIterator
	    implements Iterator<ENDFIndex.EntryTuple>
	{
		private final Iterator<ENDFIndex.Entry>[] its;
		private final ENDFIndex.Entry[] os;

		/**
		 * os[i] is the lookahead of its[i] and becomes null once that iterator is exhausted; each
		 * first element is read here.
		 */
		public MergeIterator(Iterator<ENDFIndex.Entry>[] its)
		{
			this.its = its;
			this.os = new ENDFIndex.Entry[its.length];
			for (int i = 0; i < os.length; i++)
			{
				os[i] = its[i].hasNext() ? its[i].next() : null;
			}
		}

		@Override
		public boolean hasNext()
		{
			for (int i = 0; i < os.length; i++)
				if (os[i] != null)
					return true;
			return false;
		}

		@Override
		public ENDFIndex.EntryTuple next()
		{
			// Finds the smallest lookahead, then puts every lookahead that compares equal to it
			// into its own slot and advances only those iterators; the other slots stay null.
			// Example: lookaheads (MF3/MT1, null, MF3/MT1) give a tuple with slots 0 and 2 set and
			// slot 1 null.
			int nb = os.length;
			// find the min of all not null o
			Entry min = null;
			for (int i = 0; i < nb; i++)
			{
				if (os[i] != null)
				{
					if (min == null)
						min = os[i];
					else if (os[i].compareTo(min) < 0)
						min = os[i];
				}
			}
			if (min == null)
				throw new NoSuchElementException();
			Entry[] selected = new Entry[nb];
			for (int i = 0; i < nb; i++)
			{
				if ((os[i] != null) && (min.compareTo(os[i]) == 0))
				{
					selected[i] = os[i];
					os[i] = its[i].hasNext() ? its[i].next() : null;
				}
			}
			return new ENDFIndex.EntryTuple(selected);
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException("Not implemented");
		}
	}

	public static Iterator<ENDFIndex.EntryTuple> merge(ENDFIndex... indexes)
	{
		@SuppressWarnings("unchecked")
		Iterator<ENDFIndex.Entry>[] its = new Iterator[indexes.length];
		// Tuple slot i corresponds to indexes[i].
		for (int i = 0; i < its.length; i++)
			its[i] = indexes[i].iterator();
		return new MergeIterator(its);
	}

	public ENDFIndex getMaterialIndex(int mat)
	{
		// MAT must fit the 4-column field, from 1 to 9999. The result holds the same Entry objects
		// in the same order, so setters called through either index affect both.
		if ((mat < 1) || (mat > 9999))
			throw new IllegalArgumentException("Unexpected MAT number : " + mat);
		ENDFIndex result = new ENDFIndex();
		for (Entry entry : this.entries)
			if (entry.getMat() == mat)
				result.addEntry(entry);
		return result;
	}

	/**
	 * Returns, for given ENDFIndex, set of all MATs there
	 * 
	 * @return sorted set on MAT numbers
	 * 
	 */
	public SortedSet<Integer> getMATs()
	{
		SortedSet<Integer> r = new TreeSet<Integer>();
		for (Entry en : this.entries)
		{
			r.add(en.getMat());
		}
		return r;
	}

	/**
	 * Returns MAT common to all entries, and -1 if not such exists.
	 * 
	 * @return common MAT, or -1 if it is not unique
	 */
	public int getCommonMAT()
	{
		// An empty index also gives -1.
		boolean first = true;
		int r = -1;
		for (Entry en : this.entries)
		{
			if (first)
			{
				r = en.getMat();
			}
			else
			{
				if (r != en.getMat())
				{
					return -1;
				}
			}
			first = false;
		}
		return r;
	}

	/**
	 * Returns ZA common to all entries, and -1 if not such exists.
	 * 
	 * @return common ZA, or -1 if it is not unique
	 */
	public int getCommonZA()
	{
		// The first mismatch ends the scan with -1, and an empty index gives -1 too.
		boolean first = true;
		int r = -1;
		for (Entry en : this.entries)
		{
			if (first)
			{
				r = en.getZA();
			}
			else
			{
				if (r != en.getZA())
				{
					return -1;
				}
			}
			first = false;
		}
		return r;
	}

	/**
	 * Returns LISO common to all entries, and -1 if not such exists.
	 * 
	 * @return common LISO, or -1 if it is not unique
	 */
	public int getCommonLISO()
	{
		boolean first = true;
		int r = -1;
		for (Entry en : this.entries)
		{
			if (first)
			{
				r = en.getLISO();
			}
			else
			{
				if (r != en.getLISO())
				{
					return -1;
				}
			}
			first = false;
		}
		return r;
	}

	/**
	 * Returns ZSYMAM common to all entries, and null if not such exists.
	 * 
	 * @return common ZSYMAM, or null if it is not unique
	 */
	public String getCommonZSYMAM()
	{
		boolean first = true;
		String r = null;
		for (Entry en : this.entries)
		{
			if (first)
			{
				r = en.getZSYMAM();
			}
			else
			{
				// The comparison handles null, so entries that all lack ZSYMAM, as every GENDF
				// entry does, give null just as a mismatch does.
				if (r == null ? en.getZSYMAM() != null : !r.equals(en.getZSYMAM()))
				{
					return null;
				}
			}
			first = false;
		}
		return r;
	}

	public static ENDFIndex getENDFIndex(File f, boolean gendf)
	    throws IOException, FormatException
	{
		// The buffered stream supports the mark and reset that the parser uses after a carriage
		// return. It is closed in finally even when parsing throws.
		BufferedInputStream is = null;
		try
		{
			is = new BufferedInputStream(new FileInputStream(f), 4096);
			return getENDFIndex(is, gendf, f.getPath());
		}
		finally
		{
			if (is != null)
				is.close();
		}
	}

	/**
	 * A caller's stream must support mark and reset, because a carriage return not followed by a
	 * line feed triggers reset; the stream is not closed here.
	 */
	public static ENDFIndex getENDFIndex(InputStream is, boolean gendf, String exceptionLabel)
	    throws IOException, FormatException
	{
		return getENDFIndexFAST(is, gendf, exceptionLabel);
	}

	/**
	 * A section opened by a record line stays open until its SEND line (MT=0), or in GENDF mode a
	 * FEND line (MF=0). MEND (MAT=0) and TEND (MAT=-1) are accepted only while no section is open.
	 * Only lines whose terminator is read are parsed, so bytes after the last line break are
	 * ignored.
	 */
	private static ENDFIndex getENDFIndexFAST(InputStream is, boolean gendf, String exceptionLabel)
	    throws IOException, FormatException
	{
		ENDFIndex result = new ENDFIndex();
		Entry currentEntry = null;
		// Holds columns 1 to 80 when a header field is pending; otherwise holds only columns 67 to
		// 80, moved to the start. Field offsets therefore depend on readFullLine.
		byte[] buffer = new byte[80];
		int currentLine = 0;
		// ZA is pending from the start, so the first record line of the first material supplies
		// it.
		boolean extractZA = true;
		int currentZA = Integer.MIN_VALUE;
		boolean extractLISO = false;
		// In GENDF mode LISO and NSUB keep the fixed values 0 and 10 and are never read. In ENDF
		// mode Integer.MIN_VALUE remains until the header lines are read.
		int currentLISO = gendf ? 0 : Integer.MIN_VALUE;
		boolean extractNSUB = false;
		int currentNSUB = gendf ? 10 : Integer.MIN_VALUE;
		boolean extractZSYMAM = false;
		String currentZSYMAM = null;
		boolean eof = false;
		while (!eof)
		{
			// Decided before the line is read, from flags set by the previous record line.
			boolean readFullLine = extractZA || extractLISO || extractNSUB || extractZSYMAM;
			short iCol = 0;
			boolean eol = false;
			while (!eol)
			{
				int b;
				switch (b = is.read())
				{
					case '\n':
						eol = true;
						break;
					case '\r':
						eol = true;
						// A line feed after the carriage return is consumed with it, so LF, CR and
						// CRLF line endings all end one line.
						is.mark(1);
						if (is.read() != '\n')
							is.reset();
						break;
					case -1:
						eol = true;
						eof = true;
						break;
					default:
						// full line kept when header fields are needed, else
						// only columns 66-79 (MAT/MF/MT/SEQ)
						if (readFullLine && (iCol < 80))
						{
							buffer[iCol] = (byte) b;
						}
						else
						{
							if ((iCol >= 66) && (iCol < 80))
								buffer[iCol - 66] = (byte) b;
						}
						// iCol keeps counting past column 80, so the width checks below see the
						// real line length.
						iCol++;
						break;
				}
			}
			// The line count is not advanced at end of stream. A first line shorter than 80
			// columns is counted but skipped.
			if (eof || (++currentLine == 1 && iCol < 80))
			{
				// end of file, or first line shorter than 80 columns
				continue;
			}

			// lines only 75 characters wide are padded with blanks
			if (iCol == 75)
			{
				// A 75-column line gets blanks in columns 76 to 80, so its SEQ field parses as 0.
				for (int i = 75; i < 80; i++)
				{
					buffer[readFullLine ? i : i - 66] = ' ';
				}
			}

			// Control fields follow the 66 data columns in a full buffer and sit at the start
			// otherwise: MAT uses 4 columns, MF 2, MT 3 and SEQ 5.
			int matMfMtOffset = readFullLine ? 66 : 0;
			int mat = extractInt(buffer, matMfMtOffset + 0, 4, exceptionLabel, "MAT", currentLine);
			int mf = extractInt(buffer, matMfMtOffset + 4, 2, exceptionLabel, "MF", currentLine);
			int mt = extractInt(buffer, matMfMtOffset + 6, 3, exceptionLabel, "MT", currentLine);
			int seq = extractInt(buffer, matMfMtOffset + 9, 5, exceptionLabel, "SEQ", currentLine);
			if ((mat == Integer.MIN_VALUE) || (mf == Integer.MIN_VALUE) || (mt == Integer.MIN_VALUE)
			    || (seq == Integer.MIN_VALUE) ||
			    ((currentLine == 1) && !((mf == 1) || (mt == 451)))
			)
			{
				// not an ENDF record line : skipped
			}
			else
			{

				// check if reading ZA for current entry
				if (extractZA)
				{
					// ZA is the first 11-column field, read as a real number that must be a whole
					// number.
					currentZA = extractZA(buffer, 0, 11, exceptionLabel, "ZA", currentLine);
				}

				// check if reading LISO for current entry
				if (extractLISO)
				{
					// LISO is the fourth 11-column field (columns 34 to 44) of the second header
					// line. It is stored on the open MF=1/MT=451 entry and copied into later
					// entries.
					currentLISO = extractInt(buffer, 33, 11, exceptionLabel, "LISO", currentLine);
					currentEntry.setLISO(currentLISO);
				}

				// check if reading NSUB for current entry
				if (extractNSUB)
				{
					// NSUB is the fifth 11-column field (columns 45 to 55) of the third header
					// line.
					currentNSUB = extractInt(buffer, 44, 11, exceptionLabel, "NSUB", currentLine);
					currentEntry.setNsub(currentNSUB);
				}

				// check if reading ZSYMAM for current entry
				if (extractZSYMAM)
				{
					// ZSYMAM is the first 11 columns of the fifth header line.
					currentZSYMAM = extractString(buffer, 0, 11);
					currentEntry.setZSYMAM(currentZSYMAM);
				}

				// TEND must have MF=0 and MT=0 and may appear only while no entry is open; it
				// changes no state.
				if (mat == -1 && currentLine > 1)
				{
					if (mf != 0 || mt != 0)
					{
						throw new FormatException(exceptionLabel, currentLine, "Invalid TEND : MF=" + mf + " MT="
						    + mt);
					}
					if (currentEntry != null)
					{
						throw new FormatException(exceptionLabel, currentLine, "Unexpected TEND");
					}
				}
				else if (mat == 0 && currentLine > 1)
				{
					// MEND must have MF=0 and MT=0 and may appear only while no entry is open; it
					// makes the next record line be read in full for ZA.
					if (mf != 0 || mt != 0)
					{
						throw new FormatException(exceptionLabel, currentLine, "Invalid MEND : MF=" + mf + " MT="
						    + mt);
					}
					if (currentEntry != null)
					{
						throw new FormatException(exceptionLabel, currentLine, "Unexpected MEND");
					}
					// the first line of the next material gives its ZA
					extractZA = true;
				}
				else if (mf == 0 && currentLine > 1)
				{
					// A FEND line needs MT=0. In GENDF mode it closes an open entry as SEND does;
					// in ENDF mode an open entry at this point is an error.
					if (mt != 0)
						throw new FormatException(exceptionLabel, currentLine, "Invalid FEND : MT=" + mt);
					// GENDF files may have a FEND line instead of the SEND one
					// save last entry
					if (gendf && currentEntry != null)
					{
						currentEntry.setLineEnd(currentLine - 1);
						result.addEntry(currentEntry);
						currentEntry = null;
					}
					else if (currentEntry != null)
						// for ENDF files, FEND is unexpected at this location
						throw new FormatException(exceptionLabel, currentLine, "Unexpected FEND");
				}
				else if (mt == 0 && currentLine > 1)
				{
					// save last entry
					currentEntry.setLineEnd(currentLine - 1);
					// As with FEND in GENDF mode, the entry ends at the line before SEND, and the
					// closing line is not counted.
					result.addEntry(currentEntry);
					currentEntry = null;
				}
				else if (currentEntry == null)
				{
					// start of a new entry
					if (currentLine == 0)
					{
						if (mat != 0 && mf == 1 && mt == 451)
							currentEntry = new Entry(mat, mf, mt, currentLine - 1);
					}
					else
					{
						if (mat == 0 || mf == 0 || mt == 0)
						{
							throw new FormatException(exceptionLabel, currentLine, "Invalid MAT/MF/MT : MAT=" + mat
							    + " MF=" + mf + " MT=" + mt);
						}
						// Each new entry takes the material's current ZA and, in ENDF mode, the
						// last LISO, NSUB and ZSYMAM read. The MF=1/MT=451 entry gets its own
						// values as its header lines arrive.
						currentEntry = new Entry(mat, mf, mt, currentLine - 1);
						currentEntry.setZA(currentZA);
						if (gendf)
						{
							currentEntry.setLISO(0);
							currentEntry.setNsub(10);
							currentEntry.setZSYMAM(null);
						}
						else
						{
							currentEntry.setLISO(currentLISO);
							currentEntry.setNsub(currentNSUB);
							currentEntry.setZSYMAM(currentZSYMAM);
						}
					}
				}
				else if (currentEntry.isNewEntry(mat, mf, mt))
				{
					// MAT/MF/MT must not change inside an entry
					throw new FormatException(exceptionLabel, currentLine, "Unexpected MAT/MF/MT change : MAT=" + mat
					    + " MF=" + mf + " MT=" + mt);
				}

				// inside MF=1/MT=451, flag which header field (LISO, NSUB or
				// ZSYMAM) the next line holds
				if ((currentEntry != null) && (currentEntry.mf == 1) && (currentEntry.mt == 451))
				{
					// (currentLine - lineBegin) + 1 is the position within the section of the next
					// line, which is 2 on the section's first line. So LISO is read from the
					// second line, NSUB from the third and ZSYMAM from the fifth. ZA is never
					// pending inside this section, and the flags keep their last values when the
					// entry closes.
					extractZA = (currentLine - currentEntry.lineBegin) + 1 == 1;
					extractLISO = !gendf && (currentLine - currentEntry.lineBegin) + 1 == 2;
					extractNSUB = !gendf && (currentLine - currentEntry.lineBegin) + 1 == 3;
					extractZSYMAM = !gendf && (currentLine - currentEntry.lineBegin) + 1 == 5;
				}

			}
		}
		// A stream that ends with an entry still open is rejected; a stream with no sections gives
		// an empty index.
		if (currentEntry != null)
			throw new FormatException(exceptionLabel, currentLine, "Last MAT/MF/MT not closed by SEND");
		return result;
	}

	private static int extractInt(byte[] buffer, int offset, int length, String exceptionLabel, String fieldLabel,
	    int currentLine)
	    throws FormatException
	{
		int result = 0;
		boolean neg = false;
		for (int i = offset; i < offset + length; i++)
		{
			byte b = buffer[i];
			if (b != ' ')
			{
				if (b == '-')
				{
					if (currentLine > 1 && neg)
					{
						throw new FormatException(exceptionLabel, currentLine, "Not a valid ENDF line : Invalid "
						    + fieldLabel);
					}
					neg = true;
				}
				else if ((b < '0') || (b > '9'))
				{
					if (currentLine > 1)
					{
						throw new FormatException(exceptionLabel, currentLine, "Not a valid ENDF line : Invalid "
						    + fieldLabel);
					}
					else
						return Integer.MIN_VALUE;
				}
				else
				{
					result = (result * 10) + (b - '0');
				}
			}
		}
		return neg ? -result : result;
	}

	private static int extractZA(byte[] buffer, int offset, int length, String exceptionLabel, String fieldLabel,
	    int currentLine)
	    throws FormatException
	{
		// ZA is stored as an 11-column ENDF real number
		try
		{
			BigDecimal bd = E11dot03.parseAsBigDecimal(buffer, offset, length);
			// intValueExact requires a whole number in int range; a NumberFormatException from
			// parsing becomes a FormatException for this line.
			return bd.intValueExact();
		}
		catch (NumberFormatException e)
		{
			throw new FormatException(exceptionLabel, currentLine, "Not a valid ENDF line : Invalid " + fieldLabel);
		}
	}

	private static String extractString(byte[] buffer, int offset, int length)
	{
	    // Not trimmed, so ZSYMAM keeps its padding blanks.
	    return new String(buffer, offset, length, CHARSET_ENDF);
	}
}

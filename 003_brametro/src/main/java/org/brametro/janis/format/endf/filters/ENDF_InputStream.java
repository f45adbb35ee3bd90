/*
 * Reads ENDF records field by field on top of the raw stream's readers (readBigDecimal, readInt,
 * readFloat, readBlank, readENDFLine). Each parse method reads its fields in a fixed order, builds
 * a record object, then reads blanks so the next record starts on a fresh six-field line. Field
 * errors are rewrapped with the record's name as context. TAB2 parsing recurses through a private
 * code that picks the kind of each sub-record. The end markers FEND, MEND, SEND and TEND read six
 * blanks and then test the MAT/MF/MT numbers the raw stream kept from the line just read.
 */
package org.brametro.janis.format.endf.filters;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.ENDF_Helper;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.problems.ENDF_UnexpectedEOFException;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_DIR;
import org.brametro.janis.format.endf.records.ENDF_Directory;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
import org.brametro.janis.format.endf.records.ENDF_TEXT;
import org.brametro.janis.format.endf.records.ENDF_TabulableRecord;
import org.brametro.janis.format.packed.PackedFormatInputStream;

public class ENDF_InputStream
	extends ENDF_RawInputStream
{
	/**
	 * Sub-record codes for parseTAB2: LIST and TAB1 are read directly, while TAB2TAB1 and TAB2LIST
	 * are themselves TAB2 records whose sub-records are TAB1 or LIST.
	 */
	private static final int LIST = 1;
	private static final int TAB1 = 2;
	private static final int TAB2TAB1 = 3;
	private static final int TAB2LIST = 4;

	public ENDF_InputStream(InputStream inputStream, Position position)
	{
		super(inputStream, position);
	}

	public ENDF_InputStream(PackedFormatInputStream packedInputStream)
	{
		super(packedInputStream);
	}

	public ENDF_CONT parseCONT()
		throws IOException, ENDF_Exception
	{
		BigDecimal C1;
		BigDecimal C2;
		int L1, L2, N1, N2;
		try
		{
			C1 = readBigDecimal();
			C2 = readBigDecimal();
			L1 = readInt();
			L2 = readInt();
			N1 = readInt();
			N2 = readInt();
		}
		catch (ENDF_Exception e)
		{
			throw new ENDF_Exception
			(
				"Error while trying to read a CONT record",
				e.getMessage(),
				e
			);
		}
		return new ENDF_CONT(C1, C2, L1, L2, N1, N2);
	}

	/** Reads a ENDF DIR structure from the input.
	 * <p><b>Caution:</b> a directory record starts with two blank fields,
	 * which are consumed but ignored.</p>
	 */
	public ENDF_DIR parseDIR()
		throws IOException, ENDF_Exception
	{
		int L1, L2, N1, N2;
		try
		{
			// blank blank skipped, but consume them anyway
			readBlank();
			// The two leading blanks are consumed so the four integers are read from fields three
			// to six of the line.
			readBlank();
			L1 = readInt();
			L2 = readInt();
			N1 = readInt();
			N2 = readInt();
		}
		catch (ENDF_Exception e)
		{
			throw new ENDF_Exception("Error while trying to read a DIR record", e.getMessage(), e);
		}
		return new ENDF_DIR(L1, L2, N1, N2);
	}

	/**
	 * Reads a directory made of the given number of DIR records.
	 */
	public ENDF_Directory parseDirectory(int entriesNumber)
		throws IOException, ENDF_Exception
	{
		// Reads entriesNumber consecutive DIR lines, keeping their order; zero gives an empty
		// directory.
		ENDF_DIR[] entries = new ENDF_DIR[entriesNumber];
		for (int i = 0; i < entriesNumber; i++)
			entries[i] = parseDIR();
		return new ENDF_Directory(entries);
	}

	public void parseFEND()
		throws IOException, ENDF_Exception
	{
		try
		{
			readBlank();
			readBlank();
			readBlank();
			readBlank();
			readBlank();
			readBlank();
		}
		catch (ENDF_UnexpectedEOFException e)
		{
			// The end-of-input exception is passed on unwrapped, ahead of the general handler
			// below, so callers still see it as its own type.
			throw e;
		}
		catch (ENDF_Exception e)
		{
			throw new ENDF_Exception("Error while trying to read a FEND record", e.getMessage(), e);
		}
		// A FEND line must carry MF and MT both zero; MAT is not checked here.
		if (getLastMT()!=0 || getLastMF()!=0)
		{
			throw new ENDF_Exception("FEND record expected", "At line "+(getLineNumber()-1));
		}
	}

	public ENDF_HEAD parseHEAD(FormatFilterContext ctx)
		throws IOException, ENDF_Exception
	{
		BigDecimal C1;
		BigDecimal C2;
		int L1, L2, N1, N2;
		try
		{
			C1 = readBigDecimal();
			C2 = readBigDecimal();
			L1 = readInt();
			L2 = readInt();
			N1 = readInt();
			N2 = readInt();
			// C1 carries ZA, so it is turned into an int through ENDF_Helper.intField with the
			// context and the field name; C2 stays decimal.
			int ZA = ENDF_Helper.intField(ctx,C1,"ZA");
			ENDF_HEAD result = new ENDF_HEAD(ZA,C2,L1,L2,N1,N2);
			return result;
		}
		catch (ENDF_Exception e)
		{
			throw new ENDF_Exception("Error while trying to read a HEAD record", e.getMessage(), e);
		}
	}

	public ENDF_LIST parseLIST()
		throws IOException, ENDF_Exception
	{
		try
		{
			BigDecimal C1 = readBigDecimal();
			BigDecimal C2 = readBigDecimal();
			int L1 = readInt();
			int L2 = readInt();
			int NPL = readInt();
			int N2 = readInt();
			ENDF_CONT header = new ENDF_CONT(C1, C2, L1, L2, NPL, N2);
			BigDecimal[] values = new BigDecimal[NPL];
			for (int i = 0; i < NPL; i++)
				values[i] = readBigDecimal();
			// NPL values fill six fields per line, so a partial last line is completed with
			// blanks; for example NPL=8 leaves 2 values on the last line and 4 blanks are read,
			// while NPL=12 or 0 reads none.
			int lastLineNbRead = NPL % 6;
			if (lastLineNbRead > 0)
			{
				// finishes to read the line
				int remainingBlanks = 6 - NPL % 6;
				for (int i = 0; i < remainingBlanks; i++)
					readBlank();
			}
			return new ENDF_LIST(header, values);
		}
		catch (ENDF_Exception e)
		{
			throw new ENDF_Exception("Error while trying to read a LIST record", e.getMessage(), e);
		}
	}

	public void parseMEND()
		throws IOException, ENDF_Exception
	{
		try
		{
			readBlank();
			readBlank();
			readBlank();
			readBlank();
			readBlank();
			readBlank();
		}
		catch (ENDF_Exception e)
		{
			throw new ENDF_Exception("Error while trying to read a MEND record", e.getMessage(), e);
		}
		// MEND needs MAT, MF and MT all zero, stricter than FEND and SEND.
		if (getLastMT() != 0 || getLastMF() != 0 || getLastMAT() != 0)
		{
			throw new ENDF_Exception("MEND record expected", "At line "+(getLineNumber()-1));
		}
		return;
	}

	public void parseSEND()
		throws IOException, ENDF_Exception
	{
		try
		{
			readBlank();
			readBlank();
			readBlank();
			readBlank();
			readBlank();
			readBlank();
		}
		catch (ENDF_Exception e)
		{
			throw new ENDF_Exception("Error while trying to read a SEND record", e.getMessage(), e);
		}
		// SEND only requires MT to be zero, as MAT and MF still name the current section.
		if (getLastMT() != 0)
		{
			throw new ENDF_Exception("SEND record expected", "At line "+(getLineNumber()-1));
		}
	}

	public ENDF_TAB1 parseTAB1()
		throws IOException, ENDF_Exception
	{
		ENDF_TAB1 result;
		try
		{
			BigDecimal C1 = readBigDecimal();
			BigDecimal C2 = readBigDecimal();
			int L1 = readInt();
			int L2 = readInt();
			int NR = readInt();
			int NP = readInt();
			ENDF_CONT header = new ENDF_CONT(C1, C2, L1, L2, NR, NP);
			int[] NBTs = new int[NR];
			int[] INTs = new int[NR];
			for (int i = 0; i < NR; i++)
			{
				NBTs[i] = readInt();
				INTs[i] = readInt();
			}
			// Interpolation pairs take two fields each, three pairs per line; for NR=4 the last
			// line holds one pair and 2*(3-1)=4 blanks are read.
			if (NR % 3 != 0)
			{
				for (int i = 0; i < 2 * (3 - NR % 3); i++)
					readBlank();
			}
			// Points are read as doubles through readFloat, unlike the header's BigDecimal fields.
			double[] Xs = new double[NP];
			double[] Ys = new double[NP];
			for (int i = 0; i < NP; i++)
			{
				Xs[i] = readFloat();
				Ys[i] = readFloat();
			}
			// Same padding for the (X,Y) points: NP=5 leaves two pairs on the last line and 2
			// blanks are read.
			if (NP % 3 != 0)
			{
				for (int i = 0; i < 2 * (3 - NP % 3); i++)
					readBlank();
			}
			result = new ENDF_TAB1(header, NBTs, INTs, Xs, Ys);
		}
		catch (ENDF_Exception e)
		{
			throw new ENDF_Exception("Error while trying to read a TAB1 record", e.getMessage(), e);
		}
		// Validation runs outside the try block, so an ENDF_Exception it throws is not wrapped
		// with the TAB1 message.
		result.check();
		return result;
	}

	/**
	 * Reads a TAB2 record followed by its NZ sub-records, whose kind is given by the sub-filter code.
	 */
	private ENDF_TAB2 parseTAB2(int subFilterCode)
		throws IOException, ENDF_Exception
	{
		ENDF_TAB2 result;
		try
		{
			BigDecimal C1 = readBigDecimal();
			BigDecimal C2 = readBigDecimal();
			int L1 = readInt();
			int L2 = readInt();
			int NR = readInt();
			int NZ = readInt();
			ENDF_CONT header = new ENDF_CONT(C1, C2, L1, L2, NR, NZ);
			result = new ENDF_TAB2(header);
			for (int i = 0; i < NR; i++)
			{
				int NBT = readInt();
				int INT = readInt();
				result.addInterpolationRange(NBT, INT);
			}
			if (NR % 3 != 0)
			{
				for (int i = 0; i < 2 * (3 - NR % 3); i++)
					readBlank();
			}
			// Each of the NZ sub-records is read in turn from the same stream, right after the
			// padded interpolation table; the nested codes recurse through parseTAB2 again.
			for (int i = 0; i < NZ; i++)
			{
				ENDF_TabulableRecord distribution = null;
				switch (subFilterCode)
				{
				case LIST:
					distribution = parseLIST();
					break;
				case TAB1:
					distribution = parseTAB1();
					break;
				case TAB2TAB1:
					distribution = parseTAB2TAB1();
					break;
				case TAB2LIST:
					distribution = parseTAB2LIST();
					break;
				default:
					throw new RuntimeException("parseTAB2 : unexpected subFilterCode ! "+subFilterCode);
				}
				result.addDistribution(distribution);
			}
		}
		catch (ENDF_Exception e)
		{
			// The name is built from the sub-record code, so a LIST code reports TAB2LIST; errors
			// in nested records are wrapped again at each level.
			String recordName;
			switch (subFilterCode)
			{
			case LIST:
				recordName = "TAB2LIST";
				break;
			case TAB1:
				recordName = "TAB2TAB1";
				break;
			case TAB2TAB1:
				recordName = "TAB2TAB2TAB1";
				break;
			case TAB2LIST:
				recordName = "TAB2TAB2LIST";
				break;
			default:
				recordName = "TAB2???";
				break;
			}
			throw new ENDF_Exception("Error while trying to read a "+recordName+" record", e.getMessage(), e);
		}
		result.check();
		return result;
	}

	public ENDF_TAB2 parseTAB2LIST()
		throws IOException, ENDF_Exception
	{
		return parseTAB2(LIST);
	}

	public ENDF_TAB2 parseTAB2TAB1()
		throws IOException, ENDF_Exception
	{
		return parseTAB2(TAB1);
	}

	/**
	 * The public TAB2 variants differ only in the code passed, which fixes the kind of every
	 * sub-record.
	 */
	public ENDF_TAB2 parseTAB2TAB2LIST()
		throws IOException, ENDF_Exception
	{
		return parseTAB2(TAB2LIST);
	}

	public ENDF_TAB2 parseTAB2TAB2TAB1()
		throws IOException, ENDF_Exception
	{
		return parseTAB2(TAB2TAB1);
	}

	public void parseTEND()
		throws IOException, ENDF_Exception
	{
		try
		{
			readBlank();
			readBlank();
			readBlank();
			readBlank();
			readBlank();
			readBlank();
		}
		catch (ENDF_UnexpectedEOFException e)
		{
			throw e;
		}
		catch (ENDF_Exception e)
		{
			throw new ENDF_Exception("Error while trying to read a TEND record", e.getMessage(), e);
		}
		// TEND is the only marker expecting MAT=-1, with MF and MT zero.
		if (getLastMT()!=0 || getLastMF()!=0 || getLastMAT()!=-1)
		{
			throw new ENDF_Exception("TEND record expected", "At line "+(getLineNumber()-1));
		}
	}

	public ENDF_TEXT parseTEXT()
		throws IOException, ENDF_Exception
	{
		try
		{
			// The whole line becomes one TEXT record instead of being split into fields.
			return new ENDF_TEXT(readENDFLine());
		}
		catch (ENDF_Exception e)
		{
			throw new ENDF_Exception("Error while trying to read a TEXT record", e.getMessage(), e);
		}
	}

	/**
	 * Skips one line and tells whether it was a SEND record.
	 */
	public boolean skipLine()
		throws IOException, ENDF_Exception
	{
		readENDFLine();
		// True only when MT is zero while MAT and MF are not, e.g. MAT=125, MF=3, MT=0; a FEND
		// line (MF=0) returns false.
		return (getLastMAT() != 0) && (getLastMF() != 0) && (getLastMT() == 0);
	}
}

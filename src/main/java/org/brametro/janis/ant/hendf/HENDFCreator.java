/*
 * Builds an HENDF file by merging an ENDF file with its PENDF counterpart section by section.
 * Cross sections (MF=3) come from PENDF, everything else comes from ENDF, and the MF=1/MT=451
 * directory is rewritten to describe the merged content. createHENDF indexes both inputs and walks
 * their merged index pairs twice: once to decide which sections survive, then again to copy lines.
 * This way the rebuilt directory knows the final section list before anything is written. Two
 * forward-only readers are shared by the copy helpers, and closeLastEntry inserts SEND, FEND and
 * MEND records between sections.
 */
package org.brametro.janis.ant.hendf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.brametro.janis.format.packed.endf.ENDFIndex;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.io.NullOutputStream;

public class HENDFCreator
{
	/**
	 * Null when run from main, in which case log falls back to standard output.
	 */
	private final Project	antProject	;
	private static final int	IO_BUFFER_SIZE	= 65536	;
	


	/**
	 * Exits with -1 on a wrong argument count and -2 when an input is missing or the output
	 * already exists. createHENDF itself does not check for an existing output.
	 */
	public static void main(String[] args)
	{
		if (args.length!=3)
		{
			System.err.println("Usage : <endf> <pendf> <output hendf>");
			System.exit(-1);
		}
		File		endf	= new File(args[0]) ;
		File		pendf	= new File(args[1]) ;
		File		hendf	= new File(args[2]) ;
		if (!endf.exists())
		{
			System.err.println("ENDF file not found : "+ endf);
			System.exit(-2);
		}
		if (!pendf.exists())
		{
			System.err.println("PENDF file not found : "+ pendf);
			System.exit(-2);
		}
		if (hendf.exists())
		{
			System.err.println("HENDF already represent : "+ hendf);
			System.exit(-2);
		}
		HENDFCreator	creator	= new HENDFCreator(null)	;
		creator.createHENDF(endf, pendf, hendf, "HENDF file create by JANIS");
	}



	// ///////////////////////////////////////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////////////////////////////////////


	public HENDFCreator(Project antProject)
	{
		super();
		this.antProject = antProject;
	}




	// ////////////////////////////////////////////////////////////////////////
	// Helper
	// ////////////////////////////////////////////////////////////////////////

	private void log(String message, int msgLevel)
	{
		// Without a project, every message is printed, verbose ones included.
		if (antProject!=null)
		{
			antProject.log(message,msgLevel);
		}
		else
		{
			System.out.println(message);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Main work
	// ////////////////////////////////////////////////////////////////////////////

	public void createHENDF(File endfFile, File pendfFile, File hendfFile, String tpid)
	{
		try
		{
			ENDFIndex		endfIndex	;
			ENDFIndex		pendfIndex	;
			try
			{
				 // Format errors become a BuildException carrying only the message. IOExceptions
				 // go to the outer catch instead.
				 endfIndex	= ENDFIndex.getENDFIndex(endfFile, false);
				 pendfIndex	= ENDFIndex.getENDFIndex(pendfFile, false);
			}
			catch (ENDFIndex.FormatException e)
			{
				throw new BuildException(e.getMessage());
			}
			
			log("ENDF sections :", Project.MSG_VERBOSE);
			for (ENDFIndex.Entry entry : endfIndex)
			{
				log(entry.toLogString(), Project.MSG_VERBOSE);
			}
			log("PENDF sections :", Project.MSG_VERBOSE);
			for (ENDFIndex.Entry entry : pendfIndex)
			{
				log(entry.toLogString(), Project.MSG_VERBOSE);
			}
			// First pass: collects the sections the output will hold, used only to size and fill
			// the rebuilt MT451 directory. Its selection rules must stay identical to those of the
			// copy pass below, or the directory will not match the written sections.
			ENDFIndex	hendfIndex	= new ENDFIndex()	;
			Iterator<ENDFIndex.EntryPair>	itMergeIndex	= ENDFIndex.merge(endfIndex.iterator(), pendfIndex.iterator()) ;
			while (itMergeIndex.hasNext())
			{
				ENDFIndex.EntryPair	pair	= itMergeIndex.next();
				
				if (pair.getLeft()==null)
				{
					// Only PENDF, restrict MF=3 to MT 201-218, 221, 301 and 442-444
					int mf	= pair.getRight().getMf();
					int mt	= pair.getRight().getMt();
					if (mf==3 && (mt==221 || (mt>=201 && mt<=218) || mt==301 || mt==442 || mt==443|| mt==444))
					{
						hendfIndex.addEntry(pair.getRight());
					}
					continue;
				}
				if (pair.getRight()==null)
				{
					// Only ENDF, MF=3 is imported only from PENDF
					int mf	= pair.getLeft().getMf();
					if (mf!=3)
					{
						hendfIndex.addEntry(pair.getLeft());
					}
					continue;
				}
				// The section is present in both inputs, and the decision is keyed on the ENDF
				// side's MF and MT.
				int 	mf	= pair.getLeft().getMf();
				int 	mt	= pair.getLeft().getMt();

				if (mf==1 && mt==451)
				{
					hendfIndex.addEntry(pair.getLeft());
					continue;
				}
				if (mf==3)
				{
					hendfIndex.addEntry(pair.getRight());
					continue;
				}
				hendfIndex.addEntry(pair.getLeft());
			}
			
			// Now we have the HENDF index 

			LineNumberReader	endf			= new LineNumberReader(new BufferedReader(new FileReader(endfFile), IO_BUFFER_SIZE));
			LineNumberReader	pendf			= new LineNumberReader(new BufferedReader(new FileReader(pendfFile), IO_BUFFER_SIZE));
			PrintWriter			hendf			= new PrintWriter(new BufferedWriter(new FileWriter(hendfFile), IO_BUFFER_SIZE));
			PrintWriter			nullWriter		= new PrintWriter(new NullOutputStream() );

			// The tpid string becomes the first line of the output.
			hendf.println(tpid);
			// Tracks the last section written, so closeLastEntry knows which end records to emit
			// before the next one.
			ENDFIndex.Entry	lastEntryWritten	= null	;
			
			
			Iterator<ENDFIndex.EntryPair>	itMerge	= ENDFIndex.merge(endfIndex.iterator(), pendfIndex.iterator()) ;

			while (itMerge.hasNext())
			{
				ENDFIndex.EntryPair	pair	= itMerge.next();
				
				if (pair.getLeft()==null)
				{
					// Only PENDF, restrict MF=3 to MT 201-218, 221, 301 and 442-444
					int		mf	= pair.getRight().getMf();
					int		mt	= pair.getRight().getMt();
					if (mf==3 && (mt==221 || (mt>=201 && mt<=218) || mt==301 || mt==442 || mt==443|| mt==444) )
					{
						closeLastEntry(hendf, lastEntryWritten, pair.getRight());
						log(pair.getRight().toMATMFMTString()+"  Take  from PENDF", Project.MSG_VERBOSE);
						copyFromReader(hendf, pendf, pair.getRight());
						lastEntryWritten	= pair.getRight();
						continue;
					}
					log(pair.getRight().toMATMFMTString()+" <SKIP!> from PENDF", Project.MSG_VERBOSE);
					copyFromReader(nullWriter, pendf, pair.getRight());
					continue;
				}
				if (pair.getRight()==null)
				{
					// Only ENDF, MF=3 is imported only from PENDF
					int		mf	= pair.getLeft().getMf();
					if (mf!=3)
					{
						closeLastEntry(hendf, lastEntryWritten, pair.getLeft());
						log(pair.getLeft().toMATMFMTString()+"  Take  from ENDF", Project.MSG_VERBOSE);
						copyFromReader(hendf, endf, pair.getLeft());
						lastEntryWritten	= pair.getLeft();
						continue;
					}
					
					log(pair.getLeft().toMATMFMTString()+" <SKIP> from ENDF", Project.MSG_VERBOSE);
					copyFromReader(nullWriter, endf, pair.getLeft());
					continue;
				}
				int 	mf	= pair.getLeft().getMf();
				int 	mt	= pair.getLeft().getMt();

				if (mf==1 && mt==451)
				{
					// Build file directory using HENDF Index
					closeLastEntry(hendf, lastEntryWritten, pair.getRight());
					log(pair.getLeft().toMATMFMTString()+"  Take  from ENDF (directory rebuilt)", Project.MSG_VERBOSE);
					buildNewMT451(hendf, endf, pair.getLeft(), hendfIndex);
					// The PENDF copy of MT451 is read and discarded; only the ENDF header and
					// comments are reused.
					copyFromReader(nullWriter, pendf, pair.getRight());
					lastEntryWritten	= pair.getLeft();
					continue;
				}
				if (mf==3)
				{
					closeLastEntry(hendf, lastEntryWritten, pair.getRight());
					log(pair.getLeft().toMATMFMTString()+"  Take  from PENDF (skip from ENDF)", Project.MSG_VERBOSE);
					copyFromReader(nullWriter, endf, pair.getLeft());
					copyFromReader(hendf, pendf, pair.getRight());
					lastEntryWritten	= pair.getRight();
					continue;
				}
				closeLastEntry(hendf, lastEntryWritten, pair.getLeft());
				log(pair.getLeft().toMATMFMTString()+"  Take  from ENDF  (skip from PENDF)", Project.MSG_VERBOSE);
				copyFromReader(hendf, endf, pair.getLeft());
				copyFromReader(nullWriter, pendf, pair.getRight());
				lastEntryWritten	= pair.getLeft();
			}
			// After the last section: SEND, FEND, MEND, then the tape end record with MAT -1.
			// lastEntryWritten is dereferenced here, so at least one section must have been
			// written.
			printENDFControlRecord(hendf, lastEntryWritten.getMat(), lastEntryWritten.getMf(), 0, 99999);
			printENDFControlRecord(hendf, lastEntryWritten.getMat(), 0, 0, 0);
			printENDFControlRecord(hendf, 0, 0, 0, 0);
			printENDFControlRecord(hendf, -1, 0, 0, 0);
			endf.close();
			pendf.close();
			hendf.close();

		}
		catch (IOException e)
		{
			throw new BuildException(e);
		}
	}



	/**
	 * Turns end of file into an IOException that names the line count reached. A truncated input
	 * therefore stops the merge instead of producing a short section.
	 */
	private String checkedReadLine(LineNumberReader r) throws IOException
	{
		String	s	= r.readLine();
		if (s==null)
		{
			throw new IOException("Unexpected end of file found at line #"+r.getLineNumber());
		}
		return s;
	}
	
	private void copyFromReader(PrintWriter w, LineNumberReader r, ENDFIndex.Entry	entry) throws IOException
	{
		while (r.getLineNumber()<entry.getLineBegin())
		{
			checkedReadLine(r);
		}
		for (int i=0; i<entry.getLinesCount();i++)
		{
			String	line	= checkedReadLine(r);
			w.println(line);
		}
	}
	

	private void buildNewMT451(PrintWriter w, LineNumberReader r, ENDFIndex.Entry	endfEntry, ENDFIndex	hendfIndex) throws IOException
	{
		while (r.getLineNumber()<endfEntry.getLineBegin())
		{
			checkedReadLine(r);
		}
		String		 	line1,line2,line3,line4	;
		line1	= checkedReadLine(r);
		line2	= checkedReadLine(r);
		line3	= checkedReadLine(r);
		line4	= checkedReadLine(r);
		// MAT comes from columns 67-70 of the first record and NWD from columns 45-55 of the
		// fourth. Those records must be at least 70 characters long, with integers in these
		// fields.
		int		MAT	= Integer.parseInt(line1.substring(66, 70).trim())	;
		int		NWD	= Integer.parseInt(line4.substring(44, 55).trim());

		StringBuilder		sbLine4	= new StringBuilder(line4);
		
		
		sbLine4.replace(55, 66, StringToolbox.rightJustisfy(hendfIndex.size(), 11));
		line4	= sbLine4.toString();
		w.println(line1);
		w.println(line2);
		w.println(line3);
		w.println(line4);
		// Copies the NWD description lines unchanged.
		for (int i=0; i<NWD;i++)
		{
			String	line	= checkedReadLine(r);
			w.println(line);
		}
		// Directory sequence numbers continue after the 4 records and NWD comments. Example: NWD
		// 10 and 3 sections give sequence numbers 15, 16 and 17, and MT451 itself is listed with
		// 17 lines.
		int			iIndex	= 1	;
		for (ENDFIndex.Entry	entry: hendfIndex)
		{
			// Each directory line has 22 blanks, then MF, MT, the line count and a zero flag in
			// 11-column fields, then MAT, MF/MT 1451 and the sequence number.
			for (int i=0; i<22;i++)
			{
				w.print(' ');
			}
			w.print(StringToolbox.rightJustisfy(entry.getMf(), 11));
			w.print(StringToolbox.rightJustisfy(entry.getMt(), 11));
			// MT451 itself is the section rebuilt here: 4 records, NWD comments, the directory
			w.print(StringToolbox.rightJustisfy(entry.getMf()==1 && entry.getMt()==451 ? 4+NWD+hendfIndex.size() : entry.getLinesCount(), 11));
			w.print(StringToolbox.rightJustisfy(0, 11));
			w.print(StringToolbox.rightJustisfy(MAT, 4));

			w.print(" 1451");
			w.print(StringToolbox.rightJustisfy(4+NWD+iIndex, 5));

			w.println();
			iIndex++	;
		}
	}
	
	
	/**
	 * Emits end records for the section just written, depending on what changes with the coming
	 * one. An MT change gives SEND only, an MF change gives SEND and FEND, and a MAT change gives
	 * SEND, FEND and MEND. Nothing is written before the first section.
	 */
	private void closeLastEntry(PrintWriter w,ENDFIndex.Entry lastEntryWritten, ENDFIndex.Entry	comingEntry)
	{
		if (lastEntryWritten==null)
		{
			return;
		}
		if (lastEntryWritten.getMat()!=comingEntry.getMat())
		{
			// End of the material, output SEND, FEND and MEND records
			printENDFControlRecord(w, lastEntryWritten.getMat(), lastEntryWritten.getMf(), 0, 99999);
			printENDFControlRecord(w, lastEntryWritten.getMat(), 0, 0, 0);
			printENDFControlRecord(w, 0, 0, 0, 0);
			return ;
		}
		if (lastEntryWritten.getMf()!=comingEntry.getMf())
		{
			// Append SEND and FEND
			printENDFControlRecord(w, lastEntryWritten.getMat(), lastEntryWritten.getMf(), 0, 99999);
			printENDFControlRecord(w, lastEntryWritten.getMat(), 0, 0, 0);
			return;
		}
		// Meeting the same MAT/MF/MT twice means the merge yielded a duplicate section, so the
		// merge stops.
		if (lastEntryWritten.getMt()==comingEntry.getMt())
		{
			throw new IllegalStateException("Try to append twice the same MAT/MF/MT");
		}
		printENDFControlRecord(w, lastEntryWritten.getMat(), lastEntryWritten.getMf(), 0, 99999);
	}

	
	
	/**
	 * Writes an 80-column control record: 66 blanks, then MAT in 4 columns, MF in 2, MT in 3 and
	 * the sequence number in 5. MT 0 with sequence 99999 forms a SEND, MF 0 a FEND, MAT 0 a MEND
	 * and MAT -1 the tape end.
	 */
	private void printENDFControlRecord(PrintWriter w, int mat, int mf, int mt, int seq)
	{
		for (int i=0; i<66;i++)
		{
			w.print(' ');
		}
		w.print(StringToolbox.rightJustisfy(mat, 4));
		w.print(StringToolbox.rightJustisfy(mf, 2));
		w.print(StringToolbox.rightJustisfy(mt, 3));
		w.print(StringToolbox.rightJustisfy(seq, 5));
		w.println();
		
	}

}

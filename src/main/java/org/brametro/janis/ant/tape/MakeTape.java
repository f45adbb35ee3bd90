/*
 * Assembles several ENDF files, each holding one MAT, into a single tape: a tape ID line, each
 * file's content in ascending MAT order, then a tape end record. As an Ant task, execute checks
 * its attributes and skips the work when the tape is newer than every input. main offers the same
 * from command-line arguments. makeTape parses all files in parallel into ENDFIndex objects and
 * maps each MAT to its file index. It fails on files with several MATs or on a MAT found in more
 * than one file, and only after these checks does it open and write the tape.
 */
package org.brametro.janis.ant.tape;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.resources.FileResource;
import org.brametro.janis.ant.tools.ENDFToolbox;
import org.brametro.janis.format.packed.endf.ENDFIndex;
import org.brametro.janis.format.packed.endf.ENDFIndexCallable;
import org.brametro.janis.format.packed.endf.ENDFIndexResult;
import org.brametro.tools.TimeToolbox;

/**
 * Task to assemble multiple ENDF files into a single tape.
 */
public class MakeTape extends Task
{
	public static void main(final String[] argv)
	{
		try
		{
			// The arguments are the tpid, the output tape, then one or more input files; fewer
			// than three exits with -1.
			if (argv.length < 3)
			{
				System.err.println("Usage: <tpid> <output tape> <input file>...");
				System.exit(-1);
			}
			final String tpid = argv[0];
			final File tapeFile = new File(argv[1]);
			final List<File> endfFiles = new ArrayList<File>();
			// Every argument from index 2 on is an input file; the tape order is still set by MAT,
			// not by this list.
			for (int i = 2; i < argv.length; i++)
			{
				endfFiles.add(new File(argv[i]));
			}
			final MakeTape makeTape = new MakeTape();
			makeTape.makeTape(tpid, endfFiles, tapeFile);
			System.exit(0);
		} catch (final IOException e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/** Line 1: the tape ID of the output tape. */
	private String tpid = DEFAULT_TPID;

	/** If true, recreate the tape even if it is newer than the input ENDF files. */
	private boolean force = false;

	/**
	 * A null set here is replaced by DEFAULT_TPID in execute.
	 */
	public void setTpid(final String tpid)
	{
		this.tpid = tpid;
	}

	public void setForce(final boolean force)
	{
		this.force = force;
	}

	/** All input ENDF files. Input file order is irrelevant. */
	private FileSet endfFileSet;

	/** Output tape. */
	private File tapeFile;

	/** Create ENDF element - there can only be one. */
	public FileSet createEndf()
	{
		if (this.endfFileSet != null)
		{
			throw new BuildException("Only one 'endf' FileSet element supported");
		}
		this.endfFileSet = new FileSet();
		return this.endfFileSet;
	}

	public void setTape(final File tapeFile)
	{
		this.tapeFile = tapeFile;
	}

	@Override
	public void execute() throws BuildException
	{
		if (this.tapeFile == null)
		{
			throw new BuildException("'tape' attribute required");
		}
		if (this.endfFileSet == null)
		{
			throw new BuildException("'endf' FileSet element required");
		}
		// Each resource is cast to FileResource below, so non-file resources are rejected before
		// that cast can fail.
		if (!endfFileSet.isFilesystemOnly())
		{
			throw new BuildException("Only support file system resources");
		}
		if (this.tpid == null)
		{
			this.tpid = DEFAULT_TPID;
		}
		try
		{
			final List<File> endfFiles = new ArrayList<File>();
			// Starting at 0 means that with an empty FileSet an existing tape always counts as up
			// to date.
			long mostRecentEndfFile = 0;
			for (@SuppressWarnings("rawtypes")
			final
			Iterator it = this.endfFileSet.iterator(); it.hasNext();)
			{
				final FileResource antFileResource = (FileResource) it.next();
				final File endfFile = antFileResource.getFile();
				endfFiles.add(endfFile);
				// Track most recently-modified ENDF file.
				if (endfFile.lastModified() > mostRecentEndfFile)
				{
					mostRecentEndfFile = endfFile.lastModified();
				}
			}
			// Only timestamps decide. For example, inputs modified at 100 and 200 and a tape at
			// 150 give 150 < 200, so the tape is rebuilt.
			if (force
					|| !tapeFile.exists()
					|| tapeFile.lastModified() < mostRecentEndfFile)
			{
				makeTape(tpid, endfFiles, tapeFile);
			} else
			{
				log("Tape [" + this.tapeFile + "] not overwritten", Project.MSG_INFO);
				log("NB: no check of tape content were done, e.g. if source files were *added* then delete existing tape file or use 'force' attribute",
						Project.MSG_INFO);
			}
		} catch (final IOException e)
		{
			// Only the message is passed on; the IOException itself is not attached as the cause.
			throw new BuildException(e.getMessage());
		}
	}

	public void makeTape(final String tpid, final List<File> endfFiles,
			final File tapeFile) throws IOException
	{
		final long t0 = System.currentTimeMillis();
		// This gives at most 4 threads, fewer on smaller machines: 8 cores give 4 and 2 cores give
		// 2.
		final int nbCores = Runtime.getRuntime().availableProcessors();
		final int nbThreads = Math.min(nbCores, 4);
		final ExecutorService executor = Executors.newFixedThreadPool(nbThreads);
		final List<Future<ENDFIndexResult>> futures = new ArrayList<Future<ENDFIndexResult>>();
		for (final File endfFile : endfFiles)
		{
			futures.add(executor.submit(new ENDFIndexCallable(endfFile,
					false)));
		}
		// shutdown lets the tasks already submitted finish but accepts no new ones; the results
		// are awaited below.
		executor.shutdown();
		final List<ENDFIndex> endfIndexes = new ArrayList<ENDFIndex>();
		// Futures are read in submission order, so endfIndexes stays aligned with endfFiles and
		// iFile can index both lists. The first failed parse ends the build.
		for (final Future<ENDFIndexResult> future : futures)
		{
			try
			{
				final ENDFIndexResult r = future.get();
				endfIndexes.add(r.getEndfIndex());
				log("Parsed [" + r.getEndfFile() + "]", Project.MSG_INFO);
			} catch (final InterruptedException e)
			{
				throw new BuildException(e);
			} catch (final ExecutionException e)
			{
				throw new BuildException(e);
			}
		}
		final long t1 = System.currentTimeMillis();
		// First phase, map MATs to files and check for duplicate MAT.
		// Maintain a sorted order of MATs in the tape file.
		final SortedMap<Integer, Integer> matToFileMap = new TreeMap<Integer, Integer>();
		// Collect duplicate MAT and respective ENDF files. Sort by MAT.
		final SortedMap<Integer, Set<File>> matDuplicatesMap = new TreeMap<Integer, Set<File>>();
		{
			int iFile = 0;
			for (final ENDFIndex index : endfIndexes)
			{
				final SortedSet<Integer> mats = index.getMATs();
				// A file with no MAT only gets a warning and adds nothing to the tape.
				if (mats.isEmpty())
				{
					log("No MAT in file " + endfFiles.get(iFile) + " ?", Project.MSG_WARN);
				} else if (mats.size() != 1)
				{
					throw new BuildException("Several MAT in file " + endfFiles.get(iFile)
							+ " : not supported");
				} else
				{
					final int mat = mats.iterator().next();
					// put returns the file index already stored for this MAT, which shows a
					// duplicate; the map keeps the later file, but the build fails anyway below.
					final Integer prev = matToFileMap.put(mat, iFile);
					if (prev != null)
					{
						Set<File> set = matDuplicatesMap.get(mat);
						if (set == null)
						{
							// TreeSet sorts the conflicting files by path. If three files a, b and
							// c share a MAT, b adds {a,b} and c then adds b and c, so all three
							// are listed.
							matDuplicatesMap.put(mat, set = new TreeSet<File>());
						}
						set.add(endfFiles.get(prev));
						set.add(endfFiles.get(iFile));
					}
				}
				iFile++;
			}
		}
		// All duplicates are logged before failing, and the tape is opened only after this check,
		// so an existing tape is left untouched.
		if (!matDuplicatesMap.isEmpty())
		{
			for (final Map.Entry<Integer, Set<File>> en : matDuplicatesMap.entrySet())
			{
				final int mat = en.getKey();
				final Set<File> files = en.getValue();
				log("MAT " + mat + " appears in " + files.size() + " files:", Project.MSG_ERR);
				for (final File file : files)
				{
					log(" - " + file, Project.MSG_ERR);
				}
			}
			throw new BuildException(matDuplicatesMap.size()
					+ " duplicate MAT");
		}
		// Second phase - construct output tape file
		final long t2 = System.currentTimeMillis();
		// FileWriter truncates any existing tape at this point.
		final PrintWriter tapeWriter = new PrintWriter(new BufferedWriter(new FileWriter(tapeFile),
				IO_BUFFER_SIZE));
		tapeWriter.println(tpid);
		// Append ENDF file for each MAT in sorted order
		int nbDone = 0;
		for (final Map.Entry<Integer, Integer> e : matToFileMap.entrySet())
		{
			final int mat = e.getKey();
			final int idx = e.getValue();
			log("Append MAT" + mat + " (" + (nbDone + 1) + "/" + matToFileMap.size() + ")",
					Project.MSG_INFO);
			// All files are copied into the one shared writer, so their contents follow each other
			// in ascending MAT order.
			ENDFToolbox.copyTapeContent(endfFiles.get(idx), tapeWriter);
			nbDone++;
		}
		// TPEND - tape end record
		for (int i = 0; i < 66; i++)
		{
			// The 66 blank columns fill the record's data area, and the 14-column MAT/MF/MT/line
			// field follows to make 80 columns.
			tapeWriter.print(' ');
		}
		tapeWriter.println("  -1 0  0    0"); // MAT=-1, MF=0, MT=0, line=0
		tapeWriter.close();
		final long t3 = System.currentTimeMillis();
		// The three timings cover parsing, the MAT checks and tape writing, in that order.
		log("Parse ENDF : "
				+ TimeToolbox.formatTimeElapsed(t0, t1), Project.MSG_INFO);
		log("     Check : "
				+ TimeToolbox.formatTimeElapsed(t1, t2), Project.MSG_INFO);
		log("Write tape : "
				+ TimeToolbox.formatTimeElapsed(t2, t3), Project.MSG_INFO);
	}

	/**
	 * This is both the field's initial value and the fallback in execute when tpid was set to
	 * null.
	 */
	private static final String DEFAULT_TPID = "Tape file created by JANIS Ant";

	/** Buffer size for writing the tape file. */
	private static final int IO_BUFFER_SIZE = 65536;
}

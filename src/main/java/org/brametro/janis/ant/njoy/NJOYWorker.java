package org.brametro.janis.ant.njoy;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.zip.Deflater;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.ExecuteWatchdog;
import org.apache.tools.ant.taskdefs.Move;
import org.apache.tools.ant.taskdefs.PumpStreamHandler;
import org.brametro.janis.ant.hendf.HENDFCreator;
import org.brametro.janis.ant.nuclearcode.NuclearWorker;
import org.brametro.janis.ant.tools.ENDFToolbox;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.TimeToolbox;
import org.brametro.tools.io.NullOutputStream;
import org.brametro.tools.zip.ZipToolbox;

/**
 * NJOY worker.
 * 
 */
public class NJOYWorker extends NuclearWorker {

	private final List<NJOYModule> modules;
	private final List<Keep> keepTapes;
	private final List<NJOYHendf> hendfs;
	private final NJOYStatsWriter statsWriter;
	private final long timeoutMinutes;

	/*
	 * Statistics
	 */
	private int njoyExitStatus;
	private long njoyTimeMillisecs;
	private long njoyHENDFCreationTimeMillisecs;

	/**
	 * Constructs a new njoy worker with the specified properties.
	 */
	public NJOYWorker(final NJOYTask task,
			final BlockingQueue<File> workQueue,
			final int workerIndex, final boolean verbose) {
		super(task, workQueue, workerIndex, verbose);

		modules = task.getModules();
		keepTapes = task.getKeepTapes();
		hendfs = task.getHENDFs();
		statsWriter = task.getStatsWriter();
		timeoutMinutes = task.getTimeoutMinutes();
	}

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	@Override
	protected void processFile(final File inputTape) throws BuildException {
		try {

			/*
			 * Some information about the progress
			 */
			verbose("\n", Project.MSG_INFO);
			verbose("=================================================================================",
					Project.MSG_INFO);
			verbose("Process file: " + inputTape, Project.MSG_INFO);
			verbose("=================================================================================",
					Project.MSG_INFO);
			verbose("\n", Project.MSG_INFO);

			/*
			 * Copy the input tape to the first NJOY tape (tape20) in the temp
			 * directory and modify that copy
			 */
			final File njoyFirstTapeFile = new File(getTmp(), "tape20");

			// tapify adds missing TPID and TEND records
			switch (ENDFToolbox.tapify(inputTape, njoyFirstTapeFile)) {
			case ADDED_NONE:
				break;
			case ADDED_TPID:
				verbose("Add TPID\n", Project.MSG_INFO);
				break;
			case ADDED_TEND:
				verbose("Add TEND\n", Project.MSG_INFO);
				break;
			case ADDED_BOTH:
				verbose("Add TPID and TEND\n", Project.MSG_INFO);
				break;
			default:
				verbose("Add ???? \n", Project.MSG_INFO);
				break;
			}

			/*
			 * Get various parameter from the ENDF tape
			 */
			final SortedSet<Integer> tapeMatNumbers = extractMATNumbers(inputTape);
			final SortedSet<Integer> tapeMfNumbers = extractMFNumbers(inputTape);

			/*
			 * Fill the NJOY template to create the NJOY input
			 */
			String njoyInput = generateNJOYInput(inputTape, tapeMatNumbers,
					tapeMfNumbers);

			// terminate the njoy input
			njoyInput += "stop\n";

			/*
			 * Some evidence is always good
			 */
			verbose("-- NJOY input begin -----", Project.MSG_VERBOSE);
			verbose(njoyInput, Project.MSG_VERBOSE);
			verbose("-- NJOY input end -------", Project.MSG_VERBOSE);
			verbose("\n", Project.MSG_VERBOSE);

			/*
			 * handle std streams
			 */
			PumpStreamHandler pumpStreamHandler;
			if (isVerbose()) {
				pumpStreamHandler = new PumpStreamHandler(System.out,
						System.err, new ByteArrayInputStream(
								njoyInput.getBytes()));
			} else {
				pumpStreamHandler = new PumpStreamHandler(
						new NullOutputStream(), new NullOutputStream(),
						new ByteArrayInputStream(njoyInput.getBytes()));
			}

			// monitor the execution
			final ExecuteWatchdog timeoutWatchdog = new ExecuteWatchdog(
					timeoutMinutes * 60 * 1000);

			// prepare the njoy call
			final Execute antExecute = new Execute(pumpStreamHandler,
					timeoutWatchdog);
			antExecute.setCommandline(new String[] { getExecutable()
					.getAbsolutePath() });
			antExecute.setWorkingDirectory(getTmp());
			antExecute.setNewenvironment(false);

			/*
			 * Execute the very line
			 */
			verbose("Execute NJOY", Project.MSG_INFO);
			final long startTime = System.currentTimeMillis();
			// Blocks until NJOY exits or the watchdog kills it; the exit status of a killed run is
			// still recorded and processing continues with whatever tapes exist.
			njoyExitStatus = antExecute.execute();
			final long stopTime = System.currentTimeMillis();

			/*
			 * NJOY timeouted?
			 */
			if (antExecute.killedProcess()) {
				verbose("NJOY KILLED (>" + timeoutMinutes + " minutes) while processing "
						+ inputTape, Project.MSG_ERR);
			} else {
				verbose("NJOY returned " + njoyExitStatus, Project.MSG_INFO);
			}

			verbose("\n", Project.MSG_INFO);
			final String inputTapeRadix = FileToolbox
					.getFilenameWithoutExtension(inputTape);

			/*
			 * Create HENDF files
			 */
			createHENDFs(inputTape, inputTapeRadix);

			// statistics specific to this file
			njoyTimeMillisecs = stopTime - startTime;

			/*
			 * Generate the statistics
			 */
			writeStats(inputTape, inputTapeRadix);

			/*
			 * Keep the results in the target directory
			 */
			keepResults(inputTapeRadix);

			if (getInputs() != null) {
				keepNJOYInput(inputTapeRadix, njoyInput);
			}

			if (getOutputs() != null) {
				keepNJOYOutput(inputTapeRadix);
			}

			/*
			 * Clean temp directory
			 */
			cleanTmp();

			if (!isVerbose()) {
				log("Processed file: " + inputTape + " in "
						+ TimeToolbox.formatTime(njoyTimeMillisecs), Project.MSG_INFO);
			}
		} catch (final IOException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Extracts MAT numbers.
	 * 
	 * @param tapeFile
	 *            tape file
	 * @return SortedSet<Integer> list of MAT numbers
	 * @throws IOException
	 *             io error reading the file
	 */
	private SortedSet<Integer> extractMATNumbers(final File tapeFile)
			throws IOException {
		final SortedSet<Integer> result = new TreeSet<Integer>();
		// Reads the original input tape, not the tapified copy, so added TPID/TEND records never
		// contribute numbers.
		final LineNumberReader r = new LineNumberReader(new BufferedReader(
				new FileReader(tapeFile)));

		String line;
		while ((line = r.readLine()) != null) {
			// ENDF records carry MAT in columns 67-70, MF in 71-72 and MT in 73-75; a line shorter
			// than 75 characters is skipped.
			if (line.length() < 75) {
				continue;
			}
			final String matStr = line.substring(66, 70).trim();
			final String mfStr = line.substring(70, 72).trim();
			final String mtStr = line.substring(72, 75).trim();
			try {
				final int mat = Integer.parseInt(matStr);
				final int mf = Integer.parseInt(mfStr);
				final int mt = Integer.parseInt(mtStr);
				// Only records with all three fields positive count, so TPID, SEND, FEND, MEND and
				// TEND lines (zero or negative numbers) add no MAT.
				if (mat > 0 && mf > 0 && mt > 0) {
					result.add(mat);
				}
			} catch (final NumberFormatException e) {
				// MAT, MF, MT fields are not numeric
			}
		}
		r.close();
		return result;
	}

	/**
	 * Extracts MF numbers.
	 * 
	 * @param tapeFile
	 *            tape file
	 * @return SortedSet<Integer> list of MF numbers
	 * @throws IOException
	 *             io error in file reading
	 */
	private SortedSet<Integer> extractMFNumbers(final File tapeFile)
			throws IOException {
		final SortedSet<Integer> result = new TreeSet<Integer>();
		final LineNumberReader r = new LineNumberReader(new BufferedReader(
				new FileReader(tapeFile)));

		String line;
		while ((line = r.readLine()) != null) {
			if (line.length() < 75) {
				continue;
			}
			final String matStr = line.substring(66, 70).trim();
			final String mfStr = line.substring(70, 72).trim();
			final String mtStr = line.substring(72, 75).trim();
			try {
				final int mat = Integer.parseInt(matStr);
				final int mf = Integer.parseInt(mfStr);
				final int mt = Integer.parseInt(mtStr);
				// Same record filter as extractMATNumbers; the result collects the distinct MF
				// values of every material on the tape.
				if (mat > 0 && mf > 0 && mt > 0) {
					result.add(mf);
				}
			} catch (final NumberFormatException e) {
				// MAT, MF, MT fields are not numeric
			}
		}
		r.close();
		return result;
	}

	/**
	 * Generates njoy input text file.
	 * 
	 * @param endfTape
	 *            ENDF tape file
	 * @param tapeMatNumbers
	 *            MAT numbers
	 * @param tapeMfNumbers
	 *            MF numbers
	 * @return merged njoy input text file
	 */
	public String generateNJOYInput(final File endfTape,
			final SortedSet<Integer> tapeMatNumbers,
			final SortedSet<Integer> tapeMfNumbers) {
		final StringBuilder sb = new StringBuilder();
		for (final NJOYModule module : modules) {
			sb.append(module.generateNJOYInput(endfTape, tapeMatNumbers,
					tapeMfNumbers));
		}
		return sb.toString();
	}

	/**
	 * Get the zipped size of a file in bytes. If no file, return 0L.
	 * 
	 * @param file
	 *            input file
	 * @return zipped size of a file in bytes. -1L on error.
	 */
	private long statsGetZIPSize(final File file) {
		try {
			// A missing file reports 0 and a read failure reports -1, so the stats column can tell
			// an absent file from an unreadable one.
			return file.exists() ? ZipToolbox.estimateZipSize(
					Deflater.BEST_COMPRESSION, new FileInputStream(file), true)
					: 0L;
		} catch (final IOException e) {
			e.printStackTrace();
			return -1L;
		}
	}

	/**
	 * Writes the stats: exit status, whether the last output line is the
	 * expected closing line, timings and file sizes. If no stats writer
	 * defined, do nothing.
	 * 
	 * @param endfFile
	 *            input file
	 * @param inputTapeRadix
	 *            file radix
	 */
	private void writeStats(final File endfFile, final String inputTapeRadix) {
		if (statsWriter == null) {
			return;
		}

		final List<String> headers = new ArrayList<String>();
		final List<Object> values = new ArrayList<Object>();

		/*
		 * NJOY exit status
		 */
		headers.add("ExitStatus");
		values.add(njoyExitStatus);

		/*
		 * Output last line stats
		 */
		boolean outputLastLineOk = false;

		String lastLine = null;
		String line;
		try {
			final File outputFile = new File(getTmp(), "output");
			final LineNumberReader lnr = new LineNumberReader(new FileReader(
					outputFile));
			while ((line = lnr.readLine()) != null) {
				lastLine = line;
			}
			if (lastLine != null) {
				// A run counts as finished only when the last line of the output file is one space
				// followed by exactly 77 asterisks; an empty or missing output leaves this false.
				outputLastLineOk = lastLine.matches("^ \\*{77}$");
			}
			lnr.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		headers.add("LastLineOK");
		values.add(Boolean.toString(outputLastLineOk));

		/*
		 * Total time measurements
		 */
		final double processingTimeSeconds = njoyTimeMillisecs / 1000.;
		headers.add("ProcessingTime");
		values.add(processingTimeSeconds);

		final double hendfCreationTimeSeconds = njoyHENDFCreationTimeMillisecs / 1000.;
		headers.add("HENDFTime");
		values.add(hendfCreationTimeSeconds);

		/*
		 * ENDF file sizes
		 */
		headers.add("ENDF");
		// Sizes are in bytes; each file reports both raw and compressed sizes as paired columns.
		values.add(endfFile.exists() ? endfFile.length() : 0L);

		headers.add("ENDF.ZIP");
		values.add(statsGetZIPSize(endfFile));

		/*
		 * HENDF file sizes
		 */
		for (final NJOYHendf hendf : hendfs) {
			final String extension = hendf.getExtension();
			final File dir = hendf.getDir();
			final File hendfFile = new File(dir, inputTapeRadix + "."
					+ extension);

			headers.add(extension.toUpperCase());
			values.add(hendfFile.exists() ? hendfFile.length() : 0L);

			headers.add(extension.toUpperCase() + ".ZIP");
			values.add(statsGetZIPSize(hendfFile));
		}

		/*
		 * PENDF, GENDF, DTF, etc file sizes
		 */
		for (final Keep keep : keepTapes) {
			final int tapeNo = keep.getTape();
			final String extension = keep.getExtension();
			final File tapeFile = new File(getTmp(), "tape" + tapeNo);

			headers.add(extension.toUpperCase());
			values.add(tapeFile.exists() ? tapeFile.length() : 0L);

			headers.add(extension.toUpperCase() + ".ZIP");
			values.add(statsGetZIPSize(tapeFile));
		}

		/*
		 * Write the stats
		 */
		statsWriter.printStats(inputTapeRadix, headers, values);
	}

	/**
	 * Create the HENDF retaining only data of interest.
	 * 
	 * @param endfFile
	 *            input ENDF file
	 * @param inputTapeRadix
	 *            file name
	 */
	private void createHENDFs(final File endfFile, final String inputTapeRadix) {

		final long startTime = System.currentTimeMillis();

		for (final NJOYHendf hendf : hendfs) {
			final int pendfTapeNo = hendf.getPendf();
			final String tpid = hendf.getTpid();
			final String extension = hendf.getExtension();
			final File dir = hendf.getDir();

			// The PENDF is read by tape number from the temp directory; when NJOY produced no such
			// tape, no HENDF is written for this entry.
			final File pendfFile = new File(getTmp(), "tape" + pendfTapeNo);
			final File hendfFile = new File(dir, inputTapeRadix + "."
					+ extension);

			if (pendfFile.exists()) {
				log("Create HENDF  in " + hendfFile, Project.MSG_INFO);

				final HENDFCreator hendfCreator = new HENDFCreator(
						getAntProject());
				hendfCreator.createHENDF(endfFile, pendfFile, hendfFile, tpid);
			} else {
				log("No HENDF (no PENDF) for " + endfFile, Project.MSG_INFO);
			}

		}

		final long stopTime = System.currentTimeMillis();
		// Covers all HENDF entries together, including ones skipped for lack of a PENDF.
		njoyHENDFCreationTimeMillisecs = stopTime - startTime;
	}

	/**
	 * Moves results of interest to target dir.
	 * 
	 * @param inputTapeRadix
	 *            file radix
	 */
	private void keepResults(final String inputTapeRadix) {
		for (final Keep keep : keepTapes) {
			final int tapeNo = keep.getTape();
			final String extension = keep.getExtension();
			final File dir = keep.getDir();

			/*
			 * Result file name is radix.extension
			 */
			final String resultFileName = inputTapeRadix + '.' + extension;

			final File tapeFile = new File(getTmp(), "tape" + tapeNo);
			final File resultFile = new File(dir, resultFileName);

			/*
			 * Move the file to the "keep" directory (some tapes do not exist if
			 * njoy fails)
			 */
			if (tapeFile.exists()) {
				final Move antMove = new Move();
				antMove.setProject(getAntProject());
				antMove.setTaskName("njoy");
				// A failed move is tolerated and an existing result is never replaced, so a rerun
				// keeps the earlier file.
				antMove.setFailOnError(false);
				antMove.setOverwrite(false);
				antMove.setFile(tapeFile);
				antMove.setTofile(resultFile);
				antMove.execute();
			}
		}
	}

	/**
	 * Stores the NJOY input to the inputs directory as
	 * inputTapeRadix.njoy-input.
	 * 
	 * @param inputTapeRadix
	 *            file radix
	 * @param njoyInput
	 *            njoy input
	 * @throws IOException
	 *             file error
	 */
	private void keepNJOYInput(String inputTapeRadix, String njoyInput)
			throws IOException {
		final File resultFile = new File(getInputs(), inputTapeRadix
				+ ".njoy-input");
		final PrintWriter pw = new PrintWriter(resultFile);
		// println appends one more newline after the trailing stop card.
		pw.println(njoyInput);
		pw.close();

		verbose("Input written to " + getInputs().getAbsolutePath(), Project.MSG_INFO);
	}

	/**
	 * Moves NJOY text output to target into a file
	 * "inputTapeRadix.njoy-output".
	 * 
	 * @param inputTapeRadix
	 *            file radix
	 */
	private void keepNJOYOutput(final String inputTapeRadix) {
		final File outputFile = new File(getTmp(), "output");
		final File resultFile = new File(getOutputs(), inputTapeRadix
				+ ".njoy-output");
		final Move antMove = new Move();
		antMove.setProject(getAntProject());
		antMove.setTaskName("njoy");
		// Unlike the tape moves, a missing output file fails the build.
		antMove.setFailOnError(true);
		antMove.setOverwrite(false);
		antMove.setFile(outputFile);
		antMove.setTofile(resultFile);
		antMove.execute();
	}

	/**
	 * Clean temp directory by deleting the tape files.
	 */
	private void cleanTmp() {
		final Delete antDelete = new Delete();
		antDelete.setProject(getAntProject());
		antDelete.setTaskName("njoy");
		antDelete.setFailOnError(true);
		antDelete.setDir(getTmp());
		antDelete.setIncludes("tape*");
		antDelete.execute();
	}
}

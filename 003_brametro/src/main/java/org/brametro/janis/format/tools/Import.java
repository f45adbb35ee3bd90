/*
 * Imports a list of inputs into a base and reports progress to listeners through
 * importEventSender. run() opens the base output, picks a logger, estimates the total size, then
 * sends each input through a visitor that routes it to file or stream handling. Each of those ends
 * in importOneBlock, which parses one FormatFilter. At the end run() commits or rolls back
 * depending on whether stopImport cleared proceed. setParameters must be called before run().
 * currentFilter, proceed and the threaded output are read from other threads by getBytesRead,
 * stopImport and the queue getters.
 */
package org.brametro.janis.format.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterLoggerMulticaster;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.BytesToolbox;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.Java9Helper;
import org.brametro.tools.TimeToolbox;
import org.brametro.tools.zip.GZIPFile;

public class Import implements Runnable {

	private static final Logger logger =
			Logger.getLogger(Import.class);

	private ImportEventSender importEventSender = null;
	private ImportParameters parameters = null;
	private BaseFormatFilterOutput baseFormatFilterOutput;
	private ImportLogger importLogger;

	/**
	 * Set only when openBase chooses the threaded output, and null otherwise, so the queue getters
	 * below return 0. It is volatile because listener threads poll it.
	 */
	private volatile ThreadedBaseFormatFilterOutput threadedBaseFormatFilterOutput = null;

	/**
	 * Set true at the start of run and cleared only by stopImport. It is checked between inputs
	 * and between zip entries, and its final value makes closeBase commit or roll back.
	 */
	private volatile boolean proceed;
	
	/**
	 * The filter being parsed, or null between blocks. It is written only through the synchronized
	 * setCurrentFilter so that stopImport sees a consistent value.
	 */
	private FormatFilter<?> currentFilter = null;

	/**
	 * First parts of multipart jpk archives already imported in this run. It exists only while
	 * run's input loop is active.
	 */
	private Set<File> multipartFirstPartsDone;

	private boolean successfull;

	/**
	 * Stays -1 until estimateImportSize runs, and stays -1 if the estimate fails.
	 */
	private long bytesTotal;
	/**
	 * Sum of the final offsets of the filters that finished parsing without an exception.
	 */
	private long bytesReadTotal;

	public Import() {
		parameters = null;
		successfull = false;
		importEventSender = new ImportEventSender(this);
		bytesTotal = -1;
		bytesReadTotal = 0;
	}

	public void addListener(ImportListener listener) {
		importEventSender.addListener(listener);
	}

	public void setParameters(ImportParameters newParameters) {
		parameters = newParameters;
	}

	/**
	 * Adds the active filter's offset to the finished total, e.g. 3000 finished plus 500 in the
	 * current filter gives 3500. The field is copied to a local first so a concurrent
	 * setCurrentFilter(null) cannot clear it between the check and the call.
	 */
	public long getBytesRead() {
		FormatFilter<?> filter = currentFilter;
		if (filter == null)
			return bytesReadTotal + 0;
		else
			return bytesReadTotal + filter.getFormatInputStream().getOffset();
	}
	
	public long getBytesTotal() {
		return  bytesTotal;
	}
	
	public int getQueueCapacity() {
		if (threadedBaseFormatFilterOutput != null)
			return threadedBaseFormatFilterOutput.getQueueCapacity();
		else
			return 0;
	}

	public int getQueueUsed() {
		if (threadedBaseFormatFilterOutput != null)
			return threadedBaseFormatFilterOutput.getQueueUsed();
		else
			return 0;
	}

	/**
	 * Visits every input's parameters with one estimator, setting that input's format before each
	 * visit. Any IOException abandons the whole estimate and returns -1.
	 */
	private long estimateImportSize() {
		long t0 = System.currentTimeMillis();
		ImportFileParametersSizeEstimator estimator = new ImportFileParametersSizeEstimator();
		for (int i = 0; i < parameters.getFilesCount(); i++)
			try {
				estimator.setFormatId(parameters.getFormat(i));
				parameters.getFileParameters(i).accept(estimator);
			} catch (IOException e) {
				logger.warn("Cannot estimate data size", e);
				return -1;
			}
		boolean resultIsLowerBound = estimator.isResultIsLowerBound();
		long result = estimator.getResult();
		long t1 = System.currentTimeMillis();
		StringBuilder log = new StringBuilder();
		// A '>' prefix marks that the estimator reports only a lower bound.
		if (resultIsLowerBound)
			log.append('>');
		log.append(BytesToolbox.formatBytesCount(result));
		log.append(" to import");
		// The compute time is reported only when it exceeds 500 ms.
		if (t1-t0 > 500)
			log.append(" (").append(TimeToolbox.formatTimeElapsed(t0, t1)).append(" to compute)");
		importEventSender.message(log.toString());
		return result;
	}



	/**
	 * Binds one Format and routes each kind of input parameters. A file goes to importLocalFile; a
	 * stream or URL goes to importStream. All of them use the base output and logger fields that
	 * openBase set.
	 */
	private class ImportFileParametersVisitorImpl implements
			ImportFileParametersVisitor {

		private final Format<?> format;

		public ImportFileParametersVisitorImpl(Format<?> format) {
			this.format = format;
		}

		@Override
		public void visitImportFileParametersFile(ImportFileParametersFile ifpFile)
				throws IOException {
			File file = ifpFile.getFile();
			importLocalFile(file, format, baseFormatFilterOutput, importLogger);
		}

		@Override
		public void visitImportFileParametersStream(
				ImportFileParametersStream ifpStream) throws IOException {
			InputStream inputStream = ifpStream.getInputStream();
			importStream(inputStream, format, baseFormatFilterOutput, importLogger);
			inputStream.close();
		}

		@Override
		public void visitImportFileParametersUrl(ImportFileParametersUrl ifpUrl)
				throws IOException {
			URL url = ifpUrl.getUrl();
			InputStream inputStream = url.openStream();
			importStream(inputStream, format, baseFormatFilterOutput, importLogger);
			inputStream.close();
		}

	}

	/**
	 * Dispatches on the file extension, case-insensitively. A directory is walked recursively with
	 * the same format.
	 */
	private void importLocalFile(final File file, final Format<?> format, FormatFilterOutput ffo,
			ImportLogger logger) throws IOException {

		if (file.isDirectory()) {
			File[] childFiles = FileToolbox.safeListFiles(file);
			for (int i = 0; i < childFiles.length; i++)
				importLocalFile(childFiles[i], format, ffo, logger);
			return;
		}

		String extension = FileToolbox.getFileExtension(file);

		if ("zip".equalsIgnoreCase(extension)) {

			try (ZipFile zipFile = new ZipFile(file)) {

				// takeWhile stops at the first entry reached after proceed becomes false, so a
				// stop skips the remaining entries.
				Java9Helper.takeWhile(zipFile.stream(), (zipentry) -> proceed)
						.forEach(
								(zipentry) -> {

									// Each non-directory entry is imported as its own block and
									// reported as "path[entry]".
									if (zipentry.isDirectory())
										return;

									importEventSender.beginFile(file.getPath() + "[" + zipentry.getName() + "]");
									try (FormatFilter<?> filter = format.open(zipFile, zipentry)) {
										importOneBlock(filter, ffo, logger);
									} catch (IOException e) {
										// forEach cannot throw checked exceptions, so open or
										// close failures are wrapped here and unwrapped below to
										// reach the caller as IOException.
										throw new UncheckedIOException(e);
									} finally {
										// endFile runs even when opening fails, so every beginFile
										// gets a matching endFile.
										importEventSender.endFile();
									}

								});

			} catch (UncheckedIOException e) {
				throw (IOException) e.getCause();
			}

		} else if ("gz".equalsIgnoreCase(extension)) {

			importEventSender.beginFile(file.getPath());

			GZIPFile gzipFile = new GZIPFile(file);
			try {

				try (FormatFilter<?> filter = format.open(gzipFile)) {
					importOneBlock(filter, ffo, logger);
				}

			} finally {
				importEventSender.endFile();
			}

		} else if ("jpk".equalsIgnoreCase(extension)) {

			// A part of a multipart archive is resolved to its first part, and the set is imported
			// once however many of its parts are listed.
			File fileFirstPart = file;
			boolean alreadyDone = false;
			if (PackedFile.isMultipart(file)) {
				fileFirstPart = PackedFile.getFirstPart(file);
				alreadyDone = multipartFirstPartsDone.contains(fileFirstPart);
			}

			if (!alreadyDone) {

				importEventSender.beginFile(fileFirstPart.getPath());
				// The first part is recorded before opening, so a part whose open fails is still
				// treated as done for later parts.
				multipartFirstPartsDone.add(fileFirstPart);

				PackedFile packedFile = new PackedFile(fileFirstPart);
				try {

					try (FormatFilter<?> filter = format.open(packedFile)) {
						importOneBlock(filter, ffo, logger);
					}

				} finally {
					importEventSender.endFile();
				}
			}

		} else {

			importEventSender.beginFile(file.getPath());

			try (FormatFilter<?> filter = format.open(file)) {
				importOneBlock(filter, ffo, logger);
			} finally {
				importEventSender.endFile();
			}

		}
	}

	/**
	 * Parses one filter into the output, then adds the filter's final offset to bytesReadTotal.
	 * When commitEvery is positive it commits after each block. Any exception is sent to the
	 * logger and to the listeners, so one bad block does not stop the rest, and its bytes are not
	 * added. The finally clears currentFilter in every case.
	 */
	private void importOneBlock(FormatFilter<?> filter, FormatFilterOutput ffo, ImportLogger logger) {

			try {
				setCurrentFilter(filter);
				// Log calls from the filter go to both the import logger and the listeners.
				FormatFilterLogger ffLogger = new FormatFilterLoggerMulticaster(logger, importEventSender);
				FormatFilterStatistics ffStatistics = logger;
				FormatFilterNotification ffNotification = importEventSender;
				filter.parse(ffo, ffLogger, ffStatistics, ffNotification);
				bytesReadTotal += filter.getFormatInputStream().getOffset();
				if (parameters.getCommitEvery() > 0)
					baseFormatFilterOutput.commit();
			} catch (Exception e) {
				logger.exception(e);
				importEventSender.exception(e);
			} finally {
				setCurrentFilter(null);
			}

	}

	/**
	 * Builds the overwrite references for one input. When the format needs an evaluation and the
	 * name is not "AUTO", the dataset id is forced to that name; otherwise the references stay
	 * empty. They are set on the base output before visiting, so every block of this input uses
	 * them. An IOException is reported, and run moves on to the next input.
	 */
	private void importOneFile(int i) {
		try {

			RelativesRefs overwriteRefs = new RelativesRefs();
			if (parameters.getFormat(i).needEvaluation()) {
				String evaluationName = parameters.getEvaluationLongName(i);
				if (!"AUTO".equalsIgnoreCase(evaluationName))
					overwriteRefs.setDatasetId(DataSetId.of(evaluationName));
			}
			baseFormatFilterOutput.setOverwriteRelativesRefs(overwriteRefs);

			final FormatId formatId = parameters.getFormat(i);
			final Format<?> format = formatId.getFormat();

			importEventSender.newPhase("Import");
			long startTime = System.currentTimeMillis();

			final ImportFileParameters ifp = parameters.getFileParameters(i);
			ImportFileParametersVisitorImpl visitor = new ImportFileParametersVisitorImpl(
					format);
			ifp.accept(visitor);

			long endTime = System.currentTimeMillis();
			// The duration is reported only for inputs that take more than 5 s.
			if (endTime - startTime > 5000)
				importEventSender.message("File imported in "
						+ TimeToolbox.formatTimeElapsed(startTime, endTime));

		} catch (IOException e) {

			importLogger.exception(e);
			importEventSender.exception(e);

		}
	}

	private void importStream(InputStream stream, final Format<?> format,
			FormatFilterOutput ffo, ImportLogger logger) throws IOException {

		// Streams have no name, so progress shows the fixed label "Stream".
		importEventSender.beginFile("Stream");

		FormatFilter<?> filter = format.open(stream);
		importOneBlock(filter, ffo, logger);

		importEventSender.endFile();

	}

	/**
	 * Command-line entry. Bad arguments print the error and usage. A verbose run uses the debug
	 * listener, otherwise the one-line listener. The process exits with status 0 once run returns.
	 */
	public static void main(String[] args) {

		ImportParameters parameters;
		try {
			parameters = ImportParametersFactory.parseCmdLine(args);
		} catch (ImportParametersException e) {
			System.err.println(e);
			ImportParametersFactory.usage(System.err);
			return;
		}

		Import engine = new Import();
		engine.setParameters(parameters);
		
		System.out.println(parameters.toString());

		ImportListener listener;
		if (parameters.isVerbose())
			listener = new ImportConsoleDebug(engine);
		else
			listener = new ImportConsoleShort(engine);
		
		engine.addListener(listener);

		engine.run();

		System.exit(0);
	}

	/**
	 * Opens the base output and chooses the logger in this order: a logger given in the
	 * parameters; with no log path, an XML logger in the base's log folder named by a date stamp,
	 * or a null logger if the base has none; "-" writes text to stdout; an existing directory gets
	 * a date-stamped XML log; any other path is split into a folder and a log name.
	 */
	private void openBase() throws BaseException {
		importEventSender.newPhase("Open base [" + parameters.getBaseId() + "]");
		long startTime = System.currentTimeMillis();
		BaseId baseId = parameters.getBaseId();
		final BaseFormatFilterOutput bffo = baseId.openBaseFormatFilterOutput();

		if (parameters.getImportLogger() != null) {
			
			importLogger = parameters.getImportLogger();
			
		} else {

			String logPath = parameters.getLogPath();
			String xslFilename = parameters.getXslFilename();
			if (logPath == null) {
				String startTimeStamp = TimeToolbox.getCurrentDateStamp();
				Path bffoLogPath = bffo.getLogPath();
				if (bffoLogPath == null)
					importLogger = ImportLoggerNull.INSTANCE;
				else
					importLogger = new ImportFileLoggerXML(bffoLogPath, startTimeStamp, xslFilename);
			} else {
				if ("-".equals(logPath)) {
					importLogger = new ImportFileLoggerTXT(System.out, false);
				} else {
					Path path = Paths.get(logPath);
					if (Files.isDirectory(path)) {
						String startTimeStamp = TimeToolbox.getCurrentDateStamp();
						importLogger = new ImportFileLoggerXML(path, startTimeStamp, xslFilename);
					} else {
						Path logFolder = path.toAbsolutePath().getParent();
						// The parent is null only for a root path, and then the working directory
						// is used.
						if (logFolder == null)
							logFolder = Paths.get(System.getProperty("user.dir"));
						Path filename = path.getFileName();
						String logFilenameWithoutExtension = filename != null ? filename
								.toString() : TimeToolbox.getCurrentDateStamp();
						importLogger = new ImportFileLoggerXML(logFolder,
								logFilenameWithoutExtension, xslFilename);
					}
				}
			}
		}

		// The threaded wrapper is used only with more than one processor and when single-threaded
		// mode was not requested. Both fields point to it, so the queue getters can report on it.
		if (Runtime.getRuntime().availableProcessors() > 1
				&& !parameters.isMonoThreaded()) {
			ThreadedBaseFormatFilterOutput bffo2 = new ThreadedBaseFormatFilterOutput(
					importEventSender, bffo, importLogger);
			baseFormatFilterOutput = bffo2;
			threadedBaseFormatFilterOutput = bffo2;
		} else {
			baseFormatFilterOutput = bffo;
		}

		long endTime = System.currentTimeMillis();
		importEventSender.message("Base opened in " + TimeToolbox.formatTimeElapsed(startTime, endTime));
	}

	/**
	 * Commits or rolls back first, then closes the base output, then the logger.
	 */
	private void closeBase(boolean validate) throws BaseException {
		importEventSender.newPhase("Close base [" + parameters.getBaseId() + "]");
		long startTime = System.currentTimeMillis();
		if (validate)
			baseFormatFilterOutput.commit();
		else
			baseFormatFilterOutput.rollback();
		baseFormatFilterOutput.close();
		importLogger.close();
		long endTime = System.currentTimeMillis();
		importEventSender.message("Base closed in " + TimeToolbox.formatTimeElapsed(startTime, endTime));
	}

	@Override
	public void run() {

		// Without parameters nothing happens and no event is sent.
		if (parameters == null)
			return;

		proceed = true;

		long startTime = System.currentTimeMillis();

		try {
			openBase();
		} catch (BaseException e) {
			importEventSender.exception(e);
			// Both base failures end the run with code 2, and nothing after them is attempted.
			importEventSender.importEnd(2, parameters.getBaseId());
			return;
		}

		bytesTotal = estimateImportSize();
		importEventSender.fireProgressionTotal(bytesTotal);
		
		// A fresh set for each run, so multipart first parts recorded in an earlier run are not
		// skipped.
		multipartFirstPartsDone = new HashSet<File>();

		for (int i = 0; i < parameters.getFilesCount() && proceed; i++)
			importOneFile(i);

		multipartFirstPartsDone = null;
		importEventSender.fireProgressionEnd();

		try {
			// A stopped run is rolled back rather than committed.
			closeBase(proceed);
		} catch (BaseException e) {
			importEventSender.exception(e);
			importEventSender.importEnd(2, parameters.getBaseId());
			return;
		}
		long endTime = System.currentTimeMillis();
		importEventSender.message("Total time = "
				+ TimeToolbox.formatTimeElapsed(startTime, endTime));

		// Set once the base closed without a BaseException, whether or not the run was stopped.
		successfull = true;
		
		// Code 1 is sent when the run was not stopped, and 3 when it was.
		if (proceed)
			importEventSender.importEnd(1, parameters.getBaseId());
		else
			importEventSender.importEnd(3, parameters.getBaseId());

	}

	public boolean wasSuccessfull() {
		return successfull;
	}

	/**
	 * Shares the instance lock with setCurrentFilter, so the filter it stops is either the active
	 * one or null. Clearing proceed halts the input and zip loops at their next check.
	 */
	public synchronized void stopImport() {
		proceed = false;
		if (currentFilter != null)
			currentFilter.stopImport();
	}


	private synchronized void setCurrentFilter(FormatFilter<?> currentFilter) {
		this.currentFilter = currentFilter;
	}
	
}

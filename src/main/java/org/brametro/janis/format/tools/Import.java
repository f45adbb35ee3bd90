/*
 * Runs a database import. run opens the base output, estimates the total bytes, imports each
 * configured file, stream or URL through its format's filter, then commits or rolls back and
 * closes. Progress, messages and errors reach listeners through an event sender, and an
 * ImportLogger records results. The proceed flag, cleared by stopImport from another thread, stops
 * the file loop and the zip entry loop and makes the close step roll back instead of commit. On
 * multiprocessor machines, unless mono-threaded mode is requested, the base output is wrapped in a
 * threaded queueing output whose queue figures getQueueCapacity and getQueueUsed report.
 * setParameters must be called before run; otherwise run returns at once.
 */
package org.brametro.janis.format.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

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
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.BytesToolbox;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.TimeToolbox;
import org.brametro.tools.zip.GZIPFile;

public class Import implements Runnable
{
    private static final Logger logger = Logger.getLogger(Import.class);

    private ImportEventSender importEventSender;

    private ImportParameters parameters;

    /**
     * Either the threaded wrapper or the raw base output, chosen in openBase. All blocks, commits
     * and overwrite refs go through it.
     */
    private BaseFormatFilterOutput baseFormatFilterOutput;

    private ImportLogger importLogger;

    /**
     * Volatile because getBytesRead is polled from listener threads while the import thread swaps
     * streams.
     */
    private volatile FormatInputStream currentFormatInputStream;

    /**
     * Non-null only when the threaded wrapper is in use; it is only read for queue statistics.
     */
    private volatile ThreadedBaseFormatFilterOutput threadedBaseFormatFilterOutput;

    /**
     * If true, keep importing, if false, stop import and don't commit changes.
     */
    private volatile boolean proceed;

    /**
     * Guarded by this object's monitor, so stopImport always sees the filter that is running or
     * null.
     */
    private FormatFilter currentFilter;

    /**
     * First parts of multipart packed files already imported, so listing several parts of one set
     * imports it once. It exists only during the file loop of run.
     */
    private Set<File> multipartFirstPartsDone;

    private boolean successfull;

    /**
     * Stays -1 until estimated, and is -1 again if estimation fails.
     */
    private long bytesTotal;

    /**
     * Sum of the final stream offsets of finished blocks; getBytesRead adds the live offset of the
     * current stream.
     */
    private long bytesReadTotal;

    public Import()
    {
        currentFormatInputStream = null;
        currentFilter = null;
        threadedBaseFormatFilterOutput = null;
        parameters = null;
        successfull = false;
        importEventSender = new ImportEventSender(this);
        bytesTotal = -1;
        bytesReadTotal = 0L;
    }

    public void addListener(ImportListener listener)
    {
        importEventSender.addListener(listener);
    }

    public void setParameters(ImportParameters newParameters)
    {
        this.parameters = newParameters;
    }

    /**
     * Reads the volatile stream once into a local so it cannot become null between the check and
     * the use. Example: finished blocks of 100 and 250 bytes plus a current offset of 40 give 390.
     */
    public long getBytesRead()
    {
        FormatInputStream in = currentFormatInputStream;
        if (in == null)
        {
            return 0L + bytesReadTotal;
        }
        else
        {
            return in.getOffset() + bytesReadTotal;
        }
    }

    public long getBytesTotal()
    {
        return bytesTotal;
    }

    /**
     * Returns 0 when the single-threaded output is used or before openBase runs; getQueueUsed
     * behaves the same way.
     */
    public int getQueueCapacity()
    {
        if (threadedBaseFormatFilterOutput != null)
        {
            return threadedBaseFormatFilterOutput.getQueueCapacity();
        }
        else
        {
            return 0;
        }
    }

    public int getQueueUsed()
    {
        if (threadedBaseFormatFilterOutput != null)
        {
            return threadedBaseFormatFilterOutput.getQueueUsed();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Feeds every file parameter to one estimator that accumulates sizes across files. Any
     * IOException abandons the whole estimate and returns -1. The message gets a '>' prefix when
     * the result is only a lower bound, and the compute time only when it took over 500 ms.
     */
    private long estimateImportSize()
    {
        long t0 = System.currentTimeMillis();
        ImportFileParametersSizeEstimator estimator = new ImportFileParametersSizeEstimator();
        for (int i = 0; i < parameters.getFilesCount(); i++)
        {
            try
            {
                estimator.setFormatId(parameters.getFormat(i));
                parameters.getFileParameters(i).accept(estimator);
            }
            catch (IOException e)
            {
                logger.warn("Cannot estimate data size", e);
                return -1L;
            }
        }
        boolean resultIsLowerBound = estimator.isResultIsLowerBound();
        long result = estimator.getResult();
        long t1 = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        if (resultIsLowerBound)
        {
            sb.append('>');
        }
        sb.append(BytesToolbox.formatBytesCount(result));
        sb.append(" to import");
        if (t1 - t0 > 500)
        {
            sb.append(" (").append(TimeToolbox.formatTimeElapsed(t0, t1)).append(" to compute)");
        }
        importEventSender.message(sb.toString());
        return result;
    }

    /**
     * Recurses into directories and picks the container by extension, case-insensitively: zip, gz
     * and jpk, with anything else opened as a plain file. Each branch closes the stream and clears
     * currentFormatInputStream in finally, so a failed file still ends its file event. Clearing
     * also stops getBytesRead from counting the offset already added to bytesReadTotal.
     */
    private void importLocalFile(File file, Format format, FormatFilterOutput ffo, ImportLogger logger) throws IOException
    {
        if (file.isDirectory())
        {
            File[] childFiles = FileToolbox.safeListFiles(file);
            for (int i = 0; i < childFiles.length; i++)
            {
                importLocalFile(childFiles[i], format, ffo, logger);
            }
        }
        else
        {
            String extension = FileToolbox.getFileExtension(file);
            if ("zip".equalsIgnoreCase(extension))
            {
                ZipFile zipFile = null;
                ZipInputStream zipInputStream = null;
                FileInputStream fileInputStream = null;
                try
                {
                    // The zip is opened twice: ZipFile gives the format random access to an
                    // entry's content, while ZipInputStream is used only to enumerate entries in
                    // order.
                    zipFile = new ZipFile(file);
                    fileInputStream = new FileInputStream(file);
                    zipInputStream = new ZipInputStream(fileInputStream);
                    // Stops between entries when stopImport clears proceed. The loop ends once the
                    // zip stream reports no further entry.
                    ZipEntry entry;
                    while (proceed && (entry = zipInputStream.getNextEntry()) != null)
                    {
                        if (!entry.isDirectory())
                        {
                            importEventSender.beginFile(file.getPath() + "[" + entry.getName() + "]");
                            FormatFilter filter = null;
                            try
                            {
                                filter = format.open(zipFile, entry);
                                currentFormatInputStream = filter.getFormatInputStream();
                                importOneBlock(filter, ffo, logger);
                            }
                            finally
                            {
                                importEventSender.endFile();
                                if (currentFormatInputStream != null)
                                {
                                    currentFormatInputStream.close();
                                }
                                currentFormatInputStream = null;
                            }
                        }
                        zipInputStream.closeEntry();
                    }
                }
                finally
                {
                    if (zipInputStream != null)
                    {
                        zipInputStream.close();
                    }
                    if (fileInputStream != null)
                    {
                        fileInputStream.close();
                    }
                    if (zipFile != null)
                    {
                        zipFile.close();
                    }
                }
            }
            else if ("gz".equalsIgnoreCase(extension))
            {
                importEventSender.beginFile(file.getPath());
                GZIPFile gzipFile = new GZIPFile(file);
                FormatFilter filter = null;
                try
                {
                    filter = format.open(gzipFile);
                    currentFormatInputStream = filter.getFormatInputStream();
                    importOneBlock(filter, ffo, logger);
                }
                finally
                {
                    importEventSender.endFile();
                    if (currentFormatInputStream != null)
                    {
                        currentFormatInputStream.close();
                    }
                    currentFormatInputStream = null;
                }
            }
            else if ("jpk".equalsIgnoreCase(extension))
            {
                boolean alreadyDone = false;
                // A multipart set is normalised to its first part. The part is recorded before
                // importing, so a set whose import fails is not retried for its other parts.
                if (PackedFile.isMultipart(file))
                {
                    file = PackedFile.getFirstPart(file);
                    alreadyDone = multipartFirstPartsDone.contains(file);
                }
                if (!alreadyDone)
                {
                    importEventSender.beginFile(file.getPath());
                    multipartFirstPartsDone.add(file);
                    PackedFile packedFile = new PackedFile(file);
                    FormatFilter filter = null;
                    try
                    {
                        filter = format.open(packedFile);
                        currentFormatInputStream = filter.getFormatInputStream();
                        importOneBlock(filter, ffo, logger);
                    }
                    finally
                    {
                        importEventSender.endFile();
                        if (currentFormatInputStream != null)
                        {
                            currentFormatInputStream.close();
                        }
                        currentFormatInputStream = null;
                    }
                }
            }
            else
            {
                importEventSender.beginFile(file.getPath());
                FormatFilter filter = null;
                try
                {
                    filter = format.open(file);
                    currentFormatInputStream = filter.getFormatInputStream();
                    importOneBlock(filter, ffo, logger);
                }
                finally
                {
                    importEventSender.endFile();
                    if (currentFormatInputStream != null)
                    {
                        currentFormatInputStream.close();
                    }
                    currentFormatInputStream = null;
                }
            }
        }
    }

    /**
     * Registers the filter so stopImport can reach it during parsing. Log events go to both the
     * import logger and the listeners, and statistics go to the import logger. The parameter
     * logger shadows the static Log4j logger here, so errors go to the ImportLogger. Any exception
     * is recorded and reported but swallowed, so the next file or entry still runs.
     */
    private void importOneBlock(FormatFilter filter, FormatFilterOutput ffo, ImportLogger logger)
    {
        try
        {
            setCurrentFilter(filter);
            FormatFilterLogger ffLogger = new FormatFilterLoggerMulticaster(logger, importEventSender);
            FormatFilterStatistics ffStatistics = logger;
            FormatFilterNotification ffNotification = importEventSender;
            filter.parse(ffo, ffLogger, ffStatistics, ffNotification);
            // Runs only after a normal parse, so a block that throws adds nothing to
            // bytesReadTotal.
            bytesReadTotal += filter.getFormatInputStream().getOffset();
            // Only the sign of commitEvery is used: any positive value commits after each block.
            if (parameters.getCommitEvery() > 0)
            {
                baseFormatFilterOutput.commit();
            }
        }
        catch (Exception e)
        {
            logger.exception(e);
            importEventSender.exception(e);
        }
        finally
        {
            setCurrentFilter(null);
        }
    }

    /**
     * Only IOException is caught here, so other failures propagate to run. The elapsed time is
     * reported only when a file takes over 5 s.
     */
    private void importOneFile(int i)
    {
        try
        {
            // A fresh refs object is set for every file, so one file's dataset override never
            // carries over to the next. The dataset id is forced only when the format needs
            // evaluation and the name is not "AUTO" in any case.
            RelativesRefs overwriteRefs = new RelativesRefs();
            if (parameters.getFormat(i).needEvaluation())
            {
                String evaluationName = parameters.getEvaluationLongName(i);
                if (!"AUTO".equalsIgnoreCase(evaluationName))
                {
                    overwriteRefs.setDatasetId(new DataSetId(evaluationName));
                }
            }
            baseFormatFilterOutput.setOverwriteRelativesRefs(overwriteRefs);
            FormatId formatId = parameters.getFormat(i);
            Format format = formatId.getFormat();
            importEventSender.newPhase("Import");
            long startTime = System.currentTimeMillis();
            ImportFileParameters ifp = parameters.getFileParameters(i);
            ImportFileParametersVisitorImpl visitor = new ImportFileParametersVisitorImpl(format);
            ifp.accept(visitor);
            long endTime = System.currentTimeMillis();
            if (endTime - startTime > 5000L)
            {
                importEventSender.message("File imported in " + TimeToolbox.formatTimeElapsed(startTime, endTime));
            }
        }
        catch (IOException e)
        {
            importLogger.exception(e);
            importEventSender.exception(e);
        }
    }

    /**
     * The stream's offset is never published as currentFormatInputStream, so getBytesRead does not
     * grow while a stream imports. If format.open throws, the exception propagates before endFile
     * is sent.
     */
    private void importStream(InputStream stream, Format format, FormatFilterOutput ffo, ImportLogger logger) throws IOException
    {
        importEventSender.beginFile("Stream");
        FormatFilter filter = format.open(stream);
        importOneBlock(filter, ffo, logger);
        importEventSender.endFile();
    }

    /**
     * Proceeds to a data base import from command line.
     * 
     * @param args
     *            see {@link ImportParametersFactory#parseCmdLine(String[])} and
     *            {@link ImportParametersFactory#usage(java.io.PrintStream)}.
     */
    public static void main(String args[])
    {
        ImportParameters parameters;
        try
        {
            parameters = ImportParametersFactory.parseCmdLine(args);
        }
        catch (ImportParametersException e)
        {
            System.err.println(e);
            ImportParametersFactory.usage(System.err);
            return;
        }
        Import engine = new Import();
        engine.setParameters(parameters);
        System.out.println(parameters.toString());
        ImportListener listener;
        if (parameters.isVerbose())
        {
            listener = new ImportConsoleDebug(engine);
        }
        else
        {
            listener = new ImportConsoleShort(engine);
        }
        engine.addListener(listener);
        // run reports the outcome through the listener; the process exits with status 0 whatever
        // that outcome was.
        engine.run(); // actual import process is called here
        System.exit(0);
    }

    /**
     * An ImportLogger from the parameters wins. Otherwise the log path decides. With no path, an
     * XML log named by date stamp goes in the base output's log folder, or java.io.tmpdir when it
     * has none. "-" writes XML to standard output. An existing directory receives a date-stamped
     * log. Any other path gives the folder and the base name. On UnsupportedEncodingException the
     * error is only logged and importLogger is not assigned.
     */
    private void openBase() throws BaseException
    {
        importEventSender.newPhase("Open base [" + parameters.getBaseId() + "]");
        long startTime = System.currentTimeMillis();
        BaseId baseId = parameters.getBaseId();
        BaseFormatFilterOutput bffo = baseId.openBaseFormatFilterOutput();
        if (parameters.getImportLogger() != null)
        {
            importLogger = parameters.getImportLogger();
        }
        else
        {
            String logPath = parameters.getLogPath();
            String xslFilename = parameters.getXslFilename();
            try
            {
                if (logPath == null)
                {
                    String startTimeStamp = TimeToolbox.getCurrentDateStamp();
                    File bffoLogPath = bffo.getLogPath();
                    File logFolder = bffoLogPath == null ? new File(System.getProperty("java.io.tmpdir")) : bffoLogPath;
                    importLogger = new ImportFileLoggerXML(logFolder, startTimeStamp, xslFilename);
                }
                else if ("-".equals(logPath))
                {
                    importLogger = new ImportFileLoggerXML(System.out, false);
                }
                else
                {
                    File file = new File(logPath);
                    if (file.isDirectory())
                    {
                        String startTimeStamp = TimeToolbox.getCurrentDateStamp();
                        importLogger = new ImportFileLoggerXML(file, startTimeStamp, xslFilename);
                    }
                    else
                    {
                        File logFolder = file.getParentFile();
                        String logFilenameWithoutExtension = file.getName();
                        importLogger = new ImportFileLoggerXML(logFolder, logFilenameWithoutExtension, xslFilename);
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                logger.error("Cannot create ImportFileLoggerXML", e);
            }
        }
        // The threaded wrapper is used only with more than one processor, and it shares the event
        // sender and import logger.
        if (Runtime.getRuntime().availableProcessors() > 1 && !parameters.isMonoThreaded())
        {
            ThreadedBaseFormatFilterOutput bffo2 = new ThreadedBaseFormatFilterOutput(importEventSender, bffo, importLogger);
            baseFormatFilterOutput = bffo2;
            threadedBaseFormatFilterOutput = bffo2;
        }
        else
        {
            baseFormatFilterOutput = bffo;
        }
        long endTime = System.currentTimeMillis();
        importEventSender.message("Base opened in " + TimeToolbox.formatTimeElapsed(startTime, endTime));
    }

    /**
     * Commit or rollback always comes before close, and the import logger is closed after the
     * base.
     */
    private void closeBase(boolean validate) throws BaseException
    {
        importEventSender.newPhase("Close base [" + parameters.getBaseId() + "]");
        long startTime = System.currentTimeMillis();
        if (validate)
        {
            baseFormatFilterOutput.commit();
        }
        else
        {
            baseFormatFilterOutput.rollback();
        }
        baseFormatFilterOutput.close();
        importLogger.close();
        long endTime = System.currentTimeMillis();
        importEventSender.message("Base closed in " + TimeToolbox.formatTimeElapsed(startTime, endTime));
    }

    @Override
    public void run()
    {
        if (parameters == null)
        {
            return;
        }
        proceed = true;

        // Open Base
        long startTime = System.currentTimeMillis();
        try
        {
            // If opening fails the import ends as a failure at once, with nothing to close.
            openBase();
        }
        catch (BaseException e)
        {
            importEventSender.exception(e);
            importEventSender.importEnd(ImportEvent.EndResult.IMPORT_RESULT_FAILURE, parameters.getBaseId());
            return;
        }

        // Estimate datasize
        bytesTotal = estimateImportSize();
        importEventSender.fireProgressionTotal(bytesTotal);

        // Import
        multipartFirstPartsDone = new HashSet<File>();
        // proceed is checked before each file, so a stop request lets the current file finish its
        // cleanup before the loop ends.
        for (int i = 0; i < parameters.getFilesCount() && proceed; i++)
        {
            importOneFile(i);
        }
        multipartFirstPartsDone = null;
        importEventSender.fireProgressionEnd();

        // Close base
        try
        {
            // Passing proceed makes an interrupted import roll back everything not yet committed
            // by per-block commits.
            closeBase(proceed);
        }
        catch (BaseException e)
        {
            importEventSender.exception(e);
            importEventSender.importEnd(ImportEvent.EndResult.IMPORT_RESULT_FAILURE, parameters.getBaseId());
            return;
        }

        // Done
        long endTime = System.currentTimeMillis();
        importEventSender.message("Total time = " + TimeToolbox.formatTimeElapsed(startTime, endTime));
        // Set even for an interrupted import: it means the base was closed without error, while
        // the end event carries success or interruption.
        successfull = true;
        if (proceed)
        {
            importEventSender.importEnd(ImportEvent.EndResult.IMPORT_RESULT_SUCCESS, parameters.getBaseId());
        }
        else
        {
            importEventSender.importEnd(ImportEvent.EndResult.IMPORT_RESULT_INTERRUPTED, parameters.getBaseId());
        }
    }

    public boolean wasSuccessfull()
    {
        return successfull;
    }

    /**
     * Synchronised with setCurrentFilter so the filter cannot be swapped mid-call. The running
     * filter is told to stop, and the loops in run and importLocalFile stop at their next check.
     */
    public synchronized void stopImport()
    {
        proceed = false;
        if (currentFilter != null)
        {
            currentFilter.stopImport();
        }
    }

    private synchronized void setCurrentFilter(FormatFilter currentFilter)
    {
        this.currentFilter = currentFilter;
    }

    /**
     * Routes each kind of file parameter to the matching import path, always writing through the
     * current base output and import logger. Stream and URL inputs are closed here after
     * importStream returns.
     */
    private class ImportFileParametersVisitorImpl implements ImportFileParametersVisitor
    {
        private final Format format;

        public ImportFileParametersVisitorImpl(Format format)
        {
            this.format = format;
        }

        @Override
        public void visitImportFileParametersFile(ImportFileParametersFile ifpFile) throws IOException
        {
            File file = ifpFile.getFile();
            Import.this.importLocalFile(file, format, baseFormatFilterOutput, importLogger);
        }

        @Override
        public void visitImportFileParametersStream(ImportFileParametersStream ifpStream) throws IOException
        {
            InputStream inputStream = ifpStream.getInputStream();
            Import.this.importStream(inputStream, format, baseFormatFilterOutput, importLogger);
            inputStream.close();
        }

        @Override
        public void visitImportFileParametersUrl(ImportFileParametersUrl ifpUrl) throws IOException
        {
            URL url = ifpUrl.getUrl();
            InputStream inputStream = url.openStream();
            Import.this.importStream(inputStream, format, baseFormatFilterOutput, importLogger);
            inputStream.close();
        }
    }
}

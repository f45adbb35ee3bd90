package org.brametro.janis.ant.nuclearcode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * One worker of a {@link NuclearTask}: takes input files from the queue until it is empty, and
 * processes each one in its own working folder (<code>&lt;tmp&gt;/&lt;name&gt;-&lt;index&gt;</code>).
 */
public abstract class NuclearWorker implements Runnable {

	private final NuclearTask<?> task;
	private final BlockingQueue<File> workQueue;
	private final int workerIndex;
	private final boolean verbose;
	private final List<File> failedFiles = new ArrayList<File>();

	protected NuclearWorker(final NuclearTask<?> task, final BlockingQueue<File> workQueue, final int workerIndex,
			final boolean verbose) {
		this.task = task;
		this.workQueue = workQueue;
		this.workerIndex = workerIndex;
		this.verbose = verbose;
	}

	/** Runs the code on one input file. */
	protected abstract void processFile(File inputFile) throws BuildException;

	/**
	 * Processes the files of the queue until it is empty. A file whose processing fails is logged
	 * and counted, and the worker goes on with the next one.
	 */
	public void run() {
		File file;
		// poll does not wait, so a worker stops as soon as the queue is empty. Files queued after
		// that are left to other workers.
		while ((file = workQueue.poll()) != null) {
			// BuildException is a RuntimeException, so a failed file is caught here. Errors and
			// checked exceptions are not caught and end this worker.
			try {
				processFile(file);
			} catch (final RuntimeException e) {
				log("Processing of " + file + " failed : " + e.getMessage(), Project.MSG_ERR);
				// The list is locked because getFailedFiles may read it from another thread while
				// this worker still adds to it.
				synchronized (failedFiles) {
					failedFiles.add(file);
				}
			}
		}
	}

	List<File> getFailedFiles() {
		synchronized (failedFiles) {
			// Returns a copy, so callers can iterate it while the worker keeps adding.
			return Collections.unmodifiableList(new ArrayList<File>(failedFiles));
		}
	}

	/**
	 * The working folder of this worker, created when missing (it may be deleted between two
	 * files).
	 */
	public File getTmp() {
		// The folder is the lower-cased task name plus the worker index. For example, task
		// "PREPRO" and index 2 give "prepro-2", so workers never share a folder.
		final File dir = new File(task.getTmp(), task.getName().toLowerCase() + "-" + workerIndex);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new BuildException("Cannot create folder [" + dir + "]");
		}
		return dir;
	}

	public File getExecutable() {
		return task.getExecutable();
	}

	/** Where the input decks are kept; null when they are not kept. */
	public File getInputs() {
		return task.getInputs();
	}

	/** Where the listings are kept; null when they are not kept. */
	public File getOutputs() {
		return task.getOutputs();
	}

	public Project getAntProject() {
		return task.getProject();
	}

	public boolean isVerbose() {
		return verbose;
	}

	/**
	 * Logs the message in verbose mode; warnings and errors (levels 0 and 1) always.
	 */
	public void verbose(final String message, final int level) {
		if (verbose || level <= Project.MSG_WARN) {
			log(message, level);
		}
	}

	/** Logs the message through the task, marked with the worker number. */
	public void log(final String message, final int level) {
		task.log("[" + workerIndex + "] " + message, level);
	}
}

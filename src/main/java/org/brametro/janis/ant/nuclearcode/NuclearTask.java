package org.brametro.janis.ant.nuclearcode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.resources.FileProvider;

/**
 * Ant task running a nuclear data processing code on every input file of its nested filesets.
 * The files go into a queue that several workers (threads) empty; each worker runs the code in a
 * temporary folder of its own, under <code>tmp</code>.
 * <p>
 * Attributes: <code>executable</code> (the program, or the folder of the programs), <code>tmp</code>
 * (folder of the working folders, default "tmp" in the project folder), <code>inputs</code> and
 * <code>outputs</code> (folders where the input decks and the listings are kept, none when not
 * set), <code>threads</code> (number of workers, default 1), <code>verbose</code>.
 */
public abstract class NuclearTask<W extends NuclearWorker> extends Task {

	private File executable;
	private File tmp;
	private File inputs;
	private File outputs;
	private int threads = 1;
	private boolean verbose;
	private final List<FileSet> fileSets = new ArrayList<FileSet>();

	/** Name of the code, used in the messages and as name of the working folders. */
	protected abstract String getName();

	/** A new worker taking its files from the queue. */
	protected abstract W createWorker(BlockingQueue<File> workQueue, int workerIndex, boolean verbose);

	public void setExecutable(final File executable) {
		this.executable = executable;
	}

	public File getExecutable() {
		return executable;
	}

	public void setTmp(final File tmp) {
		this.tmp = tmp;
	}

	/** The folder holding the working folders of the workers. */
	public File getTmp() {
		// The default is resolved against the project base dir on each call, not stored.
		return tmp != null ? tmp : new File(getProject().getBaseDir(), "tmp");
	}

	public void setInputs(final File inputs) {
		this.inputs = inputs;
	}

	public File getInputs() {
		return inputs;
	}

	public void setOutputs(final File outputs) {
		this.outputs = outputs;
	}

	public File getOutputs() {
		return outputs;
	}

	public void setThreads(final int threads) {
		this.threads = threads;
	}

	public void setVerbose(final boolean verbose) {
		this.verbose = verbose;
	}

	/** The input files. */
	public void addFileSet(final FileSet fileSet) {
		fileSets.add(fileSet);
	}

	/**
	 * Runs the code on every input file, with as many workers as threads, and waits for them. Files
	 * that fail are reported; the build fails at the end when one did.
	 */
	@Override
	public void execute() throws BuildException {
		if (executable == null) {
			throw new BuildException("'executable' attribute required", getLocation());
		}
		if (!executable.exists()) {
			throw new BuildException(getName() + " executable [" + executable + "] not found", getLocation());
		}
		if (threads < 1) {
			throw new BuildException("'threads' must be at least 1", getLocation());
		}
		// Files are collected before any folder is made, so a non-file resource fails the task
		// without creating folders.
		final List<File> files = collectFiles();
		ensureDirectory(getTmp());
		if (inputs != null) {
			ensureDirectory(inputs);
		}
		if (outputs != null) {
			ensureDirectory(outputs);
		}
		log(getName() + " : " + files.size() + " file(s), " + threads + " worker(s)", Project.MSG_INFO);

		// The queue holds every file before any worker starts.
		final BlockingQueue<File> queue = new LinkedBlockingQueue<File>(files);
		final List<W> workers = new ArrayList<W>();
		final List<Thread> workerThreads = new ArrayList<Thread>();
		// Workers are capped by the file count, with at least one: threads 4 and 2 files give 2
		// workers, and 0 files give 1.
		final int nbWorkers = Math.min(threads, Math.max(1, files.size()));
		for (int i = 0; i < nbWorkers; i++) {
			final W worker = createWorker(queue, i, verbose);
			workers.add(worker);
			final Thread t = new Thread(worker, getName() + "-worker-" + i);
			workerThreads.add(t);
			t.start();
		}
		for (final Thread t : workerThreads) {
			try {
				t.join();
			} catch (final InterruptedException e) {
				// The interrupt flag is restored before failing; threads not yet joined are not
				// waited for.
				Thread.currentThread().interrupt();
				throw new BuildException(getName() + " interrupted", e, getLocation());
			}
		}
		final List<File> failed = new ArrayList<File>();
		for (final W worker : workers) {
			// Read only after every thread has been joined, so each worker's failure list is
			// complete.
			failed.addAll(worker.getFailedFiles());
		}
		if (!failed.isEmpty()) {
			throw new BuildException(getName() + " failed on " + failed.size() + " file(s) : " + failed, getLocation());
		}
	}

	private List<File> collectFiles() {
		final List<File> files = new ArrayList<File>();
		for (final FileSet fs : fileSets) {
			final Iterator<Resource> it = fs.iterator();
			while (it.hasNext()) {
				final Resource r = it.next();
				final FileProvider fp = r.as(FileProvider.class);
				if (fp == null) {
					throw new BuildException("Only file system resources are supported : " + r, getLocation());
				}
				files.add(fp.getFile());
			}
		}
		// Sorted by path in File order, so files are queued in path order whatever the fileset
		// order; a file in two filesets is queued twice.
		Collections.sort(files);
		return files;
	}

	private void ensureDirectory(final File dir) {
		// An existing folder is left as is; a plain file with that name fails because mkdirs
		// returns false.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new BuildException("Cannot create folder [" + dir + "]", getLocation());
		}
	}
}

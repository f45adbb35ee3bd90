/*
 * Ant task that runs PREPRO by creating PREPROWorker instances, each given a queue of input files.
 * Nested merger and dictin elements are built by the create methods and appended to one list.
 * Every worker runs that list in declaration order.
 */
package org.brametro.janis.ant.prepro;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.brametro.janis.ant.nuclearcode.NuclearTask;
import org.brametro.janis.ant.prepro.dictin.Dictin;
import org.brametro.janis.ant.prepro.merger.Merger;

/**
 * Ant task that allows PREPRO run.
 * 
 */
public class PREPROTask extends NuclearTask<PREPROWorker> {
	/**
	 * The list is handed to each worker by reference through getModules. The order of the nested
	 * elements is therefore the order in which the modules run.
	 */
	private final List<PREPROModule> modules = new ArrayList<PREPROModule>() ;
	/** CONSTRUCTOR **/
	public PREPROTask() {
		super();
	}

	/** {@inheritDoc} */
	@Override
	protected String getName() {
		return "PREPRO";
	}

	/** {@inheritDoc} */
	@Override
	protected PREPROWorker createWorker(BlockingQueue<File> workQueue,
											  int workerIndex, boolean verbose) {
		return new PREPROWorker(this, workQueue, workerIndex, verbose);
	}

	public Merger createMerger() {
		Merger module = new Merger() ;
		modules.add(module) ;
		return module;
	}

	public Dictin createDictin() {
		Dictin module = new Dictin() ;
		modules.add(module) ;
		return module ;
	}

	public List<PREPROModule> getModules() {
		return modules;
	}
}

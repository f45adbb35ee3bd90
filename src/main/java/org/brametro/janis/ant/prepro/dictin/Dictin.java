package org.brametro.janis.ant.prepro.dictin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.brametro.janis.ant.prepro.PREPROModule;
import org.brametro.janis.ant.prepro.PREPROWorker;

public class Dictin implements PREPROModule {
	/**
	 * Both patterns must be set before generateInput; they are passed unchecked to
	 * evaluateFilePattern.
	 */
	private String inFilePattern;
	private String outFilePattern;


	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "DICTIN";
	}

	@Override
	public String getExecutableFilename() {
		return "DICTIN" ;
	}

	/**
	 * Setter.
	 * 
	 * @param inFilePattern
	 *            see {@link PREPROWorker#evaluateFilePattern(String, File)}
	 */
	public void setIn(String inFilePattern) {
		this.inFilePattern = inFilePattern;
	}

	/**
	 * Setter.
	 * 
	 * @param outFilePattern
	 *            see {@link PREPROWorker#evaluateFilePattern(String, File)}
	 */
	public void setOut(String outFilePattern) {
		this.outFilePattern = outFilePattern;
	}


	/**
	 * Write the DICTIN input file with the evaluated in and out file patterns.<br>
	 * 
	 * @param worker
	 *            worker (not <code>null</code>)
	 * @param inputTape
	 *            input tape (not <code>null</code>)
	 * @return generated input (generated in temporary directory)
	 * @throws IOException
	 */
	@Override
	public File generateInput(PREPROWorker worker, File inputTape)
			throws IOException {
		// A fixed name in tmp, so every run overwrites the previous DICTIN.INP.
		File input = new File(worker.getTmp(), "DICTIN.INP");
		PrintWriter w = new PrintWriter(new FileWriter(input));
		// Lines are: input path, output path, then a blank line, each relative to tmp where the
		// program runs.
		w.println(worker.evaluateFilePattern(inFilePattern, inputTape));
		w.println(worker.evaluateFilePattern(outFilePattern, inputTape));
		w.println();
		w.close() ;
		return input;
	}

	@Override
	public File getModuleLSTFile(PREPROWorker worker) {
		// Expected to be written by the DICTIN executable into its working directory, tmp.
		return new File(worker.getTmp(), "DICTIN.LST");
	}
}

/*
 * Configures a run of the PREPRO MERGER program and writes its input file. Nested inputs made
 * through createIn build up in order. generateInput then writes MERGER.INP in the worker's
 * temporary directory: the evaluated output path, a tape ID, the source paths, an END line, one
 * fixed-width range line per input, and a blank line. getModuleLSTFile points to MERGER.LST in the
 * same directory.
 */
package org.brametro.janis.ant.prepro.merger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.ant.prepro.PREPROModule;
import org.brametro.janis.ant.prepro.PREPROWorker;
import org.brametro.janis.ant.tools.ENDFToolbox;
import org.brametro.tools.StringToolbox;

public class Merger implements PREPROModule
{
	private String outFilePattern;
	private String tpid;
	private Integer outMat;
	private RetrievalMode retrievalMode;
	private final List<Input> inputParameters = new ArrayList<Input>();

	@Override
	public String getName()
	{
		return "MERGER";
	}

	@Override
	public String getExecutableFilename()
	{
		return "merger";
	}

	public String getOut()
	{
		return outFilePattern;
	}

	public void setOut(String outFilePattern)
	{
		this.outFilePattern = outFilePattern;
	}

	public String getTpid()
	{
		return tpid;
	}

	public void setTpid(String tpid)
	{
		this.tpid = tpid;
	}

	public Integer getOutMat()
	{
		return outMat;
	}

	public void setOutMat(Integer outMat)
	{
		this.outMat = outMat;
	}

	public RetrievalMode getRetrieval()
	{
		return retrievalMode;
	}

	public void setRetrieval(RetrievalMode retrievalMode)
	{
		this.retrievalMode = retrievalMode;
	}

	/**
	 * Each call appends a new, empty Input, so the order of nested elements sets both the source
	 * path order and the range line order in generateInput.
	 */
	public Input createIn()
	{
		final Input result = new Input();
		inputParameters.add(result);
		return result;
	}

	public List<Input> getInputParameters()
	{
		return inputParameters;
	}

	@Override
	public File generateInput(final PREPROWorker worker, final File inputTape)
			throws IOException
	{
		// The tape ID falls back in order: first the configured tpid, then the one extracted from
		// the input tape, then a fixed label.
		String resultTPID = tpid;
		if (resultTPID == null)
		{
			resultTPID = ENDFToolbox.extractTPID(inputTape);
		}
		if (resultTPID == null)
		{
			resultTPID = "JANIS Ant - PREPRO MERGER";
		}
		// The name is fixed and FileWriter truncates, so each call replaces the previous
		// MERGER.INP in the temporary directory.
		final File input = new File(worker.getTmp(), "MERGER.INP");
		final PrintWriter w = new PrintWriter(new FileWriter(input));
		// The first line is the output path, from outFilePattern evaluated against this input
		// tape.
		w.println(worker.evaluateFilePattern(outFilePattern,
				inputTape));
		w.println(resultTPID);
		// Paths are deduplicated, so two inputs with the same evaluated pattern list that file
		// once. LinkedHashSet keeps the configured order of first appearance.
		final Set<String> sourcePaths = new LinkedHashSet<String>();
		for (final Input in : inputParameters)
		{
			sourcePaths.add(worker.evaluateFilePattern(
					in.getFilePattern(), inputTape));
		}
		for (final String src : sourcePaths)
		{
			w.println(src);
		}
		w.println("END");
		// Each range line is fixed width 6+2+3+6+2+3 = 22 columns. For example, an input with only
		// from=125 set gives "   125 0  0  999999999".
		for (final Input in : inputParameters)
		{
			// Range lines come from inputParameters, not from the deduplicated paths, so two
			// inputs with the same pattern still give two range lines, one more than their source
			// paths.
			w.print(StringToolbox.rightJustisfy(
					in.getFrom() != null ? in.getFrom().intValue() : 0, 6));
			w.print(StringToolbox.rightJustisfy(
					in.getFromMf() != null ? in.getFromMf().intValue() : 0, 2));
			w.print(StringToolbox.rightJustisfy(
					in.getFromMt() != null ? in.getFromMt().intValue() : 0, 3));
			w.print(StringToolbox.rightJustisfy(
					in.getTo() != null ? in.getTo().intValue() : 9999, 6));
			w.print(StringToolbox.rightJustisfy(
					in.getToMf() != null ? in.getToMf().intValue() : 99, 2));
			w.print(StringToolbox.rightJustisfy(
					in.getToMt() != null ? in.getToMt().intValue() : 999, 3));
			w.println();
		}
		w.println();
		w.close();
		return input;
	}

	@Override
	public File getModuleLSTFile(final PREPROWorker worker)
	{
		// This is in the same temporary directory as MERGER.INP, which generateInput writes.
		return new File(worker.getTmp(), "MERGER.LST");
	}
}

/*
 * Runs the configured PREPRO modules on one input tape at a time. For each module it writes the
 * module input, runs the platform-specific executable in the temporary directory, then moves the
 * input and listing into the inputs and outputs directories when those are set. Modules share the
 * tmp directory, so their order comes from the task's list.
 */
package org.brametro.janis.ant.prepro;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.Move;
import org.apache.tools.ant.taskdefs.PumpStreamHandler;
import org.brametro.janis.ant.nuclearcode.NuclearWorker;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.io.NullOutputStream;

public class PREPROWorker extends NuclearWorker {
	private final List<PREPROModule> modules ;
	public PREPROWorker(PREPROTask task, BlockingQueue<File> workQueue, int workerIndex, boolean verbose) {
		super(task, workQueue, workerIndex, verbose) ;

		this.modules = task.getModules() ;
	}

	/**
	 * Modules run one after another on the same tape. An IOException from input generation or
	 * execution stops the remaining modules and is rethrown as a BuildException.
	 */
	@Override
	protected void processFile(File inputTape) throws BuildException {
		try {
			verbose("\n", Project.MSG_INFO) ;
			verbose("=================================================================================", Project.MSG_INFO) ;
			verbose("Process file: " + inputTape, Project.MSG_INFO) ;
			verbose("=================================================================================", Project.MSG_INFO) ;
			verbose("\n", Project.MSG_INFO) ;

			// One stream handler serves every module run of this tape. In verbose mode executable
			// output goes to the console, otherwise it is discarded; standard input is empty in
			// both cases.
			PumpStreamHandler pumpStreamHandler;
			if (isVerbose()) {
				pumpStreamHandler = new PumpStreamHandler(System.out, System.err, new ByteArrayInputStream("".getBytes()));
			} else {
				pumpStreamHandler = new PumpStreamHandler(new NullOutputStream(), new NullOutputStream(), new ByteArrayInputStream("".getBytes()));
			}

			for (PREPROModule module : modules) {
				File moduleInput = module.generateInput(this, inputTape);
				// -- Load module executable
				File moduleExecutable = getModuleExecutableFilename(module);
				// -- Executable execution
				Execute antExecute = new Execute(pumpStreamHandler);
				// No arguments are passed; generateInput writes into getTmp(), which is set as the
				// working directory just below.
				antExecute.setCommandline(new String[]{moduleExecutable.getAbsolutePath()});
				antExecute.setWorkingDirectory(getTmp());
				// inherit current environment
				antExecute.setNewenvironment(false);
				verbose("Execute " + module.getName(), Project.MSG_INFO);
				// The exit status is only logged, so a nonzero status does not stop the loop.
				int exitStatus = antExecute.execute() ;
				verbose(module.getName() + "  returned " + exitStatus, Project.MSG_INFO);
				verbose("\n", Project.MSG_INFO);
				// -- Config files management
				String inputTapeRadix = FileToolbox.getFilenameWithoutExtension(inputTape);
				// Without an inputs or outputs directory the files stay in tmp, where a later
				// module or tape may write over them.
				if (getInputs() != null) {
					keepPREPROInput(moduleInput, inputTapeRadix, module.getName());
				}
				if (getOutputs() != null) {
					keepPREPROOutput(module.getModuleLSTFile(this), inputTapeRadix, module.getName());
				}
			}
		} catch (IOException e) {
			throw new BuildException(e);
		}
	}



	/**
	 * Windows gets the upper-case name plus .EXE, other systems the lower-case name, both inside
	 * the executable directory; e.g. DICTIN resolves to DICTIN.EXE or dictin.
	 */
	public File getModuleExecutableFilename(PREPROModule module) {
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("windows")) {
			return new File(getExecutable(), module.getExecutableFilename().toUpperCase() + ".EXE");
		} else {
			return new File(getExecutable(), module.getExecutableFilename().toLowerCase());
		}
	}

	/**
	 * Evaluate filename pattern.
	 * <ul>
	 * <li><code>%f</code>: replaced by input tape file name without extension</li>
	 * <li><code>%p</code>: replaced by input tape path</li>
	 * <li><code>%tmp/</code> prefix: resolved in temporary directory, otherwise relative to project base directory</li>
	 * </ul>
	 *
	 * @param pattern
	 * @param inputTape
	 *            input tape
	 * @return evaluated pattern (file path relative to tmp)
	 * @throws IOException
	 */
	public String evaluateFilePattern(String pattern, File inputTape) throws IOException {
		File file;
		// %p is recognised only as the whole pattern and yields the tape path unchanged.
		if (pattern.equals("%p")) {
			file = inputTape;
		}
		else {
			String str = pattern;
			// Every %f occurrence is replaced; e.g. %tmp/%f.out with tape radix n-026 becomes
			// %tmp/n-026.out.
			str = str.replaceAll("%f", FileToolbox.getFilenameWithoutExtension(inputTape));
			// The prefix is tested after %f substitution, so it must start the pattern literally.
			if (str.startsWith("%tmp/")) {
				file = new File(getTmp(), str.substring("%tmp/".length()));
			}
			else {
				file = new File(getAntProject().getBaseDir(), str);
			}
		}
		// The path is made relative to tmp, where executables run, and backslashes become slashes;
		// e.g. tmp/x/n-026.out gives x/n-026.out.
		String relPath = FileToolbox.getRelativePath(getTmp(), file);
		relPath = relPath.replaceAll("\\\\", "/");
		return relPath;
	}

	/**
	 * Keeps the module input as radix.module.INP in the inputs directory, e.g. n-026.DICTIN.INP,
	 * with overwrite off and failures raised as build errors.
	 */
	private void keepPREPROInput(File moduleInput, String inputTapeRadix, String moduleName) {
		File resultFile = new File(getInputs(), inputTapeRadix + "."+moduleName+".INP");
		Move antMove = new Move();
		antMove.setProject(getAntProject());
		antMove.setTaskName("njoy");
		antMove.setFailOnError(true);
		antMove.setOverwrite(false);
		antMove.setFile(moduleInput);
		antMove.setTofile(resultFile);
		antMove.execute();
	}

	/**
	 * Like keepPREPROInput, but for the listing from getModuleLSTFile, kept as radix.module.LST in
	 * the outputs directory.
	 */
	private void keepPREPROOutput(File moduleOutput, String inputTapeRadix, String moduleName) {
		File resultFile = new File(getOutputs(), inputTapeRadix + "."+moduleName+".LST");
		Move antMove = new Move();
		antMove.setProject(getAntProject());
		antMove.setTaskName("njoy");
		antMove.setFailOnError(true);
		antMove.setOverwrite(false);
		antMove.setFile(moduleOutput);
		antMove.setTofile(resultFile);
		antMove.execute();
	}

}

/*
 * Gathers task-level settings and nested importfilesets into ImportParameters, then runs an Import
 * engine whose listener reports progress to this task's log. The constructor registers the task
 * with JanisErrorHandler, so exceptions and failed assertions passed there are logged at error
 * level. Format and library on a fileset are attached to each of its files, while the task's own
 * format and library are set as common values for the import.
 */
package org.brametro.janis.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.resources.FileResource;
import org.brametro.bugreport.ErrorHandler;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdFactory;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.tools.AvailableFormatIds;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParameters;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportListener;
import org.brametro.janis.format.tools.ImportParameters;

public class ImportTask extends Task implements ErrorHandler {

  private FormatAttribute format = null;
  private String base = null;
  private String library = null;
  private final List<ImportFileSet> filesets;
  /**
   * -1 means unset; only positive values are passed on, so 0 or a negative commitevery leaves
   * commit frequency unset in the parameters.
   */
  private int commitEvery = -1;
  private File logPath = null;

  public ImportTask() {
    filesets = new ArrayList<ImportFileSet>();
    // Install my errorHandler
    JanisErrorHandler.setErrorHandler(this);
  }

  public void catchError(Throwable throwable) {
    this.log("EXCEPTION : " + throwable.toString(), Project.MSG_ERR);
  }

  public void assertionFailed(String stackTrace, String message) {
    this.log("ASSERTION FAILED : " + message + "\n" + stackTrace, Project.MSG_ERR);
  }

  private BaseId buildBaseId(String baseIdStr) {
    // A string the factory cannot parse gives null, which becomes a build failure quoting that
    // string.
    BaseId baseId = BaseIdFactory.buildFromString(baseIdStr);
    if (baseId == null) {
      throw new BuildException("[" + baseIdStr + "] is not a valid BaseId");
    }
    return baseId;
  }

  private FormatId buildFormatId(FormatAttribute formatAttribute) {
    try {
      // Decoding goes through the enumerated value's string; an unknown code arrives as
      // IllegalArgumentException and is turned into a build failure.
      return AvailableFormatIds.decode(formatAttribute.toString());
    } catch (IllegalArgumentException e) {
      throw new BuildException("[" + formatAttribute.toString() + "] is not a valid FormatId");
    }
  }

  private ImportParameters buildImportParameters() {

    ImportParameters result = new ImportParameters();

    result.setBaseId(buildBaseId(this.base));
    result.setLogPath(logPath != null ? logPath.getAbsolutePath() : null);
    if (format != null) {
      result.setCommonFormat(buildFormatId(format));
    }
    if (library != null) {
      result.setCommonEvaluationsName(library);
    }
    if (commitEvery > 0) {
      result.setCommitEvery(commitEvery);
    }

    for (ImportFileSet fs : filesets) {

      // The fileset's format is decoded before the filesystem check, so an invalid format is
      // reported first.
      FormatId fileFormatId = fs.getFormat() == null ? null : buildFormatId(fs.getFormat());
      String fileLibrary = fs.getLibrary();

      if (!fs.isFilesystemOnly()) {
        throw new BuildException("JANIS Import only support file system resources");
      }

      SortedSet<String> filesRelPaths = fs.getFileRelPaths();

      for (String relPath : filesRelPaths) {
        // Add a file parameter
        File file = new File(fs.getDir(), relPath);
        ImportFileParameters fileParameters = new ImportFileParametersFile(file);
        // Format and library are null when the fileset does not give them.
        fileParameters.setFormat(fileFormatId);
        fileParameters.setEvaluationLongName(fileLibrary);
        result.addFile(fileParameters);
      }
    }

    // CHECK : Must have at least one file
    if (result.getFilesCount() <= 0) {
      // An empty selection, or a mapper yielding no path, fails here before any engine is created.
      throw new BuildException("No file found to import");
    }

    return result;
  }

  @Deprecated
  public ImportFileSet createFileSet() {
    ImportFileSet fileset = new ImportFileSet();
    filesets.add(fileset);
    return fileset;
  }

  public void addConfiguredImportFileSet(ImportFileSet fileset) {
    filesets.add(fileset);
  }

  @Override
  public void execute() throws BuildException {

    int msgLvl = Project.MSG_VERBOSE;

    // This verbose dump walks every fileset and already fails on non-filesystem resources before
    // parameters are built.
    log("ImportTask", msgLvl);
    log("  base=" + (base == null ? "<null>" : base), msgLvl);
    log("  format=" + (format == null ? "<null>" : format.toString()), msgLvl);
    log("  library=" + (library == null ? "<null>" : library), msgLvl);
    log("  logPath=" + (logPath == null ? "<null>" : logPath.getAbsolutePath()), msgLvl);
    for (ImportFileSet fs : filesets) {
      log("ImportFileSet", msgLvl);
      log("  format=" + (fs.getFormat() == null ? "<null>" : fs.getFormat().toString()), msgLvl);
      log("  library=" + (fs.getLibrary() == null ? "<null>" : fs.getLibrary()), msgLvl);
      log("  files :", msgLvl);
      if (!fs.isFilesystemOnly()) {
        throw new BuildException("JANIS Import only support file system resources");
      }
      // Lists the selected files before mapping; the imported paths may differ when a mapper is
      // set.
      for (@SuppressWarnings("rawtypes")
      Iterator it = fs.iterator(); it.hasNext();) {
        FileResource antFileResource = (FileResource) it.next();
        log("    " + antFileResource.getFile(), msgLvl);
      }
      log("  mapper=" + fs.getMapper(), msgLvl);
    }

    // Build import parameters
    ImportParameters parameters = buildImportParameters();
    log("=> ImportParameters", msgLvl);
    log(parameters.toString(), msgLvl);

    // Build importer
    Import engine = new Import();
    engine.setParameters(parameters);
    // The listener reads byte counts from the engine, so it is given the same engine it listens
    // to.
    ImportListener antListener = new ImportListenerAnt(engine, this);
    engine.addListener(antListener);

    // Do the job
    engine.run();
  }

  // <- Accessors
  public void setBase(String newBase) {
    this.base = newBase;
  }

  public void setCommitevery(int newCommitEvery) {
    this.commitEvery = newCommitEvery;
  }

  public void setFormat(FormatAttribute newFormat) {
    this.format = newFormat;
  }

  public void setLibrary(String newLibrary) {
    this.library = newLibrary;
  }

  public void setLogpath(String logPathStr) {

    // Null or blank input clears the log path, so the parameters receive null.
    if (logPathStr != null && logPathStr.trim().length() > 0) {
      // relative to the project's base folder, as Ant resolves File attributes
      logPath = getProject() != null ? getProject().resolveFile(logPathStr) : new File(logPathStr);
    } else {
      logPath = null;
    }

    this.log("Logpath=" + (logPath == null ? "<null>" : logPath.getAbsolutePath()), Project.MSG_ERR);

  }
  // Accessors ->

}

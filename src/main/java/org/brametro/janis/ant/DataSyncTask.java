package org.brametro.janis.ant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;

/**
 * <p>
 * Task DataSync
 *
 * <pre>
 * Copies the files of the nested importfilesets, which must share a common
 * root directory, into todir. A mapper may be given in an importfileset to
 * compute the relative paths of the files to copy. cutDirs removes that many
 * leading directories from the destination paths.
 * </pre>
 */
public class DataSyncTask extends Task {

  private final List<ImportFileSet> filesets;
  private File toDir = null;
  private int cutDirs = 0;

  public DataSyncTask() {
    filesets = new ArrayList<ImportFileSet>();
  }

  /**
   * Create a sorted set that contains all paths to be taken in account. We use
   * a sorted set in order to avoid duplications.
   */
  private Set<File> buildFileSet() {

    // A sorted set orders the copies by path and drops a path listed by more than one fileset.
    SortedSet<File> mappedFiles = new TreeSet<File>();

    for (ImportFileSet fs : filesets) {

      if (!fs.isFilesystemOnly()) {
        throw new BuildException("JANIS DataSync only support file system resources");
      }

      SortedSet<String> filesRelPaths = fs.getFileRelPaths();

      for (String relPath : filesRelPaths) {
        mappedFiles.add(new File(relPath));
      }
    }

    // Reached when every fileset yields no path; the build then fails rather than copying nothing.
    if (mappedFiles.size() <= 0) {
      throw new BuildException("No file found to synchronize");
    }

    return mappedFiles;
  }

  public void addConfiguredImportFileSet(ImportFileSet fileset) {
    filesets.add(fileset);
  }

  public void setTodir(File toDir) {
    this.toDir = toDir;
  }

  public void setCutDirs(int cutDirs) {
    this.cutDirs = cutDirs;
  }

  /**
   * Every fileset must have the same dir, because execute resolves all relative paths against this
   * one root. Also fails when no fileset was given.
   */
  private File getCommonSrcRootDir() {
    File rootDir = null;

    for (ImportFileSet fs : filesets) {

      if (!fs.isFilesystemOnly()) {
        throw new BuildException("JANIS DataSync only support file system resources");
      }

      if (rootDir == null) {
        rootDir = fs.getDir();
      } else {
        // Compared with File.equals, so two spellings of the same directory count as different
        // roots.
        if (!rootDir.equals(fs.getDir())) {
          throw new BuildException("importfileset do not share a common rootDir");
        }
      }

    }

    if (rootDir == null) {
      throw new BuildException("Common root dir of src not found");
    }

    return rootDir;
  }

  /**
   * Attempts to cut the leading directories from a relative file path
   * @param relPathStr A path relative to some rootDir (could be absolute)
   * @param cutDirs the number of leading directories to cut
   */
  private String cutLeadingDirs(String relPathStr, int cutDirs) {

    if (cutDirs < 0) {
      throw new BuildException("cutDirs must be set to a positive number");
    }

    // With zero, the path is returned as is, without separator normalisation.
    if (cutDirs == 0) {
      return relPathStr;
    }

    // Canonalize the file separator character
    char fileSep = File.separatorChar;
    // Both separators are mapped, so mapper output written with either one is cut the same way on
    // any platform.
    relPathStr = relPathStr.replace('/', fileSep).replace('\\', fileSep);

    // Find the separator following the last directory to cut
    int idxSep = relPathStr.indexOf(fileSep);
    // Example: "a/b/c/f" with cutDirs 2 stops at the second separator and gives "c/f". When the
    // path has fewer directories than cutDirs, as "a/f" with 2, it is returned whole.
    int i = 1;
    while (idxSep >= 0 && i < cutDirs) {
      idxSep = relPathStr.indexOf(fileSep, idxSep + 1);
      i++;
    }

    return (idxSep >= 0) ? relPathStr.substring(idxSep + 1) : relPathStr;
  }

  @Override
  public void execute() throws BuildException {

    // Resolved before any copy, so a root mismatch fails the task with nothing copied.
    File rootDir = getCommonSrcRootDir();
    log("Src common root dir = " + rootDir, Project.MSG_INFO);
    FileUtils fileUtils = FileUtils.getFileUtils();

    try {
      Set<File> files = buildFileSet();

      for (File srcRelFile : files) {

        // for instance "n1/n2/file"
        String dstRelFileStr = cutLeadingDirs(srcRelFile.getPath(), cutDirs);

        File srcFile = new File(rootDir, srcRelFile.getPath());
        File dstFile = new File(toDir, dstRelFileStr);

        log("Take " + dstRelFileStr, Project.MSG_INFO);
        log("  Copy " + srcFile + " -> " + dstFile, Project.MSG_VERBOSE);
        // No filters, overwrite false and modification time preserved; Ant then copies only when
        // the destination is missing or older.
        fileUtils.copyFile(srcFile, dstFile, null, false, true);
      }

    } catch (IOException e) {
      // The exception is logged at error level and rethrown as a BuildException, so the task fails
      // and the remaining files are not copied.
      log(e, Project.MSG_ERR);
      throw new BuildException(e);
    }
  }

}

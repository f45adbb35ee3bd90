package org.brametro.janis.ant.pack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.types.resources.FileResource;
import org.apache.tools.ant.util.FileNameMapper;
import org.brametro.janis.format.packed.PackAbstract;

/**
 * Groups source files by mapped JPK target and packs each group, skipping targets newer than all
 * their sources unless forced.
 */
public abstract class PackTaskAbstract extends Task {
  /** if true then force JPK generation */
  private boolean  force  = false;
  /** Embedded {@link FileSet} to specify source files (ENDF MF/MT files to put in JPK) */
  private FileSet  fileSet;
  /** Embedded {@link Mapper} to specify mapping between source files and JPK files (mapping accept more the one possible
   * target files). */
  private Mapper   mapper;

  /**
   * Setter of <tt>force</tt> attribute.
   *
   * @param force if true then existing JPK files are regenerated
   */
  public void setForce(boolean force) {
    this.force = force;
  }

  /**
   * Add <tt>src</tt> {@link FileSet}. Support only one (see {@link BuildException}).
   *
   * @param fileSet
   */
  public void addConfiguredSrc(FileSet fileSet) {
    // A second nested src element is rejected rather than merged.
    if (this.fileSet != null) {
      throw new BuildException("Only one 'src' FileSet inner element supported");
    }
    // Resources are cast to FileResource in execute, so non file system sets would fail there.
    if (!fileSet.isFilesystemOnly()) {
      throw new BuildException("Only support file system resources");
    }
    this.fileSet = fileSet;
  }

  /**
   * Add <tt>dst</tt> {@link Mapper}. Support only one (see {@link BuildException}).
   *
   * @param mapper to use
   * @see Mapper
   * @see FileNameMapper#mapFileName(String)
   */
  public void addConfiguredDst(Mapper mapper) {
    if (this.mapper != null) {
      throw new BuildException("Only one 'mapper' Mapper inner element supported");
    }
    this.mapper = mapper;
  }

  /** {@inheritDoc} */
  @Override
  public void execute() throws BuildException {
    // -------------------------
    // --- Reconstruct source files / JPK mapping
    // -------------------------
    Map<File, List<File>> dstToSrcMap = new TreeMap<File, List<File>>();
    // Requires both a src and a dst element; neither is checked for null here.
    FileNameMapper fileNameMapper = mapper.getImplementation();
    for (Iterator<?> it = fileSet.iterator(); it.hasNext();) {
      FileResource antFileResource = (FileResource) it.next();
      File srcFile = antFileResource.getFile();
      // One source may map to several targets and is then packed into each; a null result from the
      // mapper is not handled.
      String[] dstFileNames = fileNameMapper.mapFileName(srcFile.getPath());
      for (int i = 0; i < dstFileNames.length; i++) {
        File dstFile = new File(dstFileNames[i]);
        List<File> srcFilesList = dstToSrcMap.get(dstFile);
        if (srcFilesList == null) {
          // TreeMap keys by File order, so JPK files are created in sorted path order.
          dstToSrcMap.put(dstFile, srcFilesList = new ArrayList<File>());
        }
        srcFilesList.add(srcFile);
      }
    }
    // -------------------------
    // --- Create JPK
    // -------------------------
    log("Create " + dstToSrcMap.size() + " JPK file(s)");
    for (Map.Entry<File, List<File>> en : dstToSrcMap.entrySet()) {
      File dstFile = en.getKey();
      List<File> srcFilesList = en.getValue();
      // -- JPK creation
      PackAbstract pack = createPack(dstFile);
      boolean proceed = true;
      Exception packFailure = null;
      // -- Source files check
      log("Check source files of [" + dstFile.getPath() + "]");
      try {
        // A failed check skips packing for this target but the pack is still closed below.
        pack.checkSourcesFiles(srcFilesList.toArray(new File[0]));
      }
      catch (IOException e) {
        log(e, Project.MSG_ERR);
        proceed = false;
      }
      // -- Packing
      if (proceed) {
        long mostRecentSrcFile = getMostRecentFile(srcFilesList);
        // Only timestamps are compared, so adding a source older than the JPK does not trigger a
        // rebuild.
        if (!force && dstFile.exists() && dstFile.lastModified() >= mostRecentSrcFile) {
          log("File [" + dstFile.getPath() + "] not overwritten", Project.MSG_INFO);
          log("NB: no check of JPK content were done, e.g. if source files were *added* then delete existing JPK file or use 'force' attribute",
              Project.MSG_INFO);
        }
        else {
          log("Create [" + dstFile.getPath() + "]");
          for (File srcFile : srcFilesList) {
            log("Pack [" + srcFile.getPath() + "] in [" + dstFile.getPath() + "]");
            try {
              pack.pack(srcFile);
            }
            catch (Exception e) {
              log(e, Project.MSG_ERR);
              packFailure = e;
            }
          }
        }
      }
      // A failed source leaves the JPK unfinished, so an earlier JPK is not replaced.
      if (packFailure != null) {
        throw new BuildException("Failed to pack into [" + dstFile.getPath() + "]", packFailure);
      }
      // -- JPK closing
      try {
        // Runs whether or not packing happened or the check failed.
        pack.close();
      }
      catch (IOException e) {
        log(e, Project.MSG_ERR);
      }
    }
  }

  /**
   * Create {@link PackAbstract} instance depending of JPK type.
   *
   * @param dstJPKFileBase
   * @return created instance
   */
  protected abstract PackAbstract createPack(File dstJPKFileBase);

  private long getMostRecentFile(List<File> list) {
    // An empty list gives 0, which any existing target satisfies; File.lastModified also returns 0
    // for missing files.
    long result = 0L;
    for (File f : list) {
      result = Math.max(result, f.lastModified());
    }
    return result;
  }
}

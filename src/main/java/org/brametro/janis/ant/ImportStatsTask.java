/*
 * Prints one tab-separated line to standard output for each pair of nested mapper and
 * importfileset. Each line holds the mapper's refid, the set's refid, library and format, the
 * number of distinct files and their summed length in bytes. With no nested mapper the outer loop
 * never runs and nothing is printed.
 */
package org.brametro.janis.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.types.resources.FileResource;
import org.apache.tools.ant.util.FileNameMapper;

public class ImportStatsTask extends Task {

  private final List<Mapper> mappers = new ArrayList<Mapper>();
  private final List<ImportFileSet> filesets = new ArrayList<ImportFileSet>();

  public void addConfigured(Mapper mapper) {
    mappers.add(mapper);
  }

  public void addConfiguredImportFileSet(ImportFileSet fileset) {
    filesets.add(fileset);
  }

  @Override
  public void execute() throws BuildException {

    // Do the job
    for (Mapper mapper : mappers) {

      for (ImportFileSet fs : filesets) {

        // A fresh set for each pair, so counts and sizes are never shared between lines.
        Set<File> files = new HashSet<File>();

        if (!fs.isFilesystemOnly()) {
          throw new BuildException("JANIS ImportStats only support file system resources");
        }

        if (mapper != null) {
          // core
          FileNameMapper fileNameMapper = mapper.getImplementation();
          for (@SuppressWarnings("rawtypes")
          Iterator it = fs.iterator(); it.hasNext();) {
            FileResource antFileResource = (FileResource) it.next();
            File srcFile = antFileResource.getFile();
            // Unlike ImportFileSet, this mapper receives the file's full path, and its results are
            // used as paths themselves; relative ones resolve against the working directory.
            String[] dstFileNames = fileNameMapper.mapFileName(srcFile.getPath());
            for (int i = 0; i < dstFileNames.length; i++) {
              File mappedFile = new File(dstFileNames[i]);
              files.add(mappedFile);
            }
          }

        }
        // Relative file name from fileset if no mapper
        else {
          for (@SuppressWarnings("rawtypes")
          Iterator it = fs.iterator(); it.hasNext();) {
            FileResource antFileResource = (FileResource) it.next();
            files.add(antFileResource.getFile());
          }
        }

        long totalSize = 0;
        for (File file : files) {
          // File.length gives 0 for a missing file, so mapped names without a file raise the count
          // but not the size.
          totalSize += file.length();
        }

        System.out.println((mapper != null ? mapper.getRefid().getRefId() : "flat") + "\t"
            + fs.getRefid().getRefId() + "\t" + fs.getLibrary() + "\t" + fs.getFormat() + "\t" + files.size() + "\t"
            + totalSize);

      }

    }
  }
}

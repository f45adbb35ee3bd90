/*
 * Extends an Ant file set with a format, a library name and an optional nested mapper, for the
 * import, stats and sync tasks. getFileRelPaths turns the selected files into a sorted,
 * duplicate-free set of paths relative to the set's directory. When a mapper is given, each file
 * passes through it, and a mapped path holding wildcards is expanded by scanning that same
 * directory. Referencing another set by id also takes over its format and library.
 */
package org.brametro.janis.ant;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.types.Reference;
import org.apache.tools.ant.types.resources.FileResource;
import org.apache.tools.ant.types.selectors.SelectorUtils;
import org.apache.tools.ant.util.FileNameMapper;

public class ImportFileSet extends FileSet {

  private FormatAttribute format = null;
  private String library = null;
  private Mapper mapper = null;

  public ImportFileSet() {
  }

  @Override
  public void setRefid(Reference r) throws BuildException {
    super.setRefid(r);
    // The referenced object is cast to ImportFileSet, so a refid must name another importfileset;
    // only format and library are copied here.
    ImportFileSet referenced = (ImportFileSet) r.getReferencedObject();
    this.format = referenced.format;
    this.library = referenced.library;
  }

  // Accessors

  public FormatAttribute getFormat() {
    return format;
  }

  public String getLibrary() {
    return library;
  }

  public void setFormat(FormatAttribute newFormat) {
    this.format = newFormat;
  }

  public void setLibrary(String newLibrary) {
    this.library = newLibrary;
  }

  /**
   * Only one mapper is held; a second nested mapper replaces the first.
   */
  public void addConfigured(Mapper mapper) {
    this.mapper = mapper;
  }

  public Mapper getMapper() {
    return mapper;
  }

  /**
   * get a set which contains file paths relative to the root of the fileset
   */
  public SortedSet<String> getFileRelPaths() {

    // TreeSet keeps paths in string order and drops duplicates, e.g. two source files mapped to
    // the same path give one entry.
    SortedSet<String> filesRelPaths = new TreeSet<String>();

    // Use mapper if given (warning, it's an ant mapper)
    if (mapper != null) {
      // console
      log("Map source files", Project.MSG_VERBOSE);
      // core
      FileNameMapper fileNameMapper = mapper.getImplementation();
      for (@SuppressWarnings("rawtypes")
      Iterator it = iterator(); it.hasNext();) {
        FileResource antFileResource = (FileResource) it.next();
        String unmappedRelPath = antFileResource.getName();
        // Names are relative to the set's directory, e.g. a glob mapper from *.txt to *.dat turns
        // a/b.txt into a/b.dat; one name may map to several paths.
        String[] mappedRelPaths = fileNameMapper.mapFileName(unmappedRelPath);

        // A file the mapper rejects stops the build rather than being skipped.
        if (mappedRelPaths == null) {
          throw new BuildException("File [" + unmappedRelPath + "] is not mapped");
        } else {
          for (int i = 0; i < mappedRelPaths.length; i++) {
            if (SelectorUtils.hasWildcards(mappedRelPaths[i])) {
              log("Map [" + unmappedRelPath + "] to [" + mappedRelPaths[i] + "] -> wildcards", Project.MSG_VERBOSE);
              DirectoryScanner dirScanner = new DirectoryScanner();
              dirScanner.setBasedir(getDir());
              dirScanner.setIncludes(new String[] { mappedRelPaths[i] });
              dirScanner.scan();
              String[] included = dirScanner.getIncludedFiles();
              for (int j = 0; j < included.length; j++) {
                log("Map [" + unmappedRelPath + "] to [" + included[j] + "]", Project.MSG_VERBOSE);
                filesRelPaths.add(included[j]);
              }
            } else {
              log("Map [" + unmappedRelPath + "] to [" + mappedRelPaths[i] + "]", Project.MSG_VERBOSE);
              filesRelPaths.add(mappedRelPaths[i]);
            }
          }
        }
      }
    }
    // Relative file name from fileset if no mapper
    else {
      for (@SuppressWarnings("rawtypes")
      Iterator it = iterator(); it.hasNext();) {
        FileResource antFileResource = (FileResource) it.next();
        // Without a mapper the resource name is already relative to the set's directory.
        filesRelPaths.add(antFileResource.getName());
      }
    }

    return filesRelPaths;
  }
}

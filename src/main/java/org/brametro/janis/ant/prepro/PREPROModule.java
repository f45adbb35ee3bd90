/*
 * Contract for one PREPRO step: display name, executable base name, generated input file, and
 * listing file.
 */
package org.brametro.janis.ant.prepro;

import java.io.File;
import java.io.IOException;

public interface PREPROModule {
  String getName();

  String getExecutableFilename();

  File generateInput(PREPROWorker preproWorker, File inputTape) throws IOException;

  File getModuleLSTFile(PREPROWorker preproWorker);
}

/*
 * Forwards events from an import engine to an Ant task's log. A phase name is logged only when it
 * differs from the previous one, and each file start is logged with the engine's byte progress.
 * Warnings and errors are counted until the import-end event prints the totals and resets them, so
 * one listener can serve successive imports.
 */
package org.brametro.janis.ant;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportEvent;
import org.brametro.janis.format.tools.ImportListener;

public class ImportListenerAnt implements ImportListener {

  private final Import importEngine;
  private final Task antTask;
  private String lastPhase = null;

  // Global counters
  private int nbWarnings;
  private int nbErrors;

  public ImportListenerAnt(Import importEngine, Task antTask) {
    super();
    this.importEngine = importEngine;
    this.antTask = antTask;
    nbWarnings = 0;
    nbErrors = 0;
  }

  public void onImportEvent(ImportEvent e) {

    switch (e.getType()) {

    case ImportEvent.BEGIN_PHASE:
      // Don't write this phase twice
      String phase = e.getMessage().toString();
      // Only the last logged phase is compared, so a phase that recurs after a different one is
      // logged again.
      if (lastPhase == null || !lastPhase.equals(phase)) {
        antTask.log(e.getMessage().toString(), Project.MSG_INFO);
        lastPhase = phase;
      }
      break;

    case ImportEvent.BEGIN_FILE:
      int percentageX10 = 0;
      if (importEngine != null) {
        long bytesTotal = importEngine.getBytesTotal();
        long bytesRead = importEngine.getBytesRead();
        // Progress is kept in tenths of a percent, e.g. 1234 of 5000 bytes gives 246.8, truncated
        // to 246, printed as 24.6%.
        percentageX10 = (int) ((double) bytesRead / (double) bytesTotal * 100.0 * 10.0);
      }
      antTask.log("File :" + e.getMessage().toString() + "(" + percentageX10 / 10 + "." + percentageX10 % 10 + "%)",
          Project.MSG_INFO);
      break;

    case ImportEvent.IMPORT_WARNING:
      nbWarnings++;
      // Warnings are counted at any log level, but their text appears only in verbose output.
      antTask.log("WARNING :" + e.getString(), Project.MSG_VERBOSE);
      break;

    case ImportEvent.IMPORT_ERROR:
      nbErrors++;
      antTask.log("ERROR :" + e.getString(), Project.MSG_INFO);
      break;

    case ImportEvent.IMPORT_MESSAGE:
      antTask.log(e.getString(), Project.MSG_INFO);
      break;

    case ImportEvent.IMPORT_END:
      antTask.log(nbWarnings + " warning(s), " + nbErrors + " error(s)", Project.MSG_INFO);
      // reset counters
      nbErrors = 0;
      nbWarnings = 0;
      break;

    }
  }

}

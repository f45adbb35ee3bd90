/*
 * Turns import progress and diagnostics into ImportEvent notifications for registered listeners.
 * Each public method builds one event with the sender's source and a type code, and fireEvent
 * delivers it to every listener while holding this object's lock. Diagnostic calls flatten their
 * message, optional detail, position and refs into a single text payload. Byte counts from
 * bytesRead become an overall position across the files of the current phase, so newPhase and
 * beginFile must be called at phase and file boundaries for that position to be right.
 */
package org.brametro.janis.format.tools;

import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Position;

public class ImportEventSender extends JanisEventSender implements FormatFilterNotification,
                                                                   FormatFilterLogger {

  /**
   * Bytes of the files already finished in this phase; bytesReadCurrentFile holds the latest count
   * reported for the file being read.
   */
  private long bytesReadTotal;
  private long bytesReadCurrentFile;

  public ImportEventSender(Object source) {
    super(source);
  }

  private void fireEvent(ImportEvent e) {
    // Every registered listener must be an ImportListener, or the cast throws ClassCastException
    // and the listeners after it miss the event.
    synchronized (this) {
      for (JanisListener listener : listeners) {
        ((ImportListener) listener).onImportEvent(e);
      }
    }
  }

  public void importEnd(int importResultCode, BaseId updatedBaseId) {
    fireEvent(new ImportEvent(source, ImportEvent.IMPORT_END, importResultCode, updatedBaseId));
  }

  public void newPhase(String phaseLabel) {
    fireEvent(new ImportEvent(source, ImportEvent.BEGIN_PHASE, phaseLabel));
    // Resets both counters so that progression positions restart at zero for the new phase.
    bytesReadTotal = 0;
    bytesReadCurrentFile = 0;
  }

  public void fireProgressionPosition(long pos) {
    fireEvent(new ImportEvent(source, ImportEvent.PROGRESSION_POSITION, pos));

  }

  public void fireProgressionTotal(long total) {
    fireEvent(new ImportEvent(source, ImportEvent.PROGRESSION_TOTAL, total));

  }

  public void fireProgressionEnd() {
    fireEvent(new ImportEvent(source, ImportEvent.PROGRESSION_END));

  }

  public void beginFile(String label) {
    fireEvent(new ImportEvent(source, ImportEvent.BEGIN_FILE, label));
    // Folds the previous file's last reported count into the total before the new file starts
    // counting from zero.
    bytesReadTotal += bytesReadCurrentFile;
    bytesReadCurrentFile = 0;
  }


  public void endFile() {
    fireEvent(new ImportEvent(source, ImportEvent.END_FILE));

  }


  @Override
  public void message(String text) {
    fireEvent(new ImportEvent(source, ImportEvent.IMPORT_MESSAGE, text));
  }

  @Override
  public void error(String message, FormatRefs formatRefs, Position position) {
    StringBuilder sb = new StringBuilder();
    sb.append(message);
    // Only non-null parts are appended, position before refs, giving text such as "bad value @pos
    // @refs".
    if (position != null)
      sb.append(" @").append(position);
    if (formatRefs != null)
      sb.append(" @").append(formatRefs);
    fireEvent(new ImportEvent(source, ImportEvent.IMPORT_ERROR, sb.toString()));

  }

  @Override
  public void exception(Throwable t) {
    StringBuilder sb = new StringBuilder();
    // getClass() prints as "class " plus the qualified name, followed by " : " and the message
    // when there is one.
    sb.append(t.getClass());
    if (t.getMessage() != null) {
      sb.append(" : ");
      sb.append(t.getMessage());
    }
    fireEvent(new ImportEvent(source, ImportEvent.IMPORT_ERROR, sb.toString()));

  }

  @Override
  public void exception(Throwable t, FormatRefs formatRefs, Position position) {
    StringBuilder sb = new StringBuilder();
    sb.append(t.getClass());
    if (t.getMessage() != null) {
      sb.append(" : ");
      sb.append(t.getMessage());
    }
    if (position != null)
      sb.append(" @").append(position);
    if (formatRefs != null)
      sb.append(" @").append(formatRefs);
    fireEvent(new ImportEvent(source, ImportEvent.IMPORT_ERROR, sb.toString()));

  }

  @Override
  public void warning(String messageType, String messageDetail, FormatRefs formatRefs,
                      Position position) {
    StringBuilder sb = new StringBuilder();
    sb.append(messageType);
    if (messageDetail != null)
      sb.append(" [").append(messageDetail).append(']');
    if (position != null)
      sb.append(" @").append(position);
    if (formatRefs != null)
      sb.append(" @").append(formatRefs);
    fireEvent(new ImportEvent(source, ImportEvent.IMPORT_WARNING, sb.toString()));

  }

  @Override
  public void bytesRead(long bytesRead) {
    // The value replaces rather than adds to the count, so it is the running count within the
    // current file. After a 100-byte file, bytesRead(40) on the next file sends position 100 + 40
    // = 140.
    bytesReadCurrentFile = bytesRead;
    fireProgressionPosition(bytesReadTotal + bytesReadCurrentFile);
  }

  @Override
  public void endMaterial() {
    fireEvent(new ImportEvent(source, ImportEvent.END_MATERIAL));
  }

  @Override
  public void newMaterial(MaterialId materialId) {
    fireEvent(new ImportEvent(source, ImportEvent.NEW_MATERIAL, materialId));
  }

  @Override
  public void newMaterialZAUnknown() {
    fireEvent(new ImportEvent(source, ImportEvent.NEW_MATERIAL_ZA_UNKOWN));
  }

  @Override
  public void newPart(String label) {
    fireEvent(new ImportEvent(source, ImportEvent.NEW_PART, label));
  }

  @Override
  public void newSubpart(String label) {
    fireEvent(new ImportEvent(source, ImportEvent.NEW_SUBPART, label));
  }
}

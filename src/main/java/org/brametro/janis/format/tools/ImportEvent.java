/*
 * Defines the import notification event: an integer type code from the constants below plus one
 * payload handed to the JanisEvent constructor. Each constructor fixes the payload kind: none, an
 * EndResult, a boxed long, a MaterialId or a String. The matching getter casts the inherited
 * message field back, so a caller must use the getter that fits the event's type code.
 */
package org.brametro.janis.format.tools;

import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.events.JanisEvent;

public class ImportEvent extends JanisEvent {
  public static final int BEGIN_PHASE = 1;
  public static final int END_PHASE = 2;

  public static final int BEGIN_FILE = 3;
  public static final int END_FILE = 4;

  public static final int NEW_MATERIAL = 5;
  public static final int NEW_MATERIAL_ZA_UNKOWN = 6;
  public static final int END_MATERIAL = 7;
  public static final int NEW_PART = 8;
  public static final int NEW_SUBPART = 9;

  public static final int PROGRESSION_TOTAL = 20;
  public static final int PROGRESSION_POSITION = 21;
  public static final int PROGRESSION_END = 22;

  public static final int IMPORT_WARNING = 30;
  public static final int IMPORT_ERROR = 31;
  public static final int IMPORT_MESSAGE = 32;

  public static final int IMPORT_END = 40;

  /**
   * Payload of IMPORT_END events, pairing an outcome code from the constants below with the base
   * the import changed.
   */
  public static class EndResult {
    public static final int IMPORT_RESULT_SUCCESS = 1;
    public static final int IMPORT_RESULT_FAILURE = 2;
    public static final int IMPORT_RESULT_INTERRUPTED = 3;

    private final int importResultCode;
    private final BaseId updatedBaseId;

    public EndResult(int importResultCode, BaseId updatedBaseId) {
      this.importResultCode = importResultCode;
      this.updatedBaseId = updatedBaseId;
    }

    public int getImportResultCode() {
      return importResultCode;
    }

    public BaseId getUpdatedBaseId() {
      return updatedBaseId;
    }
  }

  public ImportEvent(Object source, int type) {
    super(source, type, null);
  }

  public ImportEvent(Object source, int type, int importResultCode, BaseId updatedBaseId) {
    super(source, type, new EndResult(importResultCode, updatedBaseId));
  }

  /**
   * The long is boxed to Long here so that getLong can unbox it; PROGRESSION_TOTAL and
   * PROGRESSION_POSITION events use this form.
   */
  public ImportEvent(Object source, int type, long value) {
    super(source, type, (Long) value);
  }

  public ImportEvent(Object source, int type, MaterialId materialId) {
    super(source, type, materialId);
  }

  public ImportEvent(Object source, int type, String text) {
    super(source, type, text);
  }

  public EndResult getEndResult() {
    return (EndResult) message;
  }

  /**
   * Throws ClassCastException if the payload is not a Long, and NullPointerException if it is
   * null.
   */
  public long getLong() {
    return ((Long) message).longValue();
  }

  public MaterialId getMaterialId() {
    return (MaterialId) message;
  }

  /**
   * Calls toString, so it also works for non-String payloads such as a MaterialId, but throws on a
   * null payload.
   */
  public String getString() {
    return message.toString();
  }
}

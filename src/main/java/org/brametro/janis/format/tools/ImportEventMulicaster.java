/*
 * Passes each import event to two listeners in order, listener1 then listener2; because it is
 * itself an ImportListener, instances can be nested.
 */
package org.brametro.janis.format.tools;

public class ImportEventMulicaster implements ImportListener {
  private final ImportListener listener1;
  private final ImportListener listener2;

  public ImportEventMulicaster(ImportListener listener1, ImportListener listener2) {
    this.listener1 = listener1;
    this.listener2 = listener2;
  }

  @Override
  public void onImportEvent(ImportEvent e) {
    listener1.onImportEvent(e);
    listener2.onImportEvent(e);
  }
}

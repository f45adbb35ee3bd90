/*
 * Asks the user, in a modal window, when an update should run and returns that choice as a delay
 * in milliseconds. updateWhen puts the version messages into an UpdateConfirmPane, centres the
 * window and opens it. The pane fires an updateWhen property change when a button is pressed, and
 * the listener then disposes the window so updateWhen can read the choice back.
 */
package update.starter;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.PropertyResourceBundle;

import update.UpdateInformations;

public class UpdateConfirmDialog extends javax.swing.JDialog implements UpdateConfirmHandler {

  /** the confirm pane */
  private UpdateConfirmPane ivjConfirmPane = null;

  /** The event handler. */
  private class EventHandler implements java.beans.PropertyChangeListener {
    public void propertyChange(java.beans.PropertyChangeEvent evt) {
      // Reacts only to the updateWhen property of this dialog's own pane; any other property
      // change the pane reports is ignored.
      if ((evt.getSource() == UpdateConfirmDialog.this.getConfirmPane())
            && ("updateWhen".equals(evt.getPropertyName())))
        onConfirmPaneChoice();
    };
  };

  private final EventHandler eventHandler = new EventHandler();

  public UpdateConfirmDialog() {
    super();
    initialize();
  }

  /**
   * @see update.starter.UpdateConfirmHandler#updateWhen
   */
  public long updateWhen(UpdateInformations updateInfos, int currentVersion) {
    // set current messages:
    getConfirmPane().setMessage(updateInfos.getMessages(currentVersion));
    // locate dialog:
    Dimension d = this.getToolkit().getScreenSize();
    int w = getSize().width;
    int h = getSize().height;
    // Centres on the screen size the toolkit reports; for a 1920x1080 screen and the 502x348 size
    // set in initialize, the origin is (709, 366).
    this.setLocation((d.width - w) / 2, (d.height - h) / 2);
    // fire dialog:
    this.setVisible(true);
    // Reached only after the modal dialog is gone; if the user closed the window without choosing,
    // the pane still holds its initial -1.
    return getConfirmPane().getUpdateWhen();
  }

  /**
   * Closes the dialog once a choice was made in the confirm pane.
   */
  private void onConfirmPaneChoice() {
    try {

      // Disposing hides the modal dialog, which lets the blocked setVisible call in updateWhen
      // return.
      dispose();
    } catch (Throwable ivjExc) {
      handleException(ivjExc);
    }
  }

  /**  Initialisiert Klasse. */
  private void initialize() {
    try {
      setName("UpdateConfirmDialog");
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setSize(502, 348);
      // Modality is what makes updateWhen wait for the user before reading the pane's value.
      setModal(true);
      setTitle("Update");
      setContentPane(getConfirmPane());
    } catch (java.lang.Throwable ivjExc) {
      handleException(ivjExc);
    }
  }

  /**
   * exception handling method
   */
  private void handleException(java.lang.Throwable exception) {

    System.out.println(exception);
    exception.printStackTrace();
  }

  /** Gibt ConfirmPane zurück. */
  private UpdateConfirmPane getConfirmPane() {
    if (ivjConfirmPane == null) {
      try {
        ivjConfirmPane = new update.starter.UpdateConfirmPane();
        ivjConfirmPane.setName("ConfirmPane");
        // Without this listener a choice in the pane would not close the dialog; only the window's
        // close button would.
        ivjConfirmPane.addPropertyChangeListener(eventHandler);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjConfirmPane;
  }

  /**
   * Starts the application.
   * 
   * @param args an array of command-line arguments
   */
  public static void main(java.lang.String[] args) {
    try {
      UpdateConfirmDialog dlg = new UpdateConfirmDialog();

      URL dummyUpdateConfigUrl = new URL("https://updates.example/my-application/repository/update.conf");
      String dummyUpdateConfig = "1.files=a,b,c\n1.message=First version\n" + "2.files=a,c,d,e\n"
            + "2.message=Second version\n" + "3.files=a,b\n" + "3.message=Third version\n";
      InputStream is = new ByteArrayInputStream(dummyUpdateConfig.getBytes("ISO-8859-1"));
      PropertyResourceBundle prb = new PropertyResourceBundle(is);
      UpdateInformations updateInfos = UpdateInformations.parseResourceBundle(dummyUpdateConfigUrl, prb);
      is.close();

      // Demo run with local version 1, so the pane shows whatever messages updateInfos returns for
      // that version.
      long result = dlg.updateWhen(updateInfos, 1);
      System.out.println("updateWhen returned : " + result);

    } catch (Throwable t) {
      t.printStackTrace(System.err);
    }
  }
}

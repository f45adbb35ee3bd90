/*
 * Builds the content of the update prompt: an HTML message area above a row of actions offering an
 * immediate download or a reminder after a delay picked from a combo box. Each widget is created
 * lazily by its getter on first use, and initialize assembles them and wires both buttons to one
 * action listener. Either button stores a delay in milliseconds through setUpdateWhen, 0 for now
 * or the selected TimeDelay's value, and that setter fires an updateWhen property change that a
 * containing window can listen for. getUpdateWhen returns the stored value, which is -1 until a
 * button is pressed.
 */
package update.starter;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

import update.UpdateInformations;

public class UpdateConfirmPane extends javax.swing.JPanel {

  /** Simple class to store time delays */
  private static class TimeDelay {
    /**
     * Identifiers held by the combo box entries; getMilliseconds and toString map each one to a
     * delay and a label.
     */
    public static final int ONE_DAY = 1;
    public static final int ONE_WEEK = 2;
    public static final int ONE_MONTH = 3;

    public static final int NEXT_LAUNCH = 9;

    public static final int FIVE_MINUTES = 10;

    // Identification
    private final int id;

    public TimeDelay(int id) {
      this.id = id;
    }

    /** @return the delay in milliseconds */
    public long getMilliseconds() {
      // Day and week still fit int arithmetic: 86,400,000 and 604,800,000 ms, both below the int
      // maximum of 2,147,483,647.
      switch (id) {
        case ONE_DAY:
          return 24 * 60 * 60 * 1000;
        case ONE_WEEK:
          return 7 * 24 * 60 * 60 * 1000;
        case ONE_MONTH:
          // The long literal makes the product 2,592,000,000 ms, which would overflow if computed
          // in int.
          return 30L * 24 * 60 * 60 * 1000;
        case NEXT_LAUNCH:
          // Next launch maps to a short positive delay of 5,000 ms, which differs from the 0 that
          // Download stores.
          return 5 * 1000;

        case FIVE_MINUTES:
          return 300000;
      }
      // Any other id yields -1.
      return -1;

    }

    @Override
    public String toString() {
      switch (id) {
        case ONE_DAY:
          return "in one day";
        case ONE_WEEK:
          return "in one week";
        case ONE_MONTH:
          return "in one month";
        case NEXT_LAUNCH:
          return "at next launch";
        case FIVE_MINUTES:
          return "in 5 minutes";
      }
      // Label for any id not matched above.
      return "yesterday";
    }
  }

  private javax.swing.JButton ivjJButtonDownload = null;

  private javax.swing.JButton ivjJButtonRemindMe = null;
  private javax.swing.JComboBox ivjJComboBoxLater = null;
  private javax.swing.JPanel ivjJPanelActions = null;
  private javax.swing.JScrollPane ivjJScrollPaneMessage = null;
  private javax.swing.JTextPane ivjJTextPaneMessage = null;
  /** the scheduled event data */
  private long fieldUpdateWhen = -1;

  /**
   * One listener for both buttons, dispatching on the event source; the getters return their
   * cached instances, so the identity test matches the buttons registered in initConnections.
   */
  class IvjEventHandler implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent e) {
      if (e.getSource() == UpdateConfirmPane.this.getJButtonRemindMe())
        connEtoC1();
      if (e.getSource() == UpdateConfirmPane.this.getJButtonDownload())
        connEtoC2();
    };
  };

  private final IvjEventHandler ivjEventHandler = new IvjEventHandler();

  public UpdateConfirmPane() {
    super();
    initialize();
  }

  /**
   * Unlike the no-argument constructor, these three do not call initialize, so the pane gets no
   * widgets and no button listeners.
   */
  public UpdateConfirmPane(java.awt.LayoutManager layout) {
    super(layout);
  }

  public UpdateConfirmPane(java.awt.LayoutManager layout, boolean isDoubleBuffered) {
    super(layout, isDoubleBuffered);
  }

  public UpdateConfirmPane(boolean isDoubleBuffered) {
    super(isDoubleBuffered);
  }

  /**
   * Does the confirmation dialog.
   */
  public boolean confirmUpdate(UpdateInformations updateInfos) {

    // Shows the pane in a new frame sized to the pane and returns false at once, without waiting
    // for a button press.
    JFrame frame = new JFrame();
    frame.setContentPane(this);
    frame.setSize(this.getSize());

    frame.setVisible(true);

    return false;
  }

  /**
   * Connection pour init_connections
   */
  private void connEtoC1() {
    // The try keeps an exception from the button handler inside this pane, where it is printed
    // rather than propagated to the event thread.
    try {

      this.onButtonRemindMe();
    } catch (java.lang.Throwable ivjExc) {
      handleException(ivjExc);
    }
  }

  private void connEtoC2() {
    try {
      this.onButtonDownload();
    } catch (java.lang.Throwable ivjExc) {
      handleException(ivjExc);
    }
  }

  /**
   * fills the later combo box.
   * 
   */
  private void fillLaterCombo() {
    // Next launch is added first; with the default combo box model the first item added becomes
    // the selection, so it is the preselected reminder choice.
    getJComboBoxLater().addItem(new TimeDelay(TimeDelay.NEXT_LAUNCH));
    getJComboBoxLater().addItem(new TimeDelay(TimeDelay.ONE_DAY));
    getJComboBoxLater().addItem(new TimeDelay(TimeDelay.ONE_WEEK));
    getJComboBoxLater().addItem(new TimeDelay(TimeDelay.ONE_MONTH));

  }

  private javax.swing.JButton getJButtonDownload() {
    if (ivjJButtonDownload == null) {
      try {
        ivjJButtonDownload = new javax.swing.JButton();
        ivjJButtonDownload.setName("JButtonDownload");
        ivjJButtonDownload.setPreferredSize(new java.awt.Dimension(130, 25));
        ivjJButtonDownload.setText("Download now");
        ivjJButtonDownload.setMaximumSize(new java.awt.Dimension(130, 25));
        ivjJButtonDownload.setMinimumSize(new java.awt.Dimension(130, 25));
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJButtonDownload;
  }

  private javax.swing.JButton getJButtonRemindMe() {
    if (ivjJButtonRemindMe == null) {
      try {
        ivjJButtonRemindMe = new javax.swing.JButton();
        ivjJButtonRemindMe.setName("JButtonRemindMe");
        ivjJButtonRemindMe.setPreferredSize(new java.awt.Dimension(130, 25));
        ivjJButtonRemindMe.setText("Remind me ...");
        ivjJButtonRemindMe.setMaximumSize(new java.awt.Dimension(130, 25));
        ivjJButtonRemindMe.setMinimumSize(new java.awt.Dimension(130, 25));
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJButtonRemindMe;
  }

  private javax.swing.JComboBox getJComboBoxLater() {
    if (ivjJComboBoxLater == null) {
      try {
        ivjJComboBoxLater = new javax.swing.JComboBox();
        ivjJComboBoxLater.setName("JComboBoxLater");
        // Filled at creation, so the items exist before any caller reads the selection.
        fillLaterCombo();
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJComboBoxLater;
  }

  /**
   * Gibt JPanel zurück.
   */
  private JPanel getJPanelActions() {
    if (ivjJPanelActions == null) {
      try {
        ivjJPanelActions = new javax.swing.JPanel();
        ivjJPanelActions.setName("JPanelActions");
        // Grid: Download at column 0 row 0, Remind me at column 0 row 1, and the delay combo box
        // beside it at column 1 row 1; only the combo box has horizontal weight, so extra width
        // goes to its column.
        ivjJPanelActions.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints constraintsJComboBoxLater = new java.awt.GridBagConstraints();
        constraintsJComboBoxLater.gridx = 1;
        constraintsJComboBoxLater.gridy = 1;
        constraintsJComboBoxLater.anchor = java.awt.GridBagConstraints.WEST;
        constraintsJComboBoxLater.weightx = 1.0;
        constraintsJComboBoxLater.insets = new java.awt.Insets(4, 4, 4, 4);
        // This nested getJPanelActions call does not rebuild the panel, because the field was
        // assigned above and is returned as is.
        getJPanelActions().add(getJComboBoxLater(), constraintsJComboBoxLater);

        java.awt.GridBagConstraints constraintsJButtonRemindMe = new java.awt.GridBagConstraints();
        constraintsJButtonRemindMe.gridx = 0;
        constraintsJButtonRemindMe.gridy = 1;
        constraintsJButtonRemindMe.fill = java.awt.GridBagConstraints.HORIZONTAL;
        constraintsJButtonRemindMe.anchor = java.awt.GridBagConstraints.EAST;
        constraintsJButtonRemindMe.insets = new java.awt.Insets(4, 4, 4, 4);
        getJPanelActions().add(getJButtonRemindMe(), constraintsJButtonRemindMe);

        java.awt.GridBagConstraints constraintsJButtonDownload = new java.awt.GridBagConstraints();
        constraintsJButtonDownload.gridx = 0;
        constraintsJButtonDownload.gridy = 0;
        constraintsJButtonDownload.fill = java.awt.GridBagConstraints.HORIZONTAL;
        constraintsJButtonDownload.anchor = java.awt.GridBagConstraints.EAST;
        constraintsJButtonDownload.insets = new java.awt.Insets(4, 4, 4, 4);
        getJPanelActions().add(getJButtonDownload(), constraintsJButtonDownload);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJPanelActions;
  }

  private javax.swing.JScrollPane getJScrollPaneMessage() {
    if (ivjJScrollPaneMessage == null) {
      try {
        ivjJScrollPaneMessage = new javax.swing.JScrollPane();
        ivjJScrollPaneMessage.setName("JScrollPaneMessage");
        // Placing the text pane in the scroll pane's viewport lets long messages scroll.
        getJScrollPaneMessage().setViewportView(getJTextPaneMessage());
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJScrollPaneMessage;
  }

  private JTextPane getJTextPaneMessage() {
    if (ivjJTextPaneMessage == null) {
      try {
        ivjJTextPaneMessage = new javax.swing.JTextPane();
        ivjJTextPaneMessage.setName("JTextPaneMessage");
        ivjJTextPaneMessage.setBounds(0, 0, 11, 6);
        // With the HTML kit, the text given to setMessage is parsed as HTML markup rather than
        // shown literally.
        ivjJTextPaneMessage.setEditorKit(new HTMLEditorKit());
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJTextPaneMessage;
  }

  /**
   * Returns the fieldUpdateWhen.
   * 
   * @return long
   */
  public long getUpdateWhen() {
    // Holds -1 until a button stores a value.
    return fieldUpdateWhen;
  }

  /**
   * exception handling method
   */
  private void handleException(java.lang.Throwable exception) {
    System.out.println(exception);
    exception.printStackTrace();
  }

  /**
   * Initialisiert Verbindungen.
   */
  private void initConnections() throws java.lang.Exception {
    getJButtonRemindMe().addActionListener(ivjEventHandler);
    getJButtonDownload().addActionListener(ivjEventHandler);
  }

  /** Initialisiert Klasse */
  private void initialize() {
    try {
      setName("UpdateConfirmPane");
      setLayout(new java.awt.BorderLayout());
      setSize(448, 374);
      // BorderLayout gives the message area all remaining space in the centre, while the action
      // row keeps its preferred height at the bottom.
      add(getJScrollPaneMessage(), "Center");
      add(getJPanelActions(), "South");
      // Listeners are attached last, after every widget has been built and added.
      initConnections();

    } catch (java.lang.Throwable ivjExc) {
      handleException(ivjExc);
    }
  }

  /** Testroutine für UpdateConfirmPane  */
  public static void main(java.lang.String[] args) {
    // Shows the pane alone in a frame that exits the JVM when closed; the frame size is the pane's
    // 448x374 plus whatever insets the frame reports at that point.
    try {
      JFrame frame = new JFrame();
      UpdateConfirmPane aUpdateConfirmPane = new UpdateConfirmPane();
      frame.setContentPane(aUpdateConfirmPane);
      frame.setSize(aUpdateConfirmPane.getSize());
      frame.addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosing(java.awt.event.WindowEvent e) {
          System.exit(0);
        };
      });
      java.awt.Insets insets = frame.getInsets();
      frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
      frame.setVisible(true);
    } catch (Throwable exception) {
      System.err.println("Exception occurred in main() of javax.swing.JPanel");
      exception.printStackTrace(System.out);
    }
  }

  /**
   * Requests an immediate update.
   */
  public void onButtonDownload() {
    // From the initial -1 this fires an event; pressing again when the value is already 0 fires
    // none.
    setUpdateWhen(0);
  }

  /**
   * Postpones the update by the delay selected in the combo box.
   */
  public void onButtonRemindMe() {
    // The cast holds because fillLaterCombo adds only TimeDelay items; with Next launch selected
    // this stores 5,000.
    TimeDelay selected = (TimeDelay) getJComboBoxLater().getSelectedItem();
    setUpdateWhen(selected.getMilliseconds());

  }

  /**
   * set the html message of the pane.
   * 
   * @param htmlMessage
   */
  public void setMessage(String htmlMessage) {
    getJTextPaneMessage().setText(htmlMessage);
  }

  
  
  /**
   * Sets the fieldUpdateWhen.
   * 
   * @param updateWhen The fieldUpdateWhen to set
   */
  public void setUpdateWhen(long updateWhen) {
    long oldValue = fieldUpdateWhen;
    this.fieldUpdateWhen = updateWhen;
    // Swing fires no event when old and new values are equal, so choosing the same delay twice
    // notifies listeners only the first time.
    this.firePropertyChange("updateWhen",Long.valueOf(oldValue),Long.valueOf(updateWhen));
  }
}

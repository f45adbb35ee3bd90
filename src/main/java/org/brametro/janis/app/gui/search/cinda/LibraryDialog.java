/*
 * Shows a modal Swing dialog that lets the user pick one library reference from a checkbox tree
 * table and hands it back through the static showDialog. The constructor runs initialize, which
 * builds the component hierarchy lazily through the getters and wires the OK and Cancel buttons to
 * one inner listener. showDialog fills the tree through setLibraryRefs, then blocks in setVisible
 * until the dialog is disposed, and finally reads resultRefs. OK stores the model's single checked
 * reference and Cancel stores null; both then dispose, which saves window values before closing.
 * Throwables raised while building the dialog or handling button events are passed to
 * JanisErrorHandler instead of propagating.
 */
package org.brametro.janis.app.gui.search.cinda;

import javax.swing.JOptionPane;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.Refs;
import org.brametro.janis.view.ProducerBits;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

public class LibraryDialog extends javax.swing.JDialog {
    private javax.swing.JButton ivjJButtonCancel = null;
    private javax.swing.JButton ivjJButtonOK = null;
    private javax.swing.JPanel ivjJFrameContentPane = null;
    private javax.swing.JPanel ivjJPanelButtons = null;
    private javax.swing.JPanel ivjJPanelPageSelection = null;
    private LibrarySelectionTree ivjSelectionTree = null;
    private javax.swing.JScrollPane ivjScrollPaneSelectionTree = null;
    private javax.swing.JPanel ivjJPanelSelectionTable = null;

    /**
     * Dispatches on source identity; this works because each button getter returns the same cached
     * instance after its first call, so the comparison matches the button that initConnections
     * registered.
     */
    private class IvjEventHandler implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent e) {
            if (e.getSource() == LibraryDialog.this.getJButtonOK())
                connEtoC3(e);
            if (e.getSource() == LibraryDialog.this.getJButtonCancel())
                connEtoC4(e);
        }
    }

    private final IvjEventHandler ivjEventHandler = new IvjEventHandler();

    /**
     * Holds null until OK is pressed with exactly one library checked; Cancel and closing the
     * window leave it null, so showDialog callers must treat null as "no choice".
     */
    private AbsoluteRefs resultRefs = null;

    /**
     * Private, so instances only come from main and showDialog, which both construct the full
     * component tree before use.
     */
    private LibraryDialog() {
        super();
        initialize();
    }

    /**
     * Catches any Throwable from the OK handler and routes it to handleException, so a failure
     * does not escape into the event dispatch thread; connEtoC4 does the same for Cancel.
     */
    private void connEtoC3(java.awt.event.ActionEvent arg1) {
        try {
            this.jButtonOK_ActionPerformed(arg1);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void connEtoC4(java.awt.event.ActionEvent arg1) {
        try {
            this.jButtonCancel_ActionPerformed(arg1);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Return the JButtonCancel property value.
     * 
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getJButtonCancel() {
        // Lazy getter: the button is created and named on the first call only, and later calls
        // return the same object, which the listener's == test depends on.
        if (ivjJButtonCancel == null) {
            try {
                ivjJButtonCancel = new javax.swing.JButton();
                ivjJButtonCancel.setName("JButtonCancel");
                ivjJButtonCancel.setText("Cancel");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJButtonCancel;
    }

    /**
     * Return the JButtonOK property value.
     * 
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getJButtonOK() {
        if (ivjJButtonOK == null) {
            try {
                ivjJButtonOK = new javax.swing.JButton();
                ivjJButtonOK.setName("JButtonOK");
                ivjJButtonOK.setText("OK");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJButtonOK;
    }

    /**
     * Return the JFrameContentPane property value.
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJFrameContentPane() {
        if (ivjJFrameContentPane == null) {
            try {
                ivjJFrameContentPane = new javax.swing.JPanel();
                ivjJFrameContentPane.setName("JFrameContentPane");
                ivjJFrameContentPane.setLayout(new java.awt.BorderLayout());
                // The field is assigned before these calls, so the nested getJFrameContentPane()
                // returns the panel under construction instead of recursing again.
                getJFrameContentPane().add(getJPanelButtons(), "South");
                getJFrameContentPane().add(getJPanelSelectionTable(), "Center");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJFrameContentPane;
    }

    /**
     * Return the JPanelButtons property value.
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanelButtons() {
        if (ivjJPanelButtons == null) {
            try {
                ivjJPanelButtons = new javax.swing.JPanel();
                ivjJPanelButtons.setName("JPanelButtons");
                ivjJPanelButtons.setLayout(getJPanelButtonsFlowLayout());
                // FlowLayout ignores the name passed as a constraint; with right alignment, Cancel
                // ends up to the left of OK because it is added first.
                getJPanelButtons().add(getJButtonCancel(), getJButtonCancel().getName());
                ivjJPanelButtons.add(getJButtonOK());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJPanelButtons;
    }

    /**
     * Return the JPanelButtonsFlowLayout property value.
     * 
     * @return java.awt.FlowLayout
     */
    private java.awt.FlowLayout getJPanelButtonsFlowLayout() {
        // A new FlowLayout is built on every call rather than cached; it is only used once, when
        // the button panel is created.
        java.awt.FlowLayout ivjJPanelButtonsFlowLayout = null;
        try {
            ivjJPanelButtonsFlowLayout = new java.awt.FlowLayout();
            ivjJPanelButtonsFlowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
        return ivjJPanelButtonsFlowLayout;
    }

    /**
     * Return the JPanelPageSelection property value.
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanelPageSelection() {
        if (ivjJPanelPageSelection == null) {
            try {
                ivjJPanelPageSelection = new javax.swing.JPanel();
                ivjJPanelPageSelection.setName("JPanelPageSelection");
                ivjJPanelPageSelection.setLayout(new java.awt.BorderLayout());
                // These fixed bounds (465 by 239) are the only sizing this panel gets, because its
                // parent panel has a null layout; the dialog itself is fixed at 470 by 300 and not
                // resizable.
                ivjJPanelPageSelection.setBounds(0, 0, 465, 239);
                getJPanelPageSelection().add(getScrollPaneSelectionTree(), "Center");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJPanelPageSelection;
    }

    /**
     * Return the JPanelSelectionTable property value.
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanelSelectionTable() {
        if (ivjJPanelSelectionTable == null) {
            try {
                ivjJPanelSelectionTable = new javax.swing.JPanel();
                ivjJPanelSelectionTable.setName("JPanelSelectionTable");
                // A null layout makes the child keep the bounds set on it in
                // getJPanelPageSelection instead of being stretched to fill this panel.
                ivjJPanelSelectionTable.setLayout(null);
                getJPanelSelectionTable().add(getJPanelPageSelection(), getJPanelPageSelection().getName());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJPanelSelectionTable;
    }

    public AbsoluteRefs getResultRefs() {
        return resultRefs;
    }

    /**
     * Return the ScrollPaneSelectionTree property value.
     * 
     * @return javax.swing.JScrollPane
     */
    private javax.swing.JScrollPane getScrollPaneSelectionTree() {
        if (ivjScrollPaneSelectionTree == null) {
            try {
                ivjScrollPaneSelectionTree = new javax.swing.JScrollPane();
                ivjScrollPaneSelectionTree.setName("ScrollPaneSelectionTree");
                ivjScrollPaneSelectionTree.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                ivjScrollPaneSelectionTree.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                // Calling getSelectionTree here creates the tree, and that in turn calls back into
                // this getter; the field is already set, so the callback gets this scroll pane and
                // installs the table header as its column header.
                getScrollPaneSelectionTree().setViewportView(getSelectionTree());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjScrollPaneSelectionTree;
    }

    /**
     * Return the SelectionTree property value.
     * 
     * @return LibrarySelectionTree
     */
    private LibrarySelectionTree getSelectionTree() {
        if (ivjSelectionTree == null) {
            try {
                ivjSelectionTree = new LibrarySelectionTree();
                ivjSelectionTree.setName("SelectionTree");
                // Putting the tree table's header in the column header view keeps the "Selected"
                // column title visible while the rows scroll.
                getScrollPaneSelectionTree().setColumnHeaderView(ivjSelectionTree.getTableHeader());
                ivjSelectionTree.setBounds(0, 0, 200, 200);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjSelectionTree;
    }

    /**
     * Called whenever the part throws an exception.
     * 
     * @param exception java.lang.Throwable
     */
    private void handleException(Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    /**
     * Initializes connections
     */
    private void initConnections() throws java.lang.Exception {
        // Registers the one shared handler on both buttons; it tells the two apart by event
        // source.
        getJButtonOK().addActionListener(ivjEventHandler);
        getJButtonCancel().addActionListener(ivjEventHandler);
    }

    /**
     * Initialize the class.
     */
    private void initialize() {
        try {
            setName("LibraryDialog");
            // With DISPOSE_ON_CLOSE, closing the window goes through the overridden dispose, so
            // window values are still saved and resultRefs keeps its initial null.
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            setResizable(false);
            setSize(470, 300);
            setTitle("Library Selection");
            // Requesting the content pane builds the whole nested panel, scroll pane and tree
            // hierarchy through the lazy getters.
            setContentPane(getJFrameContentPane());
            initConnections();

            Frames.initializeJDialog(this);

            // Registered after the content pane and connections are in place, as the last step of
            // setup.
            WindowToolbox.addESCHandler(this);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Runs for OK, Cancel and a window close alike, so Frames.saveValues is called before every
     * close of the dialog.
     */
    public void dispose() {
        Frames.saveValues(this);
        super.dispose();
    }

    /**
     * Each element must be an AbsoluteRefs, since the cast fails otherwise; each is wrapped with
     * ProducerBits.EMPTY and starts unchecked in the model, and the roots are expanded after
     * adding so the libraries are visible at once.
     */
    private void initTree(AbsoluteRefsSet libraryRefs) {
        final AbsoluteRefsProducerBitsSet arpbSet = new AbsoluteRefsProducerBitsSet();
        for (final Refs refs : libraryRefs) {
            arpbSet.add(new AbsoluteRefsProducerBits(
                    (AbsoluteRefs) refs,
                    ProducerBits.EMPTY));
        }
        getSelectionTree().addRefs(arpbSet);
        getSelectionTree().expandRoots();
    }

    public void jButtonCancel_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
        resultRefs = null;
        dispose();
    }

    public void jButtonOK_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
        // The model returns null when no library or more than one library is checked, so OK can
        // still produce a null result.
        resultRefs = getSelectionTree().getLibrarySelectionTreeModel().getSelectedLibraryRefs();
        dispose();
    }

    /**
     * Starts the application.
     * 
     * @param args an array of command-line arguments
     */
    public static void main(java.lang.String[] args) {
        try {
            LibraryDialog aLibraryDialog;
            aLibraryDialog = new LibraryDialog();
            aLibraryDialog.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent e) {
                    System.exit(0);
                }
            });
            aLibraryDialog.setVisible(true);
        } catch (Throwable exception) {
            System.err.println("Exception occurred in main() of javax.swing.JFrame");
            exception.printStackTrace(System.out);
        }
    }

    public void setLibraryRefs(AbsoluteRefsSet libraryRefs) {
        initTree(libraryRefs);
    }

    /**
     * return libRefs : may be null if dialog canceled
     */
    public static AbsoluteRefs showDialog(AbsoluteRefsSet absRefsSet, String dlgTitle) {
        final LibraryDialog dialog = new LibraryDialog();
        dialog.setTitle(dlgTitle);
        // An empty set shows a warning and returns null; the constructed dialog is never made
        // visible in that case.
        if (absRefsSet.size() <= 0) {
            JOptionPane.showMessageDialog(
                    null,
                    "No ENDF libraries are loaded",
                    dlgTitle,
                    JOptionPane.WARNING_MESSAGE);
            return null;
        } else {
            dialog.setLibraryRefs(absRefsSet);
            // Setting modal before setVisible makes setVisible block until OK, Cancel or a window
            // close disposes the dialog, so getResultRefs then reads the value that handler wrote.
            dialog.setModal(true);
            dialog.setVisible(true);
            return dialog.getResultRefs();
        }
    }
}

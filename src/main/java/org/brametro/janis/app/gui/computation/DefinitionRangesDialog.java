/*
 * Shows a modal dialog where the user edits a min/max range for each variable of a given map, plus
 * one value used outside those ranges. Each constructor calls initialize. Building the content
 * pane builds the centre panel, which creates one DoubleRangeEditor per map entry, stores it in
 * editorsMap and then nulls the incoming map field. Pressing Ok runs onButtonOk, which parses the
 * outside value and every editor into a fresh map and disposes the dialog. On the first bad entry
 * it leaves the map null and the value NaN, and the dialog stays open. Callers read getRangesMap
 * and getOutsideValue afterwards, and a null map means no successful Ok.
 */
package org.brametro.janis.app.gui.computation;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.data.Variable;
import org.brametro.math.DoubleRange;
import org.brametro.tools.Frames;

/**
 * <b>PHToolsGUI::org.brametro.janis.app.gui.computation::DefinitionRangesDialog</b>
 */
public class DefinitionRangesDialog
    extends javax.swing.JDialog
{
    /**
     * Handles the dialog's action events; only events whose source is the Ok button go on to
     * connEtoC1, and any other source is ignored.
     */
    class IvjEventHandler
        implements java.awt.event.ActionListener
    {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
            if (e.getSource() == DefinitionRangesDialog.this.getJButtonOk()) {
                DefinitionRangesDialog.this.connEtoC1();
            }
        }
    };
    /**
     * One shared handler instance, attached to the Ok button in initConnections.
     */
    IvjEventHandler ivjEventHandler = new IvjEventHandler();
    private javax.swing.JButton ivjJButtonOk = null;
    private javax.swing.JPanel ivjJDialogContentPane = null;
    private javax.swing.JLabel ivjJLabelDefRanges = null;
    private javax.swing.JLabel ivjJLabelOutsideValue = null;
    private javax.swing.JPanel ivjJPanelActions = null;
    private javax.swing.JPanel ivjJPanelCenter = null;
    private javax.swing.JTextField ivjJTextFieldOutsideValue = null;
    // Returned value if user choose Ok button :
    private Map<Variable, DoubleRange> variablesRangesMap;
    /**
     * Stays 0.0 until Ok is pressed, becomes NaN when an Ok attempt fails, and holds the parsed
     * number after a successful Ok.
     */
    private double outsideValue;
    /**
     * Filled while the centre panel is built, one editor per variable; onButtonOk walks it in
     * HashMap order, so the first invalid row reported need not be the top row on screen.
     */
    private final Map<Variable, DoubleRangeEditor> editorsMap =
        new HashMap<Variable, DoubleRangeEditor>();

    /**
         * DefintionRangesDialog default constructor.
         */
    public DefinitionRangesDialog()
    {
        super();
        // An empty map means the centre panel gets no range rows, only the heading and the
        // outside-value row.
        this.variablesRangesMap = new HashMap<Variable, DoubleRange>();
        this.outsideValue = 0.0;
        initialize();
    }

    /**
         * DefinitionRangeDialog constructor with owner dialog.
         */
    public DefinitionRangesDialog(
        Dialog owner,
        boolean modal,
        Map<Variable, DoubleRange> variablesRangesMap)
    {
        super(owner, modal);
        // The map is read only while the centre panel is built and must not be null: a null map
        // makes the entry loop throw inside that try, and the error goes to handleException.
        this.variablesRangesMap = variablesRangesMap;
        this.outsideValue = 0.0;
        initialize();
    }

    /**
         * DefinitionRangeDialog constructor with owner frame.
         */
    public DefinitionRangesDialog(
        Frame owner,
        boolean modal,
        Map<Variable, DoubleRange> variablesRangesMap)
    {
        super(owner, modal);
        this.variablesRangesMap = variablesRangesMap;
        this.outsideValue = 0.0;
        initialize();
    }

    /**
         * connEtoC1: (JButtonOk.action.actionPerformed(java.awt.event.ActionEvent) --> DefinitionRangesDialog.onButtonOk()V)
         */
    private void connEtoC1()
    {
        try {
            // Any Throwable from onButtonOk is passed to the application's error handler instead
            // of escaping into the Swing event thread.
            this.onButtonOk();
        }
        catch (Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
         * Return the JButtonOk property value.
         * @return javax.swing.JButton
         */
    private javax.swing.JButton getJButtonOk()
    {
        // Every component getter builds its component on the first call and returns the same
        // instance later; if construction fails, the error is reported and the field may stay
        // null.
        if (this.ivjJButtonOk == null) {
            try {
                this.ivjJButtonOk = new javax.swing.JButton();
                this.ivjJButtonOk.setName("JButtonOk");
                this.ivjJButtonOk.setText("Ok");
            }
            catch (Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJButtonOk;
    }

    /**
         * Return the JDialogContentPane property value.
         * @return javax.swing.JPanel
         */
    private javax.swing.JPanel getJDialogContentPane()
    {
        if (this.ivjJDialogContentPane == null) {
            try {
                this.ivjJDialogContentPane = new javax.swing.JPanel();
                this.ivjJDialogContentPane.setName("JDialogContentPane");
                this.ivjJDialogContentPane.setLayout(
                    new java.awt.BorderLayout());
                // Calling the getter again here is harmless because the field was already assigned
                // above, so the call returns at once.
                this.getJDialogContentPane().add(
                    this.getJPanelActions(),
                    "South");
                // Building the centre panel here is what creates the per-variable editors and
                // clears variablesRangesMap, so the map is consumed during construction.
                this.getJDialogContentPane().add(
                    this.getJPanelCenter(),
                    "Center");
            }
            catch (Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJDialogContentPane;
    }

    /**
         * Return the JLabelDefRanges property value.
         * @return javax.swing.JLabel
         */
    private javax.swing.JLabel getJLabelDefRanges()
    {
        if (this.ivjJLabelDefRanges == null) {
            try {
                this.ivjJLabelDefRanges = new javax.swing.JLabel();
                this.ivjJLabelDefRanges.setName("JLabelDefRanges");
                this.ivjJLabelDefRanges.setText("Please enter definition ranges :");
            }
            catch (Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJLabelDefRanges;
    }

    /**
         * Return the JLabelOutsideValue property value.
         * @return javax.swing.JLabel
         */
    private javax.swing.JLabel getJLabelOutsideValue()
    {
        if (this.ivjJLabelOutsideValue == null) {
            try {
                this.ivjJLabelOutsideValue = new javax.swing.JLabel();
                this.ivjJLabelOutsideValue.setName("JLabelOutsideValue");
                this.ivjJLabelOutsideValue.setText(
                    "Value taken outside of operands definition range : ");
            }
            catch (Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJLabelOutsideValue;
    }

    /**
         * Return the JPanelActions property value.
         * @return javax.swing.JPanel
         */
    private javax.swing.JPanel getJPanelActions()
    {
        if (this.ivjJPanelActions == null) {
            try {
                this.ivjJPanelActions = new javax.swing.JPanel();
                this.ivjJPanelActions.setName("JPanelActions");
                this.ivjJPanelActions.setLayout(
                    new java.awt.FlowLayout());
                // FlowLayout places components in the order they are added, so the name passed as
                // constraint does not affect placement.
                this.getJPanelActions().add(
                    this.getJButtonOk(),
                    this.getJButtonOk().getName());
            }
            catch (Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJPanelActions;
    }

    /**
         * Return the JPanelCenter property value.
         * @return javax.swing.JPanel
         */
    private javax.swing.JPanel getJPanelCenter()
    {
        if (this.ivjJPanelCenter == null) {
            try {
                this.ivjJPanelCenter = new javax.swing.JPanel();
                this.ivjJPanelCenter.setName("JPanelCenter");
                this.ivjJPanelCenter.setLayout(new java.awt.GridBagLayout());
                // label for definition ranges
                java.awt.GridBagConstraints
                    constraintsJLabelDefRanges =
                    new java.awt.GridBagConstraints();
                constraintsJLabelDefRanges.gridx = 0;
                constraintsJLabelDefRanges.gridy = 0;
                // The heading spans both grid columns on row 0, above the editor rows.
                constraintsJLabelDefRanges.gridwidth = 2;
                constraintsJLabelDefRanges.fill = java.awt.GridBagConstraints.HORIZONTAL;
                constraintsJLabelDefRanges.insets = new java.awt.Insets(4, 4, 4, 4);
                this.getJPanelCenter().add(
                    this.getJLabelDefRanges(),
                    constraintsJLabelDefRanges);
                // label for outside range value
                java.awt.GridBagConstraints
                    constraintsJLabelOutsideValue =
                    new java.awt.GridBagConstraints();
                constraintsJLabelOutsideValue.gridx = 0;
                // Row 10 places the outside-value row after the editor rows, which start at row 1;
                // GridBagLayout gives unused row indices no height, so gaps do not add space.
                constraintsJLabelOutsideValue.gridy = 10;
                constraintsJLabelOutsideValue.insets = new java.awt.Insets(4, 4, 4, 4);
                this.getJPanelCenter().add(
                    this.getJLabelOutsideValue(),
                    constraintsJLabelOutsideValue);
                // text field for outside value
                java.awt.GridBagConstraints
                    constraintsJTextFieldOutsideValue =
                    new java.awt.GridBagConstraints();
                constraintsJTextFieldOutsideValue.gridx = 1;
                constraintsJTextFieldOutsideValue.gridy = 10;
                constraintsJTextFieldOutsideValue.fill = java.awt.GridBagConstraints.HORIZONTAL;
                // Only the text field gets horizontal weight, so any extra dialog width goes to it
                // and not to its label.
                constraintsJTextFieldOutsideValue.weightx = 1.0;
                constraintsJTextFieldOutsideValue.insets = new java.awt.Insets(4, 4, 4, 4);
                this.getJPanelCenter().add(
                    this.getJTextFieldOutsideValue(),
                    constraintsJTextFieldOutsideValue);
                // UI for definition ranges of each variable in variablesRangesMap
                int gridY = 1;
                // Rows follow the iteration order of the given map; for example, three entries
                // land on grid rows 1, 2 and 3.
                for (Iterator<Map.Entry<Variable, DoubleRange>> it =
                    this.variablesRangesMap.entrySet().iterator();
                    it.hasNext();
                    ) {
                    Map.Entry<Variable, DoubleRange> entry = it.next();
                    Variable v = entry.getKey();
                    DoubleRange dr = entry.getValue();
                    // create GUI
                    DoubleRangeEditor drEditor = new DoubleRangeEditor();
                    // setLabel fires a "label" property change, which the editor copies into its
                    // visible label, so the row reads, for example, "x : min=… , max=…".
                    drEditor.setLabel(v.getSymbol() + " : ");
                    // Fills the editor's min and max fields from the stored range, so the user
                    // starts from the current values.
                    drEditor.setDoubleRange(dr);
                    // Keyed by the same Variable so that onButtonOk can pair each parsed range
                    // back to its variable.
                    this.editorsMap.put(v, drEditor);
                    // add GUI to panel
                    java.awt.GridBagConstraints
                        constraintsDoubleRangeEditor =
                        new java.awt.GridBagConstraints();
                    constraintsDoubleRangeEditor.gridx = 0;
                    constraintsDoubleRangeEditor.gridy = gridY;
                    constraintsDoubleRangeEditor.gridwidth = 2;
                    constraintsDoubleRangeEditor.fill = java.awt.GridBagConstraints.HORIZONTAL;
                    constraintsDoubleRangeEditor.insets =
                        new java.awt.Insets(4, 4, 4, 4);
                    this.getJPanelCenter().add(drEditor,
                        constraintsDoubleRangeEditor);
                    // Each entry gets its own row, one step further down.
                    gridY++;
                }
                // we don't need variablesRangesMap anymore
                this.variablesRangesMap = null;
            }
            catch (Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJPanelCenter;
    }

    /**
         * Return the JTextFieldOutsideValue property value.
         * @return javax.swing.JTextField
         */
    private javax.swing.JTextField getJTextFieldOutsideValue()
    {
        if (this.ivjJTextFieldOutsideValue == null) {
            try {
                this.ivjJTextFieldOutsideValue = new javax.swing.JTextField();
                this.ivjJTextFieldOutsideValue.setName(
                    "JTextFieldOutsideValue");
                // The initial text "0.0" matches the 0.0 the constructors put in outsideValue.
                this.ivjJTextFieldOutsideValue.setText("0.0");
            }
            catch (Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJTextFieldOutsideValue;
    }

    /**
     * Returns 0.0 if Ok was never pressed, NaN after a failed Ok, and otherwise the number the
     * user entered.
     */
    public double getOutsideValue()
    {
        return this.outsideValue;
    }

    /**
     * Returns null until an Ok succeeds, because the passed map is cleared while the dialog is
     * built; after a successful Ok it returns the new map built by onButtonOk.
     */
    public Map<Variable, DoubleRange> getRangesMap()
    {
        return this.variablesRangesMap;
    }

    /**
         * Passes exceptions thrown by the GUI code to the error handler.
         * @param exception java.lang.Throwable
         */
    private void handleException(Throwable exception)
    {
        JanisErrorHandler.catchError(exception);
    }

    /**
         * Initializes connections
         */
    private void initConnections()
        throws java.lang.Exception
    {
        // Runs after the content pane is set, so the Ok button already exists and is shown.
        this.getJButtonOk().addActionListener(this.ivjEventHandler);
    }

    /**
         * Initialize the class.
         */
    private void initialize()
    {
        try {
            this.setName("DefinitionRangesDialog");
            this.setDefaultCloseOperation(
                javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            this.setSize(426, 240);
            // Makes the dialog modal even when false was passed to a constructor.
            this.setModal(true);
            this.setTitle("Defitions ranges");
            // Setting the content pane builds every component, including the range editors, before
            // the listener is connected.
            this.setContentPane(this.getJDialogContentPane());
            this.initConnections();
            Frames.initializeJDialog(this);
        }
        catch (java.lang.Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
         * Saves the dialog's window values before disposing it.
         */
    @Override
    public void dispose()
    {
        // dispose is reached both from a successful Ok and from the close button
        // (DISPOSE_ON_CLOSE), so the window values are saved on either path.
        Frames.saveValues(this);
        super.dispose();
    }

    /**
         * Starts the application.
         * @param args java.lang.String[] An array of command-line arguments
         */
    public static void main(java.lang.String[] args)
    {
        try {
            DefinitionRangesDialog aDefinitionRangesDialog;
            // Uses the default constructor, so the test dialog shows only the heading and the
            // outside-value row.
            aDefinitionRangesDialog =
                new DefinitionRangesDialog();
            aDefinitionRangesDialog.setModal(true);
            aDefinitionRangesDialog.addWindowListener(
                new java.awt.event.WindowAdapter()
            {
                @Override
                public void windowClosing(java.awt.event.WindowEvent e)
                {
                    // Closing the standalone test dialog exits the JVM.
                    System.exit(0);
                }
            });
            java.awt.Insets insets = aDefinitionRangesDialog.getInsets();
            // Widens the size by the window insets so the 426×240 size set in initialize applies
            // to the inner area.
            aDefinitionRangesDialog.setSize(
                aDefinitionRangesDialog.getWidth()
                    + insets.left
                    + insets.right,
                aDefinitionRangesDialog.getHeight()
                    + insets.top
                    + insets.bottom);
            aDefinitionRangesDialog.setVisible(true);
        }
        catch (Throwable exception) {
            System.err.println(
                "Exception occurred in main() of javax.swing.JDialog");
            exception.printStackTrace(System.out);
        }
    }

    /**
         * onButtonOk.
         */
    public void onButtonOk()
    {
        // initialize variables map and outside value to "error" value
        this.variablesRangesMap = new HashMap<Variable, DoubleRange>();
        // Starts from the failure state, so any early return leaves NaN here.
        this.outsideValue = Double.NaN;
        // try to get outside value
        String
            strOutside =
            this.getJTextFieldOutsideValue().getText().trim();
        Double outside = null;
        try {
            // Parsed by Double's own string rules after trimming, for example " 2.5 " gives 2.5;
            // the range editors parse with ScientificNotation instead.
            outside = new Double(strOutside);
        }
        catch (NumberFormatException e) {
            // display an error to user
            JOptionPane.showMessageDialog(
                this,
                "Bad default value",
                "Definitions ranges",
                JOptionPane.ERROR_MESSAGE);
            // get Focus and return
            this.getJTextFieldOutsideValue().requestFocus();
            // The map is nulled and the value set to NaN, and because dispose is skipped the
            // dialog stays open for correction.
            this.variablesRangesMap = null;
            this.outsideValue = Double.NaN;
            return;
        }
        // The outside value is recorded before the ranges are checked, but a later range error
        // resets it to NaN.
        this.outsideValue = outside.doubleValue();
        // try to get each definition range
        for (Iterator<Map.Entry<Variable, DoubleRangeEditor>> it =
            this.editorsMap.entrySet().iterator();
            it.hasNext();
            ) {
            // The first editor that throws ends the loop; ranges already parsed are dropped when
            // the map is set to null.
            Map.Entry<Variable, DoubleRangeEditor> entry = it.next();
            Variable v = entry.getKey();
            DoubleRangeEditor drEditor = entry.getValue();
            try {
                DoubleRange dr = drEditor.getDoubleRange();
                // The map is keyed by the same Variable objects as editorsMap.
                this.variablesRangesMap.put(v, dr);
            }
            catch (DoubleRangeEditor.EditException e) {
                // display an error to user
                JOptionPane.showMessageDialog(
                    this,
                    e.getMessage(),
                    "Definitions ranges",
                    JOptionPane.ERROR_MESSAGE);
                // get Focus and return
                e.getFocus().requestFocus();
                // The exception names the text field to focus, so the cursor goes to the min or
                // max field that caused the error.
                this.variablesRangesMap = null;
                this.outsideValue = Double.NaN;
                return;
            }
        }
        // everything's OK ... close dialog
        this.dispose();
    }
}

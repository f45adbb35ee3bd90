/*
 * A panel that edits a DoubleRange as a caption label and two text fields, min and max.
 * setDoubleRange writes both bounds as text. getDoubleRange parses them with
 * ScientificNotation.parseDouble, checks min <= max and throws EditException carrying the field to
 * focus. The label property (fieldLabel) and the visible JLabel1 text are kept equal by
 * property-change events in both directions, with a flag that stops each copy from echoing back.
 * Only the no-argument constructor calls initialize; the other constructors make a plain panel
 * with no child components or listeners.
 */
package org.brametro.janis.app.gui.computation;

import javax.swing.JComponent;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisException;
import org.brametro.janis.ui.ScientificNotation;
import org.brametro.math.DoubleRange;

/**
 * <b>org.brametro.janis.app.gui.computation::DoubleRangeEditor</b>
 *
 * simple graphical editor for <code>DoubleRange </code>
 */
public class DoubleRangeEditor
    extends javax.swing.JPanel
{
    /**
     * Raised by getDoubleRange to report an invalid entry; it carries both the message and the
     * text field that should receive focus.
     */
    public static class EditException
        extends JanisException
    {
        public static final long serialVersionUID = 5350643909130537284L;
        private final JComponent focus;
        public EditException(String message, JComponent focus)
        {
            super(message);
            this.focus = focus;
        }
        public JComponent getFocus()
        {
            return this.focus;
        }
    }
    /**
     * Is true while one direction of the label/text synchronisation runs, so the property event
     * caused by that copy does not copy back again.
     */
    private boolean ivjConnPtoP1Aligning = false;
    private String fieldLabel = "";
    /**
     * Sends a "text" change on JLabel1 to connPtoP1SetTarget and a "label" change on this panel to
     * connPtoP1SetSource; other property events are ignored.
     */
    class IvjEventHandler
        implements java.beans.PropertyChangeListener
    {
        @Override
        public void propertyChange(java.beans.PropertyChangeEvent evt)
        {
            if (evt.getSource() == DoubleRangeEditor.this.getJLabel1()
                && "text".equals(evt.getPropertyName())) {
                DoubleRangeEditor.this.connPtoP1SetTarget();
            }
            if (evt.getSource() == DoubleRangeEditor.this
                && "label".equals(evt.getPropertyName())) {
                DoubleRangeEditor.this.connPtoP1SetSource();
            }
        }
    };
    IvjEventHandler ivjEventHandler = new IvjEventHandler();
    private javax.swing.JLabel ivjJLabel1 = null;
    private javax.swing.JLabel ivjJLabelMax = null;
    private javax.swing.JLabel ivjJLabelMin = null;
    private javax.swing.JTextField ivjJTextFieldMax = null;
    private javax.swing.JTextField ivjJTextFieldMin = null;

    /**
         * DoubleRangeEditor default constructor.
         */
    public DoubleRangeEditor() {
        super();
        initialize();
    }

    /**
         * DoubleRangeEditor constructor with given layout.
         */
    public DoubleRangeEditor(java.awt.LayoutManager layout) {
        // This constructor and the next two skip initialize, so no fields or labels are added and
        // the label synchronisation is not connected.
        super(layout);
    }

    /**
         * DoubleRangeEditor constructor with given layout and double buffering.
         */
    public DoubleRangeEditor(
        java.awt.LayoutManager layout,
        boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    /**
         * DoubleRangeEditor constructor with given double buffering.
         */
    public DoubleRangeEditor(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    /**
         * connPtoP1SetSource:  (DoubleRangeEditor.label <--> JLabel1.text)
         */
    private void connPtoP1SetSource()
    {
        try {
            if (!ivjConnPtoP1Aligning) {
                ivjConnPtoP1Aligning = true;
                // Setting the text fires a "text" event whose handler calls connPtoP1SetTarget,
                // which finds the flag set and does nothing.
                this.getJLabel1().setText(this.getLabel());
                ivjConnPtoP1Aligning = false;
            }
        }
        catch (Throwable ivjExc) {
            // The flag is cleared on failure too, otherwise every later synchronisation would be
            // skipped.
            ivjConnPtoP1Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
         * connPtoP1SetTarget:  (DoubleRangeEditor.label <--> JLabel1.text)
         */
    private void connPtoP1SetTarget()
    {
        try {
            if (!ivjConnPtoP1Aligning) {
                ivjConnPtoP1Aligning = true;
                // setLabel fires a "label" event whose handler calls connPtoP1SetSource, which is
                // blocked by the flag during this copy.
                this.setLabel(this.getJLabel1().getText());
                ivjConnPtoP1Aligning = false;
            }
        }
        catch (Throwable ivjExc) {
            ivjConnPtoP1Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * Return the new <code>DoubleRange </code> according to
     * user's entries.
     * @return org.brametro.math.DoubleRange
     */
    public DoubleRange getDoubleRange()
        throws EditException
    {
        // try get max and min values from text fields
        String strMin = this.getJTextFieldMin().getText().trim();
        // Both texts are trimmed first, so surrounding spaces in either field do not cause a parse
        // failure.
        String strMax = this.getJTextFieldMax().getText().trim();
        Double min = null;
        try {
            // A NumberFormatException becomes an EditException that names this editor's label and
            // points focus at the min field.
            min = ScientificNotation.parseDouble(strMin);
        }
        catch (NumberFormatException e) {
            throw new EditException(
                "Please enter valid value for " + this.getLabel() + " min",
                this.getJTextFieldMin());
        }
        Double max;
        try {
            max = ScientificNotation.parseDouble(strMax);
        }
        catch (NumberFormatException e) {
            // Same handling for max, with focus on the max field; min is always checked first, so
            // when both are bad only min is reported.
            throw new EditException(
                "Please enter valid value for " + this.getLabel() + " max",
                this.getJTextFieldMax());
        }
        // Equal bounds pass, for example min 2 and max 2 give the range [2, 2]; min 3 and max 1
        // throws, with focus on the min field.
        if (min.doubleValue() > max.doubleValue()) {
            throw new EditException(
                "Please enter a valid range for " + this.getLabel() + " (min <= max)",
                this.getJTextFieldMin());
        }
        // Builds a new range from the two parsed values each time it is called.
        return new DoubleRange(min.doubleValue(), max.doubleValue());
    }

    /**
         * Return the JLabel1 property value.
         * @return javax.swing.JLabel
         */
    private javax.swing.JLabel getJLabel1()
    {
        if (ivjJLabel1 == null) {
            try {
                ivjJLabel1 = new javax.swing.JLabel();
                ivjJLabel1.setName("JLabel1");
                // The placeholder text becomes the label property during initConnections, so
                // getLabel returns "JLabel1" until setLabel is called.
                ivjJLabel1.setText("JLabel1");
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJLabel1;
    }

    /**
         * Return the JLabelMax property value.
         * @return javax.swing.JLabel
         */
    private javax.swing.JLabel getJLabelMax()
    {
        if (ivjJLabelMax == null) {
            try {
                ivjJLabelMax = new javax.swing.JLabel();
                ivjJLabelMax.setName("JLabelMax");
                // With the min text, one row reads "<label> min=[…] , max=[…]" from left to right.
                ivjJLabelMax.setText(", max=");
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJLabelMax;
    }

    /**
         * Return the JLabelMin property value.
         * @return javax.swing.JLabel
         */
    private javax.swing.JLabel getJLabelMin()
    {
        if (ivjJLabelMin == null) {
            try {
                ivjJLabelMin = new javax.swing.JLabel();
                ivjJLabelMin.setName("JLabelMin");
                ivjJLabelMin.setText("min=");
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJLabelMin;
    }

    /**
         * Return the JTextFieldMax property value.
         * @return javax.swing.JTextField
         */
    private javax.swing.JTextField getJTextFieldMax()
    {
        if (ivjJTextFieldMax == null) {
            try {
                ivjJTextFieldMax = new javax.swing.JTextField();
                ivjJTextFieldMax.setName("JTextFieldMax");
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJTextFieldMax;
    }

    /**
         * Return the JTextFieldMin property value.
         * @return javax.swing.JTextField
         */
    private javax.swing.JTextField getJTextFieldMin()
    {
        if (ivjJTextFieldMin == null) {
            try {
                ivjJTextFieldMin = new javax.swing.JTextField();
                ivjJTextFieldMin.setName("JTextFieldMin");
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJTextFieldMin;
    }

    /**
     * Return the current label of this
     * <code>DoubleRangeEditor</code>.
     * @return java.lang.String
     */
    public java.lang.String getLabel()
    {
        return fieldLabel;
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
        // Both listeners are attached before the first copy, so the copy's event reaches the
        // handler and is then suppressed by the flag.
        this.getJLabel1().addPropertyChangeListener(ivjEventHandler);
        this.addPropertyChangeListener(ivjEventHandler);
        // Copies JLabel1's initial text into the label property, so both start equal.
        connPtoP1SetTarget();
    }

    /**
         * Initialize the class.
         */
    private void initialize()
    {
        try {
            this.setName("DoubleRangeEditor");
            this.setLayout(new java.awt.GridBagLayout());
            // main uses this 327×59 size for its test frame.
            this.setSize(327, 59);
            // label
            java.awt.GridBagConstraints constraintsJLabel1 = new java.awt.GridBagConstraints();
            constraintsJLabel1.gridx = 0;
            constraintsJLabel1.gridy = 0;
            constraintsJLabel1.insets = new java.awt.Insets(4, 4, 4, 4);
            this.add(this.getJLabel1(), constraintsJLabel1);
            // min (label)
            java.awt.GridBagConstraints
                constraintsJLabelMin =
                new java.awt.GridBagConstraints();
            constraintsJLabelMin.gridx = 1;
            constraintsJLabelMin.gridy = 0;
            constraintsJLabelMin.insets = new java.awt.Insets(4, 4, 4, 4);
            this.add(this.getJLabelMin(), constraintsJLabelMin);
            // min (value)
            java.awt.GridBagConstraints
                constraintsJTextFieldMin =
                new java.awt.GridBagConstraints();
            constraintsJTextFieldMin.gridx = 2;
            constraintsJTextFieldMin.gridy = 0;
            constraintsJTextFieldMin.fill =
                java.awt.GridBagConstraints.HORIZONTAL;
            // Both text fields have weightx 1.0, so extra width is split equally between min and
            // max while the labels keep their natural width.
            constraintsJTextFieldMin.weightx = 1.0;
            constraintsJTextFieldMin.insets = new java.awt.Insets(4, 4, 4, 4);
            this.add(this.getJTextFieldMin(), constraintsJTextFieldMin);
            // max (label)
            java.awt.GridBagConstraints
                constraintsJLabelMax =
                new java.awt.GridBagConstraints();
            constraintsJLabelMax.gridx = 3;
            constraintsJLabelMax.gridy = 0;
            constraintsJLabelMax.insets = new java.awt.Insets(4, 4, 4, 4);
            this.add(this.getJLabelMax(), constraintsJLabelMax);
            // max (value)
            java.awt.GridBagConstraints
                constraintsJTextFieldMax =
                new java.awt.GridBagConstraints();
            constraintsJTextFieldMax.gridx = 4;
            constraintsJTextFieldMax.gridy = 0;
            constraintsJTextFieldMax.fill =
                java.awt.GridBagConstraints.HORIZONTAL;
            constraintsJTextFieldMax.weightx = 1.0;
            constraintsJTextFieldMax.insets = new java.awt.Insets(4, 4, 4, 4);
            this.add(this.getJTextFieldMax(), constraintsJTextFieldMax);
            // Connections are made only after every child component is added to the panel.
            this.initConnections();
        }
        catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
         * Starts the application.
         * @param args java.lang.String[] An array of command-line arguments
         */
    public static void main(java.lang.String[] args)
    {
        try {
            javax.swing.JFrame frame = new javax.swing.JFrame();
            DoubleRangeEditor aDoubleRangeEditor;
            aDoubleRangeEditor = new DoubleRangeEditor();
            frame.setContentPane(aDoubleRangeEditor);
            // The frame takes the panel's preset size and is then grown by the frame insets below.
            frame.setSize(aDoubleRangeEditor.getSize());
            frame.addWindowListener(new java.awt.event.WindowAdapter()
            {
                @Override
                public void windowClosing(java.awt.event.WindowEvent e)
                {
                    System.exit(0);
                }
            });
            java.awt.Insets insets = frame.getInsets();
            frame.setSize(
                frame.getWidth() + insets.left + insets.right,
                frame.getHeight() + insets.top + insets.bottom);
            frame.setVisible(true);
        }
        catch (Throwable exception) {
            System.err.println(
                "Exception occurred in main() of javax.swing.JPanel");
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Set this <code>DoubleRangeEditor </code>'s
     * value.
     * @param dr org.brametro.math.DoubleRange
     */
    public void setDoubleRange(DoubleRange dr)
    {
        // Bounds are written with Double.toString, for example the range 0 to 1 shows as "0.0" and
        // "1.0", and 0.0001 shows as "1.0E-4".
        this.getJTextFieldMin().setText(Double.toString(dr.getMin()));
        this.getJTextFieldMax().setText(Double.toString(dr.getMax()));
    }

    /**
     * Set this <code>DoubleRangeEditor</code>'s
     * label.
     * @param label java.lang.String
     */
    public void setLabel(java.lang.String label)
    {
        String oldValue = this.fieldLabel;
        this.fieldLabel = label;
        // PropertyChangeSupport fires nothing when old and new are equal and non-null, so setting
        // the same text again does not touch JLabel1.
        this.firePropertyChange("label", oldValue, label);
    }
}

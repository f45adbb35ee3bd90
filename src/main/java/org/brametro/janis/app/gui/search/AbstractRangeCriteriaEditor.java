/*
 * Panel for editing a numeric range, with a label and text field for the minimum and for the
 * maximum, shown on one row or two. Bean-style properties (labelMin, labelMax, title,
 * verticalLayout, variableSymbol) fire property changes. The inner handler listens to both the
 * panel and the two labels, so label texts and properties stay in step in both directions. A title
 * change sets a titled border, and a verticalLayout change re-adds the four components with new
 * grid constraints. Subclasses read the user's input through the protected text-field getters.
 */
package org.brametro.janis.app.gui.search;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;

/**
 * Class AbstractRangeCriteriaEditor.
 */
public abstract class AbstractRangeCriteriaEditor extends JPanel implements CriteriaEditor {
    /** The JLabelMin property. */
    private JLabel jLabelMin = null;

    /**
     * Created lazily; subclasses read the entered minimum through getJTextFieldMin.
     */
    private JTextField jTextFieldMin = null;

    /** The labelMin property. */
    private String fieldLabelMin = "";

    /** The JLabelMax property. */
    private JLabel jLabelMax = null;

    private JTextField jTextFieldMax = null;

    /** The labelMax property. */
    private String fieldLabelMax = "";

    /** The title property. */
    private String fieldTitle = "";

    /** The variableSymbol property. */
    private String fieldVariableSymbol = "";

    /** Keeps the labels in sync with their properties and reacts to title and layout changes. */
    class IvjEventHandler implements PropertyChangeListener {
        /**
         * Sorts events by source and property name: changes to the panel's own properties go to
         * the labels or the layout, and label text changes go back to the properties.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            final String propertyName = evt.getPropertyName();
            if ((evt.getSource() == AbstractRangeCriteriaEditor.this)
                    && "labelMin".equals(propertyName))
                connPtoP1SetTarget();
            if ((evt.getSource() == getJLabelMin())
                    && "text".equals(propertyName))
                connPtoP1SetSource();
            if ((evt.getSource() == AbstractRangeCriteriaEditor.this)
                    && "labelMax".equals(propertyName))
                connPtoP2SetTarget();
            if ((evt.getSource() == getJLabelMax())
                    && "text".equals(propertyName))
                connPtoP2SetSource();
            if ((evt.getSource() == AbstractRangeCriteriaEditor.this)
                    && "title".equals(propertyName))
                connEtoC1();
            if ((evt.getSource() == AbstractRangeCriteriaEditor.this)
                    && "verticalLayout".equals(propertyName))
                connEtoC2();
        }
    }

    /**
     * One handler registered on the panel and on both labels by initConnections.
     */
    IvjEventHandler ivjEventHandler = new IvjEventHandler();

    /**
     * Set while a min label/property sync is running, so the echo event it causes is ignored.
     * Example: setLabelMin("a") fires labelMin, the target sync sets the label text, the label
     * fires text, and the source sync sees the flag and stops.
     */
    private boolean ivjConnPtoP1Aligning = false;

    private boolean ivjConnPtoP2Aligning = false;

    /** The verticalLayout property. */
    private boolean fieldVerticalLayout = false;

    /**
     * Constructor.
     */
    public AbstractRangeCriteriaEditor() {
        super();
        initialize();
    }

    /**
     * Constructor.
     * 
     * @param layout
     */
    public AbstractRangeCriteriaEditor(final LayoutManager layout) {
        // Unlike the no-arg constructor, this one does not call initialize, so no labels, fields
        // or listeners are set up.
        super(layout);
    }

    /**
     * Constructor.
     * 
     * @param layout
     * @param isDoubleBuffered
     */
    public AbstractRangeCriteriaEditor(final LayoutManager layout, final boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    /**
     * Constructor.
     * 
     * @param isDoubleBuffered
     */
    public AbstractRangeCriteriaEditor(final boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    /**
     * The initialize method.
     */
    private void initialize() {
        try {
            setName("AbstractRangeCriteriaEditor");
            java.awt.GridBagConstraints gbc = null;

            final GridBagLayout layout = new GridBagLayout();
            setLayout(layout);
            setSize(370, 43);
            // One constraints object is reused for all four adds, so values left over from earlier
            // adds, such as fill and weightx, carry over to the labels.
            gbc = new java.awt.GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new java.awt.Insets(4, 4, 2, 0);
            add(getJTextFieldMin(), gbc);

            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new java.awt.Insets(2, 4, 4, 0);
            add(getJTextFieldMax(), gbc);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = java.awt.GridBagConstraints.EAST;
            gbc.insets = new java.awt.Insets(4, 4, 2, 4);
            add(getJLabelMin(), gbc);

            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.anchor = java.awt.GridBagConstraints.EAST;
            gbc.insets = new java.awt.Insets(2, 4, 4, 4);
            add(getJLabelMax(), gbc);
            // Listeners are attached only after the components exist, since initConnections reads
            // the labels at once.
            initConnections();
        } catch (final Throwable ivjExc) {
            handleException(ivjExc);
        }
        // Runs outside the try block and re-adds all four components using the verticalLayout
        // value (false by default), so the two-row placement above is replaced by a single row.
        integerRangeCriteriaEditor_VerticalLayout(fieldVerticalLayout);
    }

    private void handleException(final Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    private void initConnections() throws Exception {
        addPropertyChangeListener(ivjEventHandler);
        getJLabelMin().addPropertyChangeListener(ivjEventHandler);
        getJLabelMax().addPropertyChangeListener(ivjEventHandler);
        // Pushes the current property values into the labels; because labelMin and labelMax start
        // as empty strings, this replaces the initial "min" and "max" texts with empty text.
        connPtoP1SetTarget();
        connPtoP2SetTarget();
    }

    /**
     * Return the JLabelMin property value.
     * 
     * @return JLabel
     */
    private JLabel getJLabelMin() {
        // Lazy creation; if construction fails, the error goes to the error handler and null can
        // be returned.
        if (jLabelMin == null)
            try {
                jLabelMin = new JLabel();
                jLabelMin.setName("JLabelMin");
                jLabelMin.setText("min");
            } catch (final Throwable ivjExc) {
                handleException(ivjExc);
            }
        return jLabelMin;
    }

    /**
     * Return the JLabelMax property value.
     * 
     * @return JLabel
     */
    private JLabel getJLabelMax() {
        if (jLabelMax == null)
            try {
                jLabelMax = new JLabel();
                jLabelMax.setName("JLabelMax");
                jLabelMax.setText("max");
            } catch (final Throwable ivjExc) {
                handleException(ivjExc);
            }
        return jLabelMax;
    }

    /**
     * Return the jTextFieldMin property value.
     * 
     * @return JTextField
     */
    protected JTextField getJTextFieldMin() {
        if (jTextFieldMin == null)
            try {
                jTextFieldMin = new JTextField();
                jTextFieldMin.setName("JTextFieldMin");
                jTextFieldMin.setColumns(8);
            } catch (final Throwable ivjExc) {
                handleException(ivjExc);
            }
        return jTextFieldMin;
    }

    /**
     * Return the jTextFieldMax property value.
     * 
     * @return JTextField
     */
    protected JTextField getJTextFieldMax() {
        if (jTextFieldMax == null)
            try {
                jTextFieldMax = new JTextField();
                jTextFieldMax.setName("JTextFieldMax");
                jTextFieldMax.setColumns(8);
            } catch (final Throwable ivjExc) {
                handleException(ivjExc);
            }
        return jTextFieldMax;
    }

    /**
     * Return the labelMin property value.
     * 
     * @return String
     */
    public String getLabelMin() {
        return fieldLabelMin;
    }

    /**
     * Set the labelMin property value.
     * 
     * @param labelMin
     *            The new value for the property.
     */
    public void setLabelMin(final String labelMin) {
        final String oldValue = fieldLabelMin;
        fieldLabelMin = labelMin;
        // Firing labelMin makes the handler copy the new text into the min label; no event fires
        // when the old and new values are equal and not null.
        firePropertyChange("labelMin", oldValue, labelMin);
    }

    /**
     * Return the labelMax property value.
     * 
     * @return String
     */
    public String getLabelMax() {
        return fieldLabelMax;
    }

    /**
     * Set the labelMax property value.
     * 
     * @param labelMax
     *            The new value for the property.
     */
    public void setLabelMax(final String labelMax) {
        final String oldValue = fieldLabelMax;
        fieldLabelMax = labelMax;
        firePropertyChange("labelMax", oldValue, labelMax);
    }

    /**
     * Return the title property value.
     * 
     * @return String
     */
    public String getTitle() {
        return fieldTitle;
    }

    /**
     * Set the title property value.
     * 
     * @param title
     *            The new value for the property.
     */
    public void setTitle(final String title) {
        final String oldValue = fieldTitle;
        fieldTitle = title;
        firePropertyChange("title", oldValue, title);
    }

    /**
     * Shows the title in a titled border.
     */
    public void integerRangeCriteriaEditor_Title(final String newTitle) {
        // Replaces the border on every call, so only the latest title is shown.
        setBorder(new TitledBorder(newTitle));
    }

    /**
     * Return the variableSymbol property value.
     * 
     * @return String
     */
    public String getVariableSymbol() {
        return fieldVariableSymbol;
    }

    /**
     * Set the variableSymbol property value.
     * 
     * @param variableSymbol
     *            The new value for the property.
     */
    public void setVariableSymbol(final String variableSymbol) {
        final String oldValue = fieldVariableSymbol;
        fieldVariableSymbol = variableSymbol;
        // The handler does not react to variableSymbol, so this only stores the value and notifies
        // outside listeners.
        firePropertyChange("variableSymbol", oldValue, variableSymbol);
    }

    /**
     * Return the verticalLayout property value.
     * 
     * @return boolean
     */
    public boolean getVerticalLayout() {
        return fieldVerticalLayout;
    }

    /**
     * Set the verticalLayout property value.
     * 
     * @param verticalLayout
     *            The new value for the property.
     */
    public void setVerticalLayout(final boolean verticalLayout) {
        final boolean oldValue = fieldVerticalLayout;
        fieldVerticalLayout = verticalLayout;
        // A real change reaches connEtoC2, which rebuilds the grid placement.
        firePropertyChange("verticalLayout", oldValue, verticalLayout);
    }

    /**
     * Lays out min and max either on two rows or on a single row.
     */
    public void integerRangeCriteriaEditor_VerticalLayout(final boolean verticalLayout) {
        // Fresh constraints start with defaults (no fill, zero weight, zero insets), so only the
        // fields set below differ for each component.
        final GridBagConstraints constraintsJLabelMin = new GridBagConstraints();
        final GridBagConstraints constraintsJTextFieldMin = new GridBagConstraints();
        final GridBagConstraints constraintsJLabelMax = new GridBagConstraints();
        final GridBagConstraints constraintsJTextFieldMax = new GridBagConstraints();

        // Components are removed first so that each is added back with only the new constraints.
        remove(getJLabelMin());
        remove(getJTextFieldMin());
        remove(getJLabelMax());
        remove(getJTextFieldMax());

        // Vertical: labels in column 0 and fields in column 1, with min on row 0 and max on row 1.
        if (verticalLayout) {
            constraintsJLabelMin.gridx = 0;
            constraintsJLabelMin.gridy = 0;
            constraintsJLabelMin.anchor = GridBagConstraints.EAST;

            constraintsJTextFieldMin.gridx = 1;
            constraintsJTextFieldMin.gridy = 0;
            constraintsJTextFieldMin.fill = GridBagConstraints.HORIZONTAL;
            constraintsJTextFieldMin.weightx = 1.0;
            constraintsJTextFieldMin.insets = new Insets(2, 4, 2, 0);

            constraintsJLabelMax.gridx = 0;
            constraintsJLabelMax.gridy = 1;
            constraintsJLabelMax.anchor = GridBagConstraints.EAST;

            constraintsJTextFieldMax.gridx = 1;
            constraintsJTextFieldMax.gridy = 1;
            constraintsJTextFieldMax.fill = GridBagConstraints.HORIZONTAL;
            constraintsJTextFieldMax.weightx = 1.0;
            constraintsJTextFieldMax.insets = new Insets(2, 4, 2, 0);
        } else {
            constraintsJLabelMin.gridx = 0;
            constraintsJLabelMin.gridy = 0;

            constraintsJTextFieldMin.gridx = 1;
            constraintsJTextFieldMin.gridy = 0;
            constraintsJTextFieldMin.fill = GridBagConstraints.HORIZONTAL;
            constraintsJTextFieldMin.weightx = 1.0;
            constraintsJTextFieldMin.insets = new Insets(0, 4, 0, 0);

            constraintsJLabelMax.gridx = 2;
            constraintsJLabelMax.gridy = 0;
            constraintsJLabelMax.insets = new Insets(0, 4, 0, 0);

            constraintsJTextFieldMax.gridx = 3;
            constraintsJTextFieldMax.gridy = 0;
            constraintsJTextFieldMax.fill = GridBagConstraints.HORIZONTAL;
            constraintsJTextFieldMax.weightx = 1.0;
            constraintsJTextFieldMax.insets = new Insets(0, 4, 0, 0);
        }

        add(getJLabelMin(), constraintsJLabelMin);
        add(getJTextFieldMin(), constraintsJTextFieldMin);
        add(getJLabelMax(), constraintsJLabelMax);
        add(getJTextFieldMax(), constraintsJTextFieldMax);
    }

    private void connEtoC1() {
        try {
            // String.valueOf turns a null title into the text "null" instead of failing.
            integerRangeCriteriaEditor_Title(String.valueOf(getTitle()));
        } catch (final Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void connEtoC2() {
        try {
            integerRangeCriteriaEditor_VerticalLayout(getVerticalLayout());
        } catch (final Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void connPtoP1SetSource() {
        try {
            if (!ivjConnPtoP1Aligning) {
                ivjConnPtoP1Aligning = true;
                setLabelMin(getJLabelMin().getText());
                ivjConnPtoP1Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            // Clears the flag on failure as well; otherwise a single exception would turn off min
            // syncing for good.
            ivjConnPtoP1Aligning = false;
            handleException(ivjExc);
        }
    }

    private void connPtoP1SetTarget() {
        try {
            if (!ivjConnPtoP1Aligning) {
                ivjConnPtoP1Aligning = true;
                getJLabelMin().setText(getLabelMin());
                ivjConnPtoP1Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            ivjConnPtoP1Aligning = false;
            handleException(ivjExc);
        }
    }

    private void connPtoP2SetSource() {
        try {
            if (!ivjConnPtoP2Aligning) {
                ivjConnPtoP2Aligning = true;
                setLabelMax(getJLabelMax().getText());
                ivjConnPtoP2Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            ivjConnPtoP2Aligning = false;
            handleException(ivjExc);
        }
    }

    private void connPtoP2SetTarget() {
        try {
            if (!ivjConnPtoP2Aligning) {
                ivjConnPtoP2Aligning = true;
                getJLabelMax().setText(getLabelMax());
                ivjConnPtoP2Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            ivjConnPtoP2Aligning = false;
            handleException(ivjExc);
        }
    }

    @Override
    public void reset() {
        getJTextFieldMin().setText("");
        getJTextFieldMax().setText("");
    }
}

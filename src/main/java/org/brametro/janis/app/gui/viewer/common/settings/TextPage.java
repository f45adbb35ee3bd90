package org.brametro.janis.app.gui.viewer.common.settings;

import javax.swing.JToggleButton;

import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;

/**
 * Text settings page
 */
public class TextPage extends javax.swing.JPanel
{

    private javax.swing.ButtonGroup buttonGroupAlignment;

    private org.brametro.janis.app.gui.viewer.common.settings.JManagedText jManagedText;

    private javax.swing.JPanel jPanelTextAlignment;

    private org.brametro.janis.app.gui.viewer.common.settings.JTextOrientation jTextOrientation;

    private javax.swing.JToggleButton jToggleButtonCenter;

    private javax.swing.JToggleButton jToggleButtonLeft;

    private javax.swing.JToggleButton jToggleButtonRight;

    /**
     * Default constructor
     */
    public TextPage()
    {
        initComponents();
    }

    /**
     * Builds the layout: orientation and alignment panels side by side in row 1, and the managed
     * text area below them across both columns.
     */
    private void initComponents()
    {
        buttonGroupAlignment = new javax.swing.ButtonGroup();
        jTextOrientation = new org.brametro.janis.app.gui.viewer.common.settings.JTextOrientation();
        jPanelTextAlignment = new javax.swing.JPanel();
        jToggleButtonLeft = new javax.swing.JToggleButton();
        jToggleButtonCenter = new javax.swing.JToggleButton();
        jToggleButtonRight = new javax.swing.JToggleButton();
        jManagedText = new org.brametro.janis.app.gui.viewer.common.settings.JManagedText();

        setLayout(new java.awt.GridBagLayout());

        jTextOrientation.setBorder(javax.swing.BorderFactory.createTitledBorder("Orientation"));
        jTextOrientation.setOpaque(false);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 5);
        add(jTextOrientation, gridBagConstraints);

        jPanelTextAlignment.setBorder(javax.swing.BorderFactory.createTitledBorder("Alignment"));
        // The alignment panel and its buttons start disabled; initWithSettings only selects a
        // button and never enables them.
        jPanelTextAlignment.setEnabled(false);
        jPanelTextAlignment.setOpaque(false);

        // The button group keeps at most one alignment selected at a time.
        buttonGroupAlignment.add(jToggleButtonLeft);
        jToggleButtonLeft.setText("Left");
        jToggleButtonLeft.setEnabled(false);
        jPanelTextAlignment.add(jToggleButtonLeft);

        buttonGroupAlignment.add(jToggleButtonCenter);
        jToggleButtonCenter.setText("Center");
        jToggleButtonCenter.setEnabled(false);

        jPanelTextAlignment.add(jToggleButtonCenter);

        buttonGroupAlignment.add(jToggleButtonRight);
        jToggleButtonRight.setText("Right");
        jToggleButtonRight.setEnabled(false);
        jPanelTextAlignment.add(jToggleButtonRight);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 10, 10);
        add(jPanelTextAlignment, gridBagConstraints);

        jManagedText.setOpaque(false);
        // gridx 0 and gridy 2 place this component below the orientation and alignment panels.
        // gridwidth 2 makes it span both columns, and weighty gives it all the extra vertical
        // space.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jManagedText, gridBagConstraints);
    }

    /**
     * Initialize the page with values from a {@link TextBoxSettings} object
     * 
     * @param textBoxSettings the TextBoxSettings object
     */
    public void initWithSettings(TextBoxSettings textBoxSettings)
    {
        jTextOrientation.setSelectedOrientation(textBoxSettings.getOrientation());
        // 1 = left, 2 = center, 3 = right
        switch (textBoxSettings.getAlignment())
        {
            case TextBoxSettings.ALIGNMENT_LEFT:
                jToggleButtonLeft.setSelected(true);
                break;
            case TextBoxSettings.ALIGNMENT_CENTER:
                jToggleButtonCenter.setSelected(true);
                break;
            case TextBoxSettings.ALIGNMENT_RIGHT:
                jToggleButtonRight.setSelected(true);
                break;
            default:
                throw new IllegalArgumentException("Unexpected text alignment : " + textBoxSettings.getAlignment());
        }
    }

    /**
     * Get the {@link JManagedText} component
     * 
     * @return the JManagedText component
     */
    public JManagedText getJManagedText()
    {
        return jManagedText;
    }

    /**
     * Get the {@link JTextOrientation} component
     * 
     * @return the JTextOrientation component
     */
    public JTextOrientation getJTextOrientation()
    {
        return jTextOrientation;
    }

    /**
     * Get the "align center" toggle button
     * 
     * @return the "align center" toggle button
     */
    public JToggleButton getJToggleButtonCenter()
    {
        return jToggleButtonCenter;
    }

    /**
     * Get the "align left" toggle button
     * 
     * @return the "align left" toggle button
     */
    public JToggleButton getJToggleButtonLeft()
    {
        return jToggleButtonLeft;
    }

    /**
     * Get the "align right" toggle button
     * 
     * @return the "align right" toggle button
     */

    public JToggleButton getJToggleButtonRight()
    {
        return jToggleButtonRight;
    }

}

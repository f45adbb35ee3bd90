/*
 * A settings panel built from four editors in a two-column GridBagLayout. The axis line stroke
 * chooser spans the top row, the major and minor tick editors share the middle row, and the tick
 * labels chooser spans the bottom row. The page keeps no setting values of its own: callers read
 * and set the settings through the editors the getters return. Each getter returns the instance
 * created in initComponents, so none is null after construction.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;

import org.brametro.tools.strokechooser.JStrokeChooser;

/**
 * Axis settings page: the axis line, the major and minor tick marks and the tick labels.
 */
public class AxisPage extends javax.swing.JPanel
{
    public static final long serialVersionUID = 5350643909130537284L;

    private JStrokeChooser jStrokeChooserAxis;

    private JTicsMark jTicsMarkMajor;

    private JTicsMark jTicsMarkMinor;

    private JTicsLabelsChooser jTicsLabelsChooser;

    /**
     * Default constructor
     */
    public AxisPage()
    {
        // Every editor is created here, so the getters return the same instances for the whole
        // life of the page.
        initComponents();
    }

    /**
     * Axis line on top, major and minor tics side by side, then the labels across both columns.
     */
    private void initComponents()
    {
        jStrokeChooserAxis = new JStrokeChooser();
        jTicsMarkMajor = new JTicsMark();
        jTicsMarkMinor = new JTicsMark();
        jTicsLabelsChooser = new JTicsLabelsChooser();

        setLayout(new GridBagLayout());

        jStrokeChooserAxis.setBorder(BorderFactory.createTitledBorder("Axis line"));
        jStrokeChooserAxis.setOpaque(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spans both columns so the axis line editor is as wide as the two tick editors together.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        add(jStrokeChooserAxis, gridBagConstraints);

        jTicsMarkMajor.setBorder(BorderFactory.createTitledBorder("Major tics"));
        jTicsMarkMajor.setOpaque(false);
        // Only the major tick editor offers a label; the minor one is set without, because labels
        // have their own chooser below.
        jTicsMarkMajor.setLabelAvailable(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // Outer sides get 10 pixels and the side facing the minor editor gets 5, giving a 10-pixel
        // gap between the two editors in the middle row.
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        add(jTicsMarkMajor, gridBagConstraints);

        jTicsMarkMinor.setBorder(BorderFactory.createTitledBorder("Minor tics"));
        jTicsMarkMinor.setOpaque(false);
        jTicsMarkMinor.setLabelAvailable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // Mirror of the major editor's insets; equal weightx values split extra width evenly
        // between the two columns.
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        add(jTicsMarkMinor, gridBagConstraints);

        jTicsLabelsChooser.setBorder(BorderFactory.createTitledBorder("Labels"));
        jTicsLabelsChooser.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The only cell with a vertical weight, so extra height on the page goes to the labels
        // chooser, which fills it.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        add(jTicsLabelsChooser, gridBagConstraints);
    }

    /**
     * @return the chooser of the axis line
     */
    public JStrokeChooser getJStrokeChooserAxis()
    {
        return jStrokeChooserAxis;
    }

    /**
     * @return the chooser of the major tick marks
     */
    public JTicsMark getJTicsMarkMajor()
    {
        return jTicsMarkMajor;
    }

    /**
     * @return the chooser of the minor tick marks
     */
    public JTicsMark getJTicsMarkMinor()
    {
        return jTicsMarkMinor;
    }

    /**
     * @return the chooser of the tick labels (pattern, unit, spacing)
     */
    public JTicsLabelsChooser getJTicsLabelsChooser()
    {
        return jTicsLabelsChooser;
    }
}

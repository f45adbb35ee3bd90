/*
 * Stacks two stroke choosers in one GridBagLayout column, the major grid line above the minor one.
 * The page keeps no setting values of its own; callers work through the choosers the getters
 * return, which are the instances created in initComponents.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;

import org.brametro.tools.strokechooser.JStrokeChooser;

/**
 * Grid settings page: the lines of the major and of the minor grid.
 */
public class GridPage extends javax.swing.JPanel
{
    public static final long serialVersionUID = 5350643909130537284L;

    private JStrokeChooser jStrokeChooserMajor;

    private JStrokeChooser jStrokeChooserMinor;

    /**
     * Default constructor
     */
    public GridPage()
    {
        initComponents();
    }

    private void initComponents()
    {
        jStrokeChooserMajor = new JStrokeChooser();
        jStrokeChooserMinor = new JStrokeChooser();

        setLayout(new GridBagLayout());

        jStrokeChooserMajor.setBorder(BorderFactory.createTitledBorder("Major grid"));
        jStrokeChooserMajor.setOpaque(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // 10 pixels on outer sides and 5 below, plus 5 above the minor chooser, give a 10-pixel
        // gap between the two choosers.
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        add(jStrokeChooserMajor, gridBagConstraints);

        jStrokeChooserMinor.setBorder(BorderFactory.createTitledBorder("Minor grid"));
        jStrokeChooserMinor.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // Only this cell has a vertical weight; with fill HORIZONTAL and anchor NORTH the chooser
        // keeps its height at the top, and extra page height stays empty below it.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        add(jStrokeChooserMinor, gridBagConstraints);
    }

    /**
     * @return the chooser of the major grid lines
     */
    public JStrokeChooser getJStrokeChooserMajor()
    {
        return jStrokeChooserMajor;
    }

    /**
     * @return the chooser of the minor grid lines
     */
    public JStrokeChooser getJStrokeChooserMinor()
    {
        return jStrokeChooserMinor;
    }
}

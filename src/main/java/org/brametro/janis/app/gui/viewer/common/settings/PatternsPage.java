/*
 * A box settings panel in a two-column GridBagLayout: the border stroke chooser and the background
 * fill chooser share the top row, and the margins editor spans both columns below them. The page
 * keeps no setting values of its own; callers read and set the border, fill and margins through
 * the getters, which return the instances created in initComponents and never null after
 * construction.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;

import org.brametro.tools.fillchooser.JFillChooser;
import org.brametro.tools.strokechooser.JStrokeChooser;

/**
 * Box settings page: the border line, the background fill and the margins of a box.
 */
public class PatternsPage extends javax.swing.JPanel
{
    public static final long serialVersionUID = 5350643909130537284L;

    private JStrokeChooser jStrokeChooserBorder;

    private JFillChooser jFillChooserArea;

    private JMargins jMargins;

    /**
     * Default constructor
     */
    public PatternsPage()
    {
        initComponents();
    }

    private void initComponents()
    {
        jStrokeChooserBorder = new JStrokeChooser();
        jFillChooserArea = new JFillChooser();
        jMargins = new JMargins();

        setLayout(new GridBagLayout());

        jStrokeChooserBorder.setBorder(BorderFactory.createTitledBorder("Border"));
        jStrokeChooserBorder.setOpaque(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The side facing the fill chooser gets 5 pixels, so the two editors are 10 pixels apart,
        // matching the outer edges.
        gridBagConstraints.insets = new Insets(10, 10, 5, 5);
        add(jStrokeChooserBorder, gridBagConstraints);

        jFillChooserArea.setBorder(BorderFactory.createTitledBorder("Background"));
        jFillChooserArea.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Fills both ways so the fill chooser matches the row height set by the taller editor; the
        // border chooser only stretches horizontally.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 5, 10);
        add(jFillChooserArea, gridBagConstraints);

        jMargins.setBorder(BorderFactory.createTitledBorder("Margins"));
        jMargins.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans both columns so the margins editor is as wide as the top row.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // Only this cell has a vertical weight; with anchor NORTH and horizontal fill, extra
        // height stays empty below the margins instead of stretching the editors.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        add(jMargins, gridBagConstraints);
    }

    /**
     * @return the chooser of the border line
     */
    public JStrokeChooser getJStrokeChooserBorder()
    {
        return jStrokeChooserBorder;
    }

    /**
     * @return the chooser of the background fill
     */
    public JFillChooser getJFillChooserArea()
    {
        return jFillChooserArea;
    }

    /**
     * @return the margins editor
     */
    public JMargins getJMargins()
    {
        return jMargins;
    }
}

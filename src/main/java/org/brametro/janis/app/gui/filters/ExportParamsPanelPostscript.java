/*
 * Builds the Swing panel where the user picks PostScript export options and loads its starting
 * state from the shared settings. It also turns the current choices into PostScript export
 * parameters and writes them back to the settings. The constructor calls initComponents, then
 * fillCombos, then initialValues. That order matters: fillCombos replaces the paper size list, and
 * a stored paper size can only be selected once the final list is in place, because a non-editable
 * JComboBox ignores setSelectedItem for an item it does not hold. buildParameters and saveValues
 * both read the same widgets, so whatever the panel shows when they are called is what gets
 * exported or remembered.
 */
package org.brametro.janis.app.gui.filters;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.freehep.graphicsio.PageConstants;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.filters.ExportParameters;
import org.brametro.janis.filters.ExportParametersImagePostscript;
import org.brametro.janis.filters.Exportable;
import org.brametro.settings.Settings;

/**
 * This class provide a panel that allows the user to input informations about a PostScript export.
 */
public class ExportParamsPanelPostscript extends JPanel implements ExportParamsPanel
{
    private JCheckBox jCheckBoxEPSOutput;
    private JCheckBox jCheckBoxEmbedFonts;
    private JCheckBox jCheckBoxKeepAspectRatio;
    private JComboBox jComboBoxFontType;
    private JComboBox jComboBoxOrientation;
    private JComboBox jComboBoxPaperSize;
    private JLabel jLabelFontType;
    private JLabel jLabelOrientation;
    private JLabel jLabelPaperSize;

    public ExportParamsPanelPostscript ()
    {
        super();
        initComponents ();
        fillCombos ();
        initialValues ();
    }

    /**
     * Creates every widget and places it on a GridBagLayout grid. Rows 0 and 1 hold the paper size
     * label and combo, and rows 2 and 3 the orientation label and combo. Row 4 holds keep aspect
     * ratio, row 5 EPS and row 6 embed fonts. Row 7 has the "as type:" label in column 0 beside
     * the font type combo in column 1. Placement comes from gridx and gridy alone, so the order of
     * the add calls below does not decide the layout.
     */
    private void initComponents ()
    {
        jLabelOrientation = new JLabel ();
        jComboBoxOrientation = new JComboBox ();
        jComboBoxPaperSize = new JComboBox ();
        jLabelPaperSize = new JLabel ();
        jCheckBoxKeepAspectRatio = new JCheckBox ();
        jCheckBoxEPSOutput = new JCheckBox ();
        jComboBoxFontType = new JComboBox ();
        jCheckBoxEmbedFonts = new JCheckBox ();
        jLabelFontType = new JLabel ();

        GridBagConstraints gridBagConstraints;

        // This titled border is only the default; setTitle replaces it with a caller-supplied
        // title.
        setBorder (BorderFactory.createTitledBorder ("PostScript options"));
        setLayout (new GridBagLayout ());

        jLabelOrientation.setHorizontalAlignment (SwingConstants.LEFT);
        jLabelOrientation.setText ("Orientation :");
        gridBagConstraints = new GridBagConstraints ();
        	gridBagConstraints.gridx = 0;
        	gridBagConstraints.gridy = 2;
        	gridBagConstraints.gridwidth = 2;
        	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        	gridBagConstraints.anchor = GridBagConstraints.WEST;
        	gridBagConstraints.weightx = 1.0;
        	gridBagConstraints.insets = new Insets (5, 10, 2, 10);
        add (jLabelOrientation, gridBagConstraints);

        // DefaultComboBoxModel selects the first entry of a non-empty array, so Landscape is the
        // orientation until initialValues applies a stored one.
        jComboBoxOrientation.setModel (new DefaultComboBoxModel (new String[]
            { "Landscape", "Portrait"}));
        gridBagConstraints = new GridBagConstraints ();
        	gridBagConstraints.gridx = 0;
        	gridBagConstraints.gridy = 3;
        	gridBagConstraints.gridwidth = 2;
        	gridBagConstraints.anchor = GridBagConstraints.WEST;
        	gridBagConstraints.insets = new Insets (2, 10, 10, 10);
        add (jComboBoxOrientation, gridBagConstraints);

        // This list and its A4 selection last only until the constructor calls fillCombos, which
        // installs a new model.
        jComboBoxPaperSize.setModel (new DefaultComboBoxModel (new String[]
            { "International", "A3", "A4", "A5", "A6", "US Letter", "Legal", "Executive"}));
        jComboBoxPaperSize.setSelectedIndex (2);
        gridBagConstraints = new GridBagConstraints ();
        	gridBagConstraints.gridx = 0;
        	gridBagConstraints.gridy = 1;
        	gridBagConstraints.gridwidth = 2;
        	gridBagConstraints.anchor = GridBagConstraints.WEST;
        	gridBagConstraints.insets = new Insets (2, 10, 5, 10);
        add (jComboBoxPaperSize, gridBagConstraints);

        jLabelPaperSize.setHorizontalAlignment (SwingConstants.LEFT);
        jLabelPaperSize.setText ("Paper size :");
        gridBagConstraints = new GridBagConstraints ();
        	gridBagConstraints.gridx = 0;
        	gridBagConstraints.gridy = 0;
        	gridBagConstraints.gridwidth = 2;
        	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        	gridBagConstraints.anchor = GridBagConstraints.WEST;
        	gridBagConstraints.weightx = 1.0;
        	gridBagConstraints.insets = new Insets (10, 10, 2, 10);
        add (jLabelPaperSize, gridBagConstraints);

        jCheckBoxKeepAspectRatio.setText ("Keep aspect ratio");
        // The empty border and zero margin keep the checkbox box flush at the same 10-pixel left
        // inset as the labels above it.
        jCheckBoxKeepAspectRatio.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        jCheckBoxKeepAspectRatio.setMargin (new Insets (0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints ();
        	gridBagConstraints.gridx = 0;
        	gridBagConstraints.gridy = 4;
        	gridBagConstraints.gridwidth = 2;
        	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        	gridBagConstraints.anchor = GridBagConstraints.WEST;
        	gridBagConstraints.weightx = 1.0;
        	gridBagConstraints.insets = new Insets (5, 10, 5, 10);
        add (jCheckBoxKeepAspectRatio, gridBagConstraints);

        jCheckBoxEPSOutput.setText ("EPS (encapsulated)");
        jCheckBoxEPSOutput.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        jCheckBoxEPSOutput.setMargin (new Insets (0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints ();
        	gridBagConstraints.gridx = 0;
        	gridBagConstraints.gridy = 5;
        	gridBagConstraints.gridwidth = 2;
        	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        	gridBagConstraints.anchor = GridBagConstraints.WEST;
        	gridBagConstraints.weightx = 1.0;
        	gridBagConstraints.insets = new Insets (5, 10, 5, 10);
        add (jCheckBoxEPSOutput, gridBagConstraints);

        // The entries are bare numbers because buildParameters parses the selection with
        // Integer.parseInt, and saveValues stores it as "type" plus the entry, so "3" becomes
        // "type3".
        jComboBoxFontType.setModel (new DefaultComboBoxModel (new String[]
            { "1", "3"}));

        gridBagConstraints = new GridBagConstraints ();
        	gridBagConstraints.gridx = 1;
        	gridBagConstraints.gridy = 7;
        	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        	gridBagConstraints.anchor = GridBagConstraints.WEST;
        	gridBagConstraints.insets = new Insets (2, 5, 10, 10);
        add (jComboBoxFontType, gridBagConstraints);

        jCheckBoxEmbedFonts.setText ("Embed fonts");
        jCheckBoxEmbedFonts.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        jCheckBoxEmbedFonts.setMargin (new Insets (0, 0, 0, 0));
        // Only user clicks reach this listener, because JCheckBox.setSelected does not fire an
        // ActionEvent; initialValues therefore enables the font type combo itself.
        jCheckBoxEmbedFonts.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                useEmbedFonts ();
            }
        });
        gridBagConstraints = new GridBagConstraints ();
        	gridBagConstraints.gridx = 0;
        	gridBagConstraints.gridy = 6;
        	gridBagConstraints.gridwidth = 2;
        	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        	gridBagConstraints.anchor = GridBagConstraints.WEST;
        	gridBagConstraints.weightx = 1.0;
        	gridBagConstraints.insets = new Insets (10, 10, 2, 10);
        add (jCheckBoxEmbedFonts, gridBagConstraints);

        jLabelFontType.setText ("as type:");
        gridBagConstraints = new GridBagConstraints ();
        	gridBagConstraints.gridx = 0;
        	gridBagConstraints.gridy = 7;
        	gridBagConstraints.anchor = GridBagConstraints.WEST;
        	gridBagConstraints.insets = new Insets (2, 10, 10, 5);
        add (jLabelFontType, gridBagConstraints);

    }
    /**
     * Enables the font type choice only when font embedding is selected.
     */
    private void useEmbedFonts ()
    {
        // Both the combo and its label follow the checkbox, so unticking greys out the whole "as
        // type:" row.
        getJComboBoxFontType ().setEnabled (getJCheckBoxEmbedFonts ().isSelected ());
        getJLabelFontType ().setEnabled (getJCheckBoxEmbedFonts ().isSelected ());
    }

    /**
     * Replaces the paper size model set in initComponents with this list; the new model selects
     * its first entry, A4, until initialValues overrides it. The chosen name is passed straight to
     * PageConstants.getSize by buildParameters and stored verbatim by saveValues, so a name added
     * here is used in both places.
     */
    private void fillCombos ()
    {
        String[] a_fs_availableSizes =
        { "A4", "Letter", "International", "A3", "A5", "A6", "Ledger", "Legal", "Executive"};

        getJComboBoxPaperSize ().setModel (new DefaultComboBoxModel (a_fs_availableSizes));
    }
    /**
     * Creates and returns by the method, an ExportParams object containing all the parameters
     * contains in the panel. This ExportParams have to be exploited by the associated Exportable
     * subclass. Note that this method can throw a EditorException in special cases : when some
     * parameters are missing or invalid.
     */
    public ExportParameters<?> buildParameters (Exportable exportable) throws EditorException
    {
        ExportParametersImagePostscript exportParamsImagePostscript;

        Dimension targetDimension;
        String selectedPaperSize,
         selectedOrientation;

        exportParamsImagePostscript = new ExportParametersImagePostscript ();

        // String.valueOf turns a null selection into the text "null" rather than throwing.
        selectedPaperSize = String.valueOf (getJComboBoxPaperSize ().getSelectedItem ());
        selectedOrientation = String.valueOf (getJComboBoxOrientation ().getSelectedItem ());

        // getSize looks up the paper name together with the orientation, so both combos feed the
        // target dimension; the orientation string is also passed on separately below.
        targetDimension = PageConstants.getSize (selectedPaperSize, selectedOrientation);
        exportParamsImagePostscript.setTargetDimension (targetDimension);
        exportParamsImagePostscript.setKeepAspectRatio (getJCheckBoxKeepAspectRatio ().isSelected ());
        exportParamsImagePostscript.setEncapsulated (getJCheckBoxEPSOutput ().isSelected ());
        exportParamsImagePostscript.setOrientation (selectedOrientation);
        exportParamsImagePostscript.setEmbedFonts (getJCheckBoxEmbedFonts ().isSelected ());
        // The font type is parsed from "1" or "3" and set even when the embed checkbox is
        // unticked; setEmbedFonts carries that choice separately.
        exportParamsImagePostscript.setFontType (Integer.parseInt ((String) getJComboBoxFontType ()
            .getSelectedItem ()));

        return exportParamsImagePostscript;
    }

    public void initialValues ()
    {
		// Every key read here is written by saveValues under the same name, so saving and then
		// building a new panel restores the same choices.
		Settings s = JanisSettings.getInstance();

        String strPaperSize = s.getString("export.image.ps.paper_size");
        // An empty or missing paper size keeps the fillCombos default of A4, and a name absent
        // from the list leaves the selection unchanged.
        if (strPaperSize != null && strPaperSize.length() > 0)
            getJComboBoxPaperSize().setSelectedItem(strPaperSize);

        String strOrientation = s.getString("export.image.ps.orientation");
        // Orientation is restored the same way, by its display name, so only "Landscape" or
        // "Portrait" take effect.
        if (strOrientation != null && strOrientation.length() > 0)
            getJComboBoxOrientation().setSelectedItem(strOrientation);

        getJCheckBoxKeepAspectRatio().setSelected(s.getBoolean("export.image.ps.keep_aspect_ratio"));
        getJCheckBoxEPSOutput().setSelected(s.getBoolean("export.image.ps.encapsulated"));

        String strFontEmbedded = s.getString("export.image.ps.font_embedded");
        // The font setting is expected to be none, type1 or type3, the forms saveValues writes,
        // compared without regard to case. Any other text leaves the checkbox and the font type
        // combo in the state initComponents built.
        if ("none".compareToIgnoreCase(strFontEmbedded)==0)
        {
            getJCheckBoxEmbedFonts().setSelected(false);
            getJComboBoxFontType().setEnabled(false);
        }
        else
        {
            if ("type1".compareToIgnoreCase(strFontEmbedded)==0)
            {
                getJCheckBoxEmbedFonts().setSelected(true);
                getJComboBoxFontType().setSelectedItem("1");
                getJComboBoxFontType().setEnabled(true);
            }
            else if ("type3".compareToIgnoreCase(strFontEmbedded)==0)
            {
                getJCheckBoxEmbedFonts().setSelected(true);
                getJComboBoxFontType().setSelectedItem("3");
                getJComboBoxFontType().setEnabled(true);
            }
        }
    }

    /**
     * Paper size and orientation are stored as their display names, which is exactly what
     * initialValues selects back.
     */
    public void saveValues()
    {
		Settings s = JanisSettings.getInstance();

        s.setString("export.image.ps.paper_size",
            String.valueOf(getJComboBoxPaperSize().getSelectedItem()));

        s.setString("export.image.ps.orientation",
            String.valueOf(getJComboBoxOrientation().getSelectedItem()));

        s.setBoolean("export.image.ps.keep_aspect_ratio",
            getJCheckBoxKeepAspectRatio().isSelected());

        s.setBoolean("export.image.ps.encapsulated",
            getJCheckBoxEPSOutput().isSelected());

        // The stored form is "type" plus the combo entry, so "1" becomes "type1", matching the
        // strings initialValues compares against. When the box is unticked, "none" is stored and
        // the chosen type is dropped.
        if (getJCheckBoxEmbedFonts().isSelected())
        {
            s.setString("export.image.ps.font_embedded",
                "type" + String.valueOf(getJComboBoxFontType().getSelectedItem()));
        }
        else
        {
            s.setString("export.image.ps.font_embedded", "none");
        }
    }
    /**
     * Getter for property jCheckBoxEPSOutput.
     */
    public JCheckBox getJCheckBoxEPSOutput ()
    {
        return jCheckBoxEPSOutput;
    }
    /**
     * Getter for property jCheckBoxKeepAspectRatio.
     */
    private JCheckBox getJCheckBoxKeepAspectRatio ()
    {
        return jCheckBoxKeepAspectRatio;
    }
    /**
     * Getter for property jComboBoxOrientation.
     */
    private JComboBox getJComboBoxOrientation ()
    {
        return jComboBoxOrientation;
    }
    /**
     * Getter for property jComboBoxPaperSize.
     */
    private JComboBox getJComboBoxPaperSize ()
    {
        return jComboBoxPaperSize;
    }
    /**
     * Getter for property jComboBoxFontType.
     */
    private JComboBox getJComboBoxFontType ()
    {
        return jComboBoxFontType;
    }
    /**
     * Getter for property jCheckBoxEmbedFonts.
     */
    private JCheckBox getJCheckBoxEmbedFonts ()
    {
        return jCheckBoxEmbedFonts;
    }
    /**
     * Getter for property jLabelFontType.
     */
    private JLabel getJLabelFontType ()
    {
        return jLabelFontType;
    }
    /**
     * @see ExportParamsPanel#setTitle ().
     */
    public void setTitle (String title)
    {
        // Replaces the whole border, so the "PostScript options" title set in initComponents is
        // gone after the first call.
        setBorder (BorderFactory.createTitledBorder (title));
    }
}

//	End of class ExportParamsPanelPostscript.

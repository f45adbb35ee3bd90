/*
 * Gathers PDF export options and turns them into an ExportParametersImagePDF whose target
 * dimension is the chosen page rectangle. The options are paper size, orientation,
 * keep-aspect-ratio, and whether text is drawn as shapes or uses embedded fonts. The constructor
 * creates the widgets, groups the two font radio buttons, replaces the paper-size combo's string
 * entries with SizeItem entries, and only then restores saved choices from JanisSettings. Paper
 * size and orientation are saved and restored by their display names, which SizeItem.toString
 * supplies, so renaming an entry leaves earlier saved values unmatched. When system fonts cannot
 * be embedded, the embed option is disabled whatever the settings say.
 */
package org.brametro.janis.app.gui.filters;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.RectangleReadOnly;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.filters.ExportParameters;
import org.brametro.janis.filters.ExportParametersImagePDF;
import org.brametro.janis.filters.Exportable;
import org.brametro.janis.filters.UnicodeFontMapper;
import org.brametro.settings.Settings;

/**
 * An {@link ExportParamsPanel} for {@link org.brametro.janis.filters.ExportParametersImagePDF ExportParametersImagePDF}
 * parameters.
 *
 */
public class ExportParamsPanelPDF extends JPanel implements ExportParamsPanel {

    /**
     * A little ComboBox item holding a specific {@link Rectangle Rectangle} object.
     */
    private static class SizeItem
    {
        /**
         * Returned by toString, so it is both the text the combo shows and the string that
         * saveValues stores and initialValues matches against.
         */
        private final String name;
        /**
         * Page size as an iText rectangle; buildParameters reads its width and height, rotated
         * first for landscape.
         */
        private final com.lowagie.text.Rectangle rectangle;

        public SizeItem(String name, com.lowagie.text.Rectangle rectangle) {
            this.name = name;
            this.rectangle = rectangle;
        }

        public com.lowagie.text.Rectangle getRectangle() {
            return rectangle;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * fillCombos must come after initComponents, which fills the paper-size combo with plain
     * strings, and before initialValues, which looks entries up by SizeItem name. buildParameters
     * casts the selected item to SizeItem, so with the string model left in place it would throw
     * ClassCastException.
     */
    public ExportParamsPanelPDF() {
        super();
        initComponents();
        // Grouping makes the two buttons mutually exclusive, which initialValues relies on when it
        // only ever selects one of them.
        buttonGroupFonts.add(jRadioButtonFontsEmbed);
        buttonGroupFonts.add(jRadioButtonFontsDrawShapes);
        fillCombos();
        initialValues();
    }

    /**
     * Created in initComponents, but the radio buttons are only added to it in the constructor.
     */
    private javax.swing.ButtonGroup buttonGroupFonts;

    /**
     * The ComboBox containing all available page size for your PDF (A4, Legal, etc.)
     */
    private JComboBox jComboBoxPaperSize;
    /**
     * A combo box containing Portrait or Landscape labels.
     */
    private JComboBox jComboBoxOrientation;

    /**
     * A Label for the paper size combo box.
     */
    private JLabel jLabelPaperSize;
    /**
     * A label for the orientation combo box.
     */
    private JLabel jLabelOrientation;
    /**
     * A check box to indicate whether to keep the aspect ratio or not.
     */
    private JCheckBox jCheckBoxKeepAspectRatio;
    /**
     * A radio button to indicate that fonts must be embedded in the output PDF document.
     */
    private javax.swing.JRadioButton jRadioButtonFontsEmbed;
    /**
     * A radio button to indicate that letters must be drawn in the output PDF document.
     */
    private javax.swing.JRadioButton jRadioButtonFontsDrawShapes;
    /**
     * A label for the font policy options
     */
    private javax.swing.JLabel jLabelFonts;

    /**
     * Lays out a single GridBagLayout column: paper size label and combo in rows 0 and 1,
     * orientation label and combo in rows 2 and 3, check box in row 4, fonts label in row 5 and
     * the two font radio buttons in rows 6 and 7. The combos have no fill, so they keep their
     * preferred width.
     */
    private void initComponents() // GEN-BEGIN:initComponents
    {
        buttonGroupFonts = new javax.swing.ButtonGroup();
        jLabelOrientation = new javax.swing.JLabel();
        jComboBoxOrientation = new javax.swing.JComboBox();
        jComboBoxPaperSize = new javax.swing.JComboBox();
        jLabelPaperSize = new javax.swing.JLabel();
        jCheckBoxKeepAspectRatio = new javax.swing.JCheckBox();
        jRadioButtonFontsEmbed = new javax.swing.JRadioButton();
        jRadioButtonFontsDrawShapes = new javax.swing.JRadioButton();
        jLabelFonts = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createTitledBorder("PDF options"));
        setLayout(new java.awt.GridBagLayout());

        jLabelOrientation.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabelOrientation.setText("Orientation :");
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 2,
                10);
        add(jLabelOrientation, gridBagConstraints);

        // Landscape comes first, so it is the default orientation until initialValues restores a
        // saved one; buildParameters compares against this exact string.
        jComboBoxOrientation.setModel(new javax.swing.DefaultComboBoxModel(
                new String[]{"Landscape", "Portrait"}));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 10, 10,
                10);
        add(jComboBoxOrientation, gridBagConstraints);

        // These strings and the index 2 selection are discarded when fillCombos replaces the whole
        // model with SizeItem entries in a different order, and the selection then moves to the
        // new model's first item.
        jComboBoxPaperSize.setModel(new javax.swing.DefaultComboBoxModel(
                new String[]{"International", "A3", "A4", "A5", "A6",
                        "US Letter", "Legal", "Executive"}));
        jComboBoxPaperSize.setSelectedIndex(2);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 10, 5,
                10);
        add(jComboBoxPaperSize, gridBagConstraints);

        jLabelPaperSize.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabelPaperSize.setText("Paper size :");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 2,
                10);
        add(jLabelPaperSize, gridBagConstraints);

        jCheckBoxKeepAspectRatio.setText("Keep aspect ratio");
        jCheckBoxKeepAspectRatio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0,
                0, 0));
        jCheckBoxKeepAspectRatio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5,
                10);
        add(jCheckBoxKeepAspectRatio, gridBagConstraints);

        jRadioButtonFontsEmbed.setText("Embed fonts");
        jRadioButtonFontsEmbed.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0,
                0));
        jRadioButtonFontsEmbed.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 10, 2,
                10);
        add(jRadioButtonFontsEmbed, gridBagConstraints);

        jRadioButtonFontsDrawShapes.setText("Draw shapes");
        jRadioButtonFontsDrawShapes.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0,
                0, 0));
        jRadioButtonFontsDrawShapes.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 10,
                10, 10);
        add(jRadioButtonFontsDrawShapes, gridBagConstraints);

        jLabelFonts.setText("Fonts:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 2,
                10);
        add(jLabelFonts, gridBagConstraints);

    } // GEN-END:initComponents

    /**
     * Because the array starts with A4, that size stays selected until initialValues restores a
     * saved name. The International entry is a custom read-only rectangle rather than a PageSize
     * constant. The row count equals the array length, so the drop-down shows all nine sizes
     * without a scroll bar.
     */
    private void fillCombos() {
        // Put the list of available sizes in the paper size combo.
        final SizeItem[] availableSizes = {new SizeItem("A4", PageSize.A4),
                new SizeItem("Letter", PageSize.LETTER),
                new SizeItem("International", new RectangleReadOnly(595, 791)),
                new SizeItem("A3", PageSize.A3),
                new SizeItem("A5", PageSize.A5),
                new SizeItem("A6", PageSize.A6),
                new SizeItem("Ledger", PageSize.LEDGER),
                new SizeItem("Legal", PageSize.LEGAL),
                new SizeItem("Executive", PageSize.EXECUTIVE)};
        getJComboBoxPaperSize().setModel(new DefaultComboBoxModel(availableSizes));
        getJComboBoxPaperSize().setMaximumRowCount(availableSizes.length);
    }

    /**
     * Builds the PDF parameters from the widgets alone. The target dimension is the chosen page
     * size in whole units, with the sides swapped for landscape.
     */
    public ExportParameters<?> buildParameters(Exportable exportable)
            throws EditorException {
        ExportParametersImagePDF result = new ExportParametersImagePDF();

        // Paper size and orientation
        String orientation = String.valueOf(getJComboBoxOrientation().getSelectedItem());
        result.setOrientation(orientation);
        // The cast holds because fillCombos puts only SizeItem objects in this combo.
        com.lowagie.text.Rectangle size = ((SizeItem) getJComboBoxPaperSize().getSelectedItem()).getRectangle();
        // rotate gives a rectangle with width and height swapped, e.g. a 595 by 842 page becomes
        // 842 by 595, so a landscape target is wider than it is tall.
        if ("Landscape".equals(orientation)) {
            size = size.rotate();
        }
        // The int casts drop any fractional part of the sides, e.g. a width of 612.5 becomes 612.
        result.setTargetDimension(new Dimension((int) size.getWidth(), (int) size.getHeight()));

        // Keep aspect ratio?
        result.setKeepAspectRatio(getJCheckBoxKeepAspectRatio().isSelected());

        // Font policy
        result.setDrawShapes(getJRadioButtonDrawShapes().isSelected());

        return result;
    }

    public void initialValues() {
        Settings s = JanisSettings.getInstance();
        String paperSize = s.getString("export.image.pdf.paper_size");
        // A missing or empty saved size leaves the selection on A4, the first entry from
        // fillCombos.
        if (paperSize != null && paperSize.length() > 0) {
            // The combo holds SizeItem objects, so look the saved size up by its name
            for (int i = 0; i < getJComboBoxPaperSize().getItemCount(); i++) {
                // Compares against each entry's display name; if no entry matches, the loop ends
                // without changing the selection.
                if (paperSize.equals(String.valueOf(getJComboBoxPaperSize().getItemAt(i)))) {
                    getJComboBoxPaperSize().setSelectedIndex(i);
                    break;
                }
            }
        }
        String orientation = s.getString("export.image.pdf.orientation");
        if (orientation != null && orientation.length() > 0) {
            // On this non-editable combo, setSelectedItem only changes the selection when the
            // saved string is exactly Landscape or Portrait.
            getJComboBoxOrientation().setSelectedItem(orientation);
        }
        getJCheckBoxKeepAspectRatio().setSelected(
                s.getBoolean("export.image.pdf.keep_aspect_ratio"));
        // Only one button is set; the button group clears the other one.
        if (s.getBoolean("export.image.pdf.draw_shapes")) {
            getJRadioButtonDrawShapes().setSelected(true);
        } else {
            getJRadioButtonEmbedFonts().setSelected(true);
        }
        // Runs after the saved policy so that it overrides it. Without embeddable system fonts,
        // draw shapes is forced and the embed button is disabled, so the next saveValues stores
        // draw_shapes as true.
        if (!UnicodeFontMapper.canEmbedSystemFonts()) {
            getJRadioButtonDrawShapes().setSelected(true);
            getJRadioButtonEmbedFonts().setEnabled(false);
        }
    }

    /**
     * Stores the names shown in the two combos, the same strings initialValues matches on, plus
     * both flags. The embed choice is recorded only as draw_shapes being false.
     */
    public void saveValues() {
        Settings s = JanisSettings.getInstance();
        s.setString("export.image.pdf.paper_size",
                String.valueOf(getJComboBoxPaperSize().getSelectedItem()));
        s.setString("export.image.pdf.orientation",
                String.valueOf(getJComboBoxOrientation().getSelectedItem()));
        s.setBoolean("export.image.pdf.keep_aspect_ratio",
                getJCheckBoxKeepAspectRatio().isSelected());
        s.setBoolean("export.image.pdf.draw_shapes",
                getJRadioButtonDrawShapes().isSelected());
    }

    private JCheckBox getJCheckBoxKeepAspectRatio() {
        return jCheckBoxKeepAspectRatio;
    }

    private JComboBox getJComboBoxOrientation() {
        return jComboBoxOrientation;
    }

    private JComboBox getJComboBoxPaperSize() {
        return jComboBoxPaperSize;
    }

    private javax.swing.JRadioButton getJRadioButtonEmbedFonts() {
        return jRadioButtonFontsEmbed;
    }

    private javax.swing.JRadioButton getJRadioButtonDrawShapes() {
        return jRadioButtonFontsDrawShapes;
    }

    public void setTitle(final String title) {
        setBorder(BorderFactory.createTitledBorder(title));
    }

}

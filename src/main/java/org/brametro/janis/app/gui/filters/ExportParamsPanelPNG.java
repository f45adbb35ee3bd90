/*
 * Collects PNG export options and turns them into an ExportParametersImagePNG: target size,
 * keep-aspect-ratio, and a compression level chosen from three labels. The constructor builds the
 * widgets and restores the last choices from JanisSettings under export.image.png keys. saveValues
 * writes the same keys back in the same formats: the size mode "current" or "fixed" with width and
 * height, and the compression label text rather than its number. buildParameters converts the
 * label to a number through getCompressionLevel, and it uses the exportable's preferred export
 * dimension when no fixed size is chosen.
 */
package org.brametro.janis.app.gui.filters;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.filters.ExportParameters;
import org.brametro.janis.filters.ExportParametersImagePNG;
import org.brametro.janis.filters.Exportable;
import org.brametro.janis.filters.ImageExportable;
import org.brametro.settings.Settings;

/**
 * An {@link ExportParamsPanel} for {@link org.brametro.janis.filters.ExportParametersImagePNG ExportParametersImagePNG} parameters.
 *
 */
public class ExportParamsPanelPNG extends JPanel implements ExportParamsPanel {

    /**
     * Numeric level from 0 to 9, starting at 0. getCompressionLevel overwrites it from the combo
     * label, and setCompressionLevel changes only this field, not the combo.
     */
    private int compressionLevel;

    /**
     * initComponents must run first because initialValues writes into the chooser, check box and
     * combo that it creates.
     */
    public ExportParamsPanelPNG() {
        super();
        initComponents();
        initialValues();
    }

    /**
     * Places the check box in row 1, the compression label in row 2 and the combo in row 3. The
     * dimension chooser is added last with default relative grid coordinates rather than an
     * explicit row.
     */
    private void initComponents() // GEN-BEGIN:initComponents
    {
        jLabelCompressionLevel = new javax.swing.JLabel();
        jComboBoxCompressionLevel = new javax.swing.JComboBox();
        jCheckBoxKeepAspectRatio = new javax.swing.JCheckBox();
        jDimensionChooser = new org.brametro.janis.app.gui.filters.JDimensionChooser();

        setBorder(javax.swing.BorderFactory.createTitledBorder("PNG options"));
        setLayout(new java.awt.GridBagLayout());

        jLabelCompressionLevel.setText("Compression level :");
        jLabelCompressionLevel.setName("jLabelCompressionLevel"); // NOI18N
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 2,
                10);
        add(jLabelCompressionLevel, gridBagConstraints);

        // Three visible rows match the three choices, so the list opens without scrolling.
        jComboBoxCompressionLevel.setMaximumRowCount(3);
        // getCompressionLevel matches these labels case-insensitively and saveValues stores them
        // verbatim, so renaming one affects both the numeric mapping and the stored settings.
        jComboBoxCompressionLevel.setModel(new javax.swing.DefaultComboBoxModel(
                new String[]{"Fastest", "Normal", "Best"}));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 10, 10,
                10);
        add(jComboBoxCompressionLevel, gridBagConstraints);

        jCheckBoxKeepAspectRatio.setText("Keep aspect ratio");
        jCheckBoxKeepAspectRatio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0,
                0, 0));
        jCheckBoxKeepAspectRatio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10,
                10);
        add(jCheckBoxKeepAspectRatio, gridBagConstraints);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 5,
                10);
        add(jDimensionChooser, gridBagConstraints);
    } // GEN-END:initComponents

    /**
     * The choices' ComboBox for compression level
     */
    private javax.swing.JComboBox jComboBoxCompressionLevel;
    /**
     * A label for the compression level combo box.
     */
    private javax.swing.JLabel jLabelCompressionLevel;

    /**
     * @return the required compression level as an int
     * ({@code 0} is "fastest", {@code 9} is "best").
     */
    public int getCompressionLevel() {
        // Maps the selected label to a number, e.g. Normal gives 4. A label matching none of the
        // three leaves the field unchanged, so the result is then whatever setCompressionLevel or
        // an earlier call last stored.
        String compressionLevelString = getJComboBoxCompressionLevel().getSelectedItem().toString();
        if ("Best".equalsIgnoreCase(compressionLevelString)) {
            compressionLevel = 9;
        } else if ("Normal".equalsIgnoreCase(compressionLevelString)) {
            compressionLevel = 4;
        } else if ("Fastest".equalsIgnoreCase(compressionLevelString)) {
            compressionLevel = 0;
        }
        return compressionLevel;
    }

    /**
     * @param compressionLevel the required compression level as an int ({@code 0} is "fastest", {@code 9} is "best").
     */
    public void setCompressionLevel(int compressionLevel) {
        // Values outside 0 to 9, such as 10 or -1, are ignored without error and the previous
        // level stays.
        if (compressionLevel >= 0 && compressionLevel < 10) {
            this.compressionLevel = compressionLevel;
        }
    }

    /**
     * The exportable is cast to ImageExportable before anything is read, so any other Exportable
     * throws ClassCastException. An invalid size entry becomes an EditorException instead of
     * parameters.
     */
    public ExportParameters<?> buildParameters(Exportable exportable)
            throws EditorException {
        // Retrieve our initial image size as the first default value.
        ImageExportable imageExportable = (ImageExportable) exportable;

        Dimension preferredSize = imageExportable.getPreferredExportDimension();
        ExportParametersImagePNG result = new ExportParametersImagePNG();

        // Retrieve dimension values
        try {
            Dimension dim = getJDimensionChooser().getSelectedDimension();
            // Null is what initialValues sets for the "current" size mode; e.g. a preferred
            // dimension of 640 by 480 becomes the target unchanged.
            if (dim == null) {
                result.setTargetDimension(preferredSize);
            } else {
                result.setTargetDimension(dim);
            }
        } catch (JDimensionChooser.UserEntryException e) {
            // The focus component travels with the exception so the caller can return focus to the
            // offending field.
            throw new EditorException(e.getMessage(), e.getFocusComponent());
        }

        // Keep aspect ratio?
        result.setKeepAspectRatio(getJCheckBoxKeepAspectRatio().isSelected());

        // Compression level.
        result.setCompressionLevel(getCompressionLevel());

        return result;
    }

    public void setTitle(final String title) {
        setBorder(BorderFactory.createTitledBorder(title));
    }

    /**
     * Any size mode other than "current", including a missing one, takes the fixed branch and uses
     * the stored width and height.
     */
    public void initialValues() {
        Settings s = JanisSettings.getInstance();
        String sizeMode = s.getString("export.image.png.size_mode");
        if ("current".equals(sizeMode)) {
            getJDimensionChooser().setSelectedDimension(null);
        } else {
            int width = s.getInt("export.image.png.width");
            int height = s.getInt("export.image.png.height");
            getJDimensionChooser().setSelectedDimension(
                    new Dimension(width, height));
        }
        getJCheckBoxKeepAspectRatio().setSelected(
                s.getBoolean("export.image.png.keep_aspect_ratio"));
        // The level is stored as its combo label. A non-empty value that is none of the three
        // labels leaves this non-editable combo on its current item, which is Fastest for a new
        // panel.
        String compressionLevel = s.getString("export.image.png.compression_level");
        if (compressionLevel != null && compressionLevel.length() > 0) {
            getJComboBoxCompressionLevel().setSelectedItem(compressionLevel);
        }
    }

    public void saveValues() {
        Settings s = JanisSettings.getInstance();
        try {
            Dimension dim = getJDimensionChooser().getSelectedDimension();
            if (dim == null) {
                s.setString("export.image.png.size_mode", "current");
            } else {
                s.setString("export.image.png.size_mode", "fixed");
                s.setInt("export.image.png.width", dim.width);
                s.setInt("export.image.png.height", dim.height);
            }
        } catch (JDimensionChooser.UserEntryException e) {
            // A rejected size entry is not stored: the mode falls back to "current" and the
            // previously saved width and height stay untouched.
            s.setString("export.image.png.size_mode", "current");
        }

        s.setBoolean("export.image.png.keep_aspect_ratio",
                getJCheckBoxKeepAspectRatio().isSelected());
        s.setString("export.image.png.compression_level",
                String.valueOf(getJComboBoxCompressionLevel().getSelectedItem()));
    }

    private JComboBox getJComboBoxCompressionLevel() {
        return jComboBoxCompressionLevel;
    }

    /**
     * A check box to indicate whether to keep the aspect ratio or not.
     */
    private JCheckBox jCheckBoxKeepAspectRatio;

    private JCheckBox getJCheckBoxKeepAspectRatio() {
        return jCheckBoxKeepAspectRatio;
    }

    private JDimensionChooser jDimensionChooser;

    private JDimensionChooser getJDimensionChooser() {
        return jDimensionChooser;
    }
}

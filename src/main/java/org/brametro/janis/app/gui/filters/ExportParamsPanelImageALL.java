/*
 * Collects the output filename, the target image size and a keep-aspect-ratio flag for an export
 * to all image formats, and turns them into an ExportParametersImageALL. The constructor lays out
 * the widgets and then restores the last choices from the shared JanisSettings instance.
 * saveValues writes them back under the same export.image.all keys, so both methods must agree on
 * the key names and on the size mode strings "current" and "fixed". When the dimension chooser
 * reports no fixed size, buildParameters falls back to the exportable's preferred export
 * dimension. The filename is neither saved nor restored.
 */
package org.brametro.janis.app.gui.filters;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.filters.ExportParameters;
import org.brametro.janis.filters.ExportParametersImageALL;
import org.brametro.janis.filters.Exportable;
import org.brametro.janis.filters.ImageExportable;
import org.brametro.settings.Settings;

public class ExportParamsPanelImageALL extends JPanel implements
        ExportParamsPanel {

    /**
     * initComponents must run first because initialValues writes into the chooser and check box
     * that it creates; with the calls swapped those fields would still be null and the constructor
     * would throw NullPointerException.
     */
    public ExportParamsPanelImageALL() {
        super();
        initComponents();
        initialValues();
    }

    /**
     * Places the widgets in one GridBagLayout column: filename label in row 0, text field in row
     * 1, dimension chooser in row 2 and check box in row 3. The check box is added first, so the
     * gridy values decide the rows, not the order of the add calls.
     */
    private void initComponents() {

        jCheckBoxKeepAspectRatio = new javax.swing.JCheckBox();
        jLabelFilename = new javax.swing.JLabel();
        jTextFieldFilename = new javax.swing.JTextField();
        jDimensionChooser = new org.brametro.janis.app.gui.filters.JDimensionChooser();

        setBorder(javax.swing.BorderFactory
                .createTitledBorder("All formats options"));
        setLayout(new java.awt.GridBagLayout());

        jCheckBoxKeepAspectRatio.setText("Keep aspect ratio");
        jCheckBoxKeepAspectRatio.setBorder(javax.swing.BorderFactory
                .createEmptyBorder(0, 0, 0, 0));
        jCheckBoxKeepAspectRatio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        add(jCheckBoxKeepAspectRatio, gridBagConstraints);

        jLabelFilename.setText("Filename:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 2, 10);
        add(jLabelFilename, gridBagConstraints);

        // Each new panel starts with this filename, because neither initialValues nor saveValues
        // touches the text field.
        jTextFieldFilename.setText("AllFormats");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 10, 5, 10);
        add(jTextFieldFilename, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        add(jDimensionChooser, gridBagConstraints);

    }

    /**
     * A label for the filename text field.
     */
    private JLabel jLabelFilename;
    private JTextField jTextFieldFilename;
    /**
     * A check box to indicate whether to keep the aspect ratio or not.
     */
    private JCheckBox jCheckBoxKeepAspectRatio;
    private JDimensionChooser jDimensionChooser;

    /**
     * Reads the widgets into a new parameter object on each call. The exportable is cast to
     * ImageExportable before anything else, so any other Exportable throws ClassCastException. An
     * invalid size entry is reported as an EditorException, and no parameters are produced.
     */
    public ExportParameters<?> buildParameters(Exportable exportable)
            throws EditorException {
        // Retrieve our initial image size as the first default value
        ImageExportable imageExportable = (ImageExportable) exportable;
        Dimension preferredSize = imageExportable.getPreferredExportDimension();
        ExportParametersImageALL result = new ExportParametersImageALL();

        result.setFilename(jTextFieldFilename.getText());

        // Retrieve dimension values
        try {
            Dimension dim = getJDimensionChooser().getSelectedDimension();
            // Null is the value initialValues sets for the "current" size mode, so the
            // exportable's own size is used; e.g. with a preferred dimension of 800 by 600 and no
            // fixed size chosen, the target becomes 800 by 600.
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

        return result;
    }

    public void setTitle(final String title) {
        setBorder(BorderFactory.createTitledBorder(title));
    }

    /**
     * Any size mode other than "current", including a missing one, takes the fixed branch and
     * builds the chooser's dimension from the stored width and height.
     */
    public void initialValues() {
        Settings s = JanisSettings.getInstance();
        String sizeMode = s.getString("export.image.all.size_mode");
        if ("current".equals(sizeMode)) {
            getJDimensionChooser().setSelectedDimension(null);
        } else {
            int width = s.getInt("export.image.all.width");
            int height = s.getInt("export.image.all.height");
            getJDimensionChooser().setSelectedDimension(
                    new Dimension(width, height));
        }
        getJCheckBoxKeepAspectRatio().setSelected(
                s.getBoolean("export.image.all.keep_aspect_ratio"));
    }

    public void saveValues() {
        Settings s = JanisSettings.getInstance();
        try {
            Dimension dim = getJDimensionChooser().getSelectedDimension();
            if (dim == null) {
                s.setString("export.image.all.size_mode", "current");
            } else {
                s.setString("export.image.all.size_mode", "fixed");
                s.setInt("export.image.all.width", dim.width);
                s.setInt("export.image.all.height", dim.height);
            }
        } catch (JDimensionChooser.UserEntryException e) {
            // A rejected entry is not stored: the mode falls back to "current" and the width and
            // height saved earlier stay as they were, so the next panel shows the current size.
            s.setString("export.image.all.size_mode", "current");
        }

        s.setBoolean("export.image.all.keep_aspect_ratio",
                getJCheckBoxKeepAspectRatio().isSelected());
    }

    private JCheckBox getJCheckBoxKeepAspectRatio() {
        return jCheckBoxKeepAspectRatio;
    }

    private JDimensionChooser getJDimensionChooser() {
        return jDimensionChooser;
    }
}

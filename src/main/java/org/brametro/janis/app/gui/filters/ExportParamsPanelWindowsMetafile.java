/*
 * Builds the Swing panel for WMF/EMF export options: a dimension chooser plus transparent,
 * compressed and keep aspect ratio checkboxes. The constructor lays out the widgets, then loads
 * their state from the shared settings through initialValues; saveValues writes the same keys
 * back. buildParameters reads the widgets into export parameters, taking the size from the chooser
 * or, when the chooser holds no dimension, from the item being exported. A chooser with no
 * dimension corresponds to the stored size mode "current".
 */
package org.brametro.janis.app.gui.filters;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.filters.ExportParameters;
import org.brametro.janis.filters.ExportParametersImageWindowsMetafile;
import org.brametro.janis.filters.Exportable;
import org.brametro.janis.filters.ImageExportable;
import org.brametro.settings.Settings;

public class ExportParamsPanelWindowsMetafile extends JPanel implements ExportParamsPanel {
    private JCheckBox jCheckBoxKeepAspectRatio;
    private JCheckBox jCheckBoxTransparent;
    private JCheckBox jCheckBoxCompressed;
    /**
     * Holds the chosen export size. A null selection means the exported item's preferred size is
     * used, and it is saved as size mode "current".
     */
    private JDimensionChooser jDimensionChooser;

    /**
     *Constructor for the ExportParamsPanelWindowsMetafile object
     */
    public ExportParamsPanelWindowsMetafile() {
        super();
        initComponents();
        initialValues();
    }	// End of constructor.


    private void initComponents() {
        jCheckBoxTransparent = new JCheckBox();
        jCheckBoxCompressed = new JCheckBox();
        jCheckBoxKeepAspectRatio = new JCheckBox();

        jDimensionChooser = new JDimensionChooser();

        GridBagConstraints gridBagConstraints;

        setBorder(BorderFactory.createTitledBorder("WMF/EMF options"));
        setLayout(new GridBagLayout());
        // This ticked default only lasts until the constructor calls initialValues, which sets the
        // box from the stored transparent flag.
        jCheckBoxTransparent.setSelected(true);
        jCheckBoxTransparent.setText("Transparent");
        jCheckBoxTransparent.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxTransparent.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        this.add(jCheckBoxTransparent, gridBagConstraints);

        jCheckBoxCompressed.setText("Compressed");
        jCheckBoxCompressed.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxCompressed.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        this.add(jCheckBoxCompressed, gridBagConstraints);

        jCheckBoxKeepAspectRatio.setText("Keep aspect ratio");
        jCheckBoxKeepAspectRatio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxKeepAspectRatio.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        this.add(jCheckBoxKeepAspectRatio, gridBagConstraints);

        // No gridx or gridy is set here, so the chooser keeps the RELATIVE defaults of
        // GridBagConstraints rather than a fixed cell like the checkboxes in rows 1 to 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        this.add(jDimensionChooser, gridBagConstraints);

    }

    /**
     * @return  ExportParameters<?>
     * @throws org.brametro.janis.app.gui.EditorException
     * 
     * @see org.brametro.janis.app.gui.filters.ExportParamsPanel#buildParameters(org.brametro.janis.filters.Exportable)
     */
    public ExportParameters<?> buildParameters(Exportable exportable) throws EditorException {
        ExportParametersImageWindowsMetafile exportParametersImageWindowsMetafile;
        // The cast requires the exportable to be an ImageExportable; any other Exportable raises
        // ClassCastException before any parameter is built.
        ImageExportable imageExportable = (ImageExportable) exportable;
        Dimension dim;

        Dimension preferredExportDimension = imageExportable.getPreferredExportDimension();

        exportParametersImageWindowsMetafile = new ExportParametersImageWindowsMetafile();

        try {
            dim = getJDimensionChooser().getSelectedDimension();
            // A null dimension means the user chose the current size, so the item's preferred
            // export size becomes the target. Otherwise the typed size, for example 800 by 600, is
            // used as given.
            if (dim == null) {
                exportParametersImageWindowsMetafile.setTargetDimension(preferredExportDimension);
            } else {
                exportParametersImageWindowsMetafile.setTargetDimension(dim);
            }
        } catch (JDimensionChooser.UserEntryException e) {
            // An entry the chooser cannot accept is rethrown as an EditorException carrying the
            // chooser's message and the component it names, and no parameters are returned.
            throw new EditorException(e.getMessage(), e.getFocusComponent());
        }

        exportParametersImageWindowsMetafile.setKeepAspectRatio(getJCheckBoxKeepAspectRatio().isSelected());
        exportParametersImageWindowsMetafile.setCompressed(getJCheckBoxCompressed().isSelected());
        exportParametersImageWindowsMetafile.setTransparent(getJCheckBoxTransparent().isSelected());

        return exportParametersImageWindowsMetafile;
    }


    /**
     * @param title  
     * @see ExportParamsPanel#setTitle ().
     */
    public void setTitle(String title) {
        // Replaces the "WMF/EMF options" border set in initComponents with one showing the given
        // title.
        setBorder(BorderFactory.createTitledBorder(title));
    }	// End of method.


    /**
     * Initial values for this panel, read from the settings
     */
    public void initialValues() {
		Settings s = JanisSettings.getInstance();

        String strSizeMode = s.getString("export.image.emf.size_mode");
        // Only the exact string "current" selects the current size. Any other size_mode, including
        // "fixed" or a missing value, loads the stored width and height; for example, 800 and 600
        // give an 800 by 600 Dimension.
        if ("current".equals(strSizeMode)) {
            getJDimensionChooser().setSelectedDimension(null);
        } else {
            int width = s.getInt("export.image.emf.width");
            int height = s.getInt("export.image.emf.height");
            getJDimensionChooser().setSelectedDimension(new Dimension(width, height));
        }

        getJCheckBoxTransparent().setSelected(s.getBoolean("export.image.emf.transparent"));
        getJCheckBoxCompressed().setSelected(s.getBoolean("export.image.emf.compressed"));
        getJCheckBoxKeepAspectRatio().setSelected(s.getBoolean("export.image.emf.keep_aspect_ratio"));
    }	// End of method.


    public void saveValues() {
		// Mirrors initialValues: a null dimension is stored as size mode "current", and a chosen
		// one as "fixed" together with its width and height.
		Settings s = JanisSettings.getInstance();

        try {
            Dimension d = getJDimensionChooser().getSelectedDimension();
            if (d == null) {
                s.setString("export.image.emf.size_mode", "current");
            } else {
                s.setString("export.image.emf.size_mode", "fixed");
                s.setInt("export.image.emf.width", d.width);
                s.setInt("export.image.emf.height", d.height);
            }
        } catch (JDimensionChooser.UserEntryException e) {
            // When the chooser holds an entry it cannot turn into a dimension, the mode falls back
            // to "current". The previously stored width and height stay untouched, so saving still
            // completes on bad input.
            s.setString("export.image.emf.size_mode", "current");
        }

        // The three flags are written under the same keys initialValues reads back into the
        // checkboxes.
        s.setBoolean("export.image.emf.transparent", getJCheckBoxTransparent().isSelected());
        s.setBoolean("export.image.emf.compressed", getJCheckBoxCompressed().isSelected());
        s.setBoolean("export.image.emf.keep_aspect_ratio", getJCheckBoxKeepAspectRatio().isSelected());
    }


    /**
     *Gets the jCheckBoxTransparent attribute of the ExportParamsPanelWindowsMetafile object
     *
     * @return   The jCheckBoxTransparent value
     */
    private JCheckBox getJCheckBoxTransparent() {
        return jCheckBoxTransparent;
    }	// End of method.


    /**
     *Gets the jCheckBoxCompressed attribute of the ExportParamsPanelWindowsMetafile object
     *
     * @return   The jCheckBoxCompressed value
     */
    public JCheckBox getJCheckBoxCompressed() {
        return jCheckBoxCompressed;
    }	// End of method.


    /**
     *Gets the jCheckBoxKeepAspectRatio attribute of the ExportParamsPanelWindowsMetafile object
     *
     * @return   The jCheckBoxKeepAspectRatio value
     */
    private JCheckBox getJCheckBoxKeepAspectRatio() {
        return jCheckBoxKeepAspectRatio;
    }	// End of method.


    /**
     *Gets the jDimensionChooser attribute of the ExportParamsPanelWindowsMetafile object
     *
     * @return   The jDimensionChooser value
     */
    private JDimensionChooser getJDimensionChooser() {
        return jDimensionChooser;
    }	// End of method.

}	// End of class.

/*
 * Collects the inputs for a data import in a Swing dialog, checks them, and starts the import on a
 * background thread. Widgets are built lazily by getter methods that cache them in fields. One
 * EventHandler routes the three buttons and the format chooser's "selectedFormat" event to handle
 * methods, and each of these wraps its action and passes any Throwable to handleException. On
 * Import, runImport stores the field values in JanisSettings, buildParameters turns the inputs
 * into ImportParameters, and ImportParametersChecker vets them before an Import engine runs in its
 * own thread with an ImportProgressFrame as listener. The library label and combo box are shown
 * only for formats whose needEvaluation() is true.
 */
package org.brametro.janis.app.gui.database;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.tools.AvailableFormatIds;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportFileParameters;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.janis.format.tools.ImportParametersChecker;
import org.brametro.tools.Frames;

public class ImportDialog extends JDialog
{

    /**
     * Debug output here lists the chosen files and the built parameters, and error output covers a
     * stored format code that cannot be decoded.
     */
    private static final Logger logger = Logger.getLogger(ImportDialog.class);
    /**
     * Each widget field starts null and is filled on the first call to its getter, so code
     * elsewhere should go through the getter rather than read the field.
     */
    private JButton jButtonBrowseSource = null;
    private JButton jButtonCancel = null;
    private JButton jButtonImport = null;
    private JLabel jLabelSource = null;
    private JLabel jLabelTarget = null;
    private JPanel jPanelActions = null;
    private JPanel jPanelFiles = null;
    private JTextField jTextFieldSource = null;
    private JPanel jPanelConfig = null;
    private JComboBox jComboBoxLibrary = null;
    private JLabel jLabelLibrary = null;
    private JPanel jPanelBaseInfo = null;
    private JPanel mainPanel = null;
    /**
     * Fires "selectedFormat" property changes, which EventHandler turns into formatChanged calls
     * that show or hide the evaluation fields.
     */
    private FormatChooserComponent formatChooser = null;
    /**
     * Supplies the target BaseId at import time and restores and saves its own value under the
     * "import.last_target" settings key.
     */
    private BaseChooserComponent targetChooser = null;
    /**
     * Read by buildParameters even when it is hidden on a single-processor machine; since nothing
     * here ticks it, the parameters are then not marked mono-threaded.
     */
    private JCheckBox jCheckBoxMonoThreaded = null;

    /**
     * Single listener for the whole dialog. It matches events by comparing the event source with
     * the components returned by the getters, which works because each getter hands back the same
     * cached instance every time.
     */
    private class EventHandler implements ActionListener, PropertyChangeListener
    {

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The three checks are independent ifs rather than else-ifs, but a source equals at
            // most one button, so one handler runs per click.
            if (e.getSource() == getJButtonBrowseSource())
            {
                handleBrowse();
            }
            if (e.getSource() == getJButtonCancel())
            {
                handleCancel();
            }
            if (e.getSource() == getJButtonImport())
            {
                handleImport();
            }
        }

        @Override
        public void propertyChange(java.beans.PropertyChangeEvent evt)
        {
            // Only the "selectedFormat" property from the format chooser reaches
            // handleFormatChanged; any other property change the chooser fires is ignored.
            if ((evt.getSource() == getFormatChooser())
                    && "selectedFormat".equals(evt.getPropertyName()))
            {
                handleFormatChanged();
            }
        }
    }
    /**
     * One instance is registered on all three buttons and on the format chooser in
     * initConnections.
     */
    private final EventHandler eventHandler = new EventHandler();

    /**
     * Builds the whole widget tree and restores the last used values; main uses this owner-less
     * form.
     */
    public ImportDialog()
    {
        super();
        initialize();
    }

    public ImportDialog(Frame owner)
    {
        super(owner);
        initialize();
    }

    /**
     * Lets the user pick one or more files or directories and writes them into the source field,
     * with each path followed by ';'. Picking two files a and b gives "a;b;". The chooser's folder
     * and state are restored before it is shown.
     */
    private void browseSourcesFiles()
    {
        JFileChooser fc = new JFileChooser();
        JanisSettings.getInstance().restoreJFileChooserState("import.last_sources_rep", fc);
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        // Multi-selection is turned off only when the java.version property equals "1.2" ignoring
        // case; every other value enables it, and the branch below reads back whichever mode was
        // set.
        if (System.getProperty("java.version").compareToIgnoreCase("1.2") == 0)
        {
            fc.setMultiSelectionEnabled(false);
        }
        else
        {
            fc.setMultiSelectionEnabled(true);
        }
        int returnValue = fc.showDialog(this, "Select");
        if (returnValue == JFileChooser.APPROVE_OPTION)
        {
            File sourceFiles[];
            // In single-selection mode the one file is wrapped in a one-element array, so the
            // logging and joining code below handles both modes the same way.
            if (fc.isMultiSelectionEnabled())
            {
                sourceFiles = fc.getSelectedFiles();
            }
            else
            {
                sourceFiles = new File[1];
                sourceFiles[0] = fc.getSelectedFile();
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("Selected files");
                for (int i = 0; i < sourceFiles.length; i++)
                {
                    logger.debug(sourceFiles[i].toString());
                }
            }
            // When no file comes back, the source field, the focus and the stored chooser state
            // are all left unchanged.
            if (sourceFiles.length < 1)
            {
                return;
            }
            StringBuilder sbNewTextFieldContent = new StringBuilder();
            for (int i = 0; i < sourceFiles.length; i++)
            {
                sbNewTextFieldContent.append(sourceFiles[i]).append(';');
            }
            getJTextFieldSource().setText(sbNewTextFieldContent.toString());
            // Moves focus on to the target chooser, which is the next input the user needs to fill
            // in.
            getTargetChooser().requestFocus();
            // Chooser state is stored and saved only after an approved, non-empty selection, so a
            // cancelled chooser keeps the previously remembered folder.
            JanisSettings.getInstance().storeJFileChooserState("import.last_sources_rep", fc);
            JanisSettings.getInstance().save();
        }
    }

    /**
     * Turns the dialog's inputs into ImportParameters, or returns null after showing a warning.
     * Checks run in order: at least one source file, then a target BaseId, then an evaluation
     * name, so the user sees only the first problem found. Most failures also move focus to the
     * offending field.
     */
    private ImportParameters buildParameters()
    {
        ImportParameters parameters = new ImportParameters();
        parameters.setMonoThreaded(getJCheckBoxMonoThreaded().isSelected());
        // Common part
        FormatId format = getFormatChooser().getSelectedFormat();
        parameters.setCommonFormat(format);
        // Files
        int nbFiles = 0;
        // Splits the source text on ';'. StringTokenizer skips empty tokens, so the trailing ';'
        // written by the browse action and doubled separators add no file: "a;;b;" yields two
        // files. Each token is trimmed of surrounding spaces before it becomes a File.
        java.util.StringTokenizer strTok = new java.util.StringTokenizer(getJTextFieldSource().getText(), ";");
        while (strTok.hasMoreTokens())
        {
            File file = new File(strTok.nextToken().trim());
            ImportFileParameters param = new ImportFileParametersFile(file);
            parameters.addFile(param);
            nbFiles++;
        }
        // An empty or separator-only field leaves the count at zero, so the import is refused
        // here.
        if (nbFiles <= 0)
        {
            JOptionPane.showMessageDialog(this,
                    "You should select one or more source file(s)",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            getJTextFieldSource().requestFocus();
            return null;
        }
        // Target
        try
        {
            // A null BaseId means nothing is chosen, and BaseIdEditorException signals invalid
            // chooser input; either case stops the build before any evaluation check.
            BaseId baseId = getTargetChooser().getBaseId();
            if (baseId == null)
            {
                JOptionPane.showMessageDialog(this,
                        "You should select a target",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return null;
            }
            parameters.setBaseId(baseId);
        }
        catch (BaseIdEditorException e)
        {
            JOptionPane.showMessageDialog(this,
                    e.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            // The exception may carry the component holding the bad input, and focus moves there
            // only when one is given.
            if (e.getFocus() != null)
            {
                e.getFocus().requestFocus();
            }
            return null;
        }
        // Formats that need an evaluation take the name typed or picked in the editable library
        // combo box, while all other formats get the fixed name "exfor". For evaluation formats,
        // "exfor" is refused in any letter case and the user is told to switch format instead.
        String evaluationName = "";
        if (format.needEvaluation())
        {
            if (getJComboBoxLibrary().getSelectedItem() != null)
            {
                evaluationName = getJComboBoxLibrary().getSelectedItem().toString();
            }
            if ("exfor".equalsIgnoreCase(evaluationName))
            {
                JOptionPane.showMessageDialog(this,
                        "You should select another name for evaluation.\nIf you want to import EXFOR file(s) change format",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                getJComboBoxLibrary().requestFocus();
                return null;
            }
        }
        else
        {
            // Import exfor format
            evaluationName = "exfor";
        }
        // Common part
        if (evaluationName.length() <= 0)
        {
            // Only an evaluation format with an empty or unselected combo box gets here, because
            // the other branch always sets a name.
            JOptionPane.showMessageDialog(this,
                    "You should select an existing evaluation or enter a name for a new one",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            getJComboBoxLibrary().requestFocus();
            return null;
        }
        // The single evaluation name applies to every file added above.
        parameters.setCommonEvaluationsName(evaluationName);
        return parameters;
    }

    /**
     * Goes through the overridden dispose, so window values are saved on cancel too.
     */
    private void cancel()
    {
        dispose();
    }

    /**
     * Each handle method wraps one action so that any Throwable raised during it goes to
     * handleException instead of propagating out of the listener.
     */
    private void handleBrowse()
    {
        try
        {
            browseSourcesFiles();
        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
    }

    private void handleFormatChanged()
    {
        try
        {
            // Reads the format back from the chooser instead of from the event, so the dialog
            // always reacts to the chooser's current selection.
            formatChanged(getFormatChooser().getSelectedFormat());
        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
    }

    private void handleCancel()
    {
        try
        {
            cancel();
        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
    }

    private void handleImport()
    {
        try
        {
            runImport();
        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
    }

    /**
     * Public so that callers can apply a format change directly. It shows the library fields only
     * for formats that need an evaluation, moves focus to the combo box or to the Import button,
     * and records the format code under "import.format". This method does not call save().
     */
    public void formatChanged(FormatId newFormat)
    {
        setVisibleEvaluationFields(newFormat.needEvaluation());
        if (newFormat.needEvaluation())
        {
            getJComboBoxLibrary().requestFocus();
        }
        else
        {
            getJButtonImport().requestFocus();
        }
        JanisSettings.getInstance().setString("import.format", newFormat.code());
    }

    /**
     * The getters below share one pattern. On the first call they create, name and configure the
     * component, cache it in its field and return it; later calls return the cached component. If
     * construction throws, the error goes to handleException, the field stays null and null is
     * returned.
     */
    private FormatChooserComponent getFormatChooser()
    {
        if (formatChooser == null)
        {
            try
            {
                formatChooser = new FormatChooserComponent();
                formatChooser.setName("FormatChooser");
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return formatChooser;
    }

    private javax.swing.JPanel getMainPanel()
    {
        if (mainPanel == null)
        {
            try
            {
                mainPanel = new javax.swing.JPanel();
                mainPanel.setName("ImportFrameContentPane1");
                mainPanel.setLayout(getMainPanelBorderLayout());
                // 2147483647 is Integer.MAX_VALUE, so the panel has no practical upper size limit.
                mainPanel.setMaximumSize(new java.awt.Dimension(2147483647, 2147483647));
                mainPanel.setMinimumSize(new java.awt.Dimension(277, 182));
                // Calling getMainPanel here does not recurse, because mainPanel was assigned above
                // and the getter returns the cached panel. The actions row sits at the bottom and
                // the configuration panel takes the remaining centre space.
                getMainPanel().add(getJPanelActions(), java.awt.BorderLayout.SOUTH);
                getMainPanel().add(getJPanelConfig(), java.awt.BorderLayout.CENTER);
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return mainPanel;
    }

    /**
     * Returns a fresh BorderLayout with zero gaps on each call; it is called only once, while the
     * main panel is built.
     */
    private java.awt.BorderLayout getMainPanelBorderLayout()
    {
        java.awt.BorderLayout borderLayout = null;
        try
        {
            borderLayout = new java.awt.BorderLayout();
            borderLayout.setVgap(0);
            borderLayout.setHgap(0);
        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
        return borderLayout;
    }

    private javax.swing.JButton getJButtonBrowseSource()
    {
        if (jButtonBrowseSource == null)
        {
            try
            {
                jButtonBrowseSource = new javax.swing.JButton();
                jButtonBrowseSource.setName("JButtonBrowseSource");
                jButtonBrowseSource.setText("Browse...");
                jButtonBrowseSource.setMaximumSize(new java.awt.Dimension(87, 27));
                jButtonBrowseSource.setMinimumSize(new java.awt.Dimension(87, 27));
                // The action command is only a label on the event; EventHandler dispatches on the
                // event source, not on this string.
                jButtonBrowseSource.setActionCommand("Browse...");
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jButtonBrowseSource;
    }

    private javax.swing.JButton getJButtonCancel()
    {
        if (jButtonCancel == null)
        {
            try
            {
                jButtonCancel = new javax.swing.JButton();
                jButtonCancel.setName("JButtonCancel");
                jButtonCancel.setText("Cancel");
                jButtonCancel.setMaximumSize(new java.awt.Dimension(73, 27));
                jButtonCancel.setMinimumSize(new java.awt.Dimension(73, 27));
                jButtonCancel.setActionCommand("Cancel");
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jButtonCancel;
    }

    private javax.swing.JButton getJButtonImport()
    {
        if (jButtonImport == null)
        {
            try
            {
                jButtonImport = new javax.swing.JButton();
                jButtonImport.setName("JButtonImport");
                jButtonImport.setText("Import");
                jButtonImport.setMaximumSize(new java.awt.Dimension(71, 27));
                jButtonImport.setMinimumSize(new java.awt.Dimension(71, 27));
                jButtonImport.setActionCommand("Import");
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jButtonImport;
    }

    private javax.swing.JComboBox getJComboBoxLibrary()
    {
        if (jComboBoxLibrary == null)
        {
            try
            {
                jComboBoxLibrary = new javax.swing.JComboBox<>();
                jComboBoxLibrary.setName("JComboBoxLibrary");
                // Editable so the user can type a new evaluation name as well as pick one of the
                // names restored from settings.
                jComboBoxLibrary.setEditable(true);
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jComboBoxLibrary;
    }

    private javax.swing.JLabel getJLabelLibrary()
    {
        if (jLabelLibrary == null)
        {
            try
            {
                jLabelLibrary = new javax.swing.JLabel();
                jLabelLibrary.setName("JLabelLibrary");
                jLabelLibrary.setText("Library :");
                jLabelLibrary.setMaximumSize(new java.awt.Dimension(46, 17));
                jLabelLibrary.setMinimumSize(new java.awt.Dimension(46, 17));
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jLabelLibrary;
    }

    private javax.swing.JLabel getJLabelSource()
    {
        if (jLabelSource == null)
        {
            try
            {
                jLabelSource = new javax.swing.JLabel();
                jLabelSource.setName("JLabelSource");
                jLabelSource.setText("Source files :");
                jLabelSource.setMaximumSize(new java.awt.Dimension(74, 17));
                jLabelSource.setMinimumSize(new java.awt.Dimension(74, 17));
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jLabelSource;
    }

    private javax.swing.JLabel getJLabelTarget()
    {
        if (jLabelTarget == null)
        {
            try
            {
                jLabelTarget = new javax.swing.JLabel();
                jLabelTarget.setName("JLabelTarget");
                jLabelTarget.setText("Target :");
                jLabelTarget.setMaximumSize(new java.awt.Dimension(43, 17));
                jLabelTarget.setMinimumSize(new java.awt.Dimension(43, 17));
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jLabelTarget;
    }

    private javax.swing.JPanel getJPanelActions()
    {
        if (jPanelActions == null)
        {
            try
            {
                jPanelActions = new javax.swing.JPanel();
                jPanelActions.setName("JPanelActions");
                // The right-aligned FlowLayout places Cancel and then Import against the right
                // edge with 5-pixel gaps. FlowLayout does not use the component names passed below
                // as constraints for placement.
                jPanelActions.setLayout(getJPanelActionsFlowLayout());
                jPanelActions.setMinimumSize(new java.awt.Dimension(159, 37));
                // getJPanelActions returns the cached panel here because jPanelActions is already
                // assigned.
                getJPanelActions().add(getJButtonCancel(), getJButtonCancel().getName());
                getJPanelActions().add(getJButtonImport(), getJButtonImport().getName());
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jPanelActions;
    }

    private java.awt.FlowLayout getJPanelActionsFlowLayout()
    {
        java.awt.FlowLayout flowLayout = null;
        try
        {
            flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
            flowLayout.setVgap(5);
            flowLayout.setHgap(5);
        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
        return flowLayout;
    }

    private javax.swing.JPanel getJPanelBaseInfo()
    {
        if (jPanelBaseInfo == null)
        {
            try
            {
                // Grid layout: row 0 holds the format chooser over columns 0 and 1, the library
                // label in column 2 and the combo box in column 3. Row 1 holds the single-thread
                // check box from column 1 across three columns, stretched horizontally.
                // gridBagConstraints2 is created first but is only filled in just before the check
                // box is added.
                java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
                jPanelBaseInfo = new javax.swing.JPanel();
                jPanelBaseInfo.setName("JPanelBaseInfo");
                jPanelBaseInfo.setLayout(new java.awt.GridBagLayout());
                jPanelBaseInfo.setMaximumSize(new java.awt.Dimension(2147483647, 2147483647));
                jPanelBaseInfo.setMinimumSize(new java.awt.Dimension(277, 71));
                java.awt.GridBagConstraints constraintsJLabelLibrary = new java.awt.GridBagConstraints();
                constraintsJLabelLibrary.gridx = 2;
                constraintsJLabelLibrary.gridy = 0;
                constraintsJLabelLibrary.insets = new java.awt.Insets(4, 4, 4, 4);
                // 4-pixel insets on every side keep the controls in this row apart.
                getJPanelBaseInfo().add(getJLabelLibrary(), constraintsJLabelLibrary);
                java.awt.GridBagConstraints constraintsJComboBoxLibrary = new java.awt.GridBagConstraints();
                constraintsJComboBoxLibrary.gridx = 3;
                constraintsJComboBoxLibrary.gridy = 0;
                constraintsJComboBoxLibrary.anchor = java.awt.GridBagConstraints.WEST;
                // The combo box and the format chooser both have weightx 1.0, so they share the
                // spare width between them.
                constraintsJComboBoxLibrary.weightx = 1.0;
                constraintsJComboBoxLibrary.insets = new java.awt.Insets(4, 4, 4, 4);
                getJPanelBaseInfo().add(getJComboBoxLibrary(), constraintsJComboBoxLibrary);
                java.awt.GridBagConstraints constraintsFormatChooser = new java.awt.GridBagConstraints();
                constraintsFormatChooser.gridx = 0;
                constraintsFormatChooser.gridy = 0;
                constraintsFormatChooser.gridwidth = 2;
                constraintsFormatChooser.anchor = java.awt.GridBagConstraints.WEST;
                constraintsFormatChooser.weightx = 1.0;
                constraintsFormatChooser.weighty = 1.0;
                constraintsFormatChooser.insets = new java.awt.Insets(4, 4, 4, 4);
                gridBagConstraints2.gridx = 1;
                gridBagConstraints2.gridy = 1;
                gridBagConstraints2.gridwidth = 3;
                gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
                gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
                getJPanelBaseInfo().add(getFormatChooser(), constraintsFormatChooser);
                jPanelBaseInfo.add(getJCheckBoxMonoThreaded(), gridBagConstraints2);
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jPanelBaseInfo;
    }

    private javax.swing.JPanel getJPanelConfig()
    {
        if (jPanelConfig == null)
        {
            try
            {
                jPanelConfig = new javax.swing.JPanel();
                jPanelConfig.setName("JPanelConfig");
                jPanelConfig.setAlignmentX(0.49819493F);
                // getJPanelConfigBoxLayout passes getJPanelConfig() to BoxLayout as its target.
                // This works only because jPanelConfig was assigned just above, so the getter
                // returns this panel instead of building a new one.
                jPanelConfig.setLayout(getJPanelConfigBoxLayout());
                jPanelConfig.setMaximumSize(new java.awt.Dimension(2147483647, 2147483647));
                jPanelConfig.setMinimumSize(new java.awt.Dimension(277, 145));
                // The Y_AXIS box stacks the files panel above the format and library panel.
                getJPanelConfig().add(getJPanelFiles(), getJPanelFiles().getName());
                getJPanelConfig().add(getJPanelBaseInfo(), getJPanelBaseInfo().getName());
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jPanelConfig;
    }

    private javax.swing.BoxLayout getJPanelConfigBoxLayout()
    {
        javax.swing.BoxLayout boxLayout = null;
        try
        {
            // BoxLayout must be given the same container it lays out, so this method is valid only
            // while that panel is being built.
            boxLayout = new javax.swing.BoxLayout(getJPanelConfig(), javax.swing.BoxLayout.Y_AXIS);
        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
        return boxLayout;
    }

    private javax.swing.JPanel getJPanelFiles()
    {
        if (jPanelFiles == null)
        {
            try
            {
                jPanelFiles = new javax.swing.JPanel();
                jPanelFiles.setName("JPanelFiles");
                jPanelFiles.setLayout(new java.awt.GridBagLayout());
                jPanelFiles.setMaximumSize(new java.awt.Dimension(2147483647, 2147483647));
                jPanelFiles.setMinimumSize(new java.awt.Dimension(185, 74));
                // Row 0 holds the source label, the source text field (which takes all spare
                // width) and the Browse button. Row 1 holds the target label and the target
                // chooser spanning columns 1 and 2.
                java.awt.GridBagConstraints constraintsJLabelSource = new java.awt.GridBagConstraints();
                constraintsJLabelSource.gridx = 0;
                constraintsJLabelSource.gridy = 0;
                constraintsJLabelSource.anchor = java.awt.GridBagConstraints.WEST;
                constraintsJLabelSource.insets = new java.awt.Insets(4, 4, 4, 4);
                getJPanelFiles().add(getJLabelSource(), constraintsJLabelSource);
                java.awt.GridBagConstraints constraintsJLabelTarget = new java.awt.GridBagConstraints();
                constraintsJLabelTarget.gridx = 0;
                constraintsJLabelTarget.gridy = 1;
                // NORTHWEST keeps the target label at the top of its row when the target chooser
                // grows taller.
                constraintsJLabelTarget.anchor = java.awt.GridBagConstraints.NORTHWEST;
                constraintsJLabelTarget.insets = new java.awt.Insets(4, 4, 4, 4);
                getJPanelFiles().add(getJLabelTarget(), constraintsJLabelTarget);
                java.awt.GridBagConstraints constraintsJTextFieldSource = new java.awt.GridBagConstraints();
                constraintsJTextFieldSource.gridx = 1;
                constraintsJTextFieldSource.gridy = 0;
                constraintsJTextFieldSource.fill = java.awt.GridBagConstraints.HORIZONTAL;
                constraintsJTextFieldSource.weightx = 1.0;
                constraintsJTextFieldSource.insets = new java.awt.Insets(4, 0, 0, 0);
                getJPanelFiles().add(getJTextFieldSource(), constraintsJTextFieldSource);
                java.awt.GridBagConstraints constraintsJButtonBrowseSource = new java.awt.GridBagConstraints();
                constraintsJButtonBrowseSource.gridx = 2;
                constraintsJButtonBrowseSource.gridy = 0;
                constraintsJButtonBrowseSource.insets = new java.awt.Insets(4, 4, 4, 4);
                getJPanelFiles().add(getJButtonBrowseSource(), constraintsJButtonBrowseSource);
                java.awt.GridBagConstraints constraintsTargetChooser = new java.awt.GridBagConstraints();
                constraintsTargetChooser.gridx = 1;
                constraintsTargetChooser.gridy = 1;
                constraintsTargetChooser.gridwidth = 2;
                // With fill BOTH and weightx and weighty of 1.0, the target chooser takes spare
                // space in both directions; it is the only cell in this panel with vertical
                // weight.
                constraintsTargetChooser.fill = java.awt.GridBagConstraints.BOTH;
                constraintsTargetChooser.weightx = 1.0;
                constraintsTargetChooser.weighty = 1.0;
                getJPanelFiles().add(getTargetChooser(), constraintsTargetChooser);
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jPanelFiles;
    }

    private javax.swing.JTextField getJTextFieldSource()
    {
        if (jTextFieldSource == null)
        {
            try
            {
                jTextFieldSource = new javax.swing.JTextField();
                jTextFieldSource.setName("JTextFieldSource");
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return jTextFieldSource;
    }

    private BaseChooserComponent getTargetChooser()
    {
        if (targetChooser == null)
        {
            try
            {
                targetChooser = new BaseChooserComponent();
                targetChooser.setName("TargetChooser");
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return targetChooser;
    }

    /**
     * The handle methods, the getters and initialize all route their failures here, so a change
     * here changes error reporting for the whole dialog.
     */
    private void handleException(Throwable exception)
    {
        JanisErrorHandler.catchError(exception);
    }

    /**
     * Initializes connections
     */
    private void initConnections() throws java.lang.Exception
    {
        // The buttons and the format chooser share one handler. The getters return the components
        // that setContentPane has already placed.
        getJButtonBrowseSource().addActionListener(eventHandler);
        getJButtonCancel().addActionListener(eventHandler);
        getJButtonImport().addActionListener(eventHandler);
        getFormatChooser().addPropertyChangeListener(eventHandler);
    }

    /**
     * Initialize the class.
     */
    private void initialize()
    {
        try
        {
            // Order matters: the content pane builds every component, listeners are attached next,
            // Enter is bound to Import through the default button, and only then are the saved
            // values restored.
            setTitle("Import");
            setName("ImportDialog");
            setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
            setBounds(new java.awt.Rectangle(0, 0, 438, 227));
            // setSize replaces the width and height set by setBounds, leaving the origin at 0,0
            // and the size at 480 by 340 before Frames.initializeJDialog runs.
            setSize(480, 340);
            setContentPane(getMainPanel());
            initConnections();
            getRootPane().setDefaultButton(getJButtonImport());
            // Listeners are already attached, so any "selectedFormat" event raised while the saved
            // format is restored reaches handleFormatChanged.
            initialValues();
            Frames.initializeJDialog(this);
        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
    }

    @Override
    public void dispose()
    {
        Frames.saveValues(this);
        super.dispose();
    }

    /**
     * Fills the dialog from JanisSettings using the same keys that saveValues writes.
     */
    private void initialValues()
    {
        getJTextFieldSource().setText(JanisSettings.getInstance().getString("import.files_in"));
        getTargetChooser().initialValues("import.last_target");
        try
        {
            // decode throws IllegalArgumentException for a stored code it cannot map. The error is
            // logged and the chooser is left as it was constructed.
            getFormatChooser().setSelectedFormat(AvailableFormatIds.decode(JanisSettings.getInstance().getString("import.format")));
        }
        catch (IllegalArgumentException e)
        {
            logger.error("Can't restore format", e);
        }
        // Loads the previously stored evaluation names into the combo box.
        JanisSettings.getInstance().restoreJComboBoxStrings("import.last_evaluations", getJComboBoxLibrary());
    }

    /**
     * main entrypoint - starts the part when it is run as an application
     */
    public static void main(String[] args)
    {
        // setModal makes setVisible block until the dialog is hidden, and closing the window from
        // the title bar ends the JVM with status 0.
        try
        {
            ImportDialog dialog;
            dialog = new ImportDialog();
            dialog.setModal(true);
            dialog.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    System.exit(0);
                }
            });
            dialog.setVisible(true);
        }
        catch (Throwable exception)
        {
            System.err.println("Exception occurred in main() of ImportDialog");
            // The stack trace goes to standard output, while the message line goes to standard
            // error.
            exception.printStackTrace(System.out);
        }
    }

    /**
     * A null result from buildParameters means a warning has already been shown, so the method
     * just returns and leaves the dialog open.
     */
    private void runImport()
    {
        saveValues();
        ImportParameters parameters = buildParameters();
        if (parameters == null)
        {
            return;
        }
        logger.debug(parameters.toString());
        // Check
        ImportParametersChecker checker = new ImportParametersChecker();
        // A null result means no problems were found. Any other value is the message shown to the
        // user, and the dialog stays open so the input can be corrected.
        String problems = checker.check(parameters);
        if (problems != null)
        {
            JOptionPane.showMessageDialog(this, problems, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The progress frame is added as engine listener and given the thread before either is
        // started, so it is registered before the engine thread begins running.
        ImportProgressFrame importProgressFrame = new ImportProgressFrame();
        Import engine = new Import();
        engine.setParameters(parameters);
        engine.addListener(importProgressFrame);
        Thread importThread = new Thread(engine, "ImportEngine");
        // Priority 4 is one below Thread.NORM_PRIORITY (5), which leaves the GUI thread slightly
        // ahead of the import.
        importThread.setPriority(4);
        importProgressFrame.setImportEngine(importThread, engine);
        importProgressFrame.start();
        importThread.start();
        // Disposing the dialog does not stop the import thread, which keeps running and reporting
        // to the progress frame listener.
        dispose();
    }

    /**
     * Writes each input to JanisSettings under the keys that initialValues reads, then saves.
     * Because runImport calls this before validation, even rejected input is kept for the next
     * opening.
     */
    private void saveValues()
    {
        JanisSettings.getInstance().setString("import.files_in", getJTextFieldSource().getText());
        getTargetChooser().saveValues("import.last_target");
        JanisSettings.getInstance().setString("import.format", getFormatChooser().getSelectedFormat().code());
        JanisSettings.getInstance().storeJComboBoxStrings("import.last_evaluations", getJComboBoxLibrary());
        JanisSettings.getInstance().save();
    }

    /**
     * The label and the combo box are toggled together, so the label never shows without its
     * field.
     */
    private void setVisibleEvaluationFields(boolean newState)
    {
        getJLabelLibrary().setVisible(newState);
        getJComboBoxLibrary().setVisible(newState);
    }

    private javax.swing.JCheckBox getJCheckBoxMonoThreaded()
    {
        if (jCheckBoxMonoThreaded == null)
        {
            jCheckBoxMonoThreaded = new javax.swing.JCheckBox();
            jCheckBoxMonoThreaded.setText("Single thread");
            jCheckBoxMonoThreaded.setToolTipText("Use a single processor on multiprocessor machines");
            // The check box is shown only when the runtime reports more than one available
            // processor.
            jCheckBoxMonoThreaded.setVisible(Runtime.getRuntime().availableProcessors() > 1);
        }
        return jCheckBoxMonoThreaded;
    }

}

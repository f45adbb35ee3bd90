/*
 * Lets the user pick a group-structure file and turns that file into a GroupSet through
 * FileGivenGroupSetParser. The path lives only as text in a single field: it is filled from the
 * stored last file name, replaced when the Browse button's file chooser is approved, and read by
 * createGroupSet. The chooser is built once in initialize, where its last directory state is
 * restored from settings, and onButtonBrowse stores that state again after each approved
 * selection. A parse failure selects and focuses the path field before the exception is rethrown.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.app.gui.tools.JanisFileFilter;
import org.brametro.janis.format.endf.data.weighting.BadGroupException;
import org.brametro.janis.format.endf.data.weighting.FileGivenGroupSetParser;
import org.brametro.janis.format.endf.data.weighting.GroupSet;
import org.brametro.tools.JComponentTestBench;

@SuppressWarnings("serial")
public class GroupFilePanel extends JPanel implements GroupProducer
{
    /**
     * Browse... button.
     */
    private JButton		jButtonBrowse = null;
    
    /**
     * Choose a file label.
     */
    private JLabel		jLabel = null;
    
    /**
     * Subpanel for the "Choose a file" label.
     */
    private JPanel		jPanelFileName = null;
    
    /**
     * Selected file name.
     */
    private JTextField		jTextFieldFileName = null;
    /**
     * Created in initialize, not lazily like the widgets; onButtonBrowse relies on it already
     * existing, which holds because the button can only be clicked after construction.
     */
    private JFileChooser	fileChooser;
    
    /**
     * Subpanel for the two nested widgets.
     */
    private JPanel		jPanel2 = null;
    
    private class EventHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The source is compared with the cached Browse button, so action events from any
            // other source are ignored.
            if (e.getSource() == getJButtonBrowse()) {
                onButtonBrowse();
            }
        }
    }
    
    /**
     * One shared listener instance; getJButtonBrowse registers it on the Browse button.
     */
    private final EventHandler eventHandler = new EventHandler();

    // ----------------------------------------------------------------------------------------
    //	Constructor-related methods
    // ----------------------------------------------------------------------------------------
    //
    public GroupFilePanel()
    {
        super();
        initialize();
    }

    // ----------------------------------------------------------------------------------------
    //	Implementation of GroupProducer
    // ----------------------------------------------------------------------------------------
    //
    public void 	setEditedGroupSet(GroupSet groupSet)
    {
        // Nothing to do here.
    }

    public GroupSet	createGroupSet() throws BadGroupException
    {
        try {
            String filePath = getJTextFieldFileName().getText();
            // The field text is used as is, without trimming or an emptiness check, and any
            // validation of the path is left to FileGivenGroupSetParser.
            return FileGivenGroupSetParser.parseFile(new File(filePath));
        } catch (BadGroupException bge) {
            // The field is accessed directly here; it already exists because initialize created it
            // through the getter.
            jTextFieldFileName.selectAll();
            jTextFieldFileName.grabFocus();

            // Only BadGroupException is caught for focusing; the same exception is rethrown so the
            // caller still gets the parser's message.
            throw bge;
        }
    }
    
    public void initialValues()
    {
        // The stored last file name is placed in the field with no check that the file still
        // exists; an invalid path only shows up when createGroupSet parses it.
        getJTextFieldFileName().setText(
                JanisSettings.getInstance().getString("weighting.group.file.last_file_name"));
    }
    
    public void	saveValues()
    {
        // The raw field text is stored without parsing, so even a path that createGroupSet would
        // reject is remembered for next time.
        JanisSettings.getInstance().setString("weighting.group.file.last_file_name",
                                              getJTextFieldFileName().getText());
    }
        
    // ----------------------------------------------------------------------------------------
    //	onButtonBrowse
    // ----------------------------------------------------------------------------------------
    //
    private void onButtonBrowse()
    {
        try {
            // The dialog is parented to this panel, so it opens over the window that contains it.
            int returnValue = fileChooser.showOpenDialog(this);
            // Only an approved selection changes anything; on cancel or error, both the field and
            // the stored chooser state keep their previous values.
            if (returnValue == JFileChooser.APPROVE_OPTION) {
                getJTextFieldFileName().setText(fileChooser.getSelectedFile().getAbsolutePath());
                // This uses the same key that initialize restores from, so the next session's
                // chooser starts from the state saved by the last approved choice.
                JanisSettings.getInstance().storeJFileChooserState("weighting.group.file.last_path",
                                                                   fileChooser);
            }
        } catch (Throwable t) {
            // Failures while showing the chooser or storing its state go to JanisErrorHandler, so
            // they never escape the Swing event handler.
            handleException(t);
        }
    }

    // ----------------------------------------------------------------------------------------
    //	initialize
    // ----------------------------------------------------------------------------------------
    //
    private void initialize()
    {
        try {
            setName("GroupFilePanel");
            // With a left-aligned FlowLayout and no gaps, each 360-wide subpanel fills a whole
            // row, so the second one wraps below the first; 35 + 35 fills the panel's height of
            // 70.
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            setAlignmentY(Component.CENTER_ALIGNMENT);
            setMaximumSize(new Dimension(360, 70));
            setPreferredSize(new Dimension(360, 70));
            setAlignmentX(Component.CENTER_ALIGNMENT);
            setSize(360, 70);
            setMinimumSize(new Dimension(360, 70));
            // The name string passed as a constraint has no effect on placement, because
            // FlowLayout ignores component names.
            add(getJPanelFileName(), getJPanelFileName().getName());
            add(getJPanel2(), getJPanel2().getName());
                        
            fileChooser = new JFileChooser();
            JanisSettings.getInstance().restoreJFileChooserState("weighting.group.file.last_path",
                                                                 fileChooser);
            // A single selection restricted to files matches createGroupSet, which expects exactly
            // one file path in the text field.
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(JanisFileFilter.GROUPSET_FILE_FILTER);
            
            // Read initial values.
            initialValues();
        } catch (Throwable e) {
            handleException(e);
        }
    }
    
    private void handleException(Throwable exception)
    {
        JanisErrorHandler.catchError(exception);
    }

    // ----------------------------------------------------------------------------------------
    //	getJPanelFileName
    // ----------------------------------------------------------------------------------------
    //
    private JPanel getJPanelFileName()
    {
        if(jPanelFileName == null) {
            try {
                jPanelFileName = new JPanel();
                jPanelFileName.setName("JPanelFileName");
                // Both subpanels are 360 by 35, as wide as the outer panel, which is what forces
                // one subpanel per row.
                jPanelFileName.setPreferredSize(new Dimension(360, 35));
                jPanelFileName.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelFileName.setMaximumSize(new Dimension(360, 35));
                jPanelFileName.setMinimumSize(new Dimension(360, 35));
                jPanelFileName.add(getJLabel());
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jPanelFileName;
    }
    
    // ----------------------------------------------------------------------------------------
    //	getJLabel
    // ----------------------------------------------------------------------------------------
    //
    private JLabel getJLabel()
    {
        if(jLabel == null) {
            try {
                jLabel = new JLabel();
                jLabel.setName("JLabel");
                jLabel.setText("Choose a file :");
                // Width 79 fits the "Choose a file :" caption on the top row.
                jLabel.setMaximumSize(new Dimension(79, 25));
                jLabel.setPreferredSize(new Dimension(79, 25));
                jLabel.setVerticalAlignment(SwingConstants.CENTER);
                jLabel.setMinimumSize(new Dimension(79, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jLabel;
    }

    // ----------------------------------------------------------------------------------------
    //	getJPanel2
    // ----------------------------------------------------------------------------------------
    //
    private JPanel getJPanel2()
    {
        if(jPanel2 == null) {
            try {
                jPanel2 = new JPanel();
                jPanel2.setName("JPanel2");
                jPanel2.setPreferredSize(new Dimension(360, 35));
                jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanel2.setMaximumSize(new Dimension(360, 35));
                jPanel2.setMinimumSize(new Dimension(360, 35));
                // These nested getJPanel2 calls return the panel just assigned, because the field
                // is set before them, so the recursion ends at once.
                getJPanel2().add(getJTextFieldFileName());
                getJPanel2().add(getJButtonBrowse());
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jPanel2;
    }
    
    // ----------------------------------------------------------------------------------------
    //	getJTextFieldFileName
    // ----------------------------------------------------------------------------------------
    //
    private JTextField getJTextFieldFileName()
    {
        if(jTextFieldFileName == null) {
            try {
                jTextFieldFileName = new JTextField();
                jTextFieldFileName.setName("JTextFieldFileName");
                // FlowLayout uses the preferred width, so with its default 5-pixel gaps the row
                // needs 5 + 250 + 5 + 87 + 5 = 352 pixels, which fits within 360 and keeps the
                // field and button on one line.
                jTextFieldFileName.setPreferredSize(new Dimension(250, 25));
                jTextFieldFileName.setMaximumSize(new Dimension(500, 25));
                jTextFieldFileName.setMinimumSize(new Dimension(150, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jTextFieldFileName;
    }
    
    // ----------------------------------------------------------------------------------------
    //	getJButtonBrowse
    // ----------------------------------------------------------------------------------------
    //
    private JButton getJButtonBrowse()
    {
        if(jButtonBrowse == null) {
            try {
                jButtonBrowse = new JButton();
                jButtonBrowse.setName("JButtonBrowse");
                jButtonBrowse.setAlignmentY(Component.CENTER_ALIGNMENT);
                jButtonBrowse.setText("Browse...");
                jButtonBrowse.setMaximumSize(new Dimension(87, 25));
                jButtonBrowse.setPreferredSize(new Dimension(87, 25));
                jButtonBrowse.setAlignmentX(Component.CENTER_ALIGNMENT);
                jButtonBrowse.setMinimumSize(new Dimension(87, 25));
                // Clicks reach onButtonBrowse through the shared eventHandler.
                jButtonBrowse.addActionListener(eventHandler);
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jButtonBrowse;
    }

    // ----------------------------------------------------------------------------------------
    //  main( String[] args)
    // ----------------------------------------------------------------------------------------
    //
    public static void main(String[] args)
    {
        try {
            // Settings are set up first, because the constructor reads the last file name and
            // chooser state from them.
            JanisSettingsInitializer.setupSettings();
            
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            JComponentTestBench bench = new JComponentTestBench(new GroupFilePanel());
            // Adds a bench button that calls createGroupSet, so file parsing and the
            // focus-on-error behaviour can be tried by hand.
            bench.addButton("createGroupSet", "createGroupSet");
            bench.go();
        } catch (java.lang.Throwable exception) {
            exception.printStackTrace(System.err);
        }
    }        
}

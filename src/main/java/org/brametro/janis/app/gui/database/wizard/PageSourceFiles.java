/*
 * Collects the list of source files for an import as a wizard page, skipping duplicates. Files
 * come from a multi-select file chooser, from a directory chooser that adds the directory's
 * listing, or from drag and drop routed by PageSourceFilesTransferHandler into addFiles. One
 * shared listener watches both the list model and the list selection. On each change it enables
 * Remove only while something is selected and Clear only while the list holds entries. Next
 * requires at least one file, hands the files to the owning ImportWizard and returns the page from
 * its getPageFormat.
 */
package org.brametro.janis.app.gui.database.wizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.app.gui.wizard.WizardPage;
import org.brametro.janis.app.gui.wizard.WizardPageException;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.JComponentTestBench;
import org.brametro.tools.directorychooser.JDirectoryChooser;

public class PageSourceFiles extends WizardPage {
    
    private JTextArea jTextAreaHelp;
    private JPanel jPanelActions;
    private JButton jButtonAddFiles;
    private JButton jButtonAddDirectory;
    private JButton jButtonRemove;
    private JButton jButtonClear;
    private JScrollPane jScrollPaneListFiles;
    private JList jListFiles;
    private DefaultListModel listModel;

    private JFileChooser fileChooser;
    private JDirectoryChooser directoryChooser;

    /**
     * One instance serves both as the model's data listener and as the list's selection listener,
     * so every content change and every settled selection change recomputes which actions are
     * enabled.
     */
    private class EventHandler implements ListDataListener, ListSelectionListener {
        @Override
        public void intervalAdded(ListDataEvent e) {
            updateActions();
        }
        @Override
        public void intervalRemoved(ListDataEvent e) {
            updateActions();
        }
        @Override
        public void contentsChanged(ListDataEvent e) {
            updateActions();
        }
        @Override
        public void valueChanged(ListSelectionEvent evt) {
            // Skips the intermediate events fired while the user is still extending a selection;
            // the final event, with adjusting false, triggers the update.
            if (evt.getValueIsAdjusting()) return;
            updateActions();
        }
    }

    //----------------------------------------------------------------
    // Instance data
    //----------------------------------------------------------------

    private final EventHandler eventHandler=new EventHandler();
    /**
     * Supplies the dialog title, receives the chosen files and provides the next page; the
     * standalone main constructs the page with null here.
     */
    private final ImportWizard parentDialog;
    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public PageSourceFiles(ImportWizard parentDialog) {
        this.parentDialog=parentDialog;
        // Builds the components and installs the drag-and-drop handler; the list starts empty, so
        // nothing is passed to the wizard until nextButton.
        initialize();
    }
    String getTitleForDialog() {
        return parentDialog.getTitle();
    }

    /**
     * Appends in array order each file the model does not already hold, with contains using
     * File.equals; for example adding [a, b, a] to a list holding b adds only a, once. Each append
     * fires intervalAdded, so updateActions runs once per file added.
     */
    public void addFiles(File[] files) {
        DefaultListModel lm=getListModel();
        for (int i = 0; i < files.length; i++) {
            if(!lm.contains(files[i])) lm.addElement(files[i]);
        }
    }

    //----------------------------------------------------------------
    // Page behaviors
    //----------------------------------------------------------------


    public boolean isEndPage() {
        return false;
    }
    public boolean isTaskPage() {
        return false;
    }

    public void display() {
    }
    
    public void backButton() {
    }
    
    /**
     * Copies the model into a File array in list order; an empty list raises a WizardPageException
     * pointing at the Add files button instead of advancing.
     */
    public WizardPage nextButton() throws WizardPageException {
        Object values[]=getListModel().toArray();
        if(values.length<=0) throw new WizardPageException("You should select at least one file",getJButtonAddFiles());
        File[] files=new File[values.length];
        // The cast holds because addFiles is the only place that puts elements into the model, and
        // it only adds File objects.
        for(int i=0;i<values.length;i++) files[i]=(File)values[i];
        parentDialog.setSourceFiles(files);
        return parentDialog.getPageFormat();
    }

    //----------------------------------------------------------------
    // Actions
    //----------------------------------------------------------------

    private Action actionAddFiles;
    /**
     * Created once and shared with its button, so enabling or disabling the action in
     * updateActions also enables or disables the button; the char cast gives the key code, 'F'
     * being 70.
     */
    private Action getActionAddFiles() {
        if(actionAddFiles==null) {
            actionAddFiles=new AbstractAction("Add files...") {
                public void actionPerformed(ActionEvent e) {
                    onActionAddFiles();
                }
            };
            actionAddFiles.putValue(Action.MNEMONIC_KEY,(int)'F');
        }
        return actionAddFiles;
    }

    private Action actionAddDirectory;
    private Action getActionAddDirectory() {
        if(actionAddDirectory==null) {
            actionAddDirectory=new AbstractAction("Add directory...") {
                public void actionPerformed(ActionEvent e) {
                    onActionAddDirectory();
                }
            };
            actionAddDirectory.putValue(Action.MNEMONIC_KEY,(int)'D');
        }
        return actionAddDirectory;
    }

    private Action actionRemoveSelected;
    private Action getActionRemoveSelected() {
        if(actionRemoveSelected==null) {
            actionRemoveSelected=new AbstractAction("Remove") {
                public void actionPerformed(ActionEvent e) {
                    onActionRemoveSelected();
                }
            };
            actionRemoveSelected.putValue(Action.MNEMONIC_KEY,(int)'R');
        }
        return actionRemoveSelected;
    }
    
    private Action actionClear;
    private Action getActionClear() {
        if(actionClear==null) {
            actionClear=new AbstractAction("Clear") {
                public void actionPerformed(ActionEvent e) {
                    onActionClear();
                }
            };
            actionClear.putValue(Action.MNEMONIC_KEY,(int)'C');
        }
        return actionClear;
    }

    private void onActionAddFiles() {
        JFileChooser fc=getFileChooser();
        int choice=fc.showDialog(this,"Select");
        if(choice==JFileChooser.APPROVE_OPTION) {
            addFiles(fc.getSelectedFiles());
            // Chooser state is saved under this key only after approval, so cancelling leaves the
            // stored state unchanged.
            JanisSettings.getInstance().storeJFileChooserState("import.last_sources_rep",getFileChooser());
        }
    }

    private JFileChooser getFileChooser() {
        if(fileChooser==null) {
            fileChooser=new JFileChooser();
            fileChooser.setDialogTitle("Select source file(s)");
            fileChooser.setApproveButtonText("Select");
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setMultiSelectionEnabled(true);
            // State is restored only when the chooser is first built; later openings reuse the
            // same instance and keep its current directory for the session.
            JanisSettings.getInstance().restoreJFileChooserState("import.last_sources_rep",fileChooser);
        }
        return fileChooser;

    }

    private void onActionAddDirectory() {
        JDirectoryChooser dc=getDirectoryChooser();
        int choice=dc.showDialog(this);
        if(choice==JFileChooser.APPROVE_OPTION) {
            File selectedDirectory=dc.getSelectedFile();
            // Passes whatever FileToolbox.safeListFiles returns for the chosen directory through
            // the same duplicate check; unlike the file chooser, no directory-chooser state is
            // saved.
            addFiles(FileToolbox.safeListFiles(selectedDirectory));
        }
    }

    private JDirectoryChooser getDirectoryChooser() {
        if(directoryChooser==null) {
            directoryChooser=new JDirectoryChooser();
            directoryChooser.setDialogTitle("Select directory containing source files");
            directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        return directoryChooser;
    }

    private void onActionRemoveSelected() {
        // Selected values are captured before any removal because each removal shifts the indices.
        // removeElement drops only the first equal entry, which is enough since addFiles keeps
        // entries unique.
        Object[] selectedValues=getJListFiles().getSelectedValues();
        for (int i = 0; i < selectedValues.length; i++) {
            getListModel().removeElement(selectedValues[i]);
        }
    }

    private void onActionClear() {
        // Clearing a non-empty model fires intervalRemoved, and updateActions then disables both
        // Remove and Clear.
        getListModel().clear();
    }

    /**
     * The two Add actions are never disabled here; only Remove and Clear depend on the selection
     * and on the list size.
     */
    private void updateActions() {
        getActionRemoveSelected().setEnabled(getJListFiles().getSelectedIndices().length>0);
        getActionClear().setEnabled(getListModel().getSize()>0);
    }

    //----------------------------------------------------------------
    // Layout
    //----------------------------------------------------------------
    

    private void initialize() {
        // A failure while building the page goes to JanisErrorHandler instead of leaving the
        // constructor, so the page can end up partly built.
        try {
            this.setName("PageSourceFiles");
            this.setLayout(new java.awt.BorderLayout());
            this.setSize(373, 307);
            this.add(getJTextAreaHelp(),java.awt.BorderLayout.NORTH);
            this.add(getJPanelActions(), java.awt.BorderLayout.EAST);
            this.add(getJScrollPaneListFiles(), java.awt.BorderLayout.CENTER);
            // Drops anywhere on the page reach the transfer handler, which calls addFiles with the
            // dropped files.
            this.setTransferHandler(new PageSourceFilesTransferHandler(this));
            // Run once at build time because no list event has fired yet; with an empty list and
            // no selection this disables Remove and Clear.
            updateActions();
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private void handleException(Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }
    private JTextArea getJTextAreaHelp() {
        if(jTextAreaHelp==null) {
            jTextAreaHelp = new JTextArea();
            jTextAreaHelp.setName("JTextAreaHelp");
            jTextAreaHelp.setLineWrap(true);
            jTextAreaHelp.setOpaque(false);
            jTextAreaHelp.setWrapStyleWord(true);
            jTextAreaHelp.setText("Specify sources files (ENDF, EXFOR,...) to import.\nUse Add buttons to add file(s) or directories or drag files here.");
            jTextAreaHelp.setEditable(false);
            jTextAreaHelp.setFont(getUneditableTextAreasFont());
        }
        return jTextAreaHelp;
    }
    
    private JPanel getJPanelActions() {
        if(jPanelActions==null) {
            // A single column with the buttons in rows 0 to 3 and 4-pixel insets. The Add
            // directory button has no horizontal fill, so it keeps its preferred width while the
            // others stretch to the column width.
            jPanelActions = new JPanel(new GridBagLayout());
            jPanelActions.setName("JPanelActions");
            GridBagConstraints gbc;
            gbc=new GridBagConstraints();
            gbc.gridx=0;
            gbc.gridy=0;
            gbc.fill=GridBagConstraints.HORIZONTAL;
            gbc.insets=new Insets(4,4,4,4);
            jPanelActions.add(getJButtonAddFiles(),gbc);
            
            gbc=new GridBagConstraints();
            gbc.gridx=0;
            gbc.gridy=1;
            gbc.insets=new Insets(4,4,4,4);
            // This call does not rebuild the panel: the field was assigned just above, so the
            // getter returns the existing panel.
            getJPanelActions().add(getJButtonAddDirectory(),gbc);

            gbc=new GridBagConstraints();
            gbc.gridx=0;
            gbc.gridy=2;
            gbc.fill=GridBagConstraints.HORIZONTAL;
            gbc.insets=new Insets(4,4,4,4);
            getJPanelActions().add(getJButtonRemove(),gbc);
           
            gbc=new GridBagConstraints();
            gbc.gridx=0;
            gbc.gridy=3;
            gbc.fill=GridBagConstraints.HORIZONTAL;
            gbc.insets=new Insets(4,4,4,4);
            getJPanelActions().add(getJButtonClear(),gbc);
        }
        return jPanelActions;
    }
    
    private JButton getJButtonAddFiles() {
        if(jButtonAddFiles==null) {
            jButtonAddFiles = new JButton(getActionAddFiles());
            jButtonAddFiles.setName("JButtonAddFiles");
        }
        return jButtonAddFiles;
    }
    
    private JButton getJButtonAddDirectory() {
        if(jButtonAddDirectory==null) {
            jButtonAddDirectory = new JButton(getActionAddDirectory());
            jButtonAddDirectory.setName("JButtonAddDirectory");
        }
        return jButtonAddDirectory;
    }
    
    private JButton getJButtonRemove() {
        if(jButtonRemove==null) {
            jButtonRemove = new JButton(getActionRemoveSelected());
            jButtonRemove.setName("JButtonRemove");
        }
        return jButtonRemove;
    }
    
    private JButton getJButtonClear() {
        if(jButtonClear==null) {
            jButtonClear = new JButton(getActionClear());
            jButtonClear.setName("JButtonClear");
        }
        return jButtonClear;
    }
    
    private JScrollPane getJScrollPaneListFiles() {
        if(jScrollPaneListFiles==null) {
            jScrollPaneListFiles = new JScrollPane(getJListFiles());
            jScrollPaneListFiles.setName("JScrollPaneListFiles");
        }
        return jScrollPaneListFiles;
    }
    
    private JList getJListFiles() {
        if(jListFiles==null) {
            jListFiles = new JList(getListModel());
            jListFiles.setName("JListFiles");
            // Selection changes reach updateActions through the shared handler; content changes
            // are wired separately on the model in getListModel.
            jListFiles.addListSelectionListener(eventHandler);
        }
        return jListFiles;
    }
    
    private DefaultListModel getListModel() {
        if(listModel==null) {
            listModel = new DefaultListModel();
            // The listener is registered when the model is first created, so every change made
            // through addFiles, removal or clear is seen.
            listModel.addListDataListener(eventHandler);
        }
        return listModel;
    }

    //----------------------------------------------------------------
    // Test
    //----------------------------------------------------------------

    public static void main(String[] args) {
        try {
            javax.swing.UIManager.setLookAndFeel(
            javax.swing.UIManager.getSystemLookAndFeelClassName());
            JanisSettingsInitializer.setupSettings();
            // Runs the page alone on a test bench with a null wizard, so only the list handling
            // works there, not the title or Next.
            JComponentTestBench bench = new JComponentTestBench(new PageSourceFiles(null));
            bench.go();
        } catch (Throwable exception) {
            exception.printStackTrace(System.err);
        }
    }
    
}

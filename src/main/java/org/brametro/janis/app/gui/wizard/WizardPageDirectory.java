/*
 * A wizard page that asks for a path, with the question on top, a path field and Browse button on
 * one row, and the explanation filling the space below. On display, the field gets getInitialPath
 * only while it is blank. Next trims the text, rejects it if empty by throwing WizardPageException
 * with the focus on the field, and otherwise passes it as a File to the subclass's
 * nextButton(File). Browse opens a chooser at the typed path or its nearest existing parent, and
 * copies the chosen path back into the field.
 */
package org.brametro.janis.app.gui.wizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A page asking for a directory (or a file): the question, a path field with a Browse button
 * and an explanation. The path may be typed, so a directory that does not exist yet can be
 * given.
 */
@SuppressWarnings("serial")
public abstract class WizardPageDirectory extends WizardPageQuestion {

    /**
     * Applied to a new JFileChooser on each Browse, so it has to be kept for the page's whole
     * life.
     */
    private final int fileSelectionMode;

    private JTextField jTextFieldPath;

    private JButton jButtonBrowse;

    /**
     * @param endPage whether the wizard finishes on this page
     * @param fileSelectionMode the mode of the Browse chooser (JFileChooser.DIRECTORIES_ONLY...)
     */
    public WizardPageDirectory(boolean endPage, int fileSelectionMode) {
        super(endPage);
        this.fileSelectionMode = fileSelectionMode;
        setName("WizardPageDirectory");
        setLayout(new BorderLayout());
        add(getJTextAreaQuestion(), BorderLayout.NORTH);
        JPanel center = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        // The field takes all spare width, while the button column (weightx 0) stays at its
        // preferred size.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 4, 4, 4);
        center.add(getJTextFieldPath(), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        // Left inset 0 because the field already has a right inset of 4, so the gap between them
        // is 4.
        c.insets = new Insets(4, 0, 4, 4);
        center.add(getJButtonBrowse(), c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.weightx = 1.0;
        // The explanation absorbs all extra height, which keeps the path row at the top.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        center.add(getJTextAreaExplanation(), c);
        add(center, BorderLayout.CENTER);
    }

    /**
     * Called on Next with the path given.
     */
    public abstract WizardPage nextButton(File selection) throws WizardPageException;

    /**
     * The path proposed the first time the page is shown; none by default.
     */
    public File getInitialPath() {
        return null;
    }

    public void display() {
        super.display();
        // A whitespace-only field counts as blank, and a path already in the field is kept when
        // the page is shown again.
        if (getJTextFieldPath().getText().trim().length() == 0) {
            File initial = getInitialPath();
            if (initial != null) {
                getJTextFieldPath().setText(initial.getPath());
            }
        }
    }

    public WizardPage nextButton() throws WizardPageException {
        // Trimmed, so " /tmp " becomes "/tmp" and a field of only spaces is refused.
        String path = getJTextFieldPath().getText().trim();
        if (path.length() == 0) {
            throw new WizardPageException("Please enter or select a path", getJTextFieldPath());
        }
        return nextButton(new File(path));
    }

    /**
     * The path field.
     */
    public JTextField getJTextFieldPath() {
        // Created lazily on the first call, which the constructor makes, so display, Next and
        // Browse share this single field.
        if (jTextFieldPath == null) {
            jTextFieldPath = new JTextField();
            jTextFieldPath.setName("JTextFieldPath");
        }
        return jTextFieldPath;
    }

    private void onBrowse() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(fileSelectionMode);
        chooser.setMultiSelectionEnabled(false);
        String path = getJTextFieldPath().getText().trim();
        if (path.length() > 0) {
            File current = new File(path);
            File existing = current;
            // Walks up the parents until one exists: typing /data/new/sub when only /data exists
            // ends at /data. A relative name with no existing parent ends at null, so the chooser
            // keeps its default directory.
            while (existing != null && !existing.exists()) {
                existing = existing.getParentFile();
            }
            if (existing != null) {
                // An existing path is preselected; a path that does not exist yet only sets the
                // folder the chooser opens in.
                if (existing.equals(current)) {
                    chooser.setSelectedFile(current);
                }
                else {
                    chooser.setCurrentDirectory(existing);
                }
            }
        }
        // Cancel, or no selection, leaves the field unchanged.
        if (chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            getJTextFieldPath().setText(chooser.getSelectedFile().getPath());
        }
    }

    private JButton getJButtonBrowse() {
        if (jButtonBrowse == null) {
            jButtonBrowse = new JButton("Browse...");
            jButtonBrowse.setName("JButtonBrowse");
            jButtonBrowse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onBrowse();
                }
            });
        }
        return jButtonBrowse;
    }
}

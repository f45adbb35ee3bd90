package org.brametro.janis.app.gui.wizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A page asking for a text (a name): the question, a text field and an explanation.
 */
@SuppressWarnings("serial")
public abstract class WizardPageTextField extends WizardPageQuestion {

    private JTextField jTextField;

    /**
     * @param endPage whether the wizard finishes on this page
     */
    public WizardPageTextField(boolean endPage) {
        super(endPage);
        setName("WizardPageTextField");
        setLayout(new BorderLayout());
        add(getJTextAreaQuestion(), BorderLayout.NORTH);
        JPanel center = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Keeps the field at the top of its cell.
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(4, 4, 4, 4);
        center.add(getJTextField(), c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        // The explanation takes the remaining space, so the field keeps its height.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        center.add(getJTextAreaExplanation(), c);
        add(center, BorderLayout.CENTER);
    }

    /**
     * Called on Next with the text typed.
     */
    public abstract WizardPage nextButton(String choice) throws WizardPageException;

    /**
     * The text the field starts with, the first time the page is shown; none by default.
     */
    public String getInitialText() {
        return null;
    }

    public void display() {
        super.display();
        // Filled in only while empty, so text typed earlier survives going Back. Unlike the path
        // page, this does not trim: spaces count as text.
        if (getJTextField().getText().length() == 0) {
            String initial = getInitialText();
            if (initial != null) {
                getJTextField().setText(initial);
            }
        }
        // Each show puts the focus in the field, so the user can type at once.
        getJTextField().requestFocusInWindow();
    }

    public WizardPage nextButton() throws WizardPageException {
        // Passed untrimmed and possibly empty; the subclass checks it and throws
        // WizardPageException to stay.
        return nextButton(getJTextField().getText());
    }

    /**
     * The field, for the tests and the focus of the messages.
     */
    public JTextField getJTextField() {
        if (jTextField == null) {
            jTextField = new JTextField();
            jTextField.setName("JTextField");
        }
        return jTextField;
    }
}

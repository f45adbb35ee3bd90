package org.brametro.janis.app.gui.wizard;

import java.awt.BorderLayout;

import javax.swing.JTextArea;

/**
 * A page that only shows a text (welcome, instructions, summary).
 */
@SuppressWarnings("serial")
public abstract class WizardPageText extends WizardPage {

    /**
     * Fixed at construction, so isEndPage never changes for a page.
     */
    private final boolean endPage;

    private JTextArea jTextArea;

    /**
     * @param endPage whether the wizard finishes on this page
     */
    public WizardPageText(boolean endPage) {
        super();
        this.endPage = endPage;
        setName("WizardPageText");
        setLayout(new BorderLayout());
        add(getJTextArea(), BorderLayout.CENTER);
    }

    /**
     * The text shown, asked again each time the page is shown.
     */
    public abstract String getText();

    public boolean isEndPage() {
        return endPage;
    }

    public boolean isTaskPage() {
        return false;
    }

    /**
     * A null text is shown as empty.
     */
    public void display() {
        String text = getText();
        getJTextArea().setText(text == null ? "" : text);
        // Puts the caret back at the start of the new text.
        getJTextArea().setCaretPosition(0);
    }

    public void backButton() {
    }

    private JTextArea getJTextArea() {
        if (jTextArea == null) {
            jTextArea = createReadOnlyTextArea("JTextArea");
        }
        return jTextArea;
    }
}

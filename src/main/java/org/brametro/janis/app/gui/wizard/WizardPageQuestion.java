package org.brametro.janis.app.gui.wizard;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * A page asking a question: the question, the controls of the answer and an explanation, both
 * texts asked again each time the page is shown. The subclass lays out the three parts.
 */
@SuppressWarnings("serial")
public abstract class WizardPageQuestion extends WizardPage {

    /**
     * Fixed at construction, so isEndPage never changes for a page.
     */
    private final boolean endPage;

    private JTextArea jTextAreaQuestion;

    private JTextArea jTextAreaExplanation;

    /**
     * @param endPage whether the wizard finishes on this page
     */
    protected WizardPageQuestion(boolean endPage) {
        super();
        this.endPage = endPage;
    }

    public abstract String getQuestion();

    public abstract String getExplanation();

    public boolean isEndPage() {
        return endPage;
    }

    public boolean isTaskPage() {
        return false;
    }

    /**
     * Both texts are read again on each show, so they can depend on answers given on earlier
     * pages. Subclasses call this first.
     */
    public void display() {
        getJTextAreaQuestion().setText(getQuestion());
        getJTextAreaExplanation().setText(getExplanation());
    }

    /**
     * Nothing to undo on Back; the answer controls keep their state.
     */
    public void backButton() {
    }

    protected JTextArea getJTextAreaQuestion() {
        if (jTextAreaQuestion == null) {
            jTextAreaQuestion = createReadOnlyTextArea("JTextAreaQuestion");
        }
        return jTextAreaQuestion;
    }

    /**
     * The explanation under the question, in italics.
     */
    protected JTextArea getJTextAreaExplanation() {
        if (jTextAreaExplanation == null) {
            jTextAreaExplanation = createReadOnlyTextArea("JTextAreaExplanation");
            // Derived from the label font, so the explanation differs from the question only in
            // style. This replaces the font set by createReadOnlyTextArea.
            jTextAreaExplanation.setFont(getUneditableTextAreasFont().deriveFont(Font.ITALIC));
        }
        return jTextAreaExplanation;
    }
}

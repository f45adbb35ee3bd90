package org.brametro.janis.app.gui.wizard;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import javax.swing.JPanel;

/**
 * A page of a {@link WizardDialog}. The wizard calls {@link #display()} each time the page is
 * shown, {@link #nextButton()} on Next (the page answers with the page that follows, or throws
 * a {@link WizardPageException} to stay), {@link #backButton()} on Back before going back to
 * the previous page. Finish is offered on end pages.
 */
@SuppressWarnings("serial")
public abstract class WizardPage extends JPanel {

    /**
     * Set by the wizard through the package-private setter; a page never sets it itself.
     */
    private WizardDialog wizardDialog;

    protected WizardPage() {
        super();
    }

    /**
     * Whether the wizard may finish on this page (Finish instead of Next).
     */
    public abstract boolean isEndPage();

    /**
     * Whether the page runs a task: the wizard then waits for it, with Next and Back disabled.
     */
    public abstract boolean isTaskPage();

    /**
     * Called each time the page is shown.
     */
    public abstract void display();

    /**
     * Called on Back, before the previous page is shown again.
     */
    public abstract void backButton();

    /**
     * Called on Next.
     *
     * @return the page that follows
     * @throws WizardPageException to stay on this page with a message
     */
    public abstract WizardPage nextButton() throws WizardPageException;

    /**
     * The wizard showing the page, null before it is shown.
     */
    public WizardDialog getWizardDialog() {
        return wizardDialog;
    }

    /**
     * Package-private, so only classes of the wizard package can attach a page to a dialog.
     */
    void setWizardDialog(WizardDialog wizardDialog) {
        this.wizardDialog = wizardDialog;
    }

    /**
     * The font of the texts that are read, not typed: the one of the labels.
     */
    protected Font getUneditableTextAreasFont() {
        // The look and feel may define no "Label.font"; a fresh label's font is then used.
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new JLabel().getFont();
    }

    /**
     * A text area showing a text like a label, wrapping its lines on words.
     */
    protected JTextArea createReadOnlyTextArea(String name) {
        JTextArea textArea = new JTextArea();
        textArea.setName(name);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Not opaque, so the panel's background shows through as it does behind a label.
        textArea.setOpaque(false);
        // Not focusable, so Tab skips it and no caret shows in it.
        textArea.setFocusable(false);
        // Set explicitly so the text looks like a label's rather than a text area's.
        textArea.setFont(getUneditableTextAreasFont());
        textArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        return textArea;
    }
}

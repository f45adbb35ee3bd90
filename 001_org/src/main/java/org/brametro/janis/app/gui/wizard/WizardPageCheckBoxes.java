package org.brametro.janis.app.gui.wizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A page asking for any number of choices among several: the question, one check box per
 * choice and an explanation.
 */
@SuppressWarnings("serial")
public abstract class WizardPageCheckBoxes extends WizardPage {

    private final boolean endPage;

    private final JCheckBox[] checkBoxes;

    private JTextArea jTextAreaQuestion;

    private JTextArea jTextAreaExplanation;

    /**
     * @param endPage whether the wizard finishes on this page
     * @param labels the texts of the check boxes
     * @param initialValues whether each box starts checked (may be null or shorter: unchecked)
     */
    public WizardPageCheckBoxes(boolean endPage, String[] labels, boolean[] initialValues) {
        super();
        this.endPage = endPage;
        setName("WizardPageCheckBoxes");
        setLayout(new BorderLayout());
        add(getJTextAreaQuestion(), BorderLayout.NORTH);
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.setName("JPanelChoices");
        panel.setBorder(BorderFactory.createEmptyBorder(4, 16, 4, 4));
        checkBoxes = new JCheckBox[labels.length];
        for (int i = 0; i < labels.length; i++) {
            checkBoxes[i] = new JCheckBox(labels[i]);
            checkBoxes[i].setName("JCheckBox" + i);
            checkBoxes[i].setSelected(initialValues != null && i < initialValues.length && initialValues[i]);
            panel.add(checkBoxes[i]);
        }
        JPanel north = new JPanel(new BorderLayout());
        north.add(panel, BorderLayout.NORTH);
        add(north, BorderLayout.CENTER);
        add(getJTextAreaExplanation(), BorderLayout.SOUTH);
    }

    public abstract String getQuestion();

    public abstract String getExplanation();

    /**
     * Called on Next with the state of each box.
     */
    public abstract WizardPage nextButton(boolean[] selected) throws WizardPageException;

    public boolean isEndPage() {
        return endPage;
    }

    public boolean isTaskPage() {
        return false;
    }

    public void display() {
        getJTextAreaQuestion().setText(getQuestion());
        getJTextAreaExplanation().setText(getExplanation());
    }

    public void backButton() {
    }

    public WizardPage nextButton() throws WizardPageException {
        return nextButton(getSelected());
    }

    /**
     * The state of each box.
     */
    public boolean[] getSelected() {
        boolean[] selected = new boolean[checkBoxes.length];
        for (int i = 0; i < checkBoxes.length; i++) {
            selected[i] = checkBoxes[i].isSelected();
        }
        return selected;
    }

    /**
     * Checks or unchecks a box.
     */
    public void setSelected(int index, boolean selected) {
        checkBoxes[index].setSelected(selected);
    }

    private JTextArea getJTextAreaQuestion() {
        if (jTextAreaQuestion == null) {
            jTextAreaQuestion = createReadOnlyTextArea("JTextAreaQuestion");
        }
        return jTextAreaQuestion;
    }

    private JTextArea getJTextAreaExplanation() {
        if (jTextAreaExplanation == null) {
            jTextAreaExplanation = createExplanationTextArea("JTextAreaExplanation");
        }
        return jTextAreaExplanation;
    }
}

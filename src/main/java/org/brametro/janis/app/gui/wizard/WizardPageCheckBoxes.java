package org.brametro.janis.app.gui.wizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A page asking for any number of choices among several: the question, one check box per
 * choice and an explanation.
 */
@SuppressWarnings("serial")
public abstract class WizardPageCheckBoxes extends WizardPageQuestion {

    /**
     * One box per label, in the order of the labels and of the array getSelected returns.
     */
    private final JCheckBox[] checkBoxes;

    /**
     * @param endPage whether the wizard finishes on this page
     * @param labels the texts of the check boxes
     * @param initialValues whether each box starts checked (may be null or shorter: unchecked)
     */
    public WizardPageCheckBoxes(boolean endPage, String[] labels, boolean[] initialValues) {
        super(endPage);
        setName("WizardPageCheckBoxes");
        setLayout(new BorderLayout());
        add(getJTextAreaQuestion(), BorderLayout.NORTH);
        // Zero rows means any number of rows, in one column.
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.setName("JPanelChoices");
        panel.setBorder(BorderFactory.createEmptyBorder(4, 16, 4, 4));
        checkBoxes = new JCheckBox[labels.length];
        for (int i = 0; i < labels.length; i++) {
            checkBoxes[i] = new JCheckBox(labels[i]);
            checkBoxes[i].setName("JCheckBox" + i);
            // A null or short initialValues leaves the remaining boxes unchecked instead of
            // failing. For example, three labels with {true} check only the first box.
            checkBoxes[i].setSelected(initialValues != null && i < initialValues.length && initialValues[i]);
            panel.add(checkBoxes[i]);
        }
        // Putting the boxes at the north of a BorderLayout keeps them at their preferred height at
        // the top instead of stretched over the centre.
        JPanel north = new JPanel(new BorderLayout());
        north.add(panel, BorderLayout.NORTH);
        add(north, BorderLayout.CENTER);
        add(getJTextAreaExplanation(), BorderLayout.SOUTH);
    }

    /**
     * Called on Next with the state of each box.
     */
    public abstract WizardPage nextButton(boolean[] selected) throws WizardPageException;

    /**
     * Passes a new array, so changing it does not change the boxes.
     */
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
}

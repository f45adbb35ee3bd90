package org.brametro.janis.app.gui.wizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * A page asking for one choice among several: the question, one radio button per choice and
 * an explanation. The choices are asked again each time the page is shown; the previous choice
 * stays selected while the choices are the same, otherwise the first one is.
 */
@SuppressWarnings("serial")
public abstract class WizardPageRadioButtons extends WizardPageQuestion {

    private JPanel jPanelChoices;

    /**
     * Empty rather than null, so getSelectedIndex and nextButton work before the first display.
     */
    private JRadioButton[] radioButtons = new JRadioButton[0];

    /**
     * The choices the buttons were built from; null until the first build, so the first display
     * always builds.
     */
    private Object[] shownChoices;

    /**
     * @param endPage whether the wizard finishes on this page
     */
    public WizardPageRadioButtons(boolean endPage) {
        super(endPage);
        setName("WizardPageRadioButtons");
        setLayout(new BorderLayout());
        add(getJTextAreaQuestion(), BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(getJPanelChoices());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);
        add(getJTextAreaExplanation(), BorderLayout.SOUTH);
    }

    /**
     * The choices; their texts are those of the buttons.
     */
    public abstract Object[] getChoices();

    /**
     * Called on Next with the index of the selected choice.
     */
    public abstract WizardPage nextButton(int choice) throws WizardPageException;

    public void display() {
        super.display();
        Object[] choices = getChoices();
        // Null choices count as no choices: the buttons are removed and Next is refused.
        if (choices == null) {
            choices = new Object[0];
        }
        // Rebuilding only when the choices change keeps the user's selection when coming back to
        // the page.
        if (!sameChoices(choices)) {
            buildButtons(choices);
        }
    }

    public WizardPage nextButton() throws WizardPageException {
        int selected = getSelectedIndex();
        if (selected < 0) {
            // The focus goes to the first button, or to the page when there are no buttons.
            throw new WizardPageException("Please make a choice", radioButtons.length > 0 ? radioButtons[0] : this);
        }
        return nextButton(selected);
    }

    /**
     * The index of the selected choice, -1 if none.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i].isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares the shown texts, not the objects: different choices with the same texts keep the
     * current buttons and selection.
     */
    private boolean sameChoices(Object[] choices) {
        if (shownChoices == null || shownChoices.length != choices.length) {
            return false;
        }
        for (int i = 0; i < choices.length; i++) {
            String a = String.valueOf(shownChoices[i]);
            String b = String.valueOf(choices[i]);
            if (!a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    private void buildButtons(Object[] choices) {
        JPanel panel = getJPanelChoices();
        panel.removeAll();
        // A new group for each build, so the removed buttons take no part in the selection.
        ButtonGroup group = new ButtonGroup();
        radioButtons = new JRadioButton[choices.length];
        for (int i = 0; i < choices.length; i++) {
            JRadioButton radio = new JRadioButton(String.valueOf(choices[i]));
            radio.setName("JRadioButton" + i);
            group.add(radio);
            radioButtons[i] = radio;
            panel.add(radio);
        }
        // The first choice is preselected, so -1 is returned only when there are no choices.
        if (radioButtons.length > 0) {
            radioButtons[0].setSelected(true);
        }
        // Copied, so later changes to the array returned by getChoices cannot hide a change from
        // sameChoices.
        shownChoices = choices.clone();
        // Needed because the buttons change after the panel may already be shown.
        panel.revalidate();
        panel.repaint();
    }

    private JPanel getJPanelChoices() {
        if (jPanelChoices == null) {
            jPanelChoices = new JPanel(new GridLayout(0, 1));
            jPanelChoices.setName("JPanelChoices");
            jPanelChoices.setBorder(BorderFactory.createEmptyBorder(4, 16, 4, 4));
        }
        return jPanelChoices;
    }
}

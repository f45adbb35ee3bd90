/*
 * Settings page that shows and edits renderer preferences: whether a newly added pane becomes the
 * visible one, an optional cap on how many values variable editors display, and anti-aliasing for
 * text and curves in viewers. Each widget is built by a getter the first time it is called and
 * then kept in its field, so the constructor's call to initialize builds the whole tree by laying
 * out three titled groups. initialValues copies the keys from the JanisSettings instance into the
 * widgets, and saveValues writes them back, rejecting a max-values entry that is not an integer.
 * Typing in the max-values field ticks the limit checkbox through the inner key listener.
 */
package org.brametro.janis.app.gui.settings;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.settings.Settings;

public class PageRenderer extends JPanel implements SettingsPage {

    private JPanel jPanelPanes;
    private JLabel jLabelAddPaneStrategy;
    private JRadioButton jRadioButtonSelectAddedPanes;
    private JRadioButton jRadioButtonKeepVisiblePane;
    /**
     * Holds the two pane radio buttons so that selecting one deselects the other; both getters
     * register their button here when they first create it.
     */
    private ButtonGroup buttonGroupAddPane;
    private JPanel jPanelVariableEditors;
    private JPanel jPanelLimitValuesDisplayed;
    private JCheckBox jCheckBoxLimitValuesDisplayed;
    private JTextField jTextFieldMaxValuesDisplayed;
    private JLabel jLabelLimitValuesDisplayed;
    private JLabel jLabelLimitValuesDisplayedExplanation;
    private JPanel jPanelAntiAliasing;
    private JCheckBox jCheckBoxAntiAliasingText;
    private JCheckBox jCheckBoxAntiAliasingCurves;

    /**
     * Only keyTyped does anything, and only for events from the max-values field; the other two
     * methods are empty to satisfy KeyListener.
     */
    private class IvjEventHandler implements KeyListener {

        @Override
        public void keyPressed(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }

        @Override
        public void keyTyped(KeyEvent e) {
            if (e.getSource() == PageRenderer.this.getJTextFieldMaxValuesDisplayed())
                onKeyTypedTextFieldMaxValues();
        }
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when
     * initialize reaches getJTextFieldMaxValuesDisplayed and registers it.
     */
    private final IvjEventHandler ivjEventHandler = new IvjEventHandler();

    public PageRenderer() {
        initialize();
    }

    @Override
    public void initialValues() {
        Settings s = JanisSettings.getInstance();

        // Both radios are set from the same key with opposite values, so the group ends with the
        // button matching the stored boolean selected: true selects "show new panes", false
        // selects "don't change visible pane".
        getJRadioButtonSelectAddedPanes().setSelected(s.getBoolean("renderer.select_added_tab"));
        getJRadioButtonKeepVisiblePane().setSelected(!s.getBoolean("renderer.select_added_tab"));
        getJCheckBoxLimitValuesDisplayed().setSelected(s.getBoolean("variable_editor.limit"));
        // The stored int is shown as decimal text, e.g. 500 becomes "500", and saveValues parses
        // it back.
        getJTextFieldMaxValuesDisplayed().setText(Integer.toString(s.getInt("variable_editor.max_discrete_displayed")));

        getJCheckBoxAntiAliasingText().setSelected(s.getBoolean("antialiasing.viewers.text"));
        getJCheckBoxAntiAliasingCurves().setSelected(s.getBoolean("antialiasing.viewers.curves"));
    }

    @Override
    public void saveValues() throws SettingsPageException {
        Settings s = JanisSettings.getInstance();

        // Only the first radio is saved; the second is always its opposite because the group keeps
        // them exclusive.
        s.setBoolean("renderer.select_added_tab", getJRadioButtonSelectAddedPanes().isSelected());
        s.setBoolean("variable_editor.limit", getJCheckBoxLimitValuesDisplayed().isSelected());
        String str = getJTextFieldMaxValuesDisplayed().getText();
        try {
            // Integer.parseInt takes an optional sign but no spaces or decimals, so "-5" is saved
            // while "", " 12", "1.5" and "3000000000" (beyond int range) all end in the exception
            // below.
            int max = Integer.parseInt(str);
            s.setInt("variable_editor.max_discrete_displayed", max);
        } catch (NumberFormatException e) {
            // By this point the pane and limit keys are already written, while the two
            // anti-aliasing keys are not, because they come after this step. The exception carries
            // the offending field and this page.
            throw new SettingsPageException("Please enter a valid integer", getJTextFieldMaxValuesDisplayed(), this);
        }

        s.setBoolean("antialiasing.viewers.text", getJCheckBoxAntiAliasingText().isSelected());
        s.setBoolean("antialiasing.viewers.curves", getJCheckBoxAntiAliasingCurves().isSelected());
    }

    /**
     * Any Throwable raised while building the layout goes to the error handler, so the constructor
     * itself never throws.
     */
    private void initialize() {
        try {
            setName("PageRenderer");
            setLayout(new GridBagLayout());
            setOpaque(false);
            GridBagConstraints gbc;
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            // The panes group spans both columns of row 0, while the variable-editor and
            // anti-aliasing groups share row 1 side by side. Equal weights split extra space
            // evenly among them.
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets = new Insets(4, 4, 4, 4);
            add(getJPanelPanes(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets = new Insets(4, 4, 4, 4);
            add(getJPanelVariableEditors(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets = new Insets(4, 4, 4, 4);
            add(getJPanelAntiAliasing(), gbc);
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private void handleException(Throwable t) {
        JanisErrorHandler.catchError(t);
    }

    /**
     * The label sits at column 0, row 0, and the two radios stack in column 1 at rows 0 and 1, so
     * the label reads as the start of each option.
     */
    private JPanel getJPanelPanes() {
        if (jPanelPanes == null) {
            jPanelPanes = new JPanel(new GridBagLayout());
            jPanelPanes.setName("JPanelPanes");
            jPanelPanes.setOpaque(false);
            jPanelPanes.setBorder(new TitledBorder("Panes"));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = new Insets(4, 4, 4, 4);
            jPanelPanes.add(getJLabelAddPaneStrategy(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(4, 4, 4, 4);
            jPanelPanes.add(getJRadioButtonSelectAddedPanes(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(4, 4, 4, 4);
            jPanelPanes.add(getJRadioButtonKeepVisiblePane(), gbc);
        }
        return jPanelPanes;
    }

    private JLabel getJLabelAddPaneStrategy() {
        if (jLabelAddPaneStrategy == null) {
            jLabelAddPaneStrategy = new JLabel();
            jLabelAddPaneStrategy.setName("JLabelAddPaneStrategy");
            jLabelAddPaneStrategy.setText("When adding a pane...");
            jLabelAddPaneStrategy.setOpaque(false);
        }
        return jLabelAddPaneStrategy;
    }

    private JRadioButton getJRadioButtonSelectAddedPanes() {
        if (jRadioButtonSelectAddedPanes == null) {
            jRadioButtonSelectAddedPanes = new JRadioButton();
            jRadioButtonSelectAddedPanes.setName("JRadioButtonSelectAddedPanes");
            jRadioButtonSelectAddedPanes.setText("...show new panes");
            jRadioButtonSelectAddedPanes.setOpaque(false);
            // Joining the group here means exclusivity holds whichever getter runs first;
            // getButtonGroupAddPane creates the group on demand.
            getButtonGroupAddPane().add(jRadioButtonSelectAddedPanes);
        }
        return jRadioButtonSelectAddedPanes;
    }

    private JRadioButton getJRadioButtonKeepVisiblePane() {
        if (jRadioButtonKeepVisiblePane == null) {
            jRadioButtonKeepVisiblePane = new JRadioButton();
            jRadioButtonKeepVisiblePane.setName("JRadioButtonKeepVisiblePane");
            jRadioButtonKeepVisiblePane.setText("...don't change visible pane");
            jRadioButtonKeepVisiblePane.setOpaque(false);
            getButtonGroupAddPane().add(jRadioButtonKeepVisiblePane);
        }
        return jRadioButtonKeepVisiblePane;
    }

    private ButtonGroup getButtonGroupAddPane() {
        if (buttonGroupAddPane == null) {
            buttonGroupAddPane = new ButtonGroup();
        }
        return buttonGroupAddPane;
    }

    private JPanel getJPanelVariableEditors() {
        if (jPanelVariableEditors == null) {
            jPanelVariableEditors = new JPanel(new GridBagLayout());
            jPanelVariableEditors.setName("JPanelVariableEditors");
            jPanelVariableEditors.setOpaque(false);
            jPanelVariableEditors.setBorder(new TitledBorder("Variable editors"));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            // Row 0 is left empty, and GridBagLayout gives an empty row no height, so this row is
            // the first one shown.
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.weightx = 1.0;
            // This row takes all the extra vertical space, and its NORTH anchor keeps the checkbox
            // line at the top while the explanation label sits below it.
            gbc.weighty = 1.0;
            gbc.insets = new Insets(4, 4, 4, 4);
            jPanelVariableEditors.add(getJPanelLimitValuesDisplayed(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(4, 4, 4, 4);
            jPanelVariableEditors.add(getJLabelLimitValuesDisplayedExplanation(), gbc);
        }
        return jPanelVariableEditors;
    }

    private JPanel getJPanelLimitValuesDisplayed() {
        if (jPanelLimitValuesDisplayed == null) {
            // Left-aligned flow puts checkbox, number field and trailing label on one line,
            // reading "Show at most [n] values".
            jPanelLimitValuesDisplayed = new JPanel(new FlowLayout(FlowLayout.LEFT));
            jPanelLimitValuesDisplayed.setName("JPanelLimitValuesDisplayed");
            jPanelLimitValuesDisplayed.setOpaque(false);
            jPanelLimitValuesDisplayed.add(getJCheckBoxLimitValuesDisplayed());
            jPanelLimitValuesDisplayed.add(getJTextFieldMaxValuesDisplayed());
            jPanelLimitValuesDisplayed.add(getJLabelLimitValuesDisplayed());
        }
        return jPanelLimitValuesDisplayed;
    }

    private JCheckBox getJCheckBoxLimitValuesDisplayed() {
        if (jCheckBoxLimitValuesDisplayed == null) {
            jCheckBoxLimitValuesDisplayed = new JCheckBox();
            jCheckBoxLimitValuesDisplayed.setName("JCheckBoxLimitValuesDisplayed");
            jCheckBoxLimitValuesDisplayed.setText("Show at most");
            jCheckBoxLimitValuesDisplayed.setOpaque(false);
        }
        return jCheckBoxLimitValuesDisplayed;
    }

    private JTextField getJTextFieldMaxValuesDisplayed() {
        if (jTextFieldMaxValuesDisplayed == null) {
            jTextFieldMaxValuesDisplayed = new JTextField();
            jTextFieldMaxValuesDisplayed.setName("JTextFieldMaxValuesDisplayed");
            // Eight columns only sets the preferred width; it does not limit how many characters
            // can be typed.
            jTextFieldMaxValuesDisplayed.setColumns(8);
            // The listener ties edits in this field to the limit checkbox via
            // onKeyTypedTextFieldMaxValues.
            jTextFieldMaxValuesDisplayed.addKeyListener(ivjEventHandler);
        }
        return jTextFieldMaxValuesDisplayed;
    }

    /**
     * Editing the number turns the limit on but never turns it off; unticking stays a manual step.
     * Any Throwable from the checkbox update goes to the error handler instead of the key-event
     * dispatch.
     */
    private void onKeyTypedTextFieldMaxValues() {
        try {
            getJCheckBoxLimitValuesDisplayed().setSelected(true);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private JLabel getJLabelLimitValuesDisplayed() {
        if (jLabelLimitValuesDisplayed == null) {
            jLabelLimitValuesDisplayed = new JLabel();
            jLabelLimitValuesDisplayed.setName("JLabelLimitValuesDisplayed");
            jLabelLimitValuesDisplayed.setText("values");
            jLabelLimitValuesDisplayed.setOpaque(false);
        }
        return jLabelLimitValuesDisplayed;
    }

    private JLabel getJLabelLimitValuesDisplayedExplanation() {
        if (jLabelLimitValuesDisplayedExplanation == null) {
            jLabelLimitValuesDisplayedExplanation = new JLabel();
            jLabelLimitValuesDisplayedExplanation.setName("JLabelLimitValuesDisplayedExplanation");
            jLabelLimitValuesDisplayedExplanation.setText("Use this to decrease memory usage.");
            jLabelLimitValuesDisplayedExplanation.setOpaque(false);
        }
        return jLabelLimitValuesDisplayedExplanation;
    }

    /**
     * Text and curves checkboxes stack in one column with full width, each in its own row.
     */
    private JPanel getJPanelAntiAliasing() {
        if (jPanelAntiAliasing == null) {
            jPanelAntiAliasing = new JPanel(new GridBagLayout());
            jPanelAntiAliasing.setName("JPanelAntialiasing");
            jPanelAntiAliasing.setOpaque(false);
            jPanelAntiAliasing.setBorder(new TitledBorder("Anti-aliasing"));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(4, 4, 4, 4);
            jPanelAntiAliasing.add(getJCheckBoxAntiAliasingText(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(4, 4, 4, 4);
            jPanelAntiAliasing.add(getJCheckBoxAntiAliasingCurves(), gbc);
        }

        return jPanelAntiAliasing;
    }

    private JCheckBox getJCheckBoxAntiAliasingText() {
        if (jCheckBoxAntiAliasingText == null) {
            // The checkbox label comes from the constructor argument; no component name is set for
            // this one or for the curves checkbox.
            jCheckBoxAntiAliasingText = new JCheckBox("Text");
            jCheckBoxAntiAliasingText.setOpaque(false);
        }
        return jCheckBoxAntiAliasingText;
    }

    private JCheckBox getJCheckBoxAntiAliasingCurves() {
        if (jCheckBoxAntiAliasingCurves == null) {
            jCheckBoxAntiAliasingCurves = new JCheckBox("Curves");
            jCheckBoxAntiAliasingCurves.setOpaque(false);
        }
        return jCheckBoxAntiAliasingCurves;
    }
}

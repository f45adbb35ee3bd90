/*
 * A panel shown inside a JOptionPane confirm dialog so the user can edit a sorted set of Values as
 * free text with a common unit. promptForValues turns the incoming set into text in a common unit
 * through ValuesDialogUI, shows the dialog, and parses the edited text back. A UserInputException
 * shows its message and reopens the dialog with the user's edits kept; Cancel or closing returns
 * null. The constructor is private, so the panel is only built by promptForValues.
 */
package org.brametro.janis.app.gui.viewer.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.brametro.janis.ui.UserInputException;
import org.brametro.janis.ui.viewer.common.ValuesDialogUI;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;

public class ValuesDialog extends JPanel {

    private JPanel jPanelTop;
    private JLabel jLabelHelp;
    private JLabel jLabelUnit;
    private JTextField jTextFieldUnit;
    private JScrollPane jScrollPane;
    private JTextArea jTextArea;

    /**
     * This is the default constructor
     */
    private ValuesDialog() {
        super(new BorderLayout());
        initialize();
    }

    /**
     * Manual test that prompts with an empty set and prints either "null" or the count followed by
     * each parsed value.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SortedSet<Value> r = ValuesDialog.promptForValues(null, "Custom X values",
                    new TreeSet<Value>());
            if (r == null) {
                System.out.println("null");
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(r.size()).append(" value(s)");
                for (final AbstractValue v : r) {
                    sb.append(", ").append(v);
                }
                System.out.println(sb.toString());
            }
        } catch (Throwable exception) {
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Returns the parsed set on OK, or null if the user cancels at any attempt.
     */
    public static SortedSet<Value> promptForValues(Component parent, String dialogsTitle,
            SortedSet<Value> editedValues) {
        final ValuesDialog panel = new ValuesDialog();
        final Unit commonUnit = ValuesDialogUI.commonUnit(editedValues);
        String text = ValuesDialogUI.valuesToText(editedValues, commonUnit);

        boolean retry = false;
        SortedSet<Value> result = null;
        do {
            // Fields are filled only on the first pass; on a retry they keep what the user typed
            // so it can be corrected instead of retyped.
            if (!retry) {
                panel.setDefaultUnit(commonUnit);
                panel.setPastedText(text);
            }
            retry = false;
            final int choice = JOptionPane.showConfirmDialog(parent, panel, dialogsTitle,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Any answer other than OK, including closing the window, discards the edits.
            if (choice != JOptionPane.OK_OPTION) {
                return null;
            }
            final String defaultUnitStr = panel.getDefaultUnitText();
            text = panel.getPastedText();

            try {
                // Parses the unit text and the pasted text together; on failure, result keeps its
                // earlier value and the loop runs again.
                result = ValuesDialogUI.parse(defaultUnitStr, text);
            } catch (UserInputException e) {
                JOptionPane.showMessageDialog(panel, e.getMessage(), dialogsTitle,
                        JOptionPane.ERROR_MESSAGE);
                retry = true;
            }
        } while (retry);

        return result;

    }

    private void setDefaultUnit(Unit defaultUnit) {
        getJTextFieldUnit().setText(defaultUnit.getSymbol());
    }


    private String getDefaultUnitText() {
        return getJTextFieldUnit().getText();
    }

    private void setPastedText(String text) {
        getJTextArea().setText(text);
    }

    private String getPastedText() {
        return getJTextArea().getText();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        add(getJPanelTop(), BorderLayout.NORTH);
        add(getJScrollPane(), BorderLayout.CENTER);
    }

    /**
     * This method initializes jPanelTop
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelTop() {
        if (jPanelTop == null) {
            // Row 0 holds the help label across both columns; row 1 holds the unit label and the
            // unit field with a 10-pixel gap below.
            jPanelTop = new JPanel(new GridBagLayout());
            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.gridwidth = 2;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1;

                jPanelTop.add(getJLabelHelp(), gbc);
            }
            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.fill = GridBagConstraints.NONE;
                gbc.insets = new Insets(0, 0, 10, 0);

                jPanelTop.add(getJLabelUnit(), gbc);
            }
            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 1;
                gbc.fill = GridBagConstraints.NONE;
                // Anchored west so the narrow unit field sits next to its label instead of
                // centered in the wide column.
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(0, 0, 10, 0);
                jPanelTop.add(getJTextFieldUnit(), gbc);

            }
        }
        return jPanelTop;
    }

    /**
     * This method initializes jLabelHelp
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelHelp() {
        if (jLabelHelp == null) {
            jLabelHelp = new JLabel(
                    "<html>Paste or enter values, <br/>separated by commas, semicolons or line breaks. <br/>Units must be given, a default common unit can be entered.</html>");
            jLabelHelp.setBorder(new EmptyBorder(0, 0, 10, 0));
        }
        return jLabelHelp;
    }

    /**
     * This method initializes jLabelUnit
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelUnit() {
        if (jLabelUnit == null) {
            jLabelUnit = new JLabel("Common unit: ");
        }
        return jLabelUnit;
    }

    /**
     * This method initializes jTextFieldUnit
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldUnit() {
        if (jTextFieldUnit == null) {
            // Eight columns wide, enough for a short unit symbol.
            jTextFieldUnit = new JTextField(8);
            jTextFieldUnit.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return jTextFieldUnit;
    }

    /**
     * This method initializes jScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane =
                    new JScrollPane(getJTextArea(),
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // The preferred size sets the text area's visible size within the dialog; scroll bars
            // appear when the text is larger.
            jScrollPane.setPreferredSize(new Dimension(300, 300));
        }
        return jScrollPane;
    }

    /**
     * This method initializes jTextArea
     *
     * @return javax.swing.JTextArea
     */
    public JTextArea getJTextArea() {
        if (jTextArea == null) {
            jTextArea = new JTextArea();
        }
        return jTextArea;
    }

}

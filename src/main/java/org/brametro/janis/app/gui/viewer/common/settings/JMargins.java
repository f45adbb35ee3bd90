/*
 * Edits four integer margins as a two-row grid of labelled text fields and exposes each margin as
 * a bound int property. One shared handler keeps both sides in step. Typing in a field parses its
 * text and calls the matching setter. A setter's property event is turned back into field text
 * when the change came from outside. A flag set around the typing path stops that echo, so a
 * margin set from typed text never rewrites the field being edited. Getters build the components
 * lazily, and listeners are attached only after layout, once each field holds its initial text.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.tools.JComponentTestBench;

public class JMargins
    extends JPanel
{
    private JLabel jLabelTop;
    private JLabel jLabelLeft;
    private JLabel jLabelRight;
    private JLabel jLabelBottom;
    private JTextField jTextFieldTop;
    private JTextField jTextFieldLeft;
    private JTextField jTextFieldRight;
    private JTextField jTextFieldBottom;

    /**
     * These ints, not the field text, are what the getters return. They start at 0, and each
     * field's text is taken from them when the field is created.
     */
    private int selectedTopMargin = 0;
    private int selectedLeftMargin = 0;
    private int selectedRightMargin = 0;
    private int selectedBottomMargin = 0;

    private class EventHandler
        implements DocumentListener, PropertyChangeListener
    {
        /**
         * True only while documentEvent runs, so propertyChange does not write a typed margin back
         * into its own field. Swing refuses to change a document from inside its own listener and
         * throws an IllegalStateException, so without this flag every keystroke would fail.
         */
        private boolean aligning = false;

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (!aligning)
            {
                if (evt.getSource() == JMargins.this)
                {
                    // Each branch reads the getter rather than the event's new value. With the
                    // flag clear, setSelectedTopMargin(6) sets the Top field to "6". The remove
                    // and insert events that setText raises come back through documentEvent: the
                    // emptied text fails to parse, and the final "6" equals the stored value, so
                    // no further event fires.
                    if ("selectedTopMargin".equals(evt.getPropertyName()))
                        getJTextFieldTop().setText(
                            Integer.toString(JMargins.this.getSelectedTopMargin()));
                    if ("selectedLeftMargin".equals(evt.getPropertyName()))
                        getJTextFieldLeft().setText(
                            Integer.toString(JMargins.this.getSelectedLeftMargin()));
                    if ("selectedRightMargin".equals(evt.getPropertyName()))
                        getJTextFieldRight().setText(
                            Integer.toString(JMargins.this.getSelectedRightMargin()));
                    if ("selectedBottomMargin".equals(evt.getPropertyName()))
                        getJTextFieldBottom().setText(
                            Integer.toString(JMargins.this.getSelectedBottomMargin()));
                }
            }
        }

        /**
         * Pushes the whole current text of whichever field's document fired. Typing "12" into an
         * empty Left field gives two events, setting the margin to 1 and then 12. Clearing the
         * field, typing "-" or entering a value beyond int range throws NumberFormatException, and
         * the last parsed value stays. Input such as "-3" parses and is stored as is.
         */
        private void documentEvent(DocumentEvent e)
        {
            try
            {
                aligning = true;
                if (e.getDocument() == getJTextFieldTop().getDocument())
                    setSelectedTopMargin(Integer.parseInt(getJTextFieldTop().getText()));
                if (e.getDocument() == getJTextFieldLeft().getDocument())
                    setSelectedLeftMargin(Integer.parseInt(getJTextFieldLeft().getText()));
                if (e.getDocument() == getJTextFieldRight().getDocument())
                    setSelectedRightMargin(Integer.parseInt(getJTextFieldRight().getText()));
                if (e.getDocument() == getJTextFieldBottom().getDocument())
                    setSelectedBottomMargin(Integer.parseInt(getJTextFieldBottom().getText()));
            }
            catch (NumberFormatException e1)
            {
                // non-numeric text leaves the margin unchanged
            }
            finally
            {
                // Cleared in finally so that a parse failure, or an exception from a setter's
                // listeners, cannot leave the flag stuck and silently block every later
                // programmatic update of the fields.
                aligning = false;
            }

        }

        /**
         * All three callbacks funnel into documentEvent, which re-reads the full field text and so
         * does not need to know what kind of change happened.
         */
        @Override
        public void changedUpdate(DocumentEvent e)
        {
            documentEvent(e);
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
            documentEvent(e);

        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            documentEvent(e);
        }

    }

    /**
     * Field initializers run before the constructor body, so the handler exists when initialize
     * reaches initConnections.
     */
    private final EventHandler eventHandler = new EventHandler();

    public JMargins()
    {
        initialize();
    }

    /**
     * Shows the panel in a JComponentTestBench under the system look and feel. For each side it
     * adds two entries naming that side's setter with an int argument of 0 or 6, eight in all.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            JMargins jMargins = new JMargins();

            JComponentTestBench bench = new JComponentTestBench(jMargins);

            String[] margins = new String[]
            {"Top", "Left", "Right", "Bottom"};
            for (int i = 0; i < margins.length; i++)
            {
                String margin = margins[i];
                bench.addButton("setSelected" + margin + "Margin(0)", "setSelected" + margin
                    + "Margin", int.class, Integer.valueOf(0));
                bench.addButton("setSelected" + margin + "Margin(6)", "setSelected" + margin
                    + "Margin", int.class, Integer.valueOf(6));
            }
            bench.go();
        }
        catch (Throwable exception)
        {
            exception.printStackTrace(System.out);
        }
    }

    private void handleException(Throwable t)
    {
        JanisErrorHandler.catchError(t);
    }

    /**
     * Builds a four-column grid where row 0 holds Left and Right and row 1 holds Top and Bottom,
     * each label before its field. Only the fields get weightx 1.0 and horizontal fill, so extra
     * width is shared by the two field columns. Any exception goes to handleException, so the
     * constructor still returns, possibly without listeners.
     */
    private void initialize()
    {
        try
        {
            setLayout(new GridBagLayout());

            GridBagConstraints gbc;

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(5, 5, 5, 5);
            add(getJLabelLeft(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(5, 5, 5, 5);
            add(getJTextFieldLeft(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(5, 5, 5, 5);
            add(getJLabelRight(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(5, 5, 5, 5);
            add(getJTextFieldRight(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(5, 5, 5, 5);
            add(getJLabelTop(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(5, 5, 5, 5);
            add(getJTextFieldTop(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(5, 5, 5, 5);
            add(getJLabelBottom(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(5, 5, 5, 5);
            add(getJTextFieldBottom(), gbc);

            // Runs last, after the getters have put each field's initial text in place, so that
            // text never passes through documentEvent.
            initConnections();
        }
        catch (Throwable t)
        {
            handleException(t);
        }
    }

    /**
     * Listeners are bound to each field's current Document. A document swapped in later with
     * setDocument would not update the margin.
     */
    private void initConnections()
    {
        getJTextFieldTop().getDocument().addDocumentListener(eventHandler);
        getJTextFieldLeft().getDocument().addDocumentListener(eventHandler);
        getJTextFieldRight().getDocument().addDocumentListener(eventHandler);
        getJTextFieldBottom().getDocument().addDocumentListener(eventHandler);
        // Registered per property name, so other property changes on the panel never reach
        // propertyChange.
        addPropertyChangeListener("selectedTopMargin", eventHandler);
        addPropertyChangeListener("selectedLeftMargin", eventHandler);
        addPropertyChangeListener("selectedRightMargin", eventHandler);
        addPropertyChangeListener("selectedBottomMargin", eventHandler);
    }

    private JLabel getJLabelTop()
    {
        if (jLabelTop == null)
        {
            jLabelTop = new JLabel("Top :");
            // setLabelFor makes the displayed mnemonic move focus to the Top field. The other
            // three labels follow the same pattern.
            jLabelTop.setLabelFor(getJTextFieldTop());
            jLabelTop.setDisplayedMnemonic(KeyEvent.VK_T);
        }
        return jLabelTop;
    }

    private JLabel getJLabelLeft()
    {
        if (jLabelLeft == null)
        {
            jLabelLeft = new JLabel("Left :");
            jLabelLeft.setLabelFor(getJTextFieldLeft());
            jLabelLeft.setDisplayedMnemonic(KeyEvent.VK_L);
        }
        return jLabelLeft;
    }

    private JLabel getJLabelRight()
    {
        if (jLabelRight == null)
        {
            jLabelRight = new JLabel("Right :");
            jLabelRight.setLabelFor(getJTextFieldRight());
            jLabelRight.setDisplayedMnemonic(KeyEvent.VK_R);
        }
        return jLabelRight;
    }

    private JLabel getJLabelBottom()
    {
        if (jLabelBottom == null)
        {
            jLabelBottom = new JLabel("Bottom :");
            jLabelBottom.setLabelFor(getJTextFieldBottom());
            jLabelBottom.setDisplayedMnemonic(KeyEvent.VK_B);
        }
        return jLabelBottom;
    }

    private JTextField getJTextFieldTop()
    {
        if (jTextFieldTop == null)
        {
            jTextFieldTop = new JTextField(4);
            // A four-column preferred size is pinned as the minimum. Without this, GridBagLayout,
            // when short of room, could shrink the field to its much smaller default minimum.
            jTextFieldTop.setMinimumSize(jTextFieldTop.getPreferredSize());
            jTextFieldTop.setText(Integer.toString(selectedTopMargin));
        }
        return jTextFieldTop;
    }

    private JTextField getJTextFieldLeft()
    {
        if (jTextFieldLeft == null)
        {
            jTextFieldLeft = new JTextField(4);
            jTextFieldLeft.setMinimumSize(jTextFieldLeft.getPreferredSize());
            jTextFieldLeft.setText(Integer.toString(selectedLeftMargin));
        }
        return jTextFieldLeft;
    }

    private JTextField getJTextFieldRight()
    {
        if (jTextFieldRight == null)
        {
            jTextFieldRight = new JTextField(4);
            jTextFieldRight.setMinimumSize(jTextFieldRight.getPreferredSize());
            jTextFieldRight.setText(Integer.toString(selectedRightMargin));
        }
        return jTextFieldRight;
    }

    private JTextField getJTextFieldBottom()
    {
        if (jTextFieldBottom == null)
        {
            jTextFieldBottom = new JTextField(4);
            jTextFieldBottom.setMinimumSize(jTextFieldBottom.getPreferredSize());
            jTextFieldBottom.setText(Integer.toString(selectedBottomMargin));
        }
        return jTextFieldBottom;
    }

    /**
     * Disabling the panel alone leaves its children editable, so each label and field is switched
     * as well.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        getJLabelTop().setEnabled(enabled);
        getJLabelLeft().setEnabled(enabled);
        getJLabelRight().setEnabled(enabled);
        getJLabelBottom().setEnabled(enabled);
        getJTextFieldTop().setEnabled(enabled);
        getJTextFieldLeft().setEnabled(enabled);
        getJTextFieldRight().setEnabled(enabled);
        getJTextFieldBottom().setEnabled(enabled);
    }

    /**
     * Only the labels follow; the text fields keep their own opacity.
     */
    @Override
    public void setOpaque(boolean opaque)
    {
        super.setOpaque(opaque);
        getJLabelTop().setOpaque(opaque);
        getJLabelLeft().setOpaque(opaque);
        getJLabelRight().setOpaque(opaque);
        getJLabelBottom().setOpaque(opaque);
    }

    public int getSelectedBottomMargin()
    {
        return selectedBottomMargin;
    }

    /**
     * No event fires when the value is unchanged, since equal ints are dropped. Otherwise the
     * event updates the Bottom field, unless the call came from typing in it. The other three
     * setters work the same way.
     */
    public void setSelectedBottomMargin(int newValue)
    {
        int oldValue = selectedBottomMargin;
        selectedBottomMargin = newValue;
        firePropertyChange("selectedBottomMargin", oldValue, newValue);
    }

    public int getSelectedLeftMargin()
    {
        return selectedLeftMargin;
    }

    public void setSelectedLeftMargin(int newValue)
    {
        int oldValue = selectedLeftMargin;
        selectedLeftMargin = newValue;
        firePropertyChange("selectedLeftMargin", oldValue, newValue);
    }

    public int getSelectedRightMargin()
    {
        return selectedRightMargin;
    }

    public void setSelectedRightMargin(int newValue)
    {
        int oldValue = selectedRightMargin;
        selectedRightMargin = newValue;
        firePropertyChange("selectedRightMargin", oldValue, newValue);
    }

    public int getSelectedTopMargin()
    {
        return selectedTopMargin;
    }

    public void setSelectedTopMargin(int newValue)
    {
        int oldValue = selectedTopMargin;
        selectedTopMargin = newValue;
        firePropertyChange("selectedTopMargin", oldValue, newValue);
    }

}

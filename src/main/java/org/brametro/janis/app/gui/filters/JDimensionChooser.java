/*
 * Lets the user pick an output size from a combo box. The combo holds "current" (reported as null,
 * meaning no fixed size), several preset sizes and "custom", which uses editable width and height
 * fields. itemStateChanged keeps the fields in step with the combo. setSelectedDimension maps a
 * Dimension onto a matching preset, or else switches to custom with the numbers filled in.
 * getSelectedDimension reads the choice back, parsing and checking the fields in the custom case.
 * It throws UserEntryException naming the field to focus. The two special entries are recognised
 * by value equality: a null dimension means current and 0x0 means custom.
 */
package org.brametro.janis.app.gui.filters;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.tools.JComponentTestBench;

public class JDimensionChooser
        extends JPanel
        implements ItemListener,
        FocusListener
{
    private JLabel jLabel;
    private JComboBox jCombo;
    private JTextField jTextFieldWidth;
    private JLabel jLabelX;
    private JTextField jTextFieldHeight;

    /**
     * Wraps one combo entry. Equality is by dimension value, so the shared sentinels match the
     * array's own null and 0x0 entries, and setSelectedItem can find a preset from a freshly built
     * item.
     */
    private static class DimensionItem
    {
        private final Dimension dimension;

        /**
         * Sentinel for "current": equal to, though not the same object as, the first entry of
         * ITEMS.
         */
        public static DimensionItem CURRENT_SIZE_ITEM = new DimensionItem(
                null);

        /**
         * Sentinel for "custom". A 0x0 size marks it, so no real preset may be 0x0.
         */
        public static DimensionItem CUSTOM_SIZE_ITEM = new DimensionItem(
                new Dimension(0,
                        0));

        public DimensionItem(int width, int height)
        {
            this(new Dimension(width, height));
        }

        public DimensionItem(Dimension dimension)
        {
            this.dimension = dimension;
        }

        public Dimension getDimension()
        {
            return dimension;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;
            if (!(obj instanceof DimensionItem))
                return false;
            DimensionItem other = (DimensionItem) obj;

            if (dimension == null)
            {
                return other.dimension == null;
            }
            else
            {
                return dimension.equals(other.dimension);
            }
        }

        @Override
        public int hashCode()
        {
            // Keeps hashCode consistent with equals. Every null-dimension item hashes to 17.
            return dimension == null ? 17 : dimension.hashCode();
        }

        @Override
        public String toString()
        {
            // Supplies the text the combo shows: null gives "current", 0x0 gives "custom", and
            // 640x480 gives "640x480".
            if (dimension == null)
                return "current";
            else if (dimension.width == 0 && dimension.height == 0)
                return "custom";
            else
                return Integer.toString(dimension.width) + 'x' +
                        Integer.toString(dimension.height);
        }
    }

    /**
     * The order sets the combo's list: current first, presets by growing size, custom last. Being
     * an instance field, each chooser gets its own items.
     */
    private final DimensionItem[] ITEMS =
            { new DimensionItem(
                    null), new DimensionItem(320,
                            240),
                    new DimensionItem(640, 480), new DimensionItem(
                            800,
                            600),
                    new DimensionItem(1024, 768), new DimensionItem(1280,
                            1024),
                    new DimensionItem(1600, 1200), new DimensionItem(
                            0,
                            0)
            };

    /**
     * Carries the component holding the bad value, so a caller can show the message and move focus
     * there.
     */
    public static class UserEntryException
            extends Exception
    {
        private final JComponent focusComponent;

        public UserEntryException(String message, JComponent focusComponent)
        {
            super(message);
            this.focusComponent = focusComponent;
        }

        public JComponent getFocusComponent()
        {
            return focusComponent;
        }
    }

    public JDimensionChooser()
    {
        initialize();
        // A new combo already has its first entry, current, selected. Selecting an equal item
        // changes nothing and fires no item event; this call mainly disables the two fields.
        setSelectedDimension(null);
    }

    /** Permet de modifier le label. */
    public void setLabel(String label)
    {
        getJLabel().setText(label);
    }

    /** Donne la valeur actuelle du label. */
    public String getLabel()
    {
        return getJLabel().getText();
    }

    public void setSelectedDimension(Dimension dim)
    {
        if (dim == null)
        {
            getJCombo().setSelectedItem(DimensionItem.CURRENT_SIZE_ITEM);
            getJTextFieldWidth().setEnabled(false);
            getJTextFieldHeight().setEnabled(false);
        }
        else
        {
            DimensionItem newItem = new DimensionItem(dim);
            // A non-editable JComboBox ignores setSelectedItem for a value equal to none of its
            // entries. The selection read back just below therefore shows whether a preset
            // matched.
            getJCombo().setSelectedItem(newItem);
            DimensionItem selectedItem =
                    (DimensionItem) getJCombo().getSelectedItem();

            // Example: 1024x768 matches a preset, so that preset stays selected. Its item event
            // fills the fields, and this branch keeps them read-only. 768x1024 matches nothing, so
            // the old selection remains and the else branch runs.
            if (newItem.equals(selectedItem))
            {
                getJTextFieldWidth().setEnabled(false);
                getJTextFieldHeight().setEnabled(false);
            }
            else
            {
                getJTextFieldWidth().setEnabled(true);
                getJTextFieldHeight().setEnabled(true);
                getJTextFieldWidth().setText(Integer.toString(
                        dim.width));
                getJTextFieldHeight().setText(Integer.toString(
                        dim.height));
                // The fields are filled before custom is selected. The item event for custom only
                // enables the fields and focuses the width field, so it keeps these numbers.
                getJCombo().setSelectedItem(DimensionItem.CUSTOM_SIZE_ITEM);
            }
        }
    }

    /**
     * Donne la dimension sélectionnée, ou {@code null} pour la taille de
     * l'affichage.
     */
    public Dimension getSelectedDimension()
            throws UserEntryException
    {
        DimensionItem selectedItem =
                (DimensionItem) getJCombo().getSelectedItem();

        // Compared by equals against the sentinels, which differ from the ITEMS instances held by
        // the combo.
        if (DimensionItem.CURRENT_SIZE_ITEM.equals(selectedItem))
        {
            return null;
        }
        else if (DimensionItem.CUSTOM_SIZE_ITEM.equals(selectedItem))
        {
            int width;
            try
            {
                // Empty or non-numeric text, including surrounding spaces, fails to parse. Width
                // is checked first, so if both fields are bad the width error is reported.
                width = Integer.parseInt(getJTextFieldWidth().getText());
            }
            catch (NumberFormatException e)
            {
                throw new UserEntryException("Invalid width",
                        getJTextFieldWidth());
            }

            int height;
            try
            {
                height = Integer.parseInt(getJTextFieldHeight().getText());
            }
            catch (NumberFormatException e)
            {
                throw new UserEntryException("Invalid height",
                        getJTextFieldHeight());
            }

            // The range check comes after both parses. For example, width "0" with height "abc"
            // reports an invalid height, while width "0" with height "600" reports an invalid
            // width.
            if (width <= 0)
            {
                throw new UserEntryException("Invalid width",
                        getJTextFieldWidth());
            }

            if (height <= 0)
            {
                throw new UserEntryException("Invalid height",
                        getJTextFieldHeight());
            }
            return new Dimension(width, height);
        }
        else
        {
            // Returns the preset item's own Dimension instance, not a copy.
            return selectedItem.getDimension();
        }
    }

    /**
     * Enables or disables every child the same way, including the width and height fields,
     * whatever the combo currently shows.
     */
    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        getJLabel().setEnabled(b);
        getJCombo().setEnabled(b);
        getJTextFieldWidth().setEnabled(b);
        getJLabelX().setEnabled(b);
        getJTextFieldHeight().setEnabled(b);
    }

    /**
     * Starts a test bench whose buttons call the public setters and getter through reflection by
     * name. It exercises a preset match, a rotated size and a size with no matching preset.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager
                    .getSystemLookAndFeelClassName());
            JComponentTestBench bench =
                    new JComponentTestBench(
                            new JDimensionChooser());
            bench.addButton("setLabel(Size:)", "setLabel", String.class,
                    "Size:");
            bench.addButton("setLabel(Image:)", "setLabel", String.class,
                    "Image:");
            bench.addButton("setSelectedDimension(current)",
                    "setSelectedDimension",
                    Dimension.class,
                    null);
            bench.addButton("setSelectedDimension(1024x768)",
                    "setSelectedDimension",
                    Dimension.class,
                    new Dimension(1024,
                            768));
            bench.addButton("setSelectedDimension(768x1024)",
                    "setSelectedDimension",
                    Dimension.class,
                    new Dimension(768,
                            1024));
            bench.addButton("setSelectedDimension(2000x3000)",
                    "setSelectedDimension",
                    Dimension.class,
                    new Dimension(2000,
                            3000));
            bench.addButton("getSelectedDimension()", Dimension.class,
                    "getSelectedDimension");
            bench.go();
        }
        catch (Throwable exception)
        {
            exception.printStackTrace(System.out);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // A selection change fires DESELECTED for the old entry and SELECTED for the new one. Only
        // the latter is handled, so each change is processed once.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;

        DimensionItem selectedItem =
                (DimensionItem) getJCombo().getSelectedItem();

        // Current clears and disables the fields. Custom enables them and keeps any text already
        // in them. A preset shows its numbers in disabled fields, with the "x" label enabled.
        if (DimensionItem.CURRENT_SIZE_ITEM.equals(selectedItem))
        {
            getJTextFieldWidth().setText("");
            getJTextFieldHeight().setText("");
            getJTextFieldWidth().setEnabled(false);
            getJTextFieldHeight().setEnabled(false);
            getJLabelX().setEnabled(false);
        }
        else if (DimensionItem.CUSTOM_SIZE_ITEM.equals(selectedItem))
        {
            getJTextFieldWidth().setEnabled(true);
            getJTextFieldHeight().setEnabled(true);
            getJLabelX().setEnabled(true);
            // Moving focus here triggers focusGained, which selects the field's text so typing
            // replaces it.
            getJTextFieldWidth().requestFocus();
        }
        else
        {
            Dimension dim = selectedItem.getDimension();
            getJTextFieldWidth().setEnabled(false);
            getJTextFieldHeight().setEnabled(false);
            getJLabelX().setEnabled(true);
            getJTextFieldWidth().setText(Integer.toString(dim.width));
            getJTextFieldHeight().setText(Integer.toString(dim.height));
        }
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        // A focus occurs on a text field. Select all its content.
        if (e.getSource() == getJTextFieldWidth())
        {
            getJTextFieldWidth().selectAll();
        }
        else if (e.getSource() == getJTextFieldHeight())
        {
            getJTextFieldHeight().selectAll();
        }
    }

    @Override
    public void focusLost(FocusEvent e)
    {}

    private void initialize()
    {
        try
        {
            setLayout(new GridBagLayout());
            GridBagConstraints gbc;

            // Row 0 holds the label and row 1 the combo, each spanning three columns. Row 2 holds
            // width, "x" and height, and the two fields' 0.5 weights split any extra width
            // equally.
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 3;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(2, 0, 2, 0);
            add(getJLabel(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 3;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(2, 0, 2, 0);
            add(getJCombo(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.weightx = 0.5;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0.5;
            gbc.insets = new Insets(2, 0, 2, 2);
            add(getJTextFieldWidth(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.insets = new Insets(2, 2, 2, 2);
            add(getJLabelX(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0.5;
            gbc.insets = new Insets(2, 2, 2, 0);
            add(getJTextFieldHeight(), gbc);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    private void handleException(Exception e)
    {
        JanisErrorHandler.catchError(e);
    }

    public JLabel getJLabel()
    {
        if (jLabel == null)
        {
            jLabel = new JLabel("Size:");
            // Links the label to the combo, so the S mnemonic moves focus to the combo.
            jLabel.setLabelFor(getJCombo());
            jLabel.setDisplayedMnemonic('S');
        }
        return jLabel;
    }

    public JComboBox getJCombo()
    {
        if (jCombo == null)
        {
            // The combo is built over ITEMS, so its entries are the same objects that selection
            // searches return.
            jCombo = new JComboBox<>(new DefaultComboBoxModel((Object[]) ITEMS));
            jCombo.addItemListener(this);
        }
        return jCombo;
    }

    public JTextField getJTextFieldWidth()
    {
        if (jTextFieldWidth == null)
        {
            // Four columns wide is enough for sizes such as 1600 while keeping the row compact.
            jTextFieldWidth = new JTextField(4);
            jTextFieldWidth.setHorizontalAlignment(SwingConstants.CENTER);
            jTextFieldWidth.addFocusListener(this);
        }
        return jTextFieldWidth;
    }

    public JLabel getJLabelX()
    {
        if (jLabelX == null)
        {
            jLabelX = new JLabel("x");
            jLabelX.setLabelFor(null);
        }
        return jLabelX;
    }

    public JTextField getJTextFieldHeight()
    {
        if (jTextFieldHeight == null)
        {
            jTextFieldHeight = new JTextField(4);
            jTextFieldHeight.setHorizontalAlignment(SwingConstants.CENTER);
            jTextFieldHeight.addFocusListener(this);
        }
        return jTextFieldHeight;
    }
}

/*
 * Lets the user pick one of four text orientations, coded 0 to 3, with toggle buttons in one
 * ButtonGroup, and exposes the pick as the bound int property selectedOrientation. A click maps
 * the pressed button to its code and calls the setter. The resulting property event selects the
 * matching button, so a setter call from outside updates the buttons the same way. With no layout
 * manager, layoutButtons places the buttons by hand in 24-pixel cells and is rerun from doLayout
 * and on each border change.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.tools.JComponentTestBench;

public class JTextOrientation
    extends JPanel
{
    private static final Logger logger = Logger.getLogger(JTextOrientation.class);

    /**
     * Side of one grid cell in pixels. The button block is 4 by 5 cells, which is 96 by 120
     * pixels.
     */
    private static final int cellSize = 24;
    private ButtonGroup buttonGroup;
    private JToggleButton jToogleButtonVertical;
    private JToggleButton jToogleButton0;
    private JToggleButton jToogleButtonCw90;
    private JToggleButton jToogleButtonCcw90;
    /**
     * Integer.MIN_VALUE matches no code, so no button is selected until a value is set, and the
     * first setter call always fires.
     */
    private int selectedOrientation = Integer.MIN_VALUE;

    private class EventHandler
        implements PropertyChangeListener, ActionListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The handler receives every property change on the panel, so the name check filters
            // out the others. Selecting a button in code raises no ActionEvent, so no guard flag
            // is needed against a loop.
            if (evt.getSource() == JTextOrientation.this
                && "selectedOrientation".equals(evt.getPropertyName()))
            {
                int orientation = (Integer) evt.getNewValue();
                switch (orientation)
                {
                case 0:
                    getJToogleButton0().setSelected(true);
                    break;
                case 1:
                    getJToogleButtonCw90().setSelected(true);
                    break;
                case 2:
                    getJToogleButtonCcw90().setSelected(true);
                    break;
                case 3:
                    getJToogleButtonVertical().setSelected(true);
                    break;
                // Such a code is only logged. The field keeps the new value while the button
                // selection stays as it was.
                default:
                    logger.error("Unexpected orientation : " + orientation);
                }

            }
        }

        /**
         * Clicking the already selected button still calls the setter, but the equal value fires
         * no event.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == getJToogleButton0())
                setSelectedOrientation(0);
            if (e.getSource() == getJToogleButtonCw90())
                setSelectedOrientation(1);
            if (e.getSource() == getJToogleButtonCcw90())
                setSelectedOrientation(2);
            if (e.getSource() == getJToogleButtonVertical())
                setSelectedOrientation(3);
        }

    }

    private final EventHandler eventHandler = new EventHandler();

    /**
     * A null layout manager leaves all positioning to layoutButtons.
     */
    public JTextOrientation()
    {
        super(null);
        initialize();
    }

    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            JTextOrientation jTextOrientation = new JTextOrientation();

            JComponentTestBench bench = new JComponentTestBench(jTextOrientation);

            bench.addButton("setSelectedOrientation(0)", "setSelectedOrientation", int.class,
                Integer.valueOf(0));
            bench.addButton("setSelectedOrientation(90)", "setSelectedOrientation", int.class,
                Integer.valueOf(1));
            bench.addButton("setSelectedOrientation(-90)", "setSelectedOrientation", int.class,
                Integer.valueOf(2));
            bench.addButton("setSelectedOrientation(vert)", "setSelectedOrientation", int.class,
                Integer.valueOf(3));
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
     * Here the panel size is still 0 by 0, so the first placement clamps its offsets to 0, until
     * doLayout runs again.
     */
    private void initialize()
    {
        try
        {
            add(getJToogleButtonVertical());
            add(getJToogleButton0());
            add(getJToogleButtonCw90());
            add(getJToogleButtonCcw90());

            layoutButtons();
            initConnections();
        }
        catch (Throwable t)
        {
            handleException(t);
        }
    }

    private void initConnections()
    {
        getJToogleButton0().addActionListener(eventHandler);
        getJToogleButtonCw90().addActionListener(eventHandler);
        getJToogleButtonCcw90().addActionListener(eventHandler);
        getJToogleButtonVertical().addActionListener(eventHandler);
        addPropertyChangeListener(eventHandler);
    }

    /**
     * The fixed block plus the border insets, 96 by 120 with no border. The preferred size is the
     * same.
     */
    @Override
    public Dimension getMinimumSize()
    {
        Insets insets = getInsets();
        return new Dimension(insets.left + insets.right + 4 * cellSize,
            insets.top + insets.bottom + 5 * cellSize);
    }

    @Override
    public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }

    /**
     * The border decides the insets, so the buttons are placed again at once.
     */
    @Override
    public void setBorder(Border border)
    {
        super.setBorder(border);
        layoutButtons();
    }

    /**
     * Centres the block inside the insets. Column 0 holds Vertical over all five rows, and column
     * 1 holds CCW in rows 0-1 and CW in rows 3-4. Horz covers columns 2-3 of row 2. On a 200 by
     * 150 panel with no border, the offsets are 52 and 15. Vertical then sits at (52,15), Horz at
     * (100,63), CCW at (76,15) and CW at (76,87).
     */
    private void layoutButtons()
    {
        Dimension dim = getSize();
        Insets insets = getInsets();
        // the buttons span four cells horizontally: vertical, rotated, and the two-cell horizontal one
        int width = 4 * cellSize;
        int height = 5 * cellSize;
        int offsetX = (dim.width - insets.left - insets.right - width) / 2;
        int offsetY = (dim.height - insets.top - insets.bottom - height) / 2;

        // A panel smaller than the block would give negative offsets. Clamping pins the block to
        // the top-left inside the border, and the overflow is clipped.
        offsetX = Math.max(0, offsetX);
        offsetY = Math.max(0, offsetY);

        getJToogleButtonVertical().setBounds(offsetX + insets.left, offsetY + insets.top,
            cellSize, height);
        getJToogleButton0().setBounds(offsetX + insets.left + 2 * cellSize, offsetY + insets.top + 2
            * cellSize, 2 * cellSize, cellSize);
        getJToogleButtonCw90().setBounds(offsetX + insets.left + cellSize, offsetY + insets.top + 3
            * cellSize, cellSize, 2 * cellSize);
        getJToogleButtonCcw90().setBounds(offsetX + insets.left + cellSize, offsetY + insets.top,
            cellSize, 2 * cellSize);
    }

    /**
     * The group keeps at most one button selected. Each button getter adds its button to it on
     * first creation.
     */
    private ButtonGroup getButtonGroup()
    {
        if (buttonGroup == null)
        {
            buttonGroup = new ButtonGroup();
        }
        return buttonGroup;
    }

    private JToggleButton getJToogleButtonVertical()
    {
        if (jToogleButtonVertical == null)
        {
            jToogleButtonVertical = new JToggleButton();
            jToogleButtonVertical.setIcon(new RotatedTextIcon(RotatedTextIcon.STACKED,
                jToogleButtonVertical.getFont(), "Vertical"));
            getButtonGroup().add(jToogleButtonVertical);
        }
        return jToogleButtonVertical;
    }

    private JToggleButton getJToogleButton0()
    {
        if (jToogleButton0 == null)
        {
            jToogleButton0 = new JToggleButton();
            jToogleButton0.setIcon(new RotatedTextIcon(RotatedTextIcon.NONE,
                jToogleButton0.getFont(), "Horz"));
            getButtonGroup().add(jToogleButton0);
        }
        return jToogleButton0;
    }

    private JToggleButton getJToogleButtonCw90()
    {
        if (jToogleButtonCw90 == null)
        {
            jToogleButtonCw90 = new JToggleButton();
            jToogleButtonCw90.setIcon(new RotatedTextIcon(RotatedTextIcon.CW,
                jToogleButtonCw90.getFont(), "CW"));

            getButtonGroup().add(jToogleButtonCw90);
        }
        return jToogleButtonCw90;
    }

    private JToggleButton getJToogleButtonCcw90()
    {
        if (jToogleButtonCcw90 == null)
        {
            jToogleButtonCcw90 = new JToggleButton();
            jToogleButtonCcw90.setIcon(new RotatedTextIcon(RotatedTextIcon.CCW,
                jToogleButtonCcw90.getFont(), "CCW"));
            getButtonGroup().add(jToogleButtonCcw90);
        }
        return jToogleButtonCcw90;
    }

    public int getSelectedOrientation()
    {
        return selectedOrientation;
    }

    public void setSelectedOrientation(int newValue)
    {
        int oldValue = selectedOrientation;
        selectedOrientation = newValue;
        firePropertyChange("selectedOrientation", oldValue, newValue);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        getJToogleButton0().setEnabled(enabled);
        getJToogleButtonCw90().setEnabled(enabled);
        getJToogleButtonCcw90().setEnabled(enabled);
        getJToogleButtonVertical().setEnabled(enabled);
    }

    @Override
    public void setOpaque(boolean opaque)
    {
        super.setOpaque(opaque);
    }

    /**
     * With a null layout manager super.doLayout places nothing, so the buttons are placed again
     * here from the current size on every validation.
     */
    @Override
    public void doLayout()
    {
        super.doLayout();
        layoutButtons();
    }
}

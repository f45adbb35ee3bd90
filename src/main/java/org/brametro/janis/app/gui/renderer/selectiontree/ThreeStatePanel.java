/*
 * Shows one checkbox per producer bit in a horizontal row and sets their visibility, selection and
 * tooltip from a ThreeState value. initialize creates the checkboxes once, through the cached
 * getProducerBitCheckbox, in the order ProducerBit.availables() returns them. After that,
 * updateComponentWithThreeState only shows, hides and selects those same checkboxes. The enabled,
 * foreground and background overrides pass each change on to every checkbox, so the row looks like
 * a single component.
 */
package org.brametro.janis.app.gui.renderer.selectiontree;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.brametro.janis.ui.renderer.ThreeState;
import org.brametro.janis.view.ProducerBit;

public class ThreeStatePanel extends JPanel {
    /**
     * Shared one-pixel empty border, so the panel keeps the same inset whether it has focus or
     * not.
     */
    protected static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * Holds at most one checkbox per producer bit; all later lookups and updates go through this
     * map.
     */
    protected Map<ProducerBit, JCheckBox> producerBitCheckboxesMap;

    public ThreeStatePanel() {
        initialize();
    }

    private void initialize() {
        setOpaque(true);
        producerBitCheckboxesMap = new HashMap<ProducerBit, JCheckBox>();
        setBorder(noFocusBorder);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        int idx = 0;
        // Children are inserted at increasing indexes, so the on-screen order follows availables()
        // even though the map itself is unordered.
        for (final ProducerBit pb : ProducerBit.availables())
            add(getProducerBitCheckbox(pb), idx++);
    }

    /**
     * Works as both lookup and lazy factory: a second call for the same bit returns the cached
     * box, so repeated calls never add duplicates.
     */
    protected JCheckBox getProducerBitCheckbox(final ProducerBit pb) {
        JCheckBox checkBox = producerBitCheckboxesMap.get(pb);
        if (checkBox != null)
            return checkBox;
        checkBox = new JCheckBox(pb.getLabel());
        checkBox.setBorder(new EmptyBorder(0, 2, 0, 4));
        checkBox.setOpaque(false);
        checkBox.setVisible(true);
        producerBitCheckboxesMap.put(pb, checkBox);
        return checkBox;
    }

    protected void updateComponentWithThreeState(final ThreeState threeState) {
        setEnabled(threeState.isEnabled());
        for (final Map.Entry<ProducerBit, JCheckBox> entry : producerBitCheckboxesMap.entrySet()) {
            final ProducerBit pb = entry.getKey();
            final JCheckBox cb = entry.getValue();
            // Checkboxes for bits missing from the state's producer types are hidden, not removed,
            // so the map and the child list stay complete for later states.
            cb.setVisible(threeState.getProducerTypes().contains(pb));
            cb.setSelected(threeState.isSelected(pb));
            // Re-lays out the container after each visibility change so that the hidden boxes take
            // up no space.
            getLayout().layoutContainer(this);
        }
        setToolTipText(threeState.getToolTipText());
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // The JPanel constructor can call these setters before initialize has created the map, so
        // a null map must be skipped.
        if (producerBitCheckboxesMap != null)
            for (final JCheckBox cb : producerBitCheckboxesMap.values())
                cb.setEnabled(enabled);
    }

    @Override
    public void setForeground(final Color fg) {
        super.setForeground(fg);
        if (producerBitCheckboxesMap != null)
            for (final JCheckBox cb : producerBitCheckboxesMap.values())
                cb.setForeground(fg);
    }

    @Override
    public void setBackground(final Color bg) {
        super.setBackground(bg);
        if (producerBitCheckboxesMap != null)
            for (final JCheckBox cb : producerBitCheckboxesMap.values())
                cb.setBackground(bg);
    }
}

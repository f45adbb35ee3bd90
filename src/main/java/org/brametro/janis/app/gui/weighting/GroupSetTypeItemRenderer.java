package org.brametro.janis.app.gui.weighting;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.brametro.janis.format.endf.data.weighting.GroupSetType;

/**
 * Shows the {@link GroupSetType} of the groups combo box in words ("Uniform in log" for
 * UNIFORM_IN_LOG).
 */
@SuppressWarnings("serial")
public class GroupSetTypeItemRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object shown = value;
        // Anything that is not a GroupSetType, null included, is shown as the list would show it.
        if (value instanceof GroupSetType) {
            shown = toText(((GroupSetType) value).name());
        }
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }

    /**
     * Turns an enum constant name into words: underscores become spaces and only the first
     * letter stays upper-case, except for short acronyms (XY, PWR).
     */
    static String toText(String name) {
        // Names of up to three letters are kept as they are. This also keeps an empty name away
        // from charAt(0).
        if (name.length() <= 3) {
            return name;
        }
        // UNIFORM_IN_LOG becomes "uniform in log" here, then "Uniform in log" below.
        String text = name.replace('_', ' ').toLowerCase();
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}

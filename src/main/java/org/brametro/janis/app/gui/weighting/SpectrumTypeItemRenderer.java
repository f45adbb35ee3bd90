package org.brametro.janis.app.gui.weighting;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.brametro.janis.format.endf.data.weighting.SpectrumType;

/**
 * Shows the {@link SpectrumType} of the spectrum combo box in words ("Maxwell" for MAXWELL,
 * acronyms such as XY and PWR unchanged).
 */
@SuppressWarnings("serial")
public class SpectrumTypeItemRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object shown = value;
        if (value instanceof SpectrumType) {
            shown = GroupSetTypeItemRenderer.toText(((SpectrumType) value).name());
        }
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}

/*
 * Binds the widgets of a viewer settings dialog to settings objects and records one listener per
 * widget, so that a page can be set up again against other settings without listeners piling up.
 * Each init method follows the same order: it removes the listener recorded for the widget, loads
 * the current setting values into the widget, and then registers and records a new listener that
 * writes widget changes back into the settings. The five maps hold these recorded listeners, one
 * map per listener kind. The two static slider helpers convert between a double range and a
 * slider's integer range.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.brametro.janis.ui.viewer.common.settings.BoxSettings;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.tools.fillchooser.JFillChooser;
import org.brametro.tools.fontchooser.JFontChooser;
import org.brametro.tools.strokechooser.JStrokeChooser;

public class ViewerSettingsDialogSupport {
    /**
     * Maps each container to the property listener last registered through this object; the remove
     * methods only ever detach listeners recorded here, so listeners added by other code stay on
     * the component.
     */
    private final Map<Container,PropertyChangeListener> propertyChangeListenersMap = new HashMap<Container, PropertyChangeListener>();
    private final Map<JComboBox,ActionListener> combosActionListenersMap = new HashMap<JComboBox, ActionListener>();
    private final Map<AbstractButton,ActionListener> buttonsActionListenersMap = new HashMap<AbstractButton, ActionListener>();
    private final Map<Document,DocumentListener> documentListenersMap = new HashMap<Document, DocumentListener>();
    private final Map<JSlider,ChangeListener> slidersChangeListenersMap = new HashMap<JSlider, ChangeListener>();
    
    public ViewerSettingsDialogSupport() {
    }
    
    /**
     * Does nothing when no listener is recorded for the container; otherwise it drops the entry
     * and detaches that listener, so the next add starts with nothing left over from this support
     * object.
     */
    public void removeOldPropertyChangeListeners(Container container) {
        if (propertyChangeListenersMap.containsKey(container)) {
            PropertyChangeListener oldListener = propertyChangeListenersMap.
                remove(container);
            container.removePropertyChangeListener(oldListener);
        }
    }
    
    /**
     * Attaches and records the listener; calling it twice without the remove method in between
     * leaves both attached, because put keeps only the second one in the map, so callers pair it
     * with removeOldPropertyChangeListeners.
     */
    public void addNewPropertyChangeListeners(Container container,
        PropertyChangeListener newListener) {
        container.addPropertyChangeListener(newListener);
        propertyChangeListenersMap.put(container, newListener);
    }
    
    /**
     * Combo, button, document and slider listeners follow the same remove/add pairing as the
     * property listeners above, each with its own map.
     */
    public void removeOldComboActionListeners(JComboBox combo) {
        if (combosActionListenersMap.containsKey(combo)) {
            ActionListener oldListener = combosActionListenersMap.
                remove(combo);
            combo.removeActionListener(oldListener);
        }
    }
    
    public void addNewComboActionListeners(JComboBox combo,
        ActionListener newListener) {
        combo.addActionListener(newListener);
        combosActionListenersMap.put(combo, newListener);
    }
    
    public void removeOldButtonActionListeners(AbstractButton button) {
        if (buttonsActionListenersMap.containsKey(button)) {
            ActionListener oldListener = buttonsActionListenersMap.
                remove(button);
            button.removeActionListener(oldListener);
        }
    }
    
    public void addNewButtonActionListeners(AbstractButton button,
        ActionListener newListener) {
        button.addActionListener(newListener);
        buttonsActionListenersMap.put(button, newListener);
    }
    
    public void removeOldDocumentListeners(Document doc) {
        if (documentListenersMap.containsKey(doc)) {
            DocumentListener oldListener = documentListenersMap.
                remove(doc);
            doc.removeDocumentListener(oldListener);
        }
    }
    
    public void addNewDocumentListeners(Document doc,
        DocumentListener newListener) {
        doc.addDocumentListener(newListener);
        documentListenersMap.put(doc, newListener);
    }
    
    public void removeOldSliderChangeListeners(JSlider jSlider) {
        if (slidersChangeListenersMap.containsKey(jSlider)) {
            ChangeListener oldListener = slidersChangeListenersMap.
                remove(jSlider);
            jSlider.removeChangeListener(oldListener);
        }
    }
    
    public void addNewSliderChangeListeners(JSlider jSlider,
        ChangeListener newListener) {
        jSlider.addChangeListener(newListener);
        slidersChangeListenersMap.put(jSlider, newListener);
    }
    
    /**
     * Maps value linearly from [min, max] onto the slider's integer range, rounds it and clamps
     * it; min and max must differ. Example: slider 0..100, range 0.5..2.0, value 1.25 gives k =
     * 0.5 and val = 50; value 3.0 gives k ≈ 1.67, so val = 167, which is clamped to 100.
     */
    public static void sliderSetValue(JSlider slider,
        double min, double max, double value) {
        int sliderMin = slider.getMinimum();
        int sliderMax = slider.getMaximum();
        double k = (value - min)/(max - min);
        int val = (int)Math.round(k*(sliderMax - sliderMin)) + sliderMin;
        if (val < sliderMin) {
            val = sliderMin;
        } else if (val > sliderMax) {
            val = sliderMax;
        }
        slider.setValue(val);
    }
    
    /**
     * Inverse of sliderSetValue with no clamping; the slider's minimum and maximum must differ.
     * Example: slider 0..100 at 50 with range 0.5..2.0 gives k = 0.5, so the result is 1.25.
     * Rounding in sliderSetValue means a round trip can come back slightly different.
     */
    public static double sliderGetValue(JSlider slider,
        double min, double max) {
        int sliderMin = slider.getMinimum();
        int sliderMax = slider.getMaximum();
        int sliderVal = slider.getValue();
        double k = (double)(sliderVal - sliderMin)/(sliderMax - sliderMin);
        return k * (max - min) + min;
    }
    
    /**
     * Uses one settings object for border, fill and margins alike.
     */
    public void initBoxPage(PatternsPage patternsPage, final BoxSettings boxSettings) {
        this.initBoxPage(patternsPage, boxSettings, boxSettings);
    }
    
    /**
     * Border stroke and color and the background fill are bound to boxSettings, while margins are
     * bound to boxSettingsMargins, which may be a different object. Old listeners are removed
     * before the widgets are loaded, and new ones are added afterwards. If loading fires property
     * events, this order keeps the previous settings from receiving the new values and keeps the
     * load from echoing back into the new settings.
     */
    public void initBoxPage(PatternsPage patternsPage, final BoxSettings boxSettings, final BoxSettings boxSettingsMargins) {
        final JStrokeChooser jStrokeChooser = patternsPage.getJStrokeChooserBorder();
        removeOldPropertyChangeListeners(jStrokeChooser);
        jStrokeChooser.setSelectedStroke(boxSettings.getBorder().getStroke());
        jStrokeChooser.setSelectedColor(boxSettings.getBorder().getColor());
        addNewPropertyChangeListeners(jStrokeChooser, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Events are matched by property name; events with any other name leave the
                // settings unchanged.
                if ("selectedStroke".equals(evt.getPropertyName()))
                    boxSettings.getBorder().setStroke(jStrokeChooser.getSelectedStroke());
                if ("selectedColor".equals(evt.getPropertyName()))
                    boxSettings.getBorder().setColor(jStrokeChooser.getSelectedColor());
            }
        });
        
        final JFillChooser jFillChooser = patternsPage.getJFillChooserArea();
        removeOldPropertyChangeListeners(jFillChooser);
        jFillChooser.setSelectedFill(boxSettings.getBackground().getFill());
        addNewPropertyChangeListeners(jFillChooser, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("selectedFill".equals(evt.getPropertyName()))
                    boxSettings.getBackground().setFill(jFillChooser.getSelectedFill());
            }
        });
        
        final JMargins jMargins = patternsPage.getJMargins();
        removeOldPropertyChangeListeners(jMargins);
        // Margins are cast to int for the widget, so a fractional margin such as 2.7 is shown as
        // 2.
        jMargins.setSelectedTopMargin((int)boxSettingsMargins.getMargins().getTop());
        jMargins.setSelectedLeftMargin((int)boxSettingsMargins.getMargins().getLeft());
        jMargins.setSelectedRightMargin((int)boxSettingsMargins.getMargins().getRight());
        jMargins.setSelectedBottomMargin((int)boxSettingsMargins.getMargins().getBottom());
        addNewPropertyChangeListeners(jMargins, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("selectedTopMargin".equals(evt.getPropertyName()))
                    boxSettingsMargins.getMargins().setTop(jMargins.getSelectedTopMargin());
                if ("selectedLeftMargin".equals(evt.getPropertyName()))
                    boxSettingsMargins.getMargins().setLeft(jMargins.getSelectedLeftMargin());
                if ("selectedRightMargin".equals(evt.getPropertyName()))
                    boxSettingsMargins.getMargins().setRight(jMargins.getSelectedRightMargin());
                if ("selectedBottomMargin".equals(evt.getPropertyName()))
                    boxSettingsMargins.getMargins().setBottom(jMargins.getSelectedBottomMargin());
            }
        });
    }
    
    /**
     * Same remove, load and add order, binding the chooser's font and color to the text box
     * settings.
     */
    public void initJFontChooser(final JFontChooser jFontChooser, 
        final TextBoxSettings textBoxSettings) {
        removeOldPropertyChangeListeners(jFontChooser);
        jFontChooser.setSelectedFont(textBoxSettings.getFont());
        jFontChooser.setSelectedColor(textBoxSettings.getTextColor());
        addNewPropertyChangeListeners(jFontChooser, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("selectedFont".equals(evt.getPropertyName()))
                    textBoxSettings.setFont(jFontChooser.getSelectedFont());
                if ("selectedColor".equals(evt.getPropertyName()))
                    textBoxSettings.setTextColor(jFontChooser.getSelectedColor());
            }
        });
    }

    /**
     * Unlike the other init methods, the settings object is handed to the widget itself; the
     * listener recorded afterwards ignores every event.
     */
    public void initJManagedText(JManagedText jManagedText,
        final TextSettings textSettings) {
        removeOldPropertyChangeListeners(jManagedText);
        jManagedText.setTextSettings(textSettings);
        addNewPropertyChangeListeners(jManagedText, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
            }
        });
    }

    /**
     * The managed text widget is bound to textSettings, while the orientation widget writes into
     * textBoxSettings.
     */
    public void initTextPage(TextPage textPage, final TextBoxSettings textBoxSettings,
        final TextSettings textSettings) {
        initJManagedText(textPage.getJManagedText(), textSettings);
        final JTextOrientation jTextOrientation = textPage.getJTextOrientation();
        removeOldPropertyChangeListeners(jTextOrientation);
        jTextOrientation.setSelectedOrientation(textBoxSettings.getOrientation());
        addNewPropertyChangeListeners(jTextOrientation, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("selectedOrientation".equals(evt.getPropertyName()))
                    textBoxSettings.setOrientation(jTextOrientation.getSelectedOrientation());
            }
        });
    }

}

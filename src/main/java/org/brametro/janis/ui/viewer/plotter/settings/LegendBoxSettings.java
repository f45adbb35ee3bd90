/*
 * Holds the legend box's layout on top of the text box settings: defaults, a copy constructor,
 * loading and storing under a key prefix, and setters that notify listeners.
 * initializeFromSettings and storeSettings first call the superclass, then read or write seven
 * ints under the prefix followed by the field name. For example, the prefix "legend." gives the
 * key "legend.symbolWidth", so loading and storing must use the same prefix for a round trip. Each
 * setter stores the value and then fires a property change named after the field.
 */
package org.brametro.janis.ui.viewer.plotter.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.settings.Settings;

/**
 * The legend box of a plotter: a text box placed inside the plot area (horizontal position 0
 * center, 3 left, 4 right; vertical position 0 center, 1 top, 2 bottom; spaces in pixels from
 * the plot area border), whose lines show a symbol (symbolWidth pixels wide, then
 * symbolLabelSpacing pixels before the label), layers indented by layerIndentation pixels.
 */
public class LegendBoxSettings extends TextBoxSettings
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Codes for the two position fields; center is 0 on both axes. The setters take any int
     * without checking it against these codes.
     */
    public static final int POSITION_CENTER = 0;
    public static final int POSITION_LEFT = 3;
    public static final int POSITION_RIGHT = 4;
    public static final int POSITION_TOP = 1;
    public static final int POSITION_BOTTOM = 2;

    /**
     * Holds one of CENTER, LEFT or RIGHT; verticalPosition holds one of CENTER, TOP or BOTTOM.
     */
    private int horizontalPosition;
    private int verticalPosition;
    /**
     * Gaps in pixels between the box and the plot area border, used as the javadoc describes.
     */
    private int horizontalSpace;
    private int verticalSpace;
    private int symbolWidth;
    private int symbolLabelSpacing;
    private int layerIndentation;

    public LegendBoxSettings(AbstractSettings parentSettings, String settingsName)
    {
        super(parentSettings, settingsName);
        // Defaults: the top-right corner, 10 pixels in from each border, a 30-pixel symbol, 5
        // pixels before the label and 10 pixels of indentation per layer.
        horizontalPosition = POSITION_RIGHT;
        verticalPosition = POSITION_TOP;
        horizontalSpace = 10;
        verticalSpace = 10;
        symbolWidth = 30;
        symbolLabelSpacing = 5;
        layerIndentation = 10;
    }

    public LegendBoxSettings(AbstractSettings parentSettings, LegendBoxSettings toCopy)
    {
        super(parentSettings, toCopy);
        // Every field is a plain int, so the copy shares nothing with toCopy beyond what the
        // superclass copy does.
        horizontalPosition = toCopy.horizontalPosition;
        verticalPosition = toCopy.verticalPosition;
        horizontalSpace = toCopy.horizontalSpace;
        verticalSpace = toCopy.verticalSpace;
        symbolWidth = toCopy.symbolWidth;
        symbolLabelSpacing = toCopy.symbolLabelSpacing;
        layerIndentation = toCopy.layerIndentation;
    }

    @Override
    public void initializeFromSettings(Settings settings, String prefix)
    {
        super.initializeFromSettings(settings, prefix);
        // Keys are the prefix joined directly to the field name, with no separator added here.
        horizontalPosition = settings.getInt(prefix + "horizontalPosition");
        verticalPosition = settings.getInt(prefix + "verticalPosition");
        horizontalSpace = settings.getInt(prefix + "horizontalSpace");
        verticalSpace = settings.getInt(prefix + "verticalSpace");
        symbolWidth = settings.getInt(prefix + "symbolWidth");
        symbolLabelSpacing = settings.getInt(prefix + "symbolLabelSpacing");
        layerIndentation = settings.getInt(prefix + "layerIndentation");
    }

    @Override
    public void storeSettings(Settings settings, String prefix)
    {
        super.storeSettings(settings, prefix);
        settings.setInt(prefix + "horizontalPosition", horizontalPosition);
        settings.setInt(prefix + "verticalPosition", verticalPosition);
        settings.setInt(prefix + "horizontalSpace", horizontalSpace);
        settings.setInt(prefix + "verticalSpace", verticalSpace);
        settings.setInt(prefix + "symbolWidth", symbolWidth);
        settings.setInt(prefix + "symbolLabelSpacing", symbolLabelSpacing);
        settings.setInt(prefix + "layerIndentation", layerIndentation);
    }

    public int getHorizontalPosition()
    {
        return horizontalPosition;
    }

    public void setHorizontalPosition(int horizontalPosition)
    {
        this.horizontalPosition = horizontalPosition;
        // The field is set before the event is fired; the event carries the new value.
        firePropertyChange("horizontalPosition", horizontalPosition);
    }

    public int getVerticalPosition()
    {
        return verticalPosition;
    }

    public void setVerticalPosition(int verticalPosition)
    {
        this.verticalPosition = verticalPosition;
        // Same pattern as every setter here: assign first, then fire under the field's name.
        firePropertyChange("verticalPosition", verticalPosition);
    }

    public int getHorizontalSpace()
    {
        return horizontalSpace;
    }

    public void setHorizontalSpace(int horizontalSpace)
    {
        this.horizontalSpace = horizontalSpace;
        firePropertyChange("horizontalSpace", horizontalSpace);
    }

    public int getVerticalSpace()
    {
        return verticalSpace;
    }

    public void setVerticalSpace(int verticalSpace)
    {
        this.verticalSpace = verticalSpace;
        firePropertyChange("verticalSpace", verticalSpace);
    }

    public int getSymbolWidth()
    {
        return symbolWidth;
    }

    public void setSymbolWidth(int symbolWidth)
    {
        this.symbolWidth = symbolWidth;
        firePropertyChange("symbolWidth", symbolWidth);
    }

    public int getSymbolLabelSpacing()
    {
        return symbolLabelSpacing;
    }

    public void setSymbolLabelSpacing(int symbolLabelSpacing)
    {
        this.symbolLabelSpacing = symbolLabelSpacing;
        firePropertyChange("symbolLabelSpacing", symbolLabelSpacing);
    }

    public int getLayerIndentation()
    {
        return layerIndentation;
    }

    public void setLayerIndentation(int layerIndentation)
    {
        // Pixels of indentation for layer lines, stored and fired like the other fields.
        this.layerIndentation = layerIndentation;
        firePropertyChange("layerIndentation", layerIndentation);
    }
}

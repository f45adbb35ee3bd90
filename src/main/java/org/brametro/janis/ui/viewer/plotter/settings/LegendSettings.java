/*
 * A single flag telling whether the legend is shown. It defaults to shown, is carried over by the
 * copy constructor, and is loaded and stored under the prefix followed by "display".
 */
package org.brametro.janis.ui.viewer.plotter.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.settings.Settings;

/**
 * Whether the legend of a plotter is shown.
 */
public class LegendSettings extends AbstractSettings
{
    public static final long serialVersionUID = 5350643909130537284L;

    private boolean display;

    public LegendSettings(AbstractSettings parentSettings, String settingsName)
    {
        super(parentSettings, settingsName);
        display = true;
    }

    public LegendSettings(AbstractSettings parentSettings, LegendSettings toCopy)
    {
        super(parentSettings, toCopy);
        display = toCopy.display;
    }

    @Override
    public void initializeFromSettings(Settings settings, String prefix)
    {
        // The prefix must end with '.'; for example "legend." gives the key "legend.display". Any
        // other prefix throws before anything is read.
        if (!prefix.endsWith("."))
            throw new IllegalArgumentException("Prefix should ends with '.'");
        display = settings.getBoolean(prefix + "display");
    }

    @Override
    public void storeSettings(Settings settings, String prefix)
    {
        // Same check as in loading, so load and store accept the same prefixes.
        if (!prefix.endsWith("."))
            throw new IllegalArgumentException("Prefix should ends with '.'");
        settings.setBoolean(prefix + "display", display);
    }

    public boolean isDisplay()
    {
        return display;
    }

    public void setDisplay(boolean display)
    {
        // The field is set before the event is fired.
        this.display = display;
        firePropertyChange("display", display);
    }
}

/*
 * Holds the single shared set of named plotter settings under the "plotter" prefix. createSettings
 * builds new entries for the base class and copySettings builds copies, each as a PlotterSettings.
 */
package org.brametro.janis.ui.viewer.plotter.settings;

import org.brametro.janis.ui.viewer.common.settings.AvailableSettings;

/**
 * The named plotter settings, stored under "plotter.".
 */
public class PlotterAvailableSettings extends AvailableSettings<PlotterSettings>
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PlotterAvailableSettings instance = new PlotterAvailableSettings();

    private PlotterAvailableSettings()
    {
        super("plotter");
    }

    public static PlotterAvailableSettings getInstance()
    {
        return instance;
    }

    @Override
    protected PlotterSettings createSettings()
    {
        return new PlotterSettings();
    }

    @Override
    protected PlotterSettings copySettings(PlotterSettings toCopy)
    {
        return new PlotterSettings(toCopy);
    }
}

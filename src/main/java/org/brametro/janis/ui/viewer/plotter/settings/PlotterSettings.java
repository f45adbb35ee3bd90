/*
 * Top-level plotter settings, made of a scheme, strings and plot properties plus a name and a key.
 * initializeFromSettings and storeSettings build every key from "plotter.", the settings key and a
 * child segment, and hand each child its prefix. The copy constructor duplicates the three
 * children with this object as their parent.
 */
package org.brametro.janis.ui.viewer.plotter.settings;

import org.brametro.janis.ui.viewer.common.settings.ViewerSettings;
import org.brametro.settings.Settings;

/**
 * Top-level plotter settings. All keys are stored under "plotter.&lt;settingsKey&gt;.".
 */
public class PlotterSettings extends ViewerSettings
{
    public static final long serialVersionUID = 5350643909130537284L;

    private PlotterScheme scheme;
    private PlotterStrings strings;
    private PlotsPropertiesScheme plotsPropertiesScheme;

    public PlotterSettings()
    {
        super("settings");
        // Until loaded, name and key are both the class name, "@" and the hex identity hash, for
        // example "...PlotterSettings@1b6d3586".
        name = getClass().getName() + "@" + Integer.toHexString(hashCode());
        key = getClass().getName() + "@" + Integer.toHexString(hashCode());
        scheme = new PlotterScheme(this);
        strings = new PlotterStrings(this);
        plotsPropertiesScheme = new PlotsPropertiesScheme(this, "plotsPropertiesScheme");
    }

    public PlotterSettings(PlotterSettings toCopy)
    {
        super("settings");
        // The copy keeps the original's name and key; only the children are rebuilt.
        this.name = toCopy.name;
        this.key = toCopy.key;
        this.scheme = new PlotterScheme(this, toCopy.scheme);
        this.strings = new PlotterStrings(this, toCopy.strings);
        this.plotsPropertiesScheme = new PlotsPropertiesScheme(this, toCopy.plotsPropertiesScheme);
    }

    @Override
    public void initializeFromSettings(Settings settings, String settingsKey)
    {
        // checkKey runs before key is assigned, so the key is set only once checkKey has returned.
        checkKey(settingsKey);
        this.key = settingsKey;
        this.name = settings.getString("plotter." + settingsKey + ".name");
        scheme.initializeFromSettings(settings, "plotter." + settingsKey + ".scheme.");
        strings.initializeFromSettings(settings, "plotter." + settingsKey + ".strings.");
        // The plot properties use the ".plots." segment, not the child's name
        // "plotsPropertiesScheme".
        plotsPropertiesScheme.initializeFromSettings(settings, "plotter." + settingsKey + ".plots.");
    }

    @Override
    public void storeSettings(Settings settings, String settingsKey)
    {
        checkKey(settingsKey);
        // Only name is written here, not key. The key is the settingsKey argument itself.
        settings.setString("plotter." + settingsKey + ".name", this.name);
        scheme.storeSettings(settings, "plotter." + settingsKey + ".scheme.");
        strings.storeSettings(settings, "plotter." + settingsKey + ".strings.");
        plotsPropertiesScheme.storeSettings(settings, "plotter." + settingsKey + ".plots.");
    }

    public PlotterScheme getScheme()
    {
        return scheme;
    }

    public void setScheme(PlotterScheme scheme)
    {
        this.scheme = scheme;
        firePropertyChange("scheme", scheme);
    }

    public PlotterStrings getStrings()
    {
        return strings;
    }

    public void setStrings(PlotterStrings strings)
    {
        this.strings = strings;
        firePropertyChange("strings", strings);
    }

    public PlotsPropertiesScheme getPlotsPropertiesScheme()
    {
        return plotsPropertiesScheme;
    }

    public void setPlotsPropertiesScheme(PlotsPropertiesScheme plotsPropertiesScheme)
    {
        this.plotsPropertiesScheme = plotsPropertiesScheme;
        firePropertyChange("plotsPropertiesScheme", plotsPropertiesScheme);
    }
}

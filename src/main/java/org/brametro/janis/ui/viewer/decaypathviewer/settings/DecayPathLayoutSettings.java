/*
 * Holds the layout choices of the decay path view: which axis is shown on x and on y, a zoom
 * factor and a cell spacing. Range constants for zoom and spacing are published alongside. Four
 * keys are loaded and stored under a dotted prefix, and each setter reports its change through
 * firePropertyChange.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.settings.Settings;

public class DecayPathLayoutSettings extends AbstractSettings {

    public static final long serialVersionUID = 5350643909130537284L;

    private DecayPathAxisChoice xAxis;
    private DecayPathAxisChoice yAxis;
    /**
     * Range limits published for callers; the setters in this class store any value as given.
     */
    public static final double ZOOM_MIN = 5.0;
    public static final double ZOOM_MAX = 200.0;
    private double zoom;
    public static final double SPACING_MIN = 0.0;
    public static final double SPACING_MAX = 1.0;
    private double cellSpacing;

    public DecayPathLayoutSettings(AbstractSettings parentSettings) {
        super(parentSettings, "layout");
        xAxis = DecayPathAxisChoice.N_MINUS_Z_DEC;
        yAxis = DecayPathAxisChoice.Z_DEC;
        // Defaults are x by N_MINUS_Z_DEC and y by Z_DEC, zoom 50 (within 5 to 200) and spacing
        // 0.2 (within 0 to 1).
        zoom = 50;
        cellSpacing = 0.2;
    }

    public DecayPathLayoutSettings(AbstractSettings parentSettings, DecayPathLayoutSettings toCopy) {
        super(parentSettings, toCopy);
        this.xAxis = toCopy.xAxis;
        this.yAxis = toCopy.yAxis;
        this.zoom = toCopy.zoom;
        this.cellSpacing = toCopy.cellSpacing;
    }

    @Override
    public void initializeFromSettings(Settings settings, String prefix) {
        if (!prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix should ends with '.'");
        }
        // Axes are read through decodeLegacy but written with name() in storeSettings, so
        // reloading relies on decodeLegacy accepting enum constant names.
        xAxis = DecayPathAxisChoice.decodeLegacy(settings.getString(prefix + "x"));
        yAxis = DecayPathAxisChoice.decodeLegacy(settings.getString(prefix + "y"));
        zoom = settings.getDouble(prefix + "zoom");
        cellSpacing = settings.getDouble(prefix + "spacing");
    }

    @Override
    public void storeSettings(Settings settings, String prefix) {
        if (!prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix should end with '.'");
        }
        settings.setString(prefix + "x", xAxis.name());
        settings.setString(prefix + "y", yAxis.name());
        settings.setDouble(prefix + "zoom", zoom);
        settings.setDouble(prefix + "spacing", cellSpacing);
    }

    public DecayPathAxisChoice getXAxis() {
        return xAxis;
    }

    public void setXAxis(DecayPathAxisChoice xAxis) {
        this.xAxis = xAxis;
        firePropertyChange("xAxis", xAxis);
    }

    public DecayPathAxisChoice getYAxis() {
        return yAxis;
    }

    public void setYAxis(DecayPathAxisChoice yAxis) {
        this.yAxis = yAxis;
        firePropertyChange("yAxis", yAxis);
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
        firePropertyChange("zoom", zoom);
    }

    public double getCellSpacing() {
        return cellSpacing;
    }

    public void setCellSpacing(double cellSpacing) {
        this.cellSpacing = cellSpacing;
        firePropertyChange("cellSpacing", cellSpacing);
    }

    /**
     * Sets both axes and then fires one change, named "xAxis" and carrying the new x axis.
     */
    public void setXYAxis(DecayPathAxisChoice xAxis, DecayPathAxisChoice yAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        firePropertyChange("xAxis", xAxis);
    }

}

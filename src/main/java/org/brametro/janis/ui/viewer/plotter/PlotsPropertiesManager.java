package org.brametro.janis.ui.viewer.plotter;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

import org.brametro.janis.ui.viewer.plotter.settings.PlotsPropertiesScheme;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.PlotMark;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PonctualPlotProperty;
import org.brametro.janis.view.plot.RaysPlotProperty;

/**
 * Gives each new curve of a plotter the next style (color, line, mark) of the plots scheme of
 * the plotter's settings: the first row whose color no shown curve uses yet, or, when all are
 * used, the row following the number of curves.
 */
public class PlotsPropertiesManager implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final PlotterState plotterState;
    private final PlotsPropertiesScheme initialScheme;

    public PlotsPropertiesManager(PlotterState plotterState, PlotsPropertiesScheme scheme) {
        this.plotterState = plotterState;
        this.initialScheme = scheme;
    }

    /** The scheme of the plotter's current settings. */
    public PlotsPropertiesScheme getScheme() {
        // Read on every call, so a change of settings applies to the next curve without rebuilding
        // the manager.
        if (plotterState.getSettings() != null && plotterState.getSettings().getPlotsPropertiesScheme() != null)
            return plotterState.getSettings().getPlotsPropertiesScheme();
        return initialScheme;
    }

    /** The scheme row to use for the next curve. */
    public int getNextRow() {
        PlotsPropertiesScheme scheme = getScheme();
        int nbRows = scheme.getMaxRowNumber();
        // -1 means there are no rows; applyNextProperties then leaves the property unchanged.
        if (nbRows <= 0) return -1;
        List<PlotProperty> assigned = plotterState.getAssignedPlotProperties();
        for (int row = 0; row < nbRows; row++) {
            Color c = scheme.getColor(row);
            boolean used = false;
            for (PlotProperty pp : assigned) {
                // Rows are matched by color only, so two rows sharing a color count as used
                // together.
                if (pp.getColor().equals(c)) {
                    used = true;
                    break;
                }
            }
            if (!used) return row;
        }
        // Once every color is in use, rows cycle by curve count: with 3 rows and 7 assigned
        // properties, row 1.
        return assigned.size() % nbRows;
    }

    /**
     * Gives the property the color of the next row, and its line (continuous curves, rays) or
     * its mark (points, rays).
     */
    public void applyNextProperties(PlotProperty plotProperty) {
        int row = getNextRow();
        if (row < 0) return;
        PlotsPropertiesScheme scheme = getScheme();
        // A null entry in the scheme keeps the property's current value.
        if (scheme.getColor(row) != null) plotProperty.setColor(scheme.getColor(row));
        if (plotProperty instanceof ContinuousPlotProperty) {
            if (scheme.getStroke(row) != null) ((ContinuousPlotProperty) plotProperty).setStroke(scheme.getStroke(row));
        } else if (plotProperty instanceof PonctualPlotProperty) {
            // Each property gets its own PlotMark built from the row's mark.
            if (scheme.getMark(row) != null) ((PonctualPlotProperty) plotProperty).setPlotMark(new PlotMark(scheme.getMark(row)));
        } else if (plotProperty instanceof RaysPlotProperty) {
            if (scheme.getMark(row) != null) ((RaysPlotProperty) plotProperty).setPlotMark(new PlotMark(scheme.getMark(row)));
        }
    }
}

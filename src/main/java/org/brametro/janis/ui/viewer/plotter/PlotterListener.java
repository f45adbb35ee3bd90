package org.brametro.janis.ui.viewer.plotter;

import org.brametro.janis.events.JanisListener;

/**
 * Listens to the changes of a PlotterState (scales, axis, settings, warnings).
 */
public interface PlotterListener extends JanisListener {

    /**
     * Called once per change, on the firing thread, with the sender's lock held.
     */
    void onPlotterEvent(PlotterEvent e);
}

/*
 * Turns each PlotterState change into a PlotterEvent that carries the new value, and hands it to
 * every registered listener; each public fire method only chooses the event type and the message.
 */
package org.brametro.janis.ui.viewer.plotter;

import org.brametro.janis.data.Variable;
import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * Dispatches PlotterEvents to PlotterListeners.
 */
public class PlotterEventSender extends JanisEventSender {

    public PlotterEventSender(PlotterState source) {
        super(source);
    }

    private void fireEvent(int type, Object message) {
        PlotterEvent e = new PlotterEvent((PlotterState) source, type, message);
        // Listeners are called from a snapshot array while this object's lock is held, so a
        // listener that adds or removes listeners does not change the running loop; every
        // registered listener must be a PlotterListener, or the cast throws ClassCastException.
        synchronized (this) {
            for (JanisListener listener : listeners.toArray(new JanisListener[listeners.size()]))
                ((PlotterListener) listener).onPlotterEvent(e);
        }
    }

    public void fireXScaleTypeChanged(ScaleType newXScaleType) {
        fireEvent(PlotterEvent.X_SCALE_TYPE_CHANGED, newXScaleType);
    }

    public void fireYScaleTypeChanged(ScaleType newYScaleType) {
        fireEvent(PlotterEvent.Y_SCALE_TYPE_CHANGED, newYScaleType);
    }

    public void fireXAxisVariableChanged(Variable newXVariable) {
        fireEvent(PlotterEvent.X_AXIS_VARIABLE_CHANGED, newXVariable);
    }

    public void fireXRangeChanged(ValueRange newXRange) {
        fireEvent(PlotterEvent.X_RANGE_CHANGED, newXRange);
    }

    public void fireYRangeChanged(ValueRange newYRange) {
        fireEvent(PlotterEvent.Y_RANGE_CHANGED, newYRange);
    }

    public void fireSettingsChanged() {
        fireEvent(PlotterEvent.SETTINGS_CHANGED, null);
    }

    public void fireShowNegativeXValuesWarning(boolean show) {
        // The flag is boxed as a Boolean because the event message is an Object.
        fireEvent(PlotterEvent.SHOW_NEGATIVE_X_VALUES_WARNING, Boolean.valueOf(show));
    }

    public void fireShowNegativeYValuesWarning(boolean show) {
        fireEvent(PlotterEvent.SHOW_NEGATIVE_Y_VALUES_WARNING, Boolean.valueOf(show));
    }
}

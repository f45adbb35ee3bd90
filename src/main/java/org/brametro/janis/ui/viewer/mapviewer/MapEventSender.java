/*
 * Turns each change of a MapViewerState into a MapEvent and passes it to the registered listeners.
 * Each public fire method supplies an event type code and its message, the new scale type or
 * range, or null for a settings change, and hands them to one private method. That method builds
 * the event and calls the listeners in turn while holding this sender's lock.
 */
package org.brametro.janis.ui.viewer.mapviewer;

import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * Dispatches MapEvents to MapListeners.
 */
public class MapEventSender extends JanisEventSender {

    public MapEventSender(MapViewerState source) {
        super(source);
    }

    private void fireEvent(int type, Object message) {
        // A single event object is built per change and given to every listener.
        MapEvent e = new MapEvent((MapViewerState) source, type, message);
        synchronized (this) {
            // Listeners are called from a copied array, so a listener that adds or removes
            // listeners during the callback does not disturb this loop; the lock is reentrant, so
            // such calls from the same thread proceed.
            for (JanisListener listener : listeners.toArray(new JanisListener[listeners.size()]))
                ((MapListener) listener).onMapViewerEvent(e);
        }
    }

    public void addListener(MapListener listener) {
        // Taking MapListener here means each stored listener can be cast in fireEvent.
        super.addListener(listener);
    }

    public void removeListener(MapListener listener) {
        super.removeListener(listener);
    }

    public void fireXScaleTypeChanged(ScaleType scaleType) {
        fireEvent(MapEvent.X_SCALE_TYPE_CHANGED, scaleType);
    }

    public void fireYScaleTypeChanged(ScaleType scaleType) {
        fireEvent(MapEvent.Y_SCALE_TYPE_CHANGED, scaleType);
    }

    public void fireZScaleTypeChanged(ScaleType scaleType) {
        fireEvent(MapEvent.Z_SCALE_TYPE_CHANGED, scaleType);
    }

    public void fireXRangeChanged(ValueRange range) {
        fireEvent(MapEvent.X_RANGE_CHANGED, range);
    }

    public void fireYRangeChanged(ValueRange range) {
        fireEvent(MapEvent.Y_RANGE_CHANGED, range);
    }

    public void fireZRangeChanged(ValueRange range) {
        fireEvent(MapEvent.Z_RANGE_CHANGED, range);
    }

    public void fireSettingsChanged() {
        // A settings change carries no message; listeners get null.
        fireEvent(MapEvent.SETTINGS_CHANGED, null);
    }
}

package org.brametro.janis.ui.viewer.mapviewer;

import org.brametro.janis.events.JanisEvent;

/**
 * A change of a MapViewerState. The message is the new scale type or range, or the new settings.
 */
public class MapEvent extends JanisEvent {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * For the scale type events the message is a ScaleType, for the range events a ValueRange, and
     * for SETTINGS_CHANGED it is null.
     */
    public static final int X_SCALE_TYPE_CHANGED = 1;
    public static final int Y_SCALE_TYPE_CHANGED = 2;
    public static final int Z_SCALE_TYPE_CHANGED = 3;
    public static final int X_RANGE_CHANGED = 4;
    public static final int Y_RANGE_CHANGED = 5;
    public static final int Z_RANGE_CHANGED = 6;
    public static final int SETTINGS_CHANGED = 7;

    public MapEvent(MapViewerState source, int type, Object message) {
        super(source, type, message);
    }
}

package org.brametro.janis.ui.viewer.plotter;

import org.brametro.janis.events.JanisEvent;

/**
 * A change of a PlotterState. The message is the new value (a ScaleType, a ValueRange, a
 * Variable or a Boolean), or null for a settings change.
 */
public class PlotterEvent extends JanisEvent {

    /**
     * Fixed serial version, so serialized events stay compatible while the fields are unchanged.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Type codes, one per fire method of PlotterEventSender. Each code fixes the class of the
     * message.
     */
    public static final int X_SCALE_TYPE_CHANGED = 1;
    public static final int Y_SCALE_TYPE_CHANGED = 2;
    public static final int X_AXIS_VARIABLE_CHANGED = 3;
    public static final int X_RANGE_CHANGED = 4;
    public static final int Y_RANGE_CHANGED = 5;
    public static final int SETTINGS_CHANGED = 6;
    public static final int SHOW_NEGATIVE_X_VALUES_WARNING = 7;
    public static final int SHOW_NEGATIVE_Y_VALUES_WARNING = 8;

    public PlotterEvent(PlotterState source, int type, Object message) {
        super(source, type, message);
    }
}

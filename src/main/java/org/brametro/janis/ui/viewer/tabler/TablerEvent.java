package org.brametro.janis.ui.viewer.tabler;

import org.brametro.janis.events.JanisEvent;

/**
 * A change of a TablerState. Each change of the tabling parameters (X variable, sampler, custom
 * values, range, use of the data X values) is followed by a PARAMETERS_CHANGED event; the table
 * content then is up to date.
 */
public class TablerEvent extends JanisEvent
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Type codes 1 to 6. Each parameter change (codes 1 to 4, or the use of the data X values) is
     * followed by PARAMETERS_CHANGED with a null message.
     */
    public static final int X_AXIS_VARIABLE_CHANGED = 1;
    public static final int X_SAMPLER_CHANGED = 2;
    public static final int CUSTOM_X_VALUES_CHANGED = 3;
    public static final int RANGE_CHANGED = 4;
    public static final int PARAMETERS_CHANGED = 5;
    /**
     * Sent with the whole settings object as its message.
     */
    public static final int SETTINGS_CHANGED = 6;

    public TablerEvent(TablerState source, int type, Object message)
    {
        super(source, type, message);
    }
}

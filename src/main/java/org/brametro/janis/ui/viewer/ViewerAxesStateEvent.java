/*
 * Event for a change of the viewer's axis variables; getVariablesArray returns the message given
 * to the constructor, cast to Variable[].
 */
package org.brametro.janis.ui.viewer;

import org.brametro.janis.data.Variable;
import org.brametro.janis.events.JanisEvent;

public class ViewerAxesStateEvent extends JanisEvent
{

    public static final int AXIS_VARIABLES_CHANGED = 1;

    public ViewerAxesStateEvent(Object source, int type, Object message)
    {
        super(source, type, message);
    }

    public Variable[] getVariablesArray()
    {
        return (Variable[])super.message;
    }

}

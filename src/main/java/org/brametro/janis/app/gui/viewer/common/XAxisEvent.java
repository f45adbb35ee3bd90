package org.brametro.janis.app.gui.viewer.common;

import org.brametro.janis.data.Variable;
import org.brametro.janis.events.JanisEvent;

/**
 * The x axis variable chosen in an {@link XAxisChooser}; the message is the new variable.
 */
public class XAxisEvent extends JanisEvent {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The event type code given to JanisEvent; it is the only type this event class uses.
	 */
	public static final int X_AXIS_CHANGED = 1;

	public XAxisEvent(Object source, Variable newVariable) {
		super(source, X_AXIS_CHANGED, newVariable);
	}
}

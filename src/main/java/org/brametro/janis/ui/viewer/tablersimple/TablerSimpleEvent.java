package org.brametro.janis.ui.viewer.tablersimple;

import org.brametro.janis.events.JanisEvent;

/**
 * A change of a TablerSimpleState; the settings change is the only one (its message is the new
 * settings).
 */
public class TablerSimpleEvent extends JanisEvent {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The type of every event TablerSimpleState sends. The message is then the new TablerSettings.
	 */
	public static final int SETTINGS_CHANGED = 6;

	public TablerSimpleEvent(TablerSimpleState source, int type, Object message) {
		super(source, type, message);
	}
}

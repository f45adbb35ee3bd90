package org.brametro.janis.ui.viewer.tablersimple;

import org.brametro.janis.events.JanisListener;

/**
 * Listens to the changes of a TablerSimpleState.
 */
public interface TablerSimpleListener extends JanisListener {

	/**
	 * Called synchronously while the sender holds its lock.
	 */
	void onTablerSimpleEvent(TablerSimpleEvent e);
}

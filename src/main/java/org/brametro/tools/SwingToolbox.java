package org.brametro.tools;

import java.awt.Component;
import java.awt.Container;

/**
 * Swing helpers.
 */
public final class SwingToolbox {

	private SwingToolbox() {
	}

	/** Enables or disables the component and every component inside it. */
	public static void setEnabledComponentTree(Component component, boolean enabled) {
		component.setEnabled(enabled);
		// Every Swing component is a Container, so the recursion reaches all nested levels.
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				setEnabledComponentTree(child, enabled);
			}
		}
	}
}

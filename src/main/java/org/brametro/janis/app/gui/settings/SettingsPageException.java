/*
 * Signals a settings value that failed validation, carrying the message, the field to focus
 * (passed to JanisGuiException) and the page component SettingsFrame selects as the tab.
 */
package org.brametro.janis.app.gui.settings;

import java.awt.Component;

import javax.swing.JComponent;

import org.brametro.janis.app.gui.JanisGuiException;

public class SettingsPageException extends JanisGuiException {
	public static final long serialVersionUID = 5350643909130537284L;
	
    private final Component page;
    
    public SettingsPageException(String message, JComponent focus, Component page) {
        super(message, focus);
        this.page = page;
    }
    
    public Component getPage() {
        return page;
    }
}

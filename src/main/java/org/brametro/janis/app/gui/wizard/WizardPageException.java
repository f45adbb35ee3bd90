package org.brametro.janis.app.gui.wizard;

import java.awt.Component;

import org.brametro.janis.app.gui.JanisGuiException;

/**
 * Thrown by a wizard page when its answer does not let the wizard go on. The wizard shows the
 * message, stays on the page and gives the focus to the component, if any.
 */
public class WizardPageException extends JanisGuiException {

    /**
     * A fixed value keeps serialized instances readable after the class is recompiled.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * @param message what the user has to correct
     * @param focus component to give the focus to, or null
     */
    public WizardPageException(String message, Component focus) {
        super(message, focus);
    }
}

package org.brametro.janis.view.text;

import org.brametro.janis.view.RenderingException;

/**
 * Raised when the information page of a data cannot be built.
 */
public class InfoException extends RenderingException {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Only a message form exists; no cause is kept.
     */
    public InfoException(String message) {
        super(message);
    }
}

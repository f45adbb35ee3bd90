package org.brametro.janis.view.text;

import org.brametro.janis.view.Producer;

/**
 * A data able to describe itself as an HTML information page.
 */
public interface InfoProducer extends Producer {

    /**
     * Throws InfoException when the data cannot be described as a page.
     */
    InfoHTML getInfoHTML() throws InfoException;
}

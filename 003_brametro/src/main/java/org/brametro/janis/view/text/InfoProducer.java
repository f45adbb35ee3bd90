package org.brametro.janis.view.text;

/**
 * A data able to describe itself as an HTML information page.
 */
public interface InfoProducer {

    InfoHTML getInfoHTML() throws InfoException;
}

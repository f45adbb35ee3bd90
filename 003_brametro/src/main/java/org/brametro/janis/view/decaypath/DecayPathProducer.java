package org.brametro.janis.view.decaypath;

/**
 * A data able to give the decay path starting from a nuclide.
 */
public interface DecayPathProducer {

    DecayPath getDecayPath() throws DecayPathException;
}

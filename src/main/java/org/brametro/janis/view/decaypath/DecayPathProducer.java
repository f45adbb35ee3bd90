package org.brametro.janis.view.decaypath;

import org.brametro.janis.view.Producer;

/**
 * A data able to give the decay path starting from a nuclide.
 */
public interface DecayPathProducer extends Producer {

    /**
     * Fails with DecayPathException when the path of the nuclide cannot be built.
     */
    DecayPath getDecayPath() throws DecayPathException;
}

/*
 * Contract for each module: given the tape and its MAT and MF numbers, return that module's input
 * text.
 */
package org.brametro.janis.ant.njoy;

import java.io.File;
import java.util.SortedSet;

public interface NJOYModule
{
    abstract String generateNJOYInput(final File endfTape, final SortedSet<Integer> tapeMatNumbers,
                                      final SortedSet<Integer> tapeMfNumbers);
}

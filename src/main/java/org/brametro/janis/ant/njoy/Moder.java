/*
 * Writes the two-line input for the moder module: the module name, then the input and output tape
 * numbers. The tape, MAT and MF arguments are not used. E.g. nin 20 and nout -21 give "moder" then
 * "20 -21".
 */
package org.brametro.janis.ant.njoy;

import java.io.File;
import java.util.SortedSet;

public class Moder implements NJOYModule
{
    private int nin;
    private int nout;

    public void setNin(final int nin)
    {
        this.nin = nin;
    }

    public void setNout(final int nout)
    {
        this.nout = nout;
    }

    @Override
    public String generateNJOYInput(final File endfTape, final SortedSet<Integer> tapeMatNumbers,
                                    final SortedSet<Integer> tapeMfNumbers)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("moder").append('\n');
        sb.append(this.nin).append(' ').append(this.nout).append('\n');
        return sb.toString();
    }

}

package org.brametro.janis.ant.njoy;

import java.io.File;
import java.util.SortedSet;

/**
 * Writes the groupr input with a fixed group structure: 15 groups given by 16 ascending boundaries
 * from 1.0000E-05 to 2.0000E+07.
 */
public class Groupr implements NJOYModule
{

    private int    nendf;
    private int    npend;
    private int    ngout1;
    private int    ngout2;
    private int    mat;
    private double temp;

    public Groupr()
    {
    }

    public void setNendf(final int nendf)
    {
        this.nendf = nendf;
    }

    public void setNpend(final int npend)
    {
        this.npend = npend;
    }

    public void setNgout1(final int ngout1)
    {
        this.ngout1 = ngout1;
    }

    public void setNgout2(final int ngout2)
    {
        this.ngout2 = ngout2;
    }

    public void setMat(final int mat)
    {
        this.mat = mat;
    }

    public void setTemp(final double temp)
    {
        this.temp = temp;
    }

    @Override
    public String generateNJOYInput(final File endfTape, final SortedSet<Integer> tapeMatNumbers,
                                    final SortedSet<Integer> tapeMfNumbers)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("groupr").append('\n');
        sb.append(this.nendf).append(' ').append(this.npend).append(' ').append(this.ngout1).append(' ')
                .append(this.ngout2).append('\n');
        // A positive mat writes a single block for that MAT; otherwise the block is written for
        // the first MAT on the tape, and each other MAT follows as a card 10 with its card 9 list.
        if (this.mat > 0)
        {
            // Put the specific MAT in
            sb.append(this.mat).append(" 1 0 2 1 1 1 1/").append('\n');
            sb.append("'GENDF'/").append('\n');
            // The temperature is written with Java's double formatting, for example 293.6 becomes
            // "293.6/".
            sb.append(this.temp).append('/').append('\n');
            sb.append("1.e+10/").append('\n');

            // 15 groups, followed by their 16 energy boundaries
            sb.append("15").append('\n');
            sb.append("1.0000E-05").append('\n');
            sb.append("1.0000E-01").append('\n');
            sb.append("5.4000E-01").append('\n');
            sb.append("4.0000E+00").append('\n');
            sb.append("2.2603E+01").append('\n');
            sb.append("4.5400E+02").append('\n');
            sb.append("2.0347E+03").append('\n');
            sb.append("9.1188E+03").append('\n');
            sb.append("2.4788E+04").append('\n');
            sb.append("6.7379E+04").append('\n');
            sb.append("1.8316E+05").append('\n');
            sb.append("4.9787E+05").append('\n');
            sb.append("1.3534E+06").append('\n');
            sb.append("2.2313E+06").append('\n');
            sb.append("6.0653E+06").append('\n');
            sb.append("2.0000E+07").append('\n');

            // The block ends with these two cards; any change here must also be made in the
            // per-MAT loop below.
            sb.append("3/").append('\n');
            sb.append("0/").append('\n');
        }
        else
        {
            // Work out what MATs are in the file
            for (Integer tapeMat : tapeMatNumbers)
            {
                // After the first MAT's cards, groupr reads only card 10 (the next MAT, processed
                // with the same parameters) and its card 9 list
                if (tapeMat.intValue() != tapeMatNumbers.first().intValue())
                {
                    sb.append(tapeMat).append('/').append('\n');
                    sb.append("3/").append('\n');
                    sb.append("0/").append('\n');
                    continue;
                }
                // Put the specific MAT in
                sb.append(tapeMat).append(" 1 0 2 1 1 1 1/").append('\n');
                sb.append("'GENDF'/").append('\n');
                sb.append(this.temp).append('/').append('\n');
                sb.append("1.e+10/").append('\n');

                // 15 groups, followed by their 16 energy boundaries
                sb.append("15").append('\n');
                sb.append("1.0000E-05").append('\n');
                sb.append("1.0000E-01").append('\n');
                sb.append("5.4000E-01").append('\n');
                sb.append("4.0000E+00").append('\n');
                sb.append("2.2603E+01").append('\n');
                sb.append("4.5400E+02").append('\n');
                sb.append("2.0347E+03").append('\n');
                sb.append("9.1188E+03").append('\n');
                sb.append("2.4788E+04").append('\n');
                sb.append("6.7379E+04").append('\n');
                sb.append("1.8316E+05").append('\n');
                sb.append("4.9787E+05").append('\n');
                sb.append("1.3534E+06").append('\n');
                sb.append("2.2313E+06").append('\n');
                sb.append("6.0653E+06").append('\n');
                sb.append("2.0000E+07").append('\n');

                sb.append("3/").append('\n');
                sb.append("0/").append('\n');
            }
        }
        // The closing card is written once, after all MAT blocks; with no MAT set and an empty
        // tape it is the only card after the tape numbers.
        sb.append("0/").append('\n');

        return sb.toString();
    }
}

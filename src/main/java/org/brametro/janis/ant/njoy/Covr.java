/*
 * Builds the input deck for the NJOY covr module from Ant-style setters and nested case elements.
 * generateNJOYInput first writes the module name and the tape card. It adds the plot cards only
 * when nplot is nonzero and the output cards only when nout is positive. It ends with one case
 * line for each pair of tape MAT and run case. Cases come from createCase, which swaps out the
 * all-zero default case that the constructor installs, so the loop always has at least one case.
 */
package org.brametro.janis.ant.njoy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

public class Covr implements NJOYModule
{
    private int                           nin;
    private int                           nout    = 0;
    private int                           nplot   = 0;
    private int                           icolor;
    private double                        epmin;
    private int                           irelco;
    private int                           noleg;
    private int                           nstart;
    private int                           ndiv;
    private int                           matype;
    private String                        hlibid;
    private String                        hdescr;
    private int                           ncase;
    /**
     * Ordered list of cases that generateNJOYInput writes for each MAT. It is never empty, because
     * the default case is removed only in the same call that adds a new case.
     */
    private final List<CovrRunCase> runCases = new ArrayList<CovrRunCase>();
    /**
     * Kept as a field so that createCase can remove this exact instance.
     */
    private final CovrRunCase             defaultCase = new CovrRunCase(0, 0, 0, 0);

    /**
     * The list starts with one all-zero case, so each MAT on the tape gets at least one case line;
     * the first nested case replaces it.
     */
    public Covr()
    {
        this.runCases.add(this.defaultCase);
    }

    public void setNin(final int nin)
    {
        this.nin = nin;
    }

    public void setNout(final int nout)
    {
        this.nout = nout;
    }

    public void setNplot(final int nplot)
    {
        this.nplot = nplot;
    }

    public void setIcolor(final int icolor)
    {
        this.icolor = icolor;
    }

    public void setEpmin(final double epmin)
    {
        this.epmin = epmin;
    }

    public void setIrelco(final int irelco)
    {
        this.irelco = irelco;
    }

    public void setNoleg(final int noleg)
    {
        this.noleg = noleg;
    }

    public void setNstart(final int nstart)
    {
        this.nstart = nstart;
    }

    public void setNdiv(final int ndiv)
    {
        this.ndiv = ndiv;
    }

    public void setMatype(final int matype)
    {
        this.matype = matype;
    }

    public void setHlibid(final String hlibid)
    {
        this.hlibid = hlibid;
    }

    public void setHdescr(final String hdescr)
    {
        this.hdescr = hdescr;
    }

    /**
     * The returned case is put into runCases, in place of the all-zero case, so its setters change
     * the generated input.
     */
    public CovrRunCase createCase()
    {
        final CovrRunCase runCase = new CovrRunCase(0, 0, 0, 0);
        // On the second and later calls the default is already gone and remove changes nothing, so
        // earlier nested cases are kept.
        this.runCases.remove(this.defaultCase);
        this.runCases.add(runCase);
        return runCase;
    }

    @Override
    public String generateNJOYInput(final File endfTape, final SortedSet<Integer> tapeMatNumbers,
                                    final SortedSet<Integer> tapeMfNumbers)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("covr").append('\n');
        // nout and nplot default to zero. With neither set, only this card and the case lines
        // follow.
        sb.append(this.nin).append(' ').append(this.nout).append(' ').append(this.nplot).append('\n');
        if (this.nplot != 0)
        {
            sb.append(this.icolor).append('\n');
            sb.append(this.epmin).append('\n');
            // ncase is written as set by setNcase; it is not derived from the size of runCases.
            sb.append(this.irelco).append(' ').append(this.ncase).append(' ').append(this.noleg).append(' ')
                    .append(this.nstart).append(' ').append(this.ndiv).append('\n');
        }

        // Unlike the nplot test, only a positive nout adds these cards; a negative nout writes
        // none.
        if (this.nout > 0)
        {
            sb.append(this.matype).append(' ').append(this.ncase).append('\n');
            sb.append(this.hlibid).append('\n');
            sb.append(this.hdescr).append('\n');
        }

        // The first field of each line is the tape MAT, not the case's own mat. E.g. MATs {125,
        // 9228} with two cases give four lines: 125 with case 1, 125 with case 2, then 9228 with
        // each case. An empty MAT set gives no case lines.
        for (Integer mat : tapeMatNumbers)
        {
            for (CovrRunCase rc : this.runCases)
            {
                sb.append(mat).append(' ').append(rc.getMt()).append(' ').append(rc.getMat1()).append(' ')
                        .append(rc.getMt1()).append('\n');
            }
        }

        return sb.toString();
    }

    public void setNcase(final int ncase)
    {
        this.ncase = ncase;
    }

}

/*
 * Describes one axis of a covariance matrix plot as a value. The constructor stores its fields as
 * given. getShortString and getLongString build its labels; the long one adds MF and, when both
 * bounds are set, the MF35 energy window. toString returns the long label.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.view.map.MapPlotAxis;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;

/**
 * One axis of an ENDF covariance matrix: the section (MAT, MF, MT, LFS) whose energies it runs
 * over, and for MF35 the energy window of the incident particle.
 */
public class CovarianceAxis implements MapPlotAxis
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final int MAT;
    private final int MF;
    private final int MT;
    private final int LFS;
    /**
     * Either bound may be null; the energy window is shown only when both are set.
     */
    private final Value mf35EL;
    private final Value mf35EH;

    public CovarianceAxis(int MAT, int MF, int MT, int LFS, Value mf35EL, Value mf35EH)
    {
        this.MAT = MAT;
        this.MF = MF;
        this.MT = MT;
        this.LFS = LFS;
        this.mf35EL = mf35EL;
        this.mf35EH = mf35EH;
    }

    public int getMAT()
    {
        return MAT;
    }

    public int getMF()
    {
        return MF;
    }

    public int getMT()
    {
        return MT;
    }

    public int getLFS()
    {
        return LFS;
    }

    public Value getMF35EL()
    {
        return mf35EL;
    }

    public Value getMF35EH()
    {
        return mf35EH;
    }

    @Override
    public String getShortString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("MAT ").append(MAT).append(", MT ").append(MT);
        // An LFS of 0 is left out. For example, MAT 2631 and MT 102 give "MAT 2631, MT 102", while
        // LFS 1 adds ", LFS 1".
        if (LFS != 0)
        {
            sb.append(", LFS ").append(LFS);
        }
        return sb.toString();
    }

    @Override
    public String getLongString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("MAT ").append(MAT).append(", MF ").append(MF).append(", MT ").append(MT);
        if (LFS != 0)
        {
            sb.append(", LFS ").append(LFS);
        }
        if (mf35EL != null && mf35EH != null)
        {
            // The window is written as "low < E < high", each bound in the unit ValueFormat picks,
            // with trailing zeroes removed.
            sb.append(", ").append(ValueFormat.formatBestUnitStripTrailingZeroes(mf35EL)).append(" < E < ")
                .append(ValueFormat.formatBestUnitStripTrailingZeroes(mf35EH));
        }
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return getLongString();
    }
}

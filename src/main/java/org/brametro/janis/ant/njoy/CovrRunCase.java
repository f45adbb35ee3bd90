/*
 * Mutable holder for one covr case: four integers that stay zero unless set, read back by Covr
 * when it writes a case line.
 */
package org.brametro.janis.ant.njoy;

public class CovrRunCase
{
    private int mat, mt, mat1, mt1;

    public CovrRunCase()
    {
        this.mt1 = 0;
        this.mat1 = 0;
        this.mt = 0;
        this.mat = 0;
    }

    /**
     * Arguments are in the order mat, mt, mat1, mt1. Covr passes all zeros, so its cases start
     * empty until the setters fill them.
     */
    public CovrRunCase(final int mat, final int mt, final int mat1, final int mt1)
    {
        this.mat = mat;
        this.mt = mt;
        this.mat1 = mat1;
        this.mt1 = mt1;
    }

    public void setMat(final int mat)
    {
        this.mat = mat;
    }

    public void setMt(final int mt)
    {
        this.mt = mt;
    }

    public void setMat1(final int mat1)
    {
        this.mat1 = mat1;
    }

    public void setMt1(final int mt1)
    {
        this.mt1 = mt1;
    }

    public int getMat()
    {
        return this.mat;
    }

    public int getMt()
    {
        return this.mt;
    }

    public int getMat1()
    {
        return this.mat1;
    }

    public int getMt1()
    {
        return this.mt1;
    }

}

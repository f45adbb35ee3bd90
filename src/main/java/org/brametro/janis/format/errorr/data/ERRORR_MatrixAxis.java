package org.brametro.janis.format.errorr.data;

import org.brametro.janis.view.map.MapPlotAxis;

/**
 * One axis of an ERRORR covariance matrix: the reaction (MAT, MF, MT) whose groups it runs over.
 */
public class ERRORR_MatrixAxis implements MapPlotAxis {

    public static final long serialVersionUID = 5350643909130537284L;

    private final int mat;
    private final int mf;
    private final int mt;

    public ERRORR_MatrixAxis(int mat, int mf, int mt) {
        this.mat = mat;
        this.mf = mf;
        this.mt = mt;
    }

    public int getMAT() {
        return mat;
    }

    public int getMF() {
        return mf;
    }

    public int getMT() {
        return mt;
    }

    @Override
    public String getLongString() {
        return "MAT " + mat + ", MF " + mf + ", MT " + mt;
    }

    @Override
    public String getShortString() {
        // MF is left out; this form names the axis in the error messages of the views.
        return "MAT " + mat + ", MT " + mt;
    }
}

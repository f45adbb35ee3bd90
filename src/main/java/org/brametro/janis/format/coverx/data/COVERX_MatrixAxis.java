/*
 * Holds the MAT and MT numbers of one matrix axis; COVERX_MatrixAbstract uses them to locate that
 * axis's cross-section data, and both labels read e.g. "MAT 92, MT 18".
 */
package org.brametro.janis.format.coverx.data;

import org.brametro.janis.view.map.MapPlotAxis;

public class COVERX_MatrixAxis implements MapPlotAxis {
    
    public static final long serialVersionUID = 5350643909130537284L;

    private final int mat;
    private final int mt;

    public COVERX_MatrixAxis(int mat, int mt) {
        this.mat = mat;
        this.mt = mt;
    }

    public int getMAT() {
        return mat;
    }

    public int getMT() {
        return mt;
    }

    @Override
    public String getLongString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MAT ");
        sb.append(mat);
        sb.append(", MT ");
        sb.append(mt);
        return sb.toString();
    }

    @Override
    public String getShortString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MAT ");
        sb.append(mat);
        sb.append(", MT ");
        sb.append(mt);
        return sb.toString();
    }
}

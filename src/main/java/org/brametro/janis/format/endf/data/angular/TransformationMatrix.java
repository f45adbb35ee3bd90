/*
 * Reads the MF4 transformation matrix from a LIST record into a square array and shows it as a
 * simple table: one row per l and one column per m. All Id instances are equal, so every matrix
 * carries the same id, ID. The constructor fails unless the element count is a perfect square.
 */
package org.brametro.janis.format.endf.data.angular;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;

/**
 * Matrix U(l, m) transforming the Legendre coefficients of an angular distribution from the
 * center of mass to the laboratory system (MF4, LVT=1): LIST (0, 0, LI, LCT, NK, NM) with
 * NK = (NM+1)^2 elements, row by row.
 */
public class TransformationMatrix extends DataLeaf implements TableSimpleProducer {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
        }

        @Override
        public boolean equals(Object o) {
            // Any Id equals any other, and the constant hash 199 agrees with that.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode() {
            return 199;
        }

        @Override
        public String toString() {
            return "Transformation matrix";
        }

        @Override
        public String code() {
            return "transformation_matrix";
        }

        public static DataId decode(String code) {
            // Returns the shared ID for its code and null otherwise.
            return "transformation_matrix".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final int LCT;
    private final double[][] matrix;

    public TransformationMatrix(int LCT, ENDF_LIST list) throws ENDF_Exception {
        super(ID);
        this.LCT = LCT;
        final double[] values = list.getData();
        // n is the rounded square root of the element count; for example 9 values give a 3x3
        // matrix, while 10 values give n=3, 9≠10, and an exception.
        final int n = (int) Math.round(Math.sqrt(values.length));
        if (n * n != values.length) {
            throw new ENDF_Exception("MF4 transformation matrix : square number of elements expected", values.length);
        }
        matrix = new double[n][n];
        for (int l = 0; l < n; l++) {
            // Row l takes values[l*n] to values[l*n+n-1], so the list is read row by row.
            System.arraycopy(values, l * n, matrix[l], 0, n);
        }
    }

    public int getLCT() {
        return LCT;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public double[][] getMatrix() {
        return matrix;
    }

    @Override
    public String getTitle() {
        return "Transformation matrix";
    }

    @Override
    public TableColumns getTableColumns() {
        // The first column holds l, then there is one column per m; n=3 gives l, m=0, m=1, m=2.
        final String[] headers = new String[matrix.length + 1];
        final Class<?>[] classes = new Class<?>[matrix.length + 1];
        headers[0] = "l";
        classes[0] = Integer.class;
        for (int m = 0; m < matrix.length; m++) {
            headers[m + 1] = "m=" + m;
            classes[m + 1] = Double.class;
        }
        return new TableColumns(headers, classes);
    }

    @Override
    public Table getTable() {
        // Each row starts with its index l as Integer, then its n values as Double, matching the
        // column classes.
        Object[][] rows = new Object[matrix.length][];
        for (int l = 0; l < matrix.length; l++) {
            rows[l] = new Object[matrix.length + 1];
            rows[l][0] = Integer.valueOf(l);
            for (int m = 0; m < matrix.length; m++) {
                rows[l][m + 1] = Double.valueOf(matrix[l][m]);
            }
        }
        return new Table(rows);
    }
}

package org.brametro.janis.format.boxer.data;

import java.io.Serializable;

/**
 * One BOXER table: its header, and the values with their controls as read (all pages joined).
 * <p>
 * The values are compressed by runs: control i tells how many times value i is repeated (a table
 * without controls holds each value once). The expanded values fill the table row by row; for a
 * symmetric matrix only the upper triangle is given, row r holding the columns r to NROW-1.
 */
public class BOXER_Table implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private final BOXER_TableHeader header;
	/**
	 * The arrays are stored as passed, not copied, so later changes by the caller show through.
	 */
	private final double[] values;
	private final int[] controls;

	public BOXER_Table(BOXER_TableHeader header, double[] values, int[] controls) {
		this.header = header;
		this.values = values;
		this.controls = controls;
	}

	public BOXER_TableHeader getHeader() {
		return header;
	}

	/**
	 * @return the values with their runs expanded
	 * @throws IllegalStateException if values and controls do not match
	 */
	public double[] getExpandedValues() {
		// With no controls, every value appears once and the stored array is returned as it is.
		if (controls.length == 0) {
			return values;
		}
		if (controls.length != values.length) {
			throw new IllegalStateException("BOXER table with " + values.length + " values and " + controls.length
					+ " controls : " + header);
		}
		// For example, values {1.0, 2.0} with controls {3, 1} expand to {1.0, 1.0, 1.0, 2.0}. A
		// control of 0 drops its value.
		int n = 0;
		for (int c : controls) {
			if (c < 0) {
				throw new IllegalStateException("Negative BOXER repeat count " + c + " : " + header);
			}
			n += c;
		}
		double[] result = new double[n];
		int k = 0;
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < controls[i]; j++) {
				result[k++] = values[i];
			}
		}
		return result;
	}

	/**
	 * @return the table as a vector (energy groups, cross sections, deviations)
	 */
	public double[] getVector() {
		return getExpandedValues();
	}

	/**
	 * @return the table as a matrix [row][column]; a symmetric matrix is completed from its upper
	 *         triangle
	 * @throws IllegalStateException if the number of values does not fit the shape
	 */
	public double[][] getMatrix() {
		final double[] v = getExpandedValues();
		final int nbRows = header.getNbRows();
		final int nbCols = header.getNbCols();
		final double[][] mx = new double[nbRows][nbCols];
		int k = 0;
		if (header.isSymetricFlag()) {
			// For example, 3 rows need 3*4/2 = 6 values: row 0 holds columns 0 to 2, row 1 holds
			// columns 1 to 2, and row 2 holds column 2. nbCols is not checked here, and indexing
			// needs nbCols of at least nbRows.
			if (v.length != nbRows * (nbRows + 1) / 2) {
				throw new IllegalStateException("BOXER symmetric matrix of " + nbRows + " rows with " + v.length + " values");
			}
			for (int r = 0; r < nbRows; r++) {
				for (int c = r; c < nbRows; c++) {
					mx[r][c] = v[k];
					// Mirrors each value below the diagonal. Diagonal cells are written twice with
					// the same value.
					mx[c][r] = v[k];
					k++;
				}
			}
		} else {
			if (v.length != nbRows * nbCols) {
				throw new IllegalStateException("BOXER matrix " + nbRows + "x" + nbCols + " with " + v.length + " values");
			}
			for (int r = 0; r < nbRows; r++) {
				for (int c = 0; c < nbCols; c++) {
					mx[r][c] = v[k++];
				}
			}
		}
		return mx;
	}
}

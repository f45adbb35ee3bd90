package org.brametro.tools;

import java.util.Arrays;

/**
 * Operations on sorted arrays.
 */
public final class ArraysToolbox {

	private ArraysToolbox() {
	}

	/**
	 * Merges two arrays sorted in ascending order into one sorted array without duplicates.
	 */
	public static double[] mergeSortedArrays(double[] a, double[] b) {
		// Sized for the case without duplicates, then trimmed to n.
		double[] result = new double[a.length + b.length];
		int i = 0;
		int j = 0;
		int n = 0;
		while (i < a.length || j < b.length) {
			double v;
			// Once b is used up, the rest of a is taken. On ties a goes first, and the equal value
			// from b is then dropped as a duplicate.
			if (j >= b.length || (i < a.length && a[i] <= b[j])) {
				v = a[i++];
			} else {
				v = b[j++];
			}
			// Double.compare counts NaN equal to NaN and 0.0 different from -0.0, so repeated NaNs
			// collapse but both zeros stay. Example: {1, 2, 2} and {2, 3} give {1, 2, 3}.
			if (n == 0 || Double.compare(result[n - 1], v) != 0) {
				result[n++] = v;
			}
		}
		return Arrays.copyOf(result, n);
	}

	/**
	 * Merges two arrays sorted in ascending order into one sorted array without duplicates.
	 */
	public static int[] mergeSortedArrays(int[] a, int[] b) {
		int[] result = new int[a.length + b.length];
		int i = 0;
		int j = 0;
		int n = 0;
		while (i < a.length || j < b.length) {
			int v;
			if (j >= b.length || (i < a.length && a[i] <= b[j])) {
				v = a[i++];
			} else {
				v = b[j++];
			}
			if (n == 0 || result[n - 1] != v) {
				result[n++] = v;
			}
		}
		return Arrays.copyOf(result, n);
	}

	/**
	 * The sorted array without its repeated values.
	 */
	public static double[] removeDuplicates(double[] sorted) {
		double[] result = new double[sorted.length];
		int n = 0;
		for (int i = 0; i < sorted.length; i++) {
			if (n == 0 || Double.compare(result[n - 1], sorted[i]) != 0) {
				result[n++] = sorted[i];
			}
		}
		return Arrays.copyOf(result, n);
	}

	/**
	 * Whether the values are in ascending order (equal neighbours allowed).
	 */
	public static boolean isSorted(double[] values) {
		for (int i = 1; i < values.length; i++) {
			// Any comparison with NaN is false, so NaN never makes this return false.
			if (values[i] < values[i - 1]) {
				return false;
			}
		}
		return true;
	}

	public static boolean containsNaN(double[] values) {
		for (int i = 0; i < values.length; i++) {
			if (Double.isNaN(values[i])) {
				return true;
			}
		}
		return false;
	}
}

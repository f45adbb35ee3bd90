package org.brametro.tools;

/**
 * Sums of many terms.
 */
public final class Stats {

	private Stats() {
	}

	/**
	 * Sum of the values, with compensation of rounding errors (Kahan-Babuska), so that a long sum
	 * of small terms keeps its precision.
	 */
	public static double sum(double[] values) {
		double sum = 0.0;
		double c = 0.0;
		for (int i = 0; i < values.length; i++) {
			double v = values[i];
			double t = sum + v;
			// The term with the larger magnitude loses no bits in t, so the bits dropped from the
			// other are recovered into c.
			if (Math.abs(sum) >= Math.abs(v)) {
				c += (sum - t) + v;
			} else {
				c += (v - t) + sum;
			}
			sum = t;
		}
		return sum + c;
	}
}

package org.brametro.janis.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The proton and neutron drip lines: for each element, the range of neutron numbers of the bound
 * nuclides, and the outline of that region of the chart of nuclides.
 * <p>
 * The lightest elements are given as observed (H: N=0..2, He: N=1..6); for the others the range
 * is where the one proton and one neutron separation energies of the liquid drop mass formula are
 * both positive.
 */
public final class DripLines {

	/** Highest Z of the drip lines */
	public static final int Z_MAX = 118;

	// Liquid drop coefficients (MeV): volume, surface, Coulomb, asymmetry
	private static final double A_V = 15.75;
	private static final double A_S = 17.8;
	private static final double A_C = 0.711;
	private static final double A_A = 23.7;

	public static final DripLines instance = new DripLines();

	/**
	 * A side of the outline: at coordinate coo (a Z for a horizontal side, the lower edge of that
	 * row; an N for a vertical side, the left edge of that column), from the cell from (included)
	 * to the cell to (excluded).
	 */
	public static final class Segment {

		private final int coo;
		private final int from;
		private final int to;

		public Segment(int coo, int from, int to) {
			this.coo = coo;
			this.from = from;
			this.to = to;
		}

		public int getCoo() {
			return coo;
		}

		public int getFrom() {
			return from;
		}

		public int getTo() {
			return to;
		}

		@Override
		public String toString() {
			return coo + ":[" + from + "," + to + ")";
		}
	}

	private final int[] nMin = new int[Z_MAX + 1];
	private final int[] nMax = new int[Z_MAX + 1];
	private final List<Segment> horizontalSegments;
	private final List<Segment> verticalSegments;

	private DripLines() {
		// Row Z=0 is the single cell N=1.
		nMin[0] = 1;
		nMax[0] = 1;
		nMin[1] = 0;
		nMax[1] = 2;
		nMin[2] = 1;
		nMax[2] = 6;
		// Rows from Z=3 come from the formula. Row 3 takes its Z=2 neighbour from the formula too,
		// not from the fixed row above.
		for (int z = 3; z <= Z_MAX; z++) {
			computeRow(z);
		}
		horizontalSegments = Collections.unmodifiableList(buildHorizontalSegments());
		verticalSegments = Collections.unmodifiableList(buildVerticalSegments());
	}

	/**
	 * Binding energy of the liquid drop, 0 when there is no nucleus.
	 */
	private static double bindingEnergy(int z, int n) {
		int a = z + n;
		// No proton, a negative N, or a single nucleon counts as no nucleus.
		if (z <= 0 || n < 0 || a <= 1) {
			return 0.0;
		}
		double asym = a - 2.0 * z;
		// e.g. Z=8, N=8: 252 - 113.02 - 15.80 - 0 = about 123.2 MeV.
		return A_V * a - A_S * Math.pow(a, 2.0 / 3.0) - A_C * z * (z - 1) / Math.cbrt(a) - A_A * asym * asym / a;
	}

	private static boolean isBound(int z, int n) {
		double b = bindingEnergy(z, n);
		double sn = b - bindingEnergy(z, n - 1);
		double sp = b - bindingEnergy(z - 1, n);
		// Bound when the binding energy and both one-nucleon separation energies are positive.
		return b > 0 && sn > 0 && sp > 0;
	}

	/**
	 * The bound neutron numbers of an element, taken contiguous from the first one.
	 */
	private void computeRow(int z) {
		int n = 0;
		// The scan cap, e.g. 63 neutrons for Z=3 and 414 for Z=118.
		int limit = 3 * z + 60;
		while (n <= limit && !isBound(z, n)) {
			n++;
		}
		nMin[z] = n;
		// Stops at the first unbound N, so bound values beyond a gap are not counted.
		while (n + 1 <= limit && isBound(z, n + 1)) {
			n++;
		}
		nMax[z] = n;
	}

	private boolean inside(int z, int n) {
		return z >= 0 && z <= Z_MAX && n >= nMin[z] && n <= nMax[z];
	}

	/**
	 * @return the lowest bound N of the element, greater than {@link #getNMax(int)} outside the
	 *         drip lines
	 */
	public int getNMin(int z) {
		// Out of range gives an empty range, so a loop from getNMin to getNMax runs zero times.
		return (z >= 0 && z <= Z_MAX) ? nMin[z] : Integer.MAX_VALUE;
	}

	/**
	 * @return the highest bound N of the element, lower than {@link #getNMin(int)} outside the
	 *         drip lines
	 */
	public int getNMax(int z) {
		return (z >= 0 && z <= Z_MAX) ? nMax[z] : Integer.MIN_VALUE;
	}

	/**
	 * @return the lowest Z of the bound nuclides of N neutrons, greater than {@link #getZMax(int)}
	 *         if there is none
	 */
	public int getZMin(int n) {
		// A linear scan over all rows on every call.
		for (int z = 0; z <= Z_MAX; z++) {
			if (inside(z, n)) {
				return z;
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * @return the highest Z of the bound nuclides of N neutrons, lower than {@link #getZMin(int)}
	 *         if there is none
	 */
	public int getZMax(int n) {
		for (int z = Z_MAX; z >= 0; z--) {
			if (inside(z, n)) {
				return z;
			}
		}
		return Integer.MIN_VALUE;
	}

	private int getGlobalNMax() {
		int result = 0;
		for (int z = 0; z <= Z_MAX; z++) {
			result = Math.max(result, nMax[z]);
		}
		return result;
	}

	private List<Segment> buildHorizontalSegments() {
		List<Segment> result = new ArrayList<Segment>();
		int nLast = getGlobalNMax();
		// Runs to Z_MAX+1 so the top edge of the last row is produced; inside() is false for Z=-1
		// and Z=Z_MAX+1.
		for (int z = 0; z <= Z_MAX + 1; z++) {
			int start = -1;
			for (int n = 0; n <= nLast + 1; n++) {
				// A side lies between two cells that differ in being inside. Forcing false at
				// nLast+1 closes a run still open at the end of the row.
				boolean side = n <= nLast && inside(z, n) != inside(z - 1, n);
				if (side && start < 0) {
					start = n;
				} else if (!side && start >= 0) {
					// e.g. Segment(3, 2, 5) is the lower edge of row Z=3, along N=2 to N=4.
					result.add(new Segment(z, start, n));
					start = -1;
				}
			}
		}
		return result;
	}

	private List<Segment> buildVerticalSegments() {
		List<Segment> result = new ArrayList<Segment>();
		int nLast = getGlobalNMax();
		for (int n = 0; n <= nLast + 1; n++) {
			int start = -1;
			for (int z = 0; z <= Z_MAX + 1; z++) {
				// For the first column n-1 is -1, never inside since nMin is never negative.
				boolean side = z <= Z_MAX && inside(z, n) != inside(z, n - 1);
				if (side && start < 0) {
					start = z;
				} else if (!side && start >= 0) {
					result.add(new Segment(n, start, z));
					start = -1;
				}
			}
		}
		return result;
	}

	/**
	 * @return the horizontal sides of the outline of the bound nuclides
	 */
	public List<Segment> getHorizontalSegments() {
		return horizontalSegments;
	}

	/**
	 * @return the vertical sides of the outline of the bound nuclides
	 */
	public List<Segment> getVerticalSegments() {
		return verticalSegments;
	}

}

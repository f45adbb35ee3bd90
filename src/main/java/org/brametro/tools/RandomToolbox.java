package org.brametro.tools;

import java.util.Random;

/**
 * Random numbers.
 */
public final class RandomToolbox {

	private static final Random RANDOM = new Random();

	private RandomToolbox() {
	}

	/** A random integer from min to max, both included. */
	public static int randomInt(int min, int max) {
		// min equal to max gives min.
		if (max < min) {
			throw new IllegalArgumentException("max < min : " + max + " < " + min);
		}
		synchronized (RANDOM) {
			// nextInt(n) gives 0 to n-1, so min 1 and max 6 give 1 to 6.
			return min + RANDOM.nextInt(max - min + 1);
		}
	}
}

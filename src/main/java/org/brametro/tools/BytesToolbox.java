/*
 * Writes a byte count by dividing it by 1024 until it falls below 1024 or the units run out. It
 * also builds a memory summary from the Runtime figures.
 */
package org.brametro.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Writing of byte counts.
 */
public final class BytesToolbox {

	private static final String[] UNITS = {"bytes", "KB", "MB", "GB", "TB", "PB"};

	private BytesToolbox() {
	}

	/**
	 * "512 bytes", "1.5 KB", "23.4 MB" (1 KB = 1024 bytes).
	 */
	public static String formatBytesCount(long count) {
		if (Math.abs(count) < 1024) {
			return count + " bytes";
		}
		double v = count;
		int i = 0;
		// Stops at PB, so larger counts stay in PB with a number of 1024 or more. For example,
		// 1536 bytes gives 1.5 KB.
		while (Math.abs(v) >= 1024 && i < UNITS.length - 1) {
			v /= 1024;
			i++;
		}
		// Locale.US keeps a point as the decimal separator.
		DecimalFormat df = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
		return df.format(v) + " " + UNITS[i];
	}

	/**
	 * Memory of the virtual machine: used, allocated and maximum.
	 */
	public static String getMemoryString() {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		// Used memory is the allocated heap minus its free part.
		long used = total - rt.freeMemory();
		return "Memory used " + formatBytesCount(used) + " of " + formatBytesCount(total) + " (max "
				+ formatBytesCount(rt.maxMemory()) + ")";
	}
}

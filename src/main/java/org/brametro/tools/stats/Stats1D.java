package org.brametro.tools.stats;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts of occurrences by key.
 */
public class Stats1D<K>
{
	private final Map<K, Integer> counts = new HashMap<K, Integer>();
	private int total;

	/** Counts one more occurrence of the key. */
	public synchronized void inc(K key)
	{
		Integer c = counts.get(key);
		counts.put(key, c == null ? 1 : c + 1);
		total++;
	}

	/**
	 * Writes one line per key, most frequent first: count, share of all occurrences, key.
	 */
	public synchronized void print(PrintWriter pw)
	{
		List<Map.Entry<K, Integer>> entries = new ArrayList<Map.Entry<K, Integer>>(counts.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<K, Integer>>()
		{
			public int compare(Map.Entry<K, Integer> a, Map.Entry<K, Integer> b)
			{
				// Higher counts first; equal counts by the text of their keys, so the order does
				// not depend on the hash map.
				int c = b.getValue().compareTo(a.getValue());
				return c != 0 ? c : String.valueOf(a.getKey()).compareTo(String.valueOf(b.getKey()));
			}
		});
		for (Map.Entry<K, Integer> e : entries)
		{
			// total is at least 1 here, as any entry comes from an inc. Example: 3 of 12 prints
			// 25.00%.
			double percent = 100.0 * e.getValue() / total;
			// Locale.US keeps a dot as decimal point whatever the default locale.
			pw.println(String.format(java.util.Locale.US, "%8d %6.2f%% %s", e.getValue(), percent, e.getKey()));
		}
		pw.println(String.format(java.util.Locale.US, "%8d total", total));
		pw.flush();
	}
}

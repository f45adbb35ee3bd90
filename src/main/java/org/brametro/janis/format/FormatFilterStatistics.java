package org.brametro.janis.format;

/**
 * Receives the counts a format filter makes while parsing.
 */
public interface FormatFilterStatistics {

	/**
	 * Keeps the lowest and highest values met under a key.
	 */
	public void extrema(String key, double value, FormatRefs formatRefs);

	/**
	 * Counts one more occurrence of a detail under a type.
	 */
	public void statistic(String keyType, String keyDetail, FormatRefs formatRefs);

	/**
	 * Adds a number under a key.
	 */
	public void sum(String key, int nb);

}

package org.brametro.janis.compare;

import org.brametro.janis.db.AbsoluteRefs;

/**
 * Follows a comparison run (CompareWithEvaluatedThread, CompareWithExperimentalThread). The
 * callbacks come from the comparison thread, in this order for each compared data: start, then
 * messages, errors and found data, and onCompareDone once at the very end.
 */
public interface CompareListener {

	/**
	 * The comparison of the data at refs begins.
	 */
	public void onCompareStartSearchingFor(AbsoluteRefs refs);

	/**
	 * Data comparable to the current one is at refs (already present in the connections).
	 */
	public void onCompareFoundComparableData(AbsoluteRefs refs);

	/**
	 * The current data could not be compared, or part of it.
	 */
	public void onCompareError(String message);

	/**
	 * Information about the current data.
	 */
	public void onCompareMessage(String message);

	/**
	 * The run is over; no other callback follows.
	 */
	public void onCompareDone();

}

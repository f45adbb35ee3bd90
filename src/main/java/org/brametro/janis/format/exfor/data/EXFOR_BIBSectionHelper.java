package org.brametro.janis.format.exfor.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Static lookups of coded values by keyword and reaction pointer.
 */
public class EXFOR_BIBSectionHelper {

	private EXFOR_BIBSectionHelper() {
	}

	/**
	 * Get the list of coded values (or not parsed, if requested so) for a given BIB keyword, using only the BIB section
	 * passed as first parameter.<br>
	 * Query is executed to search for values having the targeted reaction pointer.
	 */
	public static List<EXFOR_BIBAbstractCodedInformation> getKeywordCodedValues(final EXFOR_BIBSection bibSection,
			final String keyword, final Character ptr, final boolean onlyFirst, final boolean includeNotParsed) {

		if (!bibSection.isKeywordPresent(keyword)) {
			return Collections.emptyList();
		}

		final List<EXFOR_BIBAbstractCodedInformation> result = new ArrayList<EXFOR_BIBAbstractCodedInformation>();

		final EXFOR_BIBKeyword kw = bibSection.getKeyword(keyword);
		for (final EXFOR_BIBPointer pointer : kw.getPointers()) {

			// if no pointer is requested, consider all the values, otherwise only keep the ones with that pointer
			if (pointer.getPointer() == null || ptr == null || pointer.getPointer().equals(ptr)) {

				final List<EXFOR_BIBInformationLine> infoLines = pointer.getInformationLines();

				// With onlyFirst the loop stops once one value is kept; since result is shared,
				// later matching pointers then add nothing either.
				for (final Iterator<EXFOR_BIBInformationLine> itLines = infoLines.iterator(); itLines.hasNext()
						&& (!onlyFirst || result.isEmpty());) {
					final EXFOR_BIBInformationLine infoLine = itLines.next();
					final EXFOR_BIBAbstractCodedInformation codedInformation = infoLine.getCodedInformation();
					// Empty coded information is always skipped; unparsed values only when
					// includeNotParsed is set.
					if (!codedInformation.isEmpty()) {
						if (!codedInformation.isNotParsed() || includeNotParsed) {
							result.add(codedInformation);
						}
					}
				}

			}
		}
		return result;

	}

	/**
	 * Get the list of coded values (or not parsed, if requested so) for a given BIB keyword, using both BIB and BIB001 sections<br>
	 * Query is executed to search for values having the targeted reaction pointer.
	 */
	public static List<EXFOR_BIBAbstractCodedInformation> getKeywordCodedValues(final EXFOR_BIBSection bibSection001,
			final EXFOR_BIBSection bibSection, final String keyword, final Character ptr, final boolean includeNotParsed) {

		final List<EXFOR_BIBAbstractCodedInformation> result = new ArrayList<EXFOR_BIBAbstractCodedInformation>();

		// BIB001 values come first, then BIB values; all matches of both are kept, none is
		// overridden.
		result.addAll(getKeywordCodedValues(bibSection001, keyword, ptr, false, includeNotParsed));
		result.addAll(getKeywordCodedValues(bibSection, keyword, ptr, false, includeNotParsed));
		return result;

	}

	/**
	 * Get the first occurrence of a BIB keyword, only searching BIB section
	 */
	public static EXFOR_BIBAbstractCodedInformation getKeywordFirstCodedValue(final EXFOR_BIBSection bibSection,
			final String keyword, final Character ptr, final boolean includeNotParsed) {

		final List<EXFOR_BIBAbstractCodedInformation> lst = getKeywordCodedValues(bibSection, keyword, ptr, true, includeNotParsed);

		// Returns null when nothing matches.
		return lst.isEmpty() ? null : lst.get(0);

	}

	/**
	 * Get the first occurrence of a BIB keyword, using both BIB001 and BIB sections
	 */
	public static EXFOR_BIBAbstractCodedInformation getKeywordFirstCodedValue(final EXFOR_BIBSection bibSection001,
			final EXFOR_BIBSection bibSection, final String keyword, final Character ptr, final boolean includeNotParsed) {

		// BIB001 takes precedence: BIB is searched only when BIB001 yields nothing, and null is
		// returned if neither does.
		List<EXFOR_BIBAbstractCodedInformation> lst = getKeywordCodedValues(bibSection001, keyword, ptr, true, includeNotParsed);

		if (!lst.isEmpty()) {
			// found in BIB001 section
			return lst.get(0);
		}
		// try on BIB section
		lst = getKeywordCodedValues(bibSection, keyword, ptr, true, includeNotParsed);
		return lst.isEmpty() ? null : lst.get(0);
	}

}

package org.brametro.janis.format;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.db.AbsoluteRefs;

/**
 * Receives what a format filter reads: each data with its refs, its place in the format and its
 * location in the input.
 */
public interface FormatFilterOutput {

	/**
	 * Throwing here ends the parse, which declares this exception.
	 */
	public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException;

	/**
	 * @return the dictionaries the filters decode the codes with
	 */
	public ArcDicProvider getDicProvider() throws FormatFilterOutputException;

}

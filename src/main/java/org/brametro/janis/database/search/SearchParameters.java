package org.brametro.janis.database.search;

import java.io.Serializable;
import java.util.List;

import org.brametro.janis.db.AbsoluteRefsSet;

/**
 * The criteria of a search of one type. They are kept in the search history, so they are
 * serializable.
 */
public interface SearchParameters extends Serializable
{

	/**
	 * The type these parameters belong to; each search type has its own parameters class.
	 */
	public SearchType getSearchType();

	/**
	 * Empties every criterion.
	 */
	public void reset();

	/**
	 * True when no criterion restricts the search, as after reset().
	 */
	public boolean isEmpty();

	/**
	 * Reads the criteria from the arguments of a command line; the arguments read are removed from
	 * the list.
	 * 
	 * @exception IllegalArgumentException
	 *                if a value cannot be decoded
	 */
	public void fromCommandLine(List<String> argsToConsume);

	/**
	 * Sets the criteria from what the refs have in common.
	 * 
	 * @return true if the criteria are precise enough to launch the search at once
	 */
	public boolean initializeWith(AbsoluteRefsSet absRefsSet);

}

package org.brametro.janis.database.search;

import java.io.Serializable;
import java.util.List;

/**
 * A criterion of a search. An empty criterion does not restrict the search.
 */
public interface SearchCriteria extends Serializable
{

	/**
	 * True means the criterion holds no value and lets every row through.
	 */
	public boolean isEmpty();

	/**
	 * Reads the criterion from the arguments of a command line, written <code>prefix=value</code>;
	 * the arguments read are removed from the list.
	 * 
	 * @exception IllegalArgumentException
	 *                if a value cannot be decoded
	 */
	public void fromCommandLine(String prefix, List<String> argsToConsume);

}

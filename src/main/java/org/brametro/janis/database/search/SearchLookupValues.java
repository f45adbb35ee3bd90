package org.brametro.janis.database.search;

import java.io.Serializable;

/**
 * The values a search of one type may be given (data types, libraries, materials...), as found
 * in a connection.
 */
public interface SearchLookupValues extends Serializable
{

	/**
	 * @return the values of this one and of the other one (of the same search type)
	 */
	public SearchLookupValues unionWith(SearchLookupValues other);

}

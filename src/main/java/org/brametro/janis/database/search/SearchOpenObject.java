package org.brametro.janis.database.search;

/**
 * What a search result opens: refs of data, or another search.
 */
public interface SearchOpenObject
{

	/**
	 * Calls the one visitor method that matches the concrete kind of object.
	 */
	public void accept(SearchOpenObjectVisitor visitor);

}

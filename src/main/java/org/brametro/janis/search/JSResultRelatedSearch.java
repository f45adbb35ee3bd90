/*
 * Pairs a display label with the query text to run for a suggested related search; both must be
 * non-null.
 */
package org.brametro.janis.search;

public class JSResultRelatedSearch {
	private final String label;
	private final String searchString;
	
	public JSResultRelatedSearch(String label, String searchString) {
		if(label==null)throw new IllegalArgumentException("label is null");
		if(searchString==null)throw new IllegalArgumentException("searchString is null");
		this.label = label;
		this.searchString = searchString;
	}
	public String getLabel() {
		return label;
	}
	public String getSearchString() {
		return searchString;
	}
	public String toString(){
		// Renders as Related[label:searchString], e.g. Related[More:abc].
		return new StringBuilder("Related[").append(label).append(':').append(searchString).append(']').toString();
	}
}

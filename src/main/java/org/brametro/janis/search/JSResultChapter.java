/*
 * Represents one titled section of search results, carrying result views and related-search
 * suggestions; at least one of the two lists must be non-empty.
 */
package org.brametro.janis.search;

import java.util.Collections;
import java.util.List;

public class JSResultChapter {
	private final String title;
	private final List<JSResultView> views;
	private final List<JSResultRelatedSearch> relateds; 
	
	public JSResultChapter(String title, JSResultView view){
		// Makes a chapter with a single view and no related searches; singletonList and emptyList
		// give immutable lists.
		this(title, Collections.singletonList(view), Collections.<JSResultRelatedSearch>emptyList());
	}
	
	public JSResultChapter(String title, List<JSResultView> views, List<JSResultRelatedSearch> relateds) {
		if(title==null)throw new IllegalArgumentException("title is null");
		if(views==null)throw new IllegalArgumentException("views is null");
		if(relateds==null)throw new IllegalArgumentException("relateds is null");
		if(views.isEmpty() && relateds.isEmpty())throw new IllegalArgumentException("views and relateds are empty");
		this.title = title;
		// The lists are stored as given, not copied, and the getters hand back the same instances.
		this.views = views;
		this.relateds = relateds;
	}
	public String getTitle() {
		return title;
	}
	public List<JSResultView> getViews() {
		return views;
	}
	public List<JSResultRelatedSearch> getRelateds() {
		return relateds;
	}
	public String toString(){
		// Example: title "A" with one view gives Chapter["A"= followed by the view on an indented
		// new line, then a newline and the closing bracket.
		StringBuilder sb = new StringBuilder("Chapter[\"").append(title).append("\"=");
		if(!views.isEmpty()){
			for(JSResultView v : views)sb.append("\n  ").append(v);
		}
		if(!relateds.isEmpty()){
			for(JSResultRelatedSearch r : relateds)sb.append("\n  ").append(r);
		}
		sb.append("\n]");
		return sb.toString();
	}
}

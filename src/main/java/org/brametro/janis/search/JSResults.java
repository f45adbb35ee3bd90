/*
 * Final output of a search: the ordered result chapters plus a list of tokens reported as ignored,
 * both stored as passed in.
 */
package org.brametro.janis.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JSResults {
	private final List<JSResultChapter> chapters;
	private final List<JSToken> ignoredTokens;
	
	public JSResults(List<JSResultChapter> chapters, List<JSToken> ignoredTokens) {
		this.chapters = chapters;
		this.ignoredTokens = ignoredTokens;
	}

	public static JSResults of(JSResultChapter... chapters){
		// Copies the varargs into a fresh ArrayList and pairs it with an empty ignored-token list;
		// no arguments gives zero chapters.
		List<JSResultChapter> list = new ArrayList<JSResultChapter>(chapters.length);
		for(JSResultChapter chap : chapters)list.add(chap);
		return new JSResults(list, Collections.<JSToken>emptyList()); 
	}
	
	public List<JSResultChapter> getChapters() {
		return chapters;
	}
	public List<JSToken> getIgnoredTokens() {
		return ignoredTokens;
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder("JSResults[");
		sb.append(chapters.size()+" chapters");
		if(!chapters.isEmpty()){
			sb.append(":\n");
			boolean first = true;
			for(JSResultChapter ch : chapters){
				if(!first)sb.append(",\n");
				sb.append(ch);
				first = false;
			}
		}
		// Example: two chapters and three ignored tokens end with ,3 ignored tokens before the
		// closing bracket, after JSResults[2 chapters: and the chapters.
		if(!ignoredTokens.isEmpty())sb.append(',').append(ignoredTokens.size()+" ignored tokens");
		sb.append(']');
		return sb.toString();
	}
}

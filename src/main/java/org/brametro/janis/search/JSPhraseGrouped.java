/*
 * Holds a query as ordered groups, each a non-empty run of tokens of one JSTokenType, and answers
 * whether a type is present or collects all its tokens across groups; one type can sit in several
 * groups.
 */
package org.brametro.janis.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JSPhraseGrouped {
	private final List<JSTokensGroup> tokensGroups;
	
	public JSPhraseGrouped(List<List<JSToken>> tokensGroups) {
		if(tokensGroups==null)throw new IllegalArgumentException("tokensGroups is null");
		this.tokensGroups = new ArrayList<JSTokensGroup>(tokensGroups.size());
		// JSTokensGroup rejects a null, empty or mixed-type inner list, which fails this whole
		// constructor.
		for(List<JSToken> list : tokensGroups)this.tokensGroups.add(new JSTokensGroup(list));
	}

	public List<JSTokensGroup> getTokensGroups() {
		return Collections.unmodifiableList(tokensGroups);
	}
	public int getTokensGroupsCount(){
		return tokensGroups.size();
	}
	public JSTokensGroup getTokenGroup(int idx){
		return tokensGroups.get(idx);
	}
	
	public boolean has(JSTokenType type){
		for(JSTokensGroup grp : tokensGroups){
			if(grp.getType().equals(type))return true;
		}
		return false;
	}
	
	public <T extends JSToken> List<T> getTokens(JSTokenType type){
		List<T> list = new ArrayList<T>();
		for(JSTokensGroup grp : tokensGroups){
			if(grp.getType().equals(type)){
				for(JSToken t : grp.getTokens()){
					// The cast is unchecked, so a T that does not fit the tokens of this type
					// fails only where the caller reads them.
					T casted = (T)t;
					list.add(casted);
				}
			}
		}
		return list;
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder("JSPhraseGrouped[");
		boolean firstGrp = true;
		for(JSTokensGroup grp : tokensGroups){
			if(!firstGrp)sb.append(',');
			sb.append(grp);
			firstGrp = false;
		} 
		sb.append(']');
		return sb.toString();
	}
}

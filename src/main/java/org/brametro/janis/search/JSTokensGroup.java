/*
 * Wraps a non-empty list of tokens that all share one JSTokenType, which it records for lookups by
 * JSPhraseGrouped.
 */
package org.brametro.janis.search;

import java.util.List;

public class JSTokensGroup {
	private final JSTokenType type;
	private final List<JSToken> tokens;

	public JSTokensGroup(List<JSToken> tokens) {
		if(tokens==null)throw new IllegalArgumentException("tokens list is null");
		if(tokens.isEmpty())throw new IllegalArgumentException("tokens list is empty");
		// The type is taken from the first token, and every token, the first included, must match
		// it; otherwise the constructor throws, naming both types.
		this.type = tokens.get(0).getType();
		for(JSToken tok : tokens){
			if(!tok.getType().equals(type))throw new IllegalArgumentException("tokens list contains different types : [0]="+type+"[i]="+tok.getType());
		}
		this.tokens = tokens;
	}

	public JSTokenType getType() {
		return type;
	}

	public List<JSToken> getTokens() {
		return tokens;
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder(type.toString());
		sb.append("={");
		boolean first = true;
		for(JSToken tok : tokens){
			if(!first)sb.append(',');
			sb.append(tok);
			first = false;
		}
		sb.append('}');
		return sb.toString();
	}
}

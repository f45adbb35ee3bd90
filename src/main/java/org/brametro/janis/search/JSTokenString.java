/*
 * Token for a plain word, used by JSearch for words no parser recognized; the word is both its
 * recognized text and its value, and equality and hash use only that word.
 */
package org.brametro.janis.search;

public class JSTokenString extends JSToken {
	private final String str;
	
	public JSTokenString(String str) {
		super(JSTokenType.STRING, str);
		if(str==null)throw new IllegalArgumentException("str is null");
		this.str = str;
	}

	public boolean equals(Object obj){
		if(obj==this)return true;
		if(!(obj instanceof JSTokenString))return false;
		JSTokenString other = (JSTokenString)obj;
		return str.equals(other.str);
	}
	public int hashCode(){
		return str.hashCode();
	}
	
	public String getStr() {
		return str;
	}

	public String toString(){
		return new StringBuilder("String[").append(str).append(']').toString();
	}
}

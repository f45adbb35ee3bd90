/*
 * Token for an EXFOR identifier made of a required accession string with an optional integer
 * subaccession and an optional pointer character; the same text is rendered for the UI and,
 * wrapped in EXFORId[...], for debugging.
 */
package org.brametro.janis.search;

import org.brametro.tools.StringToolbox;

public class JSTokenEXFORId extends JSToken {
	//20256.002.1
	private final String acc;
	private final Integer subacc;
	private final Character ptr;
	
	public JSTokenEXFORId(String recognizedText, String acc, Integer subacc, Character ptr) {
		super(JSTokenType.EXFOR_ID, recognizedText);
		if(acc==null)throw new IllegalArgumentException("acc is null");
		this.acc = acc;
		this.subacc = subacc;
		this.ptr = ptr;
	}

	public boolean equals(Object obj){
		if(obj==this)return true;
		if(!(obj instanceof JSTokenEXFORId))return false;
		JSTokenEXFORId other = (JSTokenEXFORId)obj;
		// Compares all three parts, with null matching only null, and ignores the recognized text,
		// in line with hashCode.
		return 
			(ptr==null?other.ptr==null:ptr.equals(other.ptr)) &&
			(subacc==null?other.subacc==null:subacc.equals(other.subacc)) &&
			(acc.equals(other.acc)); 
	}
	public int hashCode(){
		return acc.hashCode() + 13*(subacc==null?0:subacc.hashCode()) + 17*(ptr==null?0:ptr.hashCode());
	}

	public String getAcc() {
		return acc;
	}

	public Integer getSubacc() {
		return subacc;
	}

	public Character getPtr() {
		return ptr;
	}

	public String toUIString(){
		StringBuilder sb = new StringBuilder(acc);
		// The subaccession is passed to StringToolbox.rightJustisfy with width 3 and fill '0'
		// before being joined with a dot; a pointer without a subaccession follows the accession
		// directly after one dot.
		if(subacc!=null)sb.append('.').append(StringToolbox.rightJustisfy(subacc.intValue(), 3, '0'));
		if(ptr!=null)sb.append('.').append(ptr);
		return sb.toString();		
	}

	public String toString(){
		StringBuilder sb = new StringBuilder("EXFORId[").append(acc);
		if(subacc!=null)sb.append('.').append(StringToolbox.rightJustisfy(subacc.intValue(), 3, '0'));
		if(ptr!=null)sb.append('.').append(ptr);
		sb.append(']');
		return sb.toString();
	}
}

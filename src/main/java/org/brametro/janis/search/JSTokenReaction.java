/*
 * Token for a reaction given by an optional ENDF MT number and up to three optional EXFOR subfield
 * strings, at least one of them present; hasENDF and hasEXFOR tell which forms it carries and
 * steer toString.
 */
package org.brametro.janis.search;

public class JSTokenReaction extends JSToken {
	private final Integer endfMT;
	private final String exforSF2;
	private final String exforSF3;
	private final String exforSF4;
	
	public JSTokenReaction(String recognizedText, Integer endfMT, String exforSF2, String exforSF3, String exforSF4) {
		super(JSTokenType.REACTION, recognizedText);
		if(endfMT==null && exforSF2==null && exforSF3==null && exforSF4==null)throw new IllegalArgumentException("At least one argument must be non null");
		this.endfMT = endfMT;
		this.exforSF2 = exforSF2;
		this.exforSF3 = exforSF3;
		this.exforSF4 = exforSF4;
	}

	public boolean equals(Object obj){
		if(this==obj)return true;
		if(!(obj instanceof JSTokenReaction))return false;
		JSTokenReaction other = (JSTokenReaction)obj;
		// All four fields must match, with null matching only null; the recognized text is not
		// compared.
		return 
			(endfMT==null?other.endfMT==null:endfMT.equals(other.endfMT)) &&
			(exforSF2==null?other.exforSF2==null:exforSF2.equals(other.exforSF2)) &&
			(exforSF3==null?other.exforSF3==null:exforSF3.equals(other.exforSF3)) &&
			(exforSF4==null?other.exforSF4==null:exforSF4.equals(other.exforSF4));
	}
	
	public int hashCode(){
		int r = 0;
		// The hash is the plain sum of the MT value and the string hashes, with each null adding
		// 0.
		r += endfMT==null?0:endfMT;
		r += exforSF2==null?0:exforSF2.hashCode();
		r += exforSF3==null?0:exforSF3.hashCode();
		r += exforSF4==null?0:exforSF4.hashCode();
		return r;
	}

	public boolean hasENDF(){
		return endfMT!=null;
	}
	public boolean hasEXFOR(){
		// True when any of the three EXFOR subfields is set, even if only SF4 is.
		return !(exforSF2==null && exforSF3==null && exforSF4==null);
	}
	public Integer getEndfMT() {
		return endfMT;
	}
	public String getExforSF2() {
		return exforSF2;
	}
	public String getExforSF3() {
		return exforSF3;
	}
	public String getExforSF4() {
		return exforSF4;
	}

	public String toString(){
		// Example: MT 1 with SF2 "X", SF3 "Y" and SF4 "Z" prints Reaction[MT=1,EXFOR=(X,Y)Z]; SF4
		// alone prints Reaction[EXFOR=(,)Z].
		StringBuilder sb = new StringBuilder("Reaction[");
		if(hasENDF())sb.append("MT=").append(endfMT);
		if(hasENDF() && hasEXFOR())sb.append(',');
		if(hasEXFOR()){
			sb.append("EXFOR=(");
			if(exforSF2!=null)sb.append(exforSF2);
			sb.append(',');
			if(exforSF3!=null)sb.append(exforSF3);
			sb.append(')');
			if(exforSF4!=null)sb.append(exforSF4);
		}
		sb.append(']');
		return sb.toString();
	}
}

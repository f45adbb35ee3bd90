/*
 * Token wrapping a MaterialIdCriteria that must be non-null; equality, hash and printing all
 * delegate to that criteria and ignore the recognized text.
 */
package org.brametro.janis.search;

import org.brametro.janis.database.search.MaterialIdCriteria;

public class JSTokenMaterial extends JSToken {
	private final MaterialIdCriteria crit;
	
	public JSTokenMaterial(String recognizedText, MaterialIdCriteria crit) {
		super(JSTokenType.MATERIAL, recognizedText);
		if(crit==null)throw new IllegalArgumentException("crit is null");
		this.crit = crit;
	}

	public boolean equals(Object obj){
		if(obj==this)return true;
		if(!(obj instanceof JSTokenMaterial))return false;
		JSTokenMaterial other = (JSTokenMaterial)obj;
		// Two tokens from different wordings are equal whenever their criteria are equal.
		return this.crit.equals(other.crit);
	}
	public int hashCode(){
		return crit.hashCode();
	}
	public MaterialIdCriteria getCrit() {
		return crit;
	}
	
	public String toString(){
		return new StringBuilder("Material[").append(crit).append(']').toString();
	}
}

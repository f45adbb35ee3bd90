/*
 * Token naming one or more ViewerType values a query asks for; the EnumSet must be non-null and
 * non-empty and is stored as given.
 */
package org.brametro.janis.search;

import java.util.EnumSet;

import org.brametro.janis.ui.viewer.ViewerType;

public class JSTokenViewerType extends JSToken {
	private final EnumSet<ViewerType> viewerTypes;
	
	public JSTokenViewerType(String recognizedText, EnumSet<ViewerType> viewerTypes) {
		super(JSTokenType.VIEW_TYPE, recognizedText);
		if(viewerTypes==null)throw new IllegalArgumentException("viewerTypes is null");
		if(viewerTypes.isEmpty())throw new IllegalArgumentException("viewerTypes is empty");
		this.viewerTypes = viewerTypes;
	}

	public boolean equals(Object obj){
		if(obj==this)return true;
		if(!(obj instanceof JSTokenViewerType))return false;
		JSTokenViewerType other = (JSTokenViewerType)obj;
		// EnumSet equality compares members, so tokens from different wordings naming the same
		// viewers are equal, and hashCode follows the same set.
		return this.viewerTypes.equals(other.viewerTypes);
	}
	public int hashCode(){
		return viewerTypes.hashCode();
	}
	
	public EnumSet<ViewerType> getViewerTypes() {
		return viewerTypes;
	}
	
	public String toString(){
		return new StringBuilder("ViewerType[").append(viewerTypes).append(']').toString();
	}

}

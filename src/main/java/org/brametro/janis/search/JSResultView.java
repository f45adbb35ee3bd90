/*
 * Describes one displayable result: a label, the ViewerType to show it with, and the
 * AbsoluteRefsSet to show; all three are required and kept as given.
 */
package org.brametro.janis.search;

import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.ui.viewer.ViewerType;

public class JSResultView {
	private final String label;
	private final ViewerType viewerType; 
	private final AbsoluteRefsSet absRefsSet;
	
	public JSResultView(String label, ViewerType viewerType, AbsoluteRefsSet absRefsSet) {
		if(label==null)throw new IllegalArgumentException("label is null");
		if(viewerType==null)throw new IllegalArgumentException("viewerType is null");
		if(absRefsSet==null)throw new IllegalArgumentException("absRefsSet is null");
		// An empty reference set is rejected, so every view has something to display.
		if(absRefsSet.isEmpty())throw new IllegalArgumentException("absRefsSet is empty");
		this.label = label;
		this.viewerType = viewerType;
		this.absRefsSet = absRefsSet;
	}
	public String getLabel() {
		return label;
	}
	public ViewerType getViewerType() {
		return viewerType;
	}
	public AbsoluteRefsSet getAbsRefsSet(){
		return absRefsSet;
	}
	public String toString(){
		// The reference set is printed through its toCodeString form rather than its own toString.
		return new StringBuilder("View[\"").append(label).append("\"=").append(viewerType).append(':').append(absRefsSet.toCodeString()).append(']').toString();
	}
}

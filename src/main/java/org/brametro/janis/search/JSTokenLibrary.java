/*
 * Token naming one or more data sets, kept as a set of DataSetId; equality and hash depend only on
 * that set.
 */
package org.brametro.janis.search;

import java.util.Collections;
import java.util.Set;

import org.brametro.janis.database.DataSetId;

public class JSTokenLibrary extends JSToken {
	private final Set<DataSetId> datasetIds;
	
	/**
	 * Creates instance for exactly one dataset specified.
	 */
	public JSTokenLibrary(String recognizedText, DataSetId datasetId) {
		// Collections.singleton gives an immutable one-element set, so this set cannot be modified
		// through getDatasetIds.
		this(recognizedText, Collections.singleton(datasetId));
	}
	
	/**
	 * Creates instance for many datasets.
	 */
	public JSTokenLibrary(String recognizedText, Set<DataSetId> datasetIds) {
		super(JSTokenType.LIBRARY, recognizedText);
		this.datasetIds = datasetIds;
	}

	public boolean equals(Object obj){
		if(obj==this)return true;
		if(!(obj instanceof JSTokenLibrary))return false;
		JSTokenLibrary other = (JSTokenLibrary)obj;
		// Set.equals compares contents, so a singleton and a HashSet holding the same id are
		// equal.
		return this.datasetIds.equals(other.datasetIds);
	}
	public int hashCode(){
		return datasetIds.hashCode();
	}
	public Set<DataSetId> getDatasetIds() {
		return datasetIds;
	}
	
	public String toString(){
		return new StringBuilder("Library[").append(datasetIds).append(']').toString();
	}
}

/*
 * Maps each search type to a new editor panel by double dispatch: the caller passes this builder
 * to the search type, which calls back the matching visit method, and the panel is then read with
 * getResult. Each visit creates a fresh editor and replaces the previous result, so a reused
 * builder returns only the editor of its latest visit.
 */
package org.brametro.janis.app.gui.search;

import org.brametro.janis.app.gui.search.cinda.CINDA_SearchParametersEditor;
import org.brametro.janis.app.gui.search.covariances.CovariancesSearchParametersEditor;
import org.brametro.janis.app.gui.search.decaylines.LinesSearchParametersEditor;
import org.brametro.janis.app.gui.search.endf.ENDFSearchParametersEditor;
import org.brametro.janis.app.gui.search.exfor.EXFOR_SearchParametersEditor;
import org.brametro.janis.app.gui.search.resonances.ResonancesSearchParametersEditor;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.SearchTypeVisitor;

/**
 * Builds the parameters editor of a kind of search: the search type visits it.
 */
public class SearchParametersPanelsBuilder implements SearchTypeVisitor {

	private SearchParametersPanel result = null;

	/**
	 * @return the editor built by the last visit, null before
	 */
	public SearchParametersPanel getResult() {
		return result;
	}

	public void visitENDF(SearchType searchType) {
		result = new ENDFSearchParametersEditor();
	}

	public void visitEXFOR(SearchType searchType) {
		result = new EXFOR_SearchParametersEditor();
	}

	public void visitCINDA(SearchType searchType) {
		result = new CINDA_SearchParametersEditor();
	}

	public void visitRESONANCES(SearchType searchType) {
		result = new ResonancesSearchParametersEditor();
	}

	public void visitDECAYLINES(SearchType searchType) {
		result = new LinesSearchParametersEditor();
	}

	public void visitCOVARIANCES(SearchType searchType) {
		result = new CovariancesSearchParametersEditor();
	}
}

/*
 * Has one callback per SearchType constant; SearchType.accept calls the callback matching its
 * constant and passes that constant.
 */
package org.brametro.janis.database.search;

/**
 * Visitor of the kinds of search.
 */
public interface SearchTypeVisitor
{

	public void visitENDF(SearchType searchType);

	public void visitEXFOR(SearchType searchType);

	public void visitCINDA(SearchType searchType);

	public void visitRESONANCES(SearchType searchType);

	public void visitDECAYLINES(SearchType searchType);

	public void visitCOVARIANCES(SearchType searchType);

}

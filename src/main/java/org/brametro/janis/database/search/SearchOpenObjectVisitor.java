/*
 * Declares one callback per kind of object a search result opens. Each kind's accept calls the
 * matching callback with itself, as SearchOpenRelRefsSet does with visitRelRefsSet.
 */
package org.brametro.janis.database.search;

import org.brametro.janis.database.endf.SearchOpenENDFSearchParameters;
import org.brametro.janis.database.exfor.SearchOpenEXFORSearchParameters;

/**
 * Visitor of the kinds of objects a search result opens.
 */
public interface SearchOpenObjectVisitor
{

	public void visitRelRefsSet(SearchOpenRelRefsSet searchOpenRelRefs);

	public void visitENDFSearchParameters(SearchOpenENDFSearchParameters endfSearchParameters);

	public void visitEXFORSearchParameters(SearchOpenEXFORSearchParameters exforSearchParameters);

}

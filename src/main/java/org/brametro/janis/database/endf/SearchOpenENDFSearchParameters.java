package org.brametro.janis.database.endf;

import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchOpenObjectVisitor;

/**
 * ENDF search criteria given as what a search result opens: opening it launches this ENDF search.
 */
public class SearchOpenENDFSearchParameters extends ENDFSearchParameters implements SearchOpenObject
{
    public static final long serialVersionUID = 5350643909130537284L;

    @Override
    public void accept(SearchOpenObjectVisitor visitor)
    {
        // Double dispatch lets the visitor learn the concrete kind without a type test.
        visitor.visitENDFSearchParameters(this);
    }
}

package org.brametro.janis.database.exfor;

import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchOpenObjectVisitor;

/**
 * EXFOR search parameters standing for the source data of a search result (e.g. the EXFOR
 * subentries of a CINDA reference): opening it runs the search.
 */
public class SearchOpenEXFORSearchParameters extends EXFOR_SearchParameters implements SearchOpenObject
{
    public static final long serialVersionUID = 5350643909130537284L;

    @Override
    public void accept(SearchOpenObjectVisitor visitor)
    {
        // Double dispatch lets the visitor choose what opening does for this type, without a cast.
        visitor.visitEXFORSearchParameters(this);
    }
}

package org.brametro.janis.database.search;

import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.db.RelativesRefsHashSet;

/**
 * A search result that opens data given by their refs (relative to the connection searched).
 */
public class SearchOpenRelRefsSet extends RelativesRefsHashSet implements SearchOpenObject
{
	public static final long serialVersionUID = 5350643909130537284L;

	public SearchOpenRelRefsSet()
	{
		super();
	}

	public SearchOpenRelRefsSet(final RelativesRefs refs)
	{
		// Starts with the given refs, which stay relative to the connection searched.
		super(refs);
	}

	@Override
	public void accept(final SearchOpenObjectVisitor visitor)
	{
		// Passes this set itself, so the visitor gets the refs with no copy.
		visitor.visitRelRefsSet(this);
	}
}

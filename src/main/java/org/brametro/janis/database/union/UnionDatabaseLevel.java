package org.brametro.janis.database.union;

import org.brametro.janis.database.DatabaseLevel;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;

/**
 * A level of a {@link UnionBase}, made of the levels of the same id in its bases.
 */
public abstract class UnionDatabaseLevel implements DatabaseLevel
{
	protected final JanisId id;

	/** The level above, null for the base */
	protected final UnionDatabaseLevel parent;

	protected UnionDatabaseLevel(JanisId id, UnionDatabaseLevel parent)
	{
		this.id = id;
		this.parent = parent;
	}

	@Override
	public JanisId getId()
	{
		return id;
	}

	@Override
	public AbsoluteRefs getRefs()
	{
		// Walks up through parents; the base has a null parent, so the base level must override
		// this.
		return new AbsoluteRefs(parent.getRefs(), id);
	}

	@Override
	public String toString()
	{
		// valueOf prints "null" for a null id instead of throwing.
		return String.valueOf(id);
	}
}

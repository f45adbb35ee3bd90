package org.brametro.janis.database.local.exfor;

import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.janis.db.JanisId;

/**
 * A level of the local EXFOR base: the dictionaries are shared from the base down to the
 * datablocks.
 */
public abstract class EXFORDatabaseLevel extends LocalDatabaseLevel {

	/** Dictionaries of the base */
	protected final LocalDicProvider dicProvider;

	/**
	 * The base level.
	 */
	protected EXFORDatabaseLevel(AbstractLocalBaseId id, LocalDicProvider dicProvider) {
		// The base level has no parent. Its dictionaries come from the given provider and are
		// handed down to every level below.
		super(id, null);
		this.dicProvider = dicProvider;
	}

	/**
	 * A level below another one, sharing its dictionaries.
	 */
	protected EXFORDatabaseLevel(JanisId id, EXFORDatabaseLevel parent) {
		// The parent must not be null, because the dictionaries are read from it.
		super(id, parent);
		this.dicProvider = parent.dicProvider;
	}
}

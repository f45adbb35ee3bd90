/*
 * Common base for the directory-backed levels of the serialized database, each with an id, a
 * parent level and a directory. The constructor places the directory, then calls the subclass's
 * create when the directory is missing or load when it exists. Subclass fields are therefore set
 * before the subclass constructor body runs.
 */
package org.brametro.janis.database.serialized;

import java.io.File;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.DatabaseLevel;
import org.brametro.janis.database.DatabaseLevelId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;

/**
 * Implementation de la base de donnée sérialisée.
 */

public abstract class SerializedDatabaseLevel implements DatabaseLevel {
	private final static Logger logger = Logger
			.getLogger(SerializedDatabaseLevel.class);

	protected transient SerializedDatabaseLevel parent;

	protected DatabaseLevelId id;

	protected File location;

	public SerializedDatabaseLevel(DatabaseLevelId id,
			SerializedDatabaseLevel parent, String osName) throws BaseException {
		logger.debug("constructor (id=[" + id + "], parent=[" + parent + "])");
		this.parent = parent;
		this.id = id;
		// A base level uses osName as its own path; every other level nests inside its parent's
		// directory.
		if (id instanceof BaseId) {
			location = new File(osName);
		} else {
			if (parent == null) {
				throw new NullPointerException("perent is null");
			}
			location = new File(parent.location, osName);
		}
		if (!location.exists()) {
			create();
		} else {
			load();
		}
	}

	protected abstract void create() throws BaseException;

	protected abstract void load() throws BaseException;

	public abstract void save() throws BaseException;


	public JanisId getId() {
		return id;
	}

	/**
	 * Builds the reference path recursively; the top level, having no parent, must have a BaseId
	 * as its id.
	 */
	public AbsoluteRefs getRefs() {
		if (parent == null) {
			return new AbsoluteRefs((BaseId) id);
		}
		return new AbsoluteRefs(parent.getRefs(), id);
	}



}

package org.brametro.janis.database.serialized;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.DatabaseLevel;
import org.brametro.janis.database.DatabaseLevelId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;

/**
 *
 * Abstract {@link DatabaseLevel} implementation for {@link SerializedBase}
 *
 *
 */
abstract public class SerializedDatabaseLevel implements DatabaseLevel
{
    private static final Logger logger = Logger.getLogger(SerializedDatabaseLevel.class);

	// parent database level can be null
    protected transient SerializedDatabaseLevel parent;

    /** Identifier of this database level */
    protected DatabaseLevelId id;

    /** Directory location */
    protected Path location;

    /** Constructor #1
     * @param id DatabaseLevelId
     * @param parent SerializedDatabaseLevel or null
     * @param osName Path name
     * @throws BaseException
     */
    public SerializedDatabaseLevel(DatabaseLevelId id, SerializedDatabaseLevel parent, String osName) throws BaseException
    {
        logger.debug("constructor (id=["+id+"], parent=["+parent+"])");
		// The subclass fields are set during create or load, which run before the subclass
		// constructor body.
		this.parent = parent;
        this.id = id;
        // The base location is the OS name itself
        if (id instanceof BaseId)
        	this.location = Paths.get(osName);
        else
        {
            if (parent == null)
                throw new NullPointerException("parent is null");
            this.location = parent.location.resolve(osName);
        }

        // Creates or loads
        if (!Files.exists(this.location))
        	create();
        else
        	load();
    }

    /** Create this database level */
    abstract protected void create() throws BaseException;

    /** Load this database level */
    abstract protected void load() throws BaseException;

    /** save this database level */
    abstract public void save() throws BaseException;

    @Override
    public JanisId getId()
    {
        return this.id;
    }

    @Override
    public AbsoluteRefs getRefs()
    {
        // Only the base level has no parent, so this id must be a BaseId here.
        if (this.parent == null)
        	return new AbsoluteRefs((BaseId) this.id);
        else
        	return new AbsoluteRefs(this.parent.getRefs(), this.id);
    }
}

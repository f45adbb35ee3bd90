package org.brametro.janis.database;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.RelativesRefs;

/**
 * Id of a data set: an evaluated library (e.g. "JEFF-3.1") or the EXFOR experimental data. It is
 * its name; ids sort by name.
 */
public class DataSetId implements DatabaseLevelId {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Declared before EXFOR because static fields initialise in order; of("EXFOR") would otherwise
	 * find the cache null.
	 */
	private static final Map<String, DataSetId> cache = new HashMap<String, DataSetId>();

	/** The data set of the EXFOR experimental data */
	public static final DataSetId EXFOR = of("EXFOR");

	private final String name;

	/**
	 * This constructor bypasses the cache. Such ids still equal the cached ones of that name,
	 * since equals compares names.
	 */
	public DataSetId(String name) {
		if (name == null) {
			throw new IllegalArgumentException("DataSetId name is null");
		}
		this.name = name;
	}

	/**
	 * @return the id of that name, shared with the former calls of this method
	 */
	public static DataSetId of(String name) {
		if (name == null) {
			throw new IllegalArgumentException("DataSetId name is null");
		}
		synchronized (cache) {
			DataSetId result = cache.get(name);
			if (result == null) {
				result = new DataSetId(name);
				cache.put(name, result);
			}
			return result;
		}
	}

	/**
	 * Any non empty text names a data set.
	 * 
	 * @exception UnknownJanisIdException
	 *                if the text is null or empty
	 */
	public static DataSetId decode(String str) throws UnknownJanisIdException {
		// Blank text is refused. The name is trimmed before the lookup, so " X " gives the id of
		// "X".
		if (str == null || str.trim().length() == 0) {
			throw new UnknownJanisIdException(JanisId.Level.DATASETID, "Empty DataSetId : [" + str + "]");
		}
		return of(str.trim());
	}

	/**
	 * Writes what {@link #streamLoad(DataInputStream)} reads.
	 */
	public void streamSave(DataOutputStream out) throws IOException {
		// writeUTF limits the name to 65535 encoded bytes.
		out.writeUTF(name);
	}

	public static DataSetId streamLoad(DataInputStream in) throws IOException {
		// Loaded ids come from the cache, like those of of(String).
		return of(in.readUTF());
	}

	public String getName() {
		return name;
	}

	@Override
	public Level getLevel() {
		return Level.DATASETID;
	}

	@Override
	public int compareTo(JanisId o) {
		if (o.getLevel() != Level.DATASETID) {
			return getLevel().compareTo(o.getLevel());
		}
		// Plain String order, case-sensitive: "Z" sorts before "a".
		return name.compareTo(((DataSetId) o).name);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		return (o instanceof DataSetId) && name.equals(((DataSetId) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public void completeRefs(RelativesRefs refs) {
		refs.setDatasetId(this);
	}

	@Override
	public String code() {
		return name;
	}

	@Override
	public String toShortString() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

}

package org.brametro.janis.database;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.RelativesRefs;

/**
 * Id of a category of data (cross sections, angular distributions...). There is one instance per
 * code; the known instances are kept in a registry, so ids made by a format filter or announced by
 * a server are found again by {@link #decode(String)}.
 * <p>
 * The codes of the reaction categories are the EXFOR web quantity codes (dictionary 235). Ids sort
 * by their order, then by code.
 */
public final class CategoryId implements DatabaseLevelId {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Every read and write of the registry is synchronized on it.
	 */
	private static final Map<String, CategoryId> registry = new HashMap<String, CategoryId>();

	/**
	 * These constants register themselves while the class loads. The registry is declared above
	 * them; placing them before it would leave it null here.
	 */
	public static final CategoryId CROSS = getInstance("CS", "Cross sections", 1);
	public static final CategoryId ANGULAR = getInstance("DA", "Angular distributions", 2);
	public static final CategoryId ENERGETIC = getInstance("DE", "Energy distributions", 3);
	public static final CategoryId ENERGYANGLE = getInstance("DAE", "Energy-angle distributions", 4);
	public static final CategoryId FISSION = getInstance("FY", "Fission yields", 5);
	public static final CategoryId DECAY = getInstance("DECAY", "Radioactive decay", 6);
	public static final CategoryId BASIC = getInstance("BASIC", "Basic properties", 7);

	private final String code;
	private final String longName;
	private final int order;

	private CategoryId(String code, String longName, int order) {
		this.code = code;
		this.longName = longName;
		this.order = order;
	}

	/**
	 * @return the registered id of that code, or null if the code is unknown
	 */
	public static CategoryId getInstance(String code) {
		synchronized (registry) {
			return registry.get(code);
		}
	}

	/**
	 * @return the registered id of that code; if the code is unknown, a new id made of the given
	 *         name and order, which is registered
	 */
	public static CategoryId getInstance(String code, String longName, int order) {
		// A null or empty code is refused. For a known code, the registered id is returned and the
		// name and order given here are ignored.
		if (code == null || code.length() == 0) {
			throw new IllegalArgumentException("Empty CategoryId code");
		}
		synchronized (registry) {
			CategoryId result = registry.get(code);
			if (result == null) {
				result = new CategoryId(code, longName, order);
				registry.put(code, result);
			}
			return result;
		}
	}

	/**
	 * Registers ids coming from elsewhere (a server); the codes already known keep their id.
	 */
	public static void register(Collection<CategoryId> ids) {
		for (CategoryId id : ids) {
			// An incoming id whose code is already known is dropped, even if its name or order
			// differ.
			getInstance(id.code, id.longName, id.order);
		}
	}

	/**
	 * @exception UnknownJanisIdException
	 *                if no id of that code is registered
	 */
	public static CategoryId decode(String code) throws UnknownJanisIdException {
		// Codes are trimmed, so " CS " decodes to CROSS.
		CategoryId result = code == null ? null : getInstance(code.trim());
		if (result == null) {
			throw new UnknownJanisIdException(JanisId.Level.CATEGORYID, "Unknown CategoryId : [" + code + "]");
		}
		return result;
	}

	/**
	 * Writes what {@link #streamLoad(DataInputStream)} reads.
	 */
	public void streamSave(DataOutputStream out) throws IOException {
		out.writeUTF(code);
		out.writeUTF(longName);
		out.writeInt(order);
	}

	public static CategoryId streamLoad(DataInputStream in) throws IOException {
		String code = in.readUTF();
		String longName = in.readUTF();
		int order = in.readInt();
		// Goes through the registry, so a loaded id is the registered instance of its code.
		return getInstance(code, longName, order);
	}

	/**
	 * A deserialized id is replaced by the registered one of the same code.
	 */
	private Object readResolve() throws ObjectStreamException {
		// Keeps one instance per code, so comparing ids with == stays valid after Java
		// deserialization.
		return getInstance(code, longName, order);
	}

	public String getCode() {
		return code;
	}

	public String getLongName() {
		return longName;
	}

	public int getOrder() {
		return order;
	}

	@Override
	public Level getLevel() {
		return Level.CATEGORYID;
	}

	@Override
	public int compareTo(JanisId o) {
		// Ids of other levels sort by level first.
		if (o.getLevel() != Level.CATEGORYID) {
			return getLevel().compareTo(o.getLevel());
		}
		CategoryId other = (CategoryId) o;
		// E.g. CROSS (order 1) sorts before DECAY (order 6); equal orders fall back to the code.
		if (order != other.order) {
			return order < other.order ? -1 : 1;
		}
		return code.compareTo(other.code);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Equality and hash use the code only, like the registry key; name and order play no part.
		return (o instanceof CategoryId) && code.equals(((CategoryId) o).code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public void completeRefs(RelativesRefs refs) {
		refs.setCategoryId(this);
	}

	@Override
	public String code() {
		return code;
	}

	@Override
	public String toShortString() {
		return code;
	}

	@Override
	public String toString() {
		// Gives the long name. The code is given by code() and toShortString().
		return longName;
	}

}

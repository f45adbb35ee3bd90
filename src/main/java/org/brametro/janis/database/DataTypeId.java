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
 * Id of a data type: the incident particle of reaction data, or the radioactive decay and
 * nuclear properties data. There is one instance per code; the known instances are kept in a
 * registry, so ids made by a format filter or announced by a server are found again by
 * {@link #decode(String)}.
 * <p>
 * The codes of the incident particles are the EXFOR SF2 codes (N, P, D, T, HE3, A, G, E). Ids sort
 * by their order, then by code.
 */
public final class DataTypeId implements DatabaseLevelId {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Declared before the constants because static fields initialise in order; getInstance would
	 * otherwise find the registry null.
	 */
	private static final Map<String, DataTypeId> registry = new HashMap<String, DataTypeId>();

	/**
	 * The orders 1 to 11 set the sort order of these ids. decode reads these codes, so a code
	 * cannot change without breaking what was saved under it.
	 */
	public static final DataTypeId INTER_NEUTRON = getInstance("N", "n", "Incident neutron", 1);
	public static final DataTypeId INTER_PROTON = getInstance("P", "p", "Incident proton", 2);
	public static final DataTypeId INTER_DEUTERON = getInstance("D", "d", "Incident deuteron", 3);
	public static final DataTypeId INTER_TRITON = getInstance("T", "t", "Incident triton", 4);
	public static final DataTypeId INTER_HE3 = getInstance("HE3", "He3", "Incident helion", 5);
	public static final DataTypeId INTER_ALPHA = getInstance("A", "a", "Incident alpha", 6);
	public static final DataTypeId INTER_GAMMA = getInstance("G", "g", "Incident gamma", 7);
	public static final DataTypeId INTER_ELECTRON = getInstance("E", "e", "Incident electron", 8);
	public static final DataTypeId INTER_HEAVY = getInstance("HEAVY", "Heavy", "Incident heavy ion", 9);
	public static final DataTypeId RADIO = getInstance("RADIO", "Radio", "Radioactive decay data", 10);
	public static final DataTypeId NUCLEAR_PROPERTIES = getInstance("PROPERTIES", "Properties", "Nuclear properties", 11);

	private final String code;
	private final String shortName;
	private final String longName;
	private final int order;

	private DataTypeId(String code, String shortName, String longName, int order) {
		this.code = code;
		this.shortName = shortName;
		this.longName = longName;
		this.order = order;
	}

	/**
	 * @return the registered id of that code, or null if the code is unknown
	 */
	public static DataTypeId getInstance(String code) {
		synchronized (registry) {
			return registry.get(code);
		}
	}

	/**
	 * @return the registered id of that code; if the code is unknown, a new id made of the given
	 *         names and order, which is registered
	 */
	public static DataTypeId getInstance(String code, String shortName, String longName, int order) {
		if (code == null || code.length() == 0) {
			throw new IllegalArgumentException("Empty DataTypeId code");
		}
		synchronized (registry) {
			DataTypeId result = registry.get(code);
			// The first registration wins. For a known code the given names and order are ignored:
			// getInstance("N", "x", "y", 99) returns INTER_NEUTRON unchanged.
			if (result == null) {
				result = new DataTypeId(code, shortName, longName, order);
				registry.put(code, result);
			}
			return result;
		}
	}

	/**
	 * Registers ids coming from elsewhere (a server); the codes already known keep their id.
	 */
	public static void register(Collection<DataTypeId> ids) {
		for (DataTypeId id : ids) {
			// Goes through getInstance, so a server id whose code is already known leaves the
			// local names and order as they are.
			getInstance(id.code, id.shortName, id.longName, id.order);
		}
	}

	/**
	 * @exception UnknownJanisIdException
	 *                if no id of that code is registered
	 */
	public static DataTypeId decode(String code) throws UnknownJanisIdException {
		// The code is trimmed here, unlike in getInstance(String).
		DataTypeId result = code == null ? null : getInstance(code.trim());
		if (result == null) {
			throw new UnknownJanisIdException(JanisId.Level.DATATYPEID, "Unknown DataTypeId : [" + code + "]");
		}
		return result;
	}

	/**
	 * Writes what {@link #streamLoad(DataInputStream)} reads.
	 */
	public void streamSave(DataOutputStream out) throws IOException {
		// The field order here must match streamLoad.
		out.writeUTF(code);
		out.writeUTF(shortName);
		out.writeUTF(longName);
		out.writeInt(order);
	}

	public static DataTypeId streamLoad(DataInputStream in) throws IOException {
		String code = in.readUTF();
		String shortName = in.readUTF();
		String longName = in.readUTF();
		int order = in.readInt();
		// The names and order read are used only when the code is not yet registered.
		return getInstance(code, shortName, longName, order);
	}

	/**
	 * A deserialized id is replaced by the registered one of the same code.
	 */
	private Object readResolve() throws ObjectStreamException {
		// Keeps one instance per code after Java deserialization; a deserialized unknown code gets
		// registered.
		return getInstance(code, shortName, longName, order);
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
		return Level.DATATYPEID;
	}

	@Override
	public int compareTo(JanisId o) {
		if (o.getLevel() != Level.DATATYPEID) {
			return getLevel().compareTo(o.getLevel());
		}
		DataTypeId other = (DataTypeId) o;
		// Order comes before code: P (2) sorts before HE3 (5), though "HE3" comes first as text.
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
		return (o instanceof DataTypeId) && code.equals(((DataTypeId) o).code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public void completeRefs(RelativesRefs refs) {
		refs.setDatatypeId(this);
	}

	@Override
	public String code() {
		return code;
	}

	@Override
	public String toShortString() {
		return shortName;
	}

	@Override
	public String toString() {
		return longName;
	}

}

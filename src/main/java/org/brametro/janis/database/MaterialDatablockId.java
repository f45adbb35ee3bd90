package org.brametro.janis.database;

import java.io.ObjectStreamException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ids of the data blocks about the material itself (general information, decay data, fission
 * yields, resonances, NUBASE information). There is one instance per code.
 */
public final class MaterialDatablockId extends DataBlockId {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * This map must be declared above the constants. Static initialisers run in textual order and
	 * the constructor puts each new instance here, so placing it lower would leave it null while
	 * the constants are built. LinkedHashMap keeps the creation order.
	 */
	private static final Map<String, MaterialDatablockId> knownCodes = new LinkedHashMap<String, MaterialDatablockId>();

	public static final MaterialDatablockId GENERAL_INFORMATION = new MaterialDatablockId("GENERAL_INFORMATION",
			"General information", 1);
	public static final MaterialDatablockId DECAY = new MaterialDatablockId("DECAY", "Decay data", 2);
	public static final MaterialDatablockId FISSION_YIELDS = new MaterialDatablockId("FISSION_YIELDS", "Fission yields", 3);
	public static final MaterialDatablockId RESONANCES = new MaterialDatablockId("RESONANCES", "Resonances", 4);
	public static final MaterialDatablockId NUBASE_INFO = new MaterialDatablockId("NUBASE_INFO", "NUBASE information", 5);

	private final String code;
	private final String label;
	private final int order;

	private MaterialDatablockId(String code, String label, int order) {
		this.code = code;
		this.label = label;
		this.order = order;
		// A second instance with an existing code would replace the first in the map, so codes
		// must be unique.
		knownCodes.put(code, this);
	}

	public static boolean isKnownCode(String str) {
		return knownCodes.containsKey(str);
	}

	/**
	 * Reverses code().
	 * 
	 * @exception IllegalArgumentException
	 *                if the text is not the code of one of the ids
	 */
	public static MaterialDatablockId decodeMaterialDatablockId(String str) {
		MaterialDatablockId result = knownCodes.get(str);
		if (result == null) {
			throw new IllegalArgumentException("Bad MaterialDatablockId : [" + str + "]");
		}
		return result;
	}

	/**
	 * A deserialized id is replaced by the instance of the same code.
	 */
	private Object readResolve() throws ObjectStreamException {
		MaterialDatablockId result = knownCodes.get(code);
		// Returning the registered instance keeps one object per code after deserialisation, so ==
		// comparisons still hold. An unknown code keeps the deserialised object.
		return result != null ? result : this;
	}

	@Override
	public Type getType() {
		return Type.MATERIAL;
	}

	@Override
	protected int compareToDataBlockId(DataBlockId o) {
		MaterialDatablockId other = (MaterialDatablockId) o;
		// Ids are sorted by order first, and the code only breaks ties between equal orders.
		return order < other.order ? -1 : (order == other.order ? code.compareTo(other.code) : 1);
	}

	@Override
	public String code() {
		return code;
	}

	@Override
	public String toShortString() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}

}

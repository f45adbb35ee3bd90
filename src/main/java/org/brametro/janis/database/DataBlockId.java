package org.brametro.janis.database;

import org.brametro.janis.database.coverx.ScaleReactionId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.exfor.EXFORDatablockId;
import org.brametro.janis.database.gendf.DilutionId;
import org.brametro.janis.database.gendf.TemperatureId;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.RelativesRefs;

/**
 * Id of a data block of a material. Each kind of block id tells its {@link Type}; ids of
 * different kinds sort by type, ids of one kind by {@link #compareToDataBlockId(DataBlockId)}.
 */
public abstract class DataBlockId implements DatabaseLevelId {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Kind of data block id
	 */
	public enum Type {
		/** Blocks of data about the material itself ({@link MaterialDatablockId}) */
		MATERIAL,
		/** ENDF reactions ({@link ReactionId}) */
		ENDF,
		/** SCALE reactions ({@link ScaleReactionId}) */
		SCALE,
		/** EXFOR reactions ({@link EXFORDatablockId}) */
		EXFOR,
		/** GENDF temperatures or dilutions ({@link TemperatureId}, {@link DilutionId}) */
		GENDF
	}

	protected DataBlockId() {
	}

	public abstract Type getType();

	/**
	 * Compares this id with another one of the same type.
	 */
	protected abstract int compareToDataBlockId(DataBlockId o);

	@Override
	public Level getLevel() {
		return Level.DATABLOCKID;
	}

	@Override
	public int compareTo(JanisId o) {
		// Ids of other levels sort by level alone.
		if (o.getLevel() != Level.DATABLOCKID) {
			return getLevel().compareTo(o.getLevel());
		}
		DataBlockId other = (DataBlockId) o;
		int r = getType().compareTo(other.getType());
		if (r != 0) {
			return r;
		}
		// Kinds sharing a type sort by class name, so compareToDataBlockId only ever receives an
		// id of its own class.
		if (other.getClass() != getClass()) {
			// Two kinds of the same type (e.g. GENDF temperatures and dilutions)
			return getClass().getName().compareTo(other.getClass().getName());
		}
		return compareToDataBlockId(other);
	}

	/**
	 * Ids are equal when they are of the same class and compare as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		return compareToDataBlockId((DataBlockId) o) == 0;
	}

	@Override
	public int hashCode() {
		// Ids that compare as equal must give the same code(), or equal ids would get different
		// hashes.
		return getClass().hashCode() * 31 + code().hashCode();
	}

	@Override
	public void completeRefs(RelativesRefs refs) {
		refs.setDatablockId(this);
	}

	/**
	 * Reads the code of any kind of data block id.
	 * 
	 * @exception UnknownJanisIdException
	 *                if the text is not the code of a data block id
	 */
	public static DataBlockId decode(String str) throws UnknownJanisIdException {
		if (str == null) {
			throw new UnknownJanisIdException(JanisId.Level.DATABLOCKID, "Null DataBlockId");
		}
		String s = str.trim();
		try {
			// Known material codes are tried first. Text matching no prefix is read as an EXFOR
			// block id, so any other text ends in the EXFOR decoder.
			if (MaterialDatablockId.isKnownCode(s)) {
				return MaterialDatablockId.decodeMaterialDatablockId(s);
			}
			if (s.startsWith("SMT")) {
				return ScaleReactionId.decodeScaleMT(s);
			}
			if (s.startsWith("MT")) {
				return ReactionId.decodeMT(s);
			}
			if (s.startsWith("T=")) {
				return TemperatureId.decodeTemperatureId(s);
			}
			if (s.startsWith("Sigma0=")) {
				return DilutionId.decodeDilutionId(s);
			}
			return EXFORDatablockId.decodeEXFORDatablockId(s);
		} catch (IllegalArgumentException e) {
			throw new UnknownJanisIdException(JanisId.Level.DATABLOCKID, "Unknown DataBlockId : [" + str + "]", e);
		}
	}

}

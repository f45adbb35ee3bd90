/*
 * Turns database identifiers into strings used as single file or directory names. Free-text codes
 * go through safeOSName, which maps each character in its list to '_'. Typed datablock and
 * material ids are dispatched on getType() and cast to the matching subclass, and their names are
 * built mostly from numeric fields. An id whose type matches no case raises a RuntimeException.
 */
package org.brametro.janis.database.serialized;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.janis.database.coverx.ScaleReactionId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.exfor.EXFORDatablockId;
import org.brametro.janis.database.gendf.TemperatureId;

/**
 * Converts database element names into names acceptable from the OS (filenames acceptable on all primary systems,
 * Linux, Windows (than means no '\', '/', ':', '*', '?', '|' ...)
 * 
 * Rules: substitute: '\' -> '_' '/' -> '_' ':' -> '_' '*' -> '_' '?' -> '_' '"' -> '_' '<' -> '_' '>' -> '_'
 * '|' -> '_'
 */
public class OSNamesFactory {
	/**
	 * Private so the class is used only through its static methods.
	 */
	private OSNamesFactory() {
	}

	/**
	 * Each replace swaps one character, so the order of the nine calls does not matter: every
	 * target becomes '_', and '_' is never a target. For example "a/b:c?" becomes "a_b_c_".
	 */
	private static String safeOSName(String s) {
		String result = s;
		result = result.replace('\\', '_');
		result = result.replace('/', '_');
		result = result.replace(':', '_');
		result = result.replace('*', '_');
		result = result.replace('?', '_');
		result = result.replace('\"', '_');
		result = result.replace('<', '_');
		result = result.replace('>', '_');
		return result.replace('|', '_');
	}

	public static String getOSName(CategoryId id) {
		return safeOSName(id.getCode());
	}

	public static String getOSName(DataBlockId id) {
		// Each case returns, so control reaches the throw only for a type none of the five cases
		// handle. For example ENDF with MT 102 gives "MT102", and GENDF at 293.6 gives "T293.6K"
		// through Double.toString. The EXFOR comma passes through safeOSName unchanged.
		switch (id.getType()) {
		case MATERIAL: {
			MaterialDatablockId matId = (MaterialDatablockId) id;
			return matId.code();
		}
		case ENDF: {
			ReactionId reacId = (ReactionId) id;
			return "MT" + reacId.getMT();
		}
		case SCALE: {
			ScaleReactionId scaleReacId = (ScaleReactionId) id;
			return "SMT" + scaleReacId.getScaleMT();
		}
		case EXFOR: {
			EXFORDatablockId exforId = (EXFORDatablockId) id;
			return safeOSName("X4_" + exforId.getSF3() + "," + exforId.getSF4());
		}
		case GENDF: {
			TemperatureId tempId = (TemperatureId) id;
			return "T" + Double.toString(tempId.getTemperature()) + "K";
		}
		}
		throw new RuntimeException("Missing OS name conversion for DatablockId[" + id + "], type=" + id.getType());
	}

	public static String getOSName(DataSetId id) {
		return safeOSName(id.getName());
	}

	public static String getOSName(DataTypeId id) {
		return safeOSName(id.getCode());
	}

	public static String getOSName(MaterialId id) {
		// For example isotopic Z=26, A=56, state 0 gives "26_56_0", and natural Z=26 gives
		// "26_Nat".
		switch (id.getType()) {
		case ISOTOPIC:
			IsotopeMaterialId isoId = (IsotopeMaterialId) id;
			return Integer.toString(isoId.getZ()) + "_" + Integer.toString(isoId.getA()) + "_"
					+ Integer.toString(isoId.getState());
		case NATURAL:
			NaturalMaterialId natId = (NaturalMaterialId) id;
			return Integer.toString(natId.getZ()) + "_Nat";
		case COMPOUND:
			CompoundMaterialId compoundId = (CompoundMaterialId) id;
			return Integer.toString(compoundId.getZ()) + "_" + safeOSName(compoundId.getCompoundCode());
		case SPECIAL:
			SpecialMaterialId specialId = (SpecialMaterialId) id;
			return safeOSName(specialId.getCode());
		case ISOMERECODES:
			IsomereCodesMaterialId isoCodesId = (IsomereCodesMaterialId) id;
			// '/' becomes 'd' and '+' becomes 'p', and no underscore separates A from the codes.
			// For example Z=95, A=242 with codes "1/2+" gives "95_2421d2p".
			return Integer.toString(isoCodesId.getZ()) + "_" + Integer.toString(isoCodesId.getA()) + isoCodesId.getIsomericCodes().replace('/', 'd').replace('+', 'p');
		case ENDF_MAT:
			MATMaterialId matId = (MATMaterialId) id;
			return "MAT" + matId.getMAT();
		}
		throw new RuntimeException("Missing OS name conversion for MaterialId[" + id + "]");
	}

}

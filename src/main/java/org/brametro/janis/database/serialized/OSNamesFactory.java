/*
 * Turns database identifiers into strings usable as file or directory names. Each getOSName
 * overload maps one kind of id, joining its numeric parts with fixed prefixes and separators.
 * Several text fields are passed through safeOSName first. Id types with no mapping throw a
 * RuntimeException instead of returning a name.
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

public class OSNamesFactory {
	private OSNamesFactory() {
		// Hide constructor
	}

	/**
	 * Replaces each of \ / : * ? " < > | with an underscore, so "a/b:c" becomes "a_b_c"; every
	 * other character, including spaces, passes unchanged.
	 */
	private static String safeOSName(String s) {
		String result = s;
		result = result.replace('\\', '_');
		result = result.replace('/', '_');
		result = result.replace(':', '_');
		result = result.replace('*', '_');
		result = result.replace('?', '_');
		result = result.replace('"', '_');
		result = result.replace('<', '_');
		result = result.replace('>', '_');
		result = result.replace('|', '_');
		return result;
	}

	public static String getOSName(CategoryId id) {
		return safeOSName(id.getCode());
	}

	public static String getOSName(DataBlockId id) {
		switch (id.getType()) {
			case MATERIAL:
				MaterialDatablockId matId = (MaterialDatablockId) id;
				// Material datablock codes are returned as given, without safeOSName.
				return matId.code();

			case ENDF:
				ReactionId reacId = (ReactionId) id;
				return "MT" + reacId.getMT();

			case SCALE:
				ScaleReactionId scaleReacId = (ScaleReactionId) id;
				return "SMT" + scaleReacId.getScaleMT();

			case EXFOR:
				EXFORDatablockId exforId = (EXFORDatablockId) id;
				// SF3 "a" and SF4 "b" give "X4_a,b"; the comma survives because safeOSName does
				// not replace it.
				return safeOSName("X4_" + exforId.getSF3() + "," + exforId.getSF4());

			case GENDF:
				TemperatureId tempId = (TemperatureId) id;
				// Double.toString keeps the decimal part, so 293.6 gives "T293.6K" and 300 gives
				// "T300.0K".
				return "T" + Double.toString(tempId.getTemperature()) + "K";

			// Any other datablock type has no name and stops the caller with an unchecked
			// exception.
			default:
				throw new RuntimeException(
						"Missing OS name conversion for DatablockId[" + id + "], type=" + id.getType());
		}
	}

	public static String getOSName(DataSetId id) {
		return safeOSName(id.getName());
	}

	public static String getOSName(DataTypeId id) {
		return safeOSName(id.getCode());
	}

	public static String getOSName(MaterialId id) {
		// Material id types: 1 natural, 2 isotope, 3 isomeric codes, 4 compound, 5 special, 6 MAT
		switch (id.getType()) {
			case MaterialId.NATURAL:
				NaturalMaterialId natId = (NaturalMaterialId) id;
				// For example, Z 26 gives "26_Nat".
				return Integer.toString(natId.getZ()) + "_Nat";

			case MaterialId.ISOTOPIC:
				IsotopeMaterialId isoId = (IsotopeMaterialId) id;
				// Z 92, A 235 and state 0 give "92_235_0".
				return Integer.toString(isoId.getZ()) + "_" + Integer.toString(isoId.getA()) + "_"
						+ Integer.toString(isoId.getState());

			case MaterialId.ISOMERECODES:
				IsomereCodesMaterialId isoCodesId = (IsomereCodesMaterialId) id;
				// No separator precedes the isomeric codes, and only '/' and '+' in them are
				// rewritten, to 'd' and 'p'. Z 1, A 2 and codes "a/b+" give "1_2adbp".
				return Integer.toString(isoCodesId.getZ()) + "_" + Integer.toString(isoCodesId.getA())
						+ isoCodesId.getIsomericCodes().replace('/', 'd').replace('+', 'p');

			case MaterialId.COMPOUND:
				CompoundMaterialId compoundId = (CompoundMaterialId) id;
				// Only the compound code is sanitized, so Z 6 with code "x/y" gives "6_x_y".
				return Integer.toString(compoundId.getZ()) + "_" + safeOSName(compoundId.getCompoundCode());

			case MaterialId.SPECIAL:
				SpecialMaterialId specialId = (SpecialMaterialId) id;
				return safeOSName(specialId.getCode());

			case MaterialId.ENDF_MAT:
				MATMaterialId matId = (MATMaterialId) id;
				// MAT 125 gives "MAT125".
				return "MAT" + matId.getMAT();

			default:
				throw new RuntimeException("Missing OS name conversion for MaterialId[" + id + "]");
		}
	}
}

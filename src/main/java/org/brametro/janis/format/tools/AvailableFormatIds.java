package org.brametro.janis.format.tools;

import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.auto.AUTO_FormatId;
import org.brametro.janis.format.boxer.BOXER_FormatId;
import org.brametro.janis.format.cinda.CINDA_FormatId;
import org.brametro.janis.format.coverx.COVERX_FormatId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.errorr.ERRORR_FormatId;
import org.brametro.janis.format.exfor.EXFOR_FormatId;
import org.brametro.janis.format.gendf.GENDF_FormatId;
import org.brametro.janis.format.inter.INTER_FormatId;
import org.brametro.janis.format.nubase.NUBASE_FormatId;

/**
 * The formats an import can read.
 */
public final class AvailableFormatIds {

	private AvailableFormatIds() {
	}

	/**
	 * @return the format ids, automatic detection first
	 */
	public static FormatId[] getFormatIds() {
		// Builds a new array on each call, so callers may change it freely. Order matters: decode
		// returns the first code that matches.
		return new FormatId[] { AUTO_FormatId.INSTANCE, ENDF_FormatId.INSTANCE, GENDF_FormatId.INSTANCE,
				ERRORR_FormatId.INSTANCE, BOXER_FormatId.INSTANCE, COVERX_FormatId.INSTANCE, EXFOR_FormatId.INSTANCE,
				CINDA_FormatId.INSTANCE, NUBASE_FormatId.INSTANCE, INTER_FormatId.INSTANCE };
	}

	/**
	 * @return the codes of the format ids, in the order of {@link #getFormatIds()}
	 */
	public static String[] getFormatIdsCodes() {
		FormatId[] formatIds = getFormatIds();
		String[] result = new String[formatIds.length];
		for (int i = 0; i < formatIds.length; i++) {
			result[i] = formatIds[i].code();
		}
		return result;
	}

	/**
	 * Finds a format id by its code, ignoring case.
	 * 
	 * @exception IllegalArgumentException
	 *                if no format has this code
	 */
	public static FormatId decode(String code) {
		if (code != null) {
			for (FormatId formatId : getFormatIds()) {
				// Only the argument is trimmed, so a code with surrounding blanks still matches.
				if (formatId.code().equalsIgnoreCase(code.trim())) {
					return formatId;
				}
			}
		}
		// A null code also ends here, and the message then shows [null].
		throw new IllegalArgumentException("Unknown format [" + code + "]");
	}

}

package org.brametro.janis.database.local.exfor;

import java.util.Arrays;

import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.janis.database.local.LocalBaseException;

/**
 * The dictionaries used by EXFOR, read from the tables of a local base.
 */
public class EXFORDicProvider extends LocalDicProvider {

	public EXFORDicProvider(LocalConnection connection) throws LocalBaseException {
		super(connection, sortedUsedDictionaries());
	}

	/**
	 * Hands the base class the used dictionary numbers in ascending order; Arrays.sort reorders
	 * the returned array itself.
	 */
	private static int[] sortedUsedDictionaries() {
		int[] result = EXFORSchema.getUsedDictionaries();
		Arrays.sort(result);
		return result;
	}
}

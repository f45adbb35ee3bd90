package org.brametro.janis.database.local.cinda;

import java.util.Arrays;

import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDicProvider;

/**
 * The dictionaries used by CINDA, read from the tables of a local base.
 */
public class CINDADicProvider extends LocalDicProvider
{
	public CINDADicProvider(LocalConnection connection) throws LocalBaseException
	{
		super(connection, sortedUsedDictionaries());
	}

	private static int[] sortedUsedDictionaries()
	{
		// Sorts in place the array returned by getUsedDictionaries, so LocalDicProvider receives
		// the numbers in ascending order.
		int[] result = CINDASchema.getUsedDictionaries();
		Arrays.sort(result);
		return result;
	}
}

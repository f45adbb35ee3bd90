package org.brametro.janis.filters;

import java.io.File;
import java.io.IOException;

/**
 * Options of the export of an exportable to a format; exports with them.
 *
 * @param <T> the kind of exportable
 */
public abstract class ExportParameters<T extends Exportable> {

	/**
	 * Writes the exportable to the file with these options.
	 */
	public abstract void export(T exportable, File file) throws IOException;
}

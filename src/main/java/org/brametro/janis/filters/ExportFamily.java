package org.brametro.janis.filters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A family of export formats (images, tables or texts), for one kind of exportable.
 */
public abstract class ExportFamily {

	/**
	 * A format of the family: its code, description and file extensions (the first one is
	 * given to the files).
	 */
	public static class Format {
		private final String code;
		private final String description;
		private final String[] extensions;

		public Format(String code, String description, String... extensions) {
			this.code = code;
			this.description = description;
			// The first extension is the one given to files.
			this.extensions = extensions;
		}

		public String getCode() {
			return code;
		}

		public String getDescription() {
			return description;
		}

		public String[] getExtensions() {
			// Returns a copy, so callers cannot change the extensions of the format.
			return extensions.clone();
		}

		@Override
		public String toString() {
			// Lets a format be put in a list or combo box as is.
			return description;
		}
	}

	private final Class<? extends Exportable> exportableClass;
	private final List<Format> formats = new ArrayList<Format>();

	protected ExportFamily(Class<? extends Exportable> exportableClass) {
		this.exportableClass = exportableClass;
	}

	protected void addFormat(Format format) {
		formats.add(format);
	}

	/**
	 * @return the formats, in the order they are offered
	 */
	public List<Format> getFormats() {
		// A read-only view; formats are added through addFormat only.
		return Collections.unmodifiableList(formats);
	}

	/**
	 * @return the options of a format that has no options panel (read from the settings), null
	 *         for a format with a panel
	 */
	public abstract ExportParameters<?> buildDefaultParameters(Format format);

	/**
	 * Writes the exportable to the file in the format with the options.
	 *
	 * @throws IllegalArgumentException if the exportable is not of the kind of the family
	 */
	@SuppressWarnings("unchecked")
	public void export(Format format, Exportable exportable, ExportParameters<?> parameters, File file) throws IOException {
		// This check runs before the unchecked cast. Parameters of another exportable kind still
		// fail, with a ClassCastException inside their export.
		if (!exportableClass.isInstance(exportable)) {
			throw new IllegalArgumentException("Cannot export a " + exportable.getClass().getName() + " as " + format);
		}
		((ExportParameters<Exportable>) parameters).export(exportable, file);
	}
}

package org.brametro.janis.app.gui.tools;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter on file extensions (directories always shown). The constants are the kinds
 * of files the program reads and writes.
 */
public class JanisFileFilter extends FileFilter {

	/** saved data window (session) */
	public static final JanisFileFilter XMLSTATE_FILE_FILTER = new JanisFileFilter("Data window sessions (*.jns)", "jns");

	/** weighting spectrum, two columns: energy and flux */
	public static final JanisFileFilter SPECTRUM_FILE_FILTER = new JanisFileFilter("Spectrum files (*.txt, *.dat)",
			"txt", "dat");

	/** energy group boundaries, one per line */
	public static final JanisFileFilter GROUPSET_FILE_FILTER = new JanisFileFilter(
			"Energy groups files (*.txt, *.dat, *.grp)", "txt", "dat", "grp");

	private final String description;

	/** lower case extensions, without dot */
	private final String[] extensions;

	public JanisFileFilter(String description, String... extensions) {
		this.description = description;
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			// Lower-cased with Locale.ROOT, like the file names in accept, so matching ignores
			// case whatever the default locale.
			this.extensions[i] = extensions[i].toLowerCase(Locale.ROOT);
		}
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String ext : extensions) {
			// The dot is required: "a.txt" and "A.TXT" match, but a file named just "txt" does
			// not.
			if (name.endsWith("." + ext)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * @return the main extension (without dot), the one given to the files written
	 */
	public String getFileExtension() {
		// This is the first extension given, for example "txt" for SPECTRUM_FILE_FILTER. A filter
		// needs at least one extension.
		return extensions[0];
	}
}

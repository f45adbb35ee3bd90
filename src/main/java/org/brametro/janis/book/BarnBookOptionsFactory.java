package org.brametro.janis.book;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.book.BarnBook.OptionsSet;
import org.brametro.janis.book.BarnBookOptions.Library;
import org.brametro.janis.database.DataSetId;

/**
 * Sets up the options of a BarnBook for a kind of book (OptionsSet) and its arguments, as given
 * on the command line.
 */
public class BarnBookOptionsFactory {

	/** Z of the materials of the DEVEL books, which make only a few pages. */
	public static final String DEVEL_Z_RANGE = "1-3";

	private BarnBookOptionsFactory() {
		// util class
	}

	/**
	 * @param args the arguments after the book kind: OFFICIAL &lt;particle&gt; [focused library];
	 *            TWO_LIBS &lt;particle&gt; &lt;library 1&gt; &lt;library 2&gt;; TENDL &lt;particle&gt;; BROND
	 *            &lt;particle&gt;; SCM2 none
	 * @return false when the arguments do not fit the kind of book
	 */
	public static boolean setupOptions(BarnBookOptions options, OptionsSet bookType, String[] args) {
		boolean ok;
		switch (bookType) {
		case OFFICIAL:
		case OFFICIAL_DEVEL:
			// OFFICIAL takes the particle and, optionally, one library to focus on.
			if (args.length < 1 || args.length > 2)
				return false;
			ok = BarnBookOptionsOfficial.setupHardCodedOptions(options, args[0]);
			// Focusing must come after the setup, which builds the library list it reorders and
			// sets the "-official" label it appends to.
			if (ok && args.length == 2)
				ok = focusLibrary(options, args[1]);
			break;
		case TWO_LIBS:
		case TWO_LIBS_DEVEL:
			if (args.length != 3)
				return false;
			ok = BarnBookOptions2Libs.setupHardCodedOptions(options, args[0], args[1], args[2]);
			if (ok)
				options.setFilesystemLabel(args[0].trim() + "-" + fileName(args[1]) + "-" + fileName(args[2]));
			break;
		case TENDL:
		case TENDL_DEVEL:
			if (args.length != 1)
				return false;
			ok = BarnBookOptionsOfficial.setupHardCodedOptions(options, args[0]);
			if (ok) {
				ok = focusLibrary(options, "TENDL-2019");
				// After focusing, TENDL-2019 is first, so this sublist keeps only that library.
				// The copy makes the list independent of the old one.
				List<Library> tendl = new ArrayList<Library>(options.getLibraries().subList(0, 1));
				options.setLibraries(tendl);
				List<DataSetId> interLibraries = new ArrayList<DataSetId>();
				interLibraries.add(tendl.get(0).getDatasetId());
				options.setInterLibraries(interLibraries);
				// This replaces the "-official" and "-TENDL-2019" suffixes set by the calls above.
				options.setFilesystemLabel(args[0].trim() + "-tendl");
			}
			break;
		case BROND:
		case BROND_DEVEL:
			if (args.length != 1)
				return false;
			ok = BarnBookOptionsBROND.setupHardCodedOptions(options, args[0]);
			if (ok)
				options.setFilesystemLabel(args[0].trim() + "-brond");
			break;
		case SCM2:
			if (args.length != 0)
				return false;
			// SCM2 is the neutron official book. The Q-values tables must be turned off after the
			// setup, which turns them on.
			ok = BarnBookOptionsOfficial.setupHardCodedOptions(options, "n");
			if (ok) {
				options.setQValuesTable(false);
				options.setFilesystemLabel("n-scm2");
			}
			break;
		default:
			return false;
		}
		// Each DEVEL kind reuses its main kind's setup and then narrows Z to a few materials. This
		// relies on the enum names ending in "_DEVEL".
		if (ok && bookType.name().endsWith("_DEVEL")) {
			options.setZRangeCriteriaString(DEVEL_Z_RANGE);
			options.setFilesystemLabel(options.getFilesystemLabel() + "-devel");
		}
		return ok;
	}

	/**
	 * Puts the library first (drawn on top) and makes it required; false when the options have no
	 * such library.
	 */
	private static boolean focusLibrary(BarnBookOptions options, String libraryName) {
		DataSetId focused = DataSetId.of(libraryName);
		List<Library> libraries = new ArrayList<Library>();
		Library found = null;
		for (Library lib : options.getLibraries()) {
			// Libraries are matched by DataSetId equality. If the name appears twice, the last
			// match is kept and the earlier ones are dropped.
			if (lib.getDatasetId().equals(focused))
				found = lib;
			else
				libraries.add(lib);
		}
		if (found == null)
			return false;
		// Library is immutable, so the focused one is rebuilt as required. The others keep their
		// order and flags.
		libraries.add(0, new Library(found.getDatasetId(), found.getPlotProperty(), true));
		options.setLibraries(libraries);
		options.setFilesystemLabel(options.getFilesystemLabel() + "-" + fileName(libraryName));
		return true;
	}

	/** Letters, digits, '.' and '-' of a name, the others as '_'. */
	private static String fileName(String name) {
		StringBuilder sb = new StringBuilder();
		// Example: " ENDF/B-VIII.0 " gives "ENDF_B-VIII.0".
		for (char c : name.trim().toCharArray())
			sb.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' ? c : '_');
		return sb.toString();
	}
}

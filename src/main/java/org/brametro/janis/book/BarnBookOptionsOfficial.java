package org.brametro.janis.book;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.book.BarnBookOptions.Library;
import org.brametro.janis.book.BarnBookOptions.Reaction;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.view.plot.ContinuousPlotProperty;

/**
 * The options of the official JANIS books (the PDFs of the web site): one incident particle,
 * the main evaluated libraries, the main reactions, the EXFOR data, and the Q-values tables.
 */
public class BarnBookOptionsOfficial {

	private BarnBookOptionsOfficial() {
		// util class
	}

	/** The libraries of the official books with their colors, the first drawn on top. */
	private static final Object[][] LIBRARIES = {
		{ "JEFF-3.3", new Color(255, 0, 0) },
		{ "ENDF/B-VIII.0", new Color(65, 105, 225) },
		{ "JENDL-5", new Color(0, 160, 0) },
		{ "TENDL-2019", new Color(255, 0, 255) },
		{ "CENDL-3.2", new Color(255, 140, 0) },
		{ "BROND-3.1", new Color(0, 160, 160) },
	};

	/** The MT numbers of the official books, with the ejectiles shown in their labels. */
	private static final Object[][] REACTIONS = {
		{ 1, "tot" },
		{ 2, "el" },
		{ 4, "inl" },
		{ 16, "2n" },
		{ 17, "3n" },
		{ 18, "f" },
		{ 22, "nα" },
		{ 28, "np" },
		{ 102, "γ" },
		{ 103, "p" },
		{ 104, "d" },
		{ 105, "t" },
		{ 106, "³He" },
		{ 107, "α" },
	};

	/**
	 * The incident particle of a letter: n, p, d, t, h (helion), a (alpha), g (gamma); null for any
	 * other letter.
	 */
	public static DataTypeId getIncidentParticle(String incidentParticleLetter) {
		if (incidentParticleLetter == null)
			return null;
		// Blanks around the letter are allowed, but the match is case-sensitive: "N" gives null.
		switch (incidentParticleLetter.trim()) {
		case "n":
			return DataTypeId.INTER_NEUTRON;
		case "p":
			return DataTypeId.INTER_PROTON;
		case "d":
			return DataTypeId.INTER_DEUTERON;
		case "t":
			return DataTypeId.INTER_TRITON;
		case "h":
			return DataTypeId.INTER_HE3;
		case "a":
			return DataTypeId.INTER_ALPHA;
		case "g":
			return DataTypeId.INTER_GAMMA;
		default:
			return null;
		}
	}

	/** The symbol of the incident particle of a letter in reaction labels. */
	private static String projectileSymbol(String letter) {
		// Expects the letter already trimmed. n, p, d and t are used as their own symbols.
		switch (letter) {
		case "h":
			return "³He";
		case "a":
			return "α";
		case "g":
			return "γ";
		default:
			return letter;
		}
	}

	/**
	 * Setup a pre-defined list of options for the official Barnbooks.
	 *
	 * @return TRUE if the required incident particle letter is supported, FALSE otherwise (the
	 *         options are then left unchanged)
	 */
	public static boolean setupHardCodedOptions(BarnBookOptions barnBookOptions, String incidentParticleLetter) {
		DataTypeId incidentParticle = getIncidentParticle(incidentParticleLetter);
		// Returning before any setter is what leaves the options unchanged for an unknown letter.
		if (incidentParticle == null)
			return false;
		String letter = incidentParticleLetter.trim();
		String projectile = projectileSymbol(letter);
		barnBookOptions.setIncidentParticle(incidentParticle);

		// One plain 1-pixel stroke is shared by all curves; only the colors differ.
		BasicStroke strokePlain = new BasicStroke(1f);
		List<Library> libraries = new ArrayList<Library>();
		for (Object[] lib : LIBRARIES) {
			ContinuousPlotProperty plotProperty = new ContinuousPlotProperty();
			plotProperty.setColor((Color) lib[1]);
			plotProperty.setStroke(strokePlain);
			libraries.add(new Library(DataSetId.of((String) lib[0]), plotProperty, false));
		}
		barnBookOptions.setLibraries(libraries);
		// Every plotted library also gets its integral data tabled.
		List<DataSetId> interLibraries = new ArrayList<DataSetId>(libraries.size());
		for (Library lib : libraries)
			interLibraries.add(lib.getDatasetId());
		barnBookOptions.setInterLibraries(interLibraries);

		List<Reaction> reactions = new ArrayList<Reaction>();
		for (Object[] r : REACTIONS) {
			int mt = (Integer) r[0];
			String ejectile = (String) r[1];
			String label;
			// For "p": MT1 gives "(p,total)", MT2 "(p,p)", MT4 "(p,p')" and MT16 "(p,2n)". The
			// ejectile column is ignored for MT 1, 2 and 4.
			if (mt == 1)
				label = "(" + projectile + ",total)";
			else if (mt == 2)
				label = "(" + projectile + "," + projectile + ")";
			else if (mt == 4)
				label = "(" + projectile + "," + projectile + "')";
			else
				label = "(" + projectile + "," + ejectile + ")";
			reactions.add(new Reaction(mt, label));
		}
		barnBookOptions.setReactions(reactions);

		// Every selection and text field is reset so that earlier settings on the same options
		// object do not leak into the book.
		barnBookOptions.setSingleMaterial(null);
		barnBookOptions.setZRangeCriteriaString("1-118");
		barnBookOptions.setARangeCriteriaString("");
		barnBookOptions.setEXFORIncluded(true);
		barnBookOptions.setEXFORRequired(false);
		barnBookOptions.setQValuesTable(true);

		barnBookOptions.setFilesystemLabel(letter + "-official");
		String title = "JANIS Book of " + incidentParticle.toString().toLowerCase() + "-induced cross-sections";
		barnBookOptions.setDocumentTitle(title);
		barnBookOptions.setDocumentSubject("Comparison of evaluated and experimental cross-sections");
		barnBookOptions.setDocumentAuthor("JANIS");
		barnBookOptions.setHeaderLeft("JANIS Book");
		barnBookOptions.setHeaderCenter(title);
		barnBookOptions.setHeaderRight(null);
		barnBookOptions.setFooterLeft(null);
		barnBookOptions.setFooterCenter("Curves: evaluated data; points: EXFOR experimental data");
		barnBookOptions.setFooterRight(null);
		return true;
	}
}

package org.brametro.janis.book;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.data.Variable;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.exfor.data.EXFOR_DataPT;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterAvailableSettings;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterSettings;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.PairNulls;

/**
 * What a BarnBook is made of and how it looks: the base, the incident particle, the libraries
 * (each with its curve property) and reactions to plot, the materials (one, or Z and A ranges),
 * whether EXFOR data are added, the plots (type, ranges, settings, size), the tables, the outputs
 * and the texts of the document.
 */
public class BarnBookOptions {

	/**
	 * An evaluated library plotted in the book: its curve, and whether a page needs its data to be
	 * made at all.
	 */
	public static class Library {
		private final DataSetId datasetId;
		private final PlotProperty plotProperty;
		private final boolean required;

		public Library(DataSetId datasetId, PlotProperty plotProperty, boolean required) {
			this.datasetId = datasetId;
			this.plotProperty = plotProperty;
			this.required = required;
		}

		public DataSetId getDatasetId() {
			return datasetId;
		}

		public PlotProperty getPlotProperty() {
			return plotProperty;
		}

		public boolean isRequired() {
			return required;
		}

		@Override
		public String toString() {
			// Required libraries are marked in the text so that option dumps show which curves a
			// page cannot do without.
			return datasetId + (required ? " (required)" : "");
		}
	}

	/** A reaction plotted in the book: its MT number and the label shown in titles. */
	public static class Reaction {
		private final int mt;
		private final String label;

		public Reaction(int mt, String label) {
			this.mt = mt;
			this.label = label;
		}

		public int getMt() {
			return mt;
		}

		public String getLabel() {
			return label;
		}

		@Override
		public String toString() {
			return "MT" + mt + " " + label;
		}
	}

	/** Chooses the color of the points of an EXFOR data set in a plot. */
	public interface EXFORColorStrategy {
		Color getColorFor(int nbEXFORDataSets, EXFOR_DataPT exforData);
	}

	/**
	 * Colors EXFOR data sets by their reference year, from blue (1950 and before) to red (2020 and
	 * after); a data set alone, or of unknown year, is black.
	 */
	public static class EXFORColorByYear implements EXFORColorStrategy {
		public static final int YEAR_MIN = 1950;
		public static final int YEAR_MAX = 2020;

		public Color getColorFor(int nbEXFORDataSets, EXFOR_DataPT exforData) {
			// With one data set there is nothing to tell apart, so no year color is used.
			if (nbEXFORDataSets <= 1)
				return Color.black;
			PairNulls<String, Integer> authorYear = exforData.getFirstAuthorReferenceYear();
			Integer year = (authorYear == null) ? null : authorYear.getRight();
			if (year == null)
				return Color.black;
			// The year is clamped to [1950, 2020] and scaled to [0, 1]; for example 1985 gives k =
			// 35 / 70 = 0.5, a hue of 1/3 (green), while 1940 gives k = 0 (blue).
			float k = (float) (Math.max(YEAR_MIN, Math.min(YEAR_MAX, year)) - YEAR_MIN) / (YEAR_MAX - YEAR_MIN);
			// hue from blue (2/3) to red (0), darkened enough to stay readable on white
			return Color.getHSBColor((1f - k) * 2f / 3f, 1f, 0.8f);
		}
	}

	/** Key of the plotter settings of the books, in the settings (plotter.book.*). */
	public static final String PLOTTER_SETTINGS_KEY = "book";

	/**
	 * Only PDF by default. The getter and setter hand over this set itself, so changes made by the
	 * caller change the options.
	 */
	private EnumSet<BarnBookOutputType> outputTypes = EnumSet.of(BarnBookOutputType.PDF);
	private JanisConnectionId connectionId;
	/**
	 * One thread unless set; the options do not check the value.
	 */
	private int nbThreads = 1;

	private DataTypeId incidentParticle = DataTypeId.INTER_NEUTRON;
	private List<Library> libraries = new ArrayList<Library>();
	private List<DataSetId> interLibraries = new ArrayList<DataSetId>();
	private List<Reaction> reactions = new ArrayList<Reaction>();

	private MaterialId singleMaterial = null;
	/**
	 * "1-118" takes every Z and "" takes any A. They count only while singleMaterial is null.
	 */
	private String zRangeCriteriaString = "1-118";
	private String aRangeCriteriaString = "";

	private boolean exforIncluded = true;
	private boolean exforRequired = false;
	/**
	 * These final fields are the same for every book and have no setters; changing them here
	 * changes all books.
	 */
	private final EXFORColorStrategy exforColorStrategy = new EXFORColorByYear();
	private final int nbLegendMax = 20;

	private final PlotType plotType = new PlotType(Variable.E, new PhysDimension("Cross section", NuclearUnit.BARN));
	private final ValueRange xRange = new ValueRange(new DoubleValue(1e-5, NuclearUnit.ELECTRONVOLT),
			new DoubleValue(2e7, NuclearUnit.ELECTRONVOLT));
	private final ValueRange yRange = new ValueRange(new DoubleValue(1e-6, NuclearUnit.BARN), new DoubleValue(1e5, NuclearUnit.BARN));
	private final boolean xRangeAuto = true;
	private final boolean yRangeAuto = true;
	/**
	 * Built on first use by getPlotterSettings, then kept.
	 */
	private PlotterSettings plotterSettings = null;
	private final int imageWidth = 800;
	private final int imageHeight = 600;

	private boolean qValuesTable = false;

	/**
	 * The factory and the hard-coded setups rewrite this and append suffixes to it ("-official",
	 * "-devel"...), so its final value depends on the order of those calls.
	 */
	private String filesystemLabel = "book";
	/**
	 * The document texts stay null until a setup fills them in.
	 */
	private String documentTitle = null;
	private String documentAuthor = null;
	private String documentSubject = null;
	private String headerLeft = null;
	private String headerCenter = null;
	private String headerRight = null;
	private String footerLeft = null;
	private String footerCenter = null;
	private String footerRight = null;

	public BarnBookOptions() {
	}

	// outputs and run

	public EnumSet<BarnBookOutputType> getOutputTypes() {
		return outputTypes;
	}

	public void setOutputTypes(EnumSet<BarnBookOutputType> outputTypes) {
		this.outputTypes = outputTypes;
	}

	public JanisConnectionId getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(JanisConnectionId connectionId) {
		this.connectionId = connectionId;
	}

	public int getNbThreads() {
		return nbThreads;
	}

	public void setNbThreads(int nbThreads) {
		this.nbThreads = nbThreads;
	}

	// data

	public DataTypeId getIncidentParticle() {
		return incidentParticle;
	}

	public void setIncidentParticle(DataTypeId incidentParticle) {
		this.incidentParticle = incidentParticle;
	}

	/** The libraries, the first one drawn on top (the live list). */
	public List<Library> getLibraries() {
		return libraries;
	}

	public void setLibraries(List<Library> libraries) {
		this.libraries = libraries;
	}

	/** The libraries whose integral data are tabled. */
	public List<DataSetId> getInterLibraries() {
		return interLibraries;
	}

	public void setInterLibraries(List<DataSetId> interLibraries) {
		this.interLibraries = interLibraries;
	}

	public List<Reaction> getReactions() {
		return reactions;
	}

	public void setReactions(List<Reaction> reactions) {
		this.reactions = reactions;
	}

	/** The only material of the book, or null for the materials of the Z and A ranges. */
	public MaterialId getSingleMaterial() {
		return singleMaterial;
	}

	public void setSingleMaterial(MaterialId singleMaterial) {
		this.singleMaterial = singleMaterial;
	}

	/** The Z of the materials, as a search criteria text ("1-118", "26"...). */
	public String getZRangeCriteriaString() {
		return zRangeCriteriaString;
	}

	public void setZRangeCriteriaString(String zRangeCriteriaString) {
		this.zRangeCriteriaString = zRangeCriteriaString;
	}

	/** The A of the materials, as a search criteria text ("" for any). */
	public String getARangeCriteriaString() {
		return aRangeCriteriaString;
	}

	public void setARangeCriteriaString(String aRangeCriteriaString) {
		this.aRangeCriteriaString = aRangeCriteriaString;
	}

	// EXFOR

	public boolean isEXFORIncluded() {
		return exforIncluded;
	}

	public void setEXFORIncluded(boolean exforIncluded) {
		this.exforIncluded = exforIncluded;
	}

	/** When true, a page is made only if it has EXFOR data. */
	public boolean isEXFORRequired() {
		return exforRequired;
	}

	public void setEXFORRequired(boolean exforRequired) {
		this.exforRequired = exforRequired;
	}

	public EXFORColorStrategy getEXFORColorStrategy() {
		return exforColorStrategy;
	}

	/** Above this number of EXFOR data sets in a plot, they get no legend. */
	public int getNbLegendMax() {
		return nbLegendMax;
	}

	// plots

	/** The kind of plot of the book; data needing another kind are left out. */
	public PlotType getPlotType() {
		return plotType;
	}

	/** The X range of the plots (the data range, within this one, when automatic). */
	public ValueRange getXRange() {
		return xRange;
	}

	public ValueRange getYRange() {
		return yRange;
	}

	public boolean isXRangeAuto() {
		return xRangeAuto;
	}

	public boolean isYRangeAuto() {
		return yRangeAuto;
	}

	/**
	 * The plotter settings of the book: those stored under the key "book" when the settings have
	 * them, else the last selected plotter settings.
	 */
	public synchronized PlotterSettings getPlotterSettings() {
		// The method is synchronized so that threads asking at once build a single instance. Once
		// built, it is never rebuilt, so settings changed afterwards are not seen.
		if (plotterSettings == null) {
			JanisSettings settings = JanisSettings.getInstance();
			// The "name" entry is the test for whether book settings were stored under
			// "plotter.book".
			if (settings.hasValue("plotter." + PLOTTER_SETTINGS_KEY + ".name")) {
				plotterSettings = new PlotterSettings();
				plotterSettings.initializeFromSettings(settings, PLOTTER_SETTINGS_KEY);
			} else {
				plotterSettings = new PlotterSettings(PlotterAvailableSettings.getInstance().getLastSelectedSettings());
			}
		}
		return plotterSettings;
	}

	/** Width of each plot, in pixels. */
	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	// tables

	/** When true, each page shows the Q-values of the reactions of its target. */
	public boolean isQValuesTable() {
		return qValuesTable;
	}

	public void setQValuesTable(boolean qValuesTable) {
		this.qValuesTable = qValuesTable;
	}

	// document

	/** The label in the names of the files written ("book-&lt;label&gt;.pdf"...). */
	public String getFilesystemLabel() {
		return filesystemLabel;
	}

	public void setFilesystemLabel(String filesystemLabel) {
		this.filesystemLabel = filesystemLabel;
	}

	public String getDocumentTitle() {
		return documentTitle;
	}

	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
	}

	public String getDocumentAuthor() {
		return documentAuthor;
	}

	public void setDocumentAuthor(String documentAuthor) {
		this.documentAuthor = documentAuthor;
	}

	public String getDocumentSubject() {
		return documentSubject;
	}

	public void setDocumentSubject(String documentSubject) {
		this.documentSubject = documentSubject;
	}

	public String getHeaderLeft() {
		return headerLeft;
	}

	public void setHeaderLeft(String headerLeft) {
		this.headerLeft = headerLeft;
	}

	public String getHeaderCenter() {
		return headerCenter;
	}

	public void setHeaderCenter(String headerCenter) {
		this.headerCenter = headerCenter;
	}

	public String getHeaderRight() {
		return headerRight;
	}

	public void setHeaderRight(String headerRight) {
		this.headerRight = headerRight;
	}

	public String getFooterLeft() {
		return footerLeft;
	}

	public void setFooterLeft(String footerLeft) {
		this.footerLeft = footerLeft;
	}

	public String getFooterCenter() {
		return footerCenter;
	}

	public void setFooterCenter(String footerCenter) {
		this.footerCenter = footerCenter;
	}

	public String getFooterRight() {
		return footerRight;
	}

	public void setFooterRight(String footerRight) {
		this.footerRight = footerRight;
	}

	@Override
	public String toString() {
		// Either the single material or the Z and A criteria are printed, matching which of them
		// selects the materials.
		return "BarnBookOptions[" + incidentParticle + ", libraries=" + libraries + ", " + reactions.size() + " reactions, "
				+ (singleMaterial != null ? singleMaterial.toString() : "Z=" + zRangeCriteriaString + " A=" + aRangeCriteriaString)
				+ ", outputs=" + outputTypes + "]";
	}
}

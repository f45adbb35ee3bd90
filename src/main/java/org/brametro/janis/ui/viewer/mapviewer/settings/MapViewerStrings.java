/*
 * Holds a map viewer's text settings as five child nodes of two kinds: plain text settings for the
 * title and axis labels, and tics label settings for each axis. Both constructors register under
 * "strings" in the parent, and the copy constructor gives each child a new object parented here.
 * Loading and storing take one dot-ended prefix and append each child's name and a dot.
 */
package org.brametro.janis.ui.viewer.mapviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.janis.ui.viewer.common.settings.TicsLabelsSettings;
import org.brametro.settings.Settings;

/**
 * The texts of a map viewer: title, axes labels and graduation labels.
 */
public class MapViewerStrings extends AbstractSettings {
	public static final long serialVersionUID = 5350643909130537284L;

	private TextSettings title;
	private TextSettings xAxisLabel;
	private TextSettings yAxisLabel;
	private TicsLabelsSettings xAxisTicsLabels;
	private TicsLabelsSettings yAxisTicsLabels;

	/**
	 * Child names are also the key segments used in loading and storing, so a new child must be
	 * added to both constructors and to both key walks.
	 */
	public MapViewerStrings(AbstractSettings parentSettings) {
		super(parentSettings, "strings");
		title = new TextSettings(this, "title");
		xAxisLabel = new TextSettings(this, "xAxisLabel");
		yAxisLabel = new TextSettings(this, "yAxisLabel");
		xAxisTicsLabels = new TicsLabelsSettings(this, "xAxisTicsLabels");
		yAxisTicsLabels = new TicsLabelsSettings(this, "yAxisTicsLabels");
	}

	public MapViewerStrings(AbstractSettings parentSettings, MapViewerStrings toCopy) {
		super(parentSettings, "strings");
		title = new TextSettings(this, toCopy.title);
		xAxisLabel = new TextSettings(this, toCopy.xAxisLabel);
		yAxisLabel = new TextSettings(this, toCopy.yAxisLabel);
		xAxisTicsLabels = new TicsLabelsSettings(this, toCopy.xAxisTicsLabels);
		yAxisTicsLabels = new TicsLabelsSettings(this, toCopy.yAxisTicsLabels);
	}

	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		// A prefix without the final dot throws before any child is touched. Example:
		// "mapviewer.k.strings." gives the title the prefix "mapviewer.k.strings.title.".
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		title.initializeFromSettings(settings, prefix + "title.");
		xAxisLabel.initializeFromSettings(settings, prefix + "xAxisLabel.");
		yAxisLabel.initializeFromSettings(settings, prefix + "yAxisLabel.");
		xAxisTicsLabels.initializeFromSettings(settings, prefix + "xAxisTicsLabels.");
		yAxisTicsLabels.initializeFromSettings(settings, prefix + "yAxisTicsLabels.");
	}

	@Override
	public void storeSettings(Settings settings, String prefix) {
		// The key segments must match those in initializeFromSettings, so that stored texts are
		// read back into the same children.
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		title.storeSettings(settings, prefix + "title.");
		xAxisLabel.storeSettings(settings, prefix + "xAxisLabel.");
		yAxisLabel.storeSettings(settings, prefix + "yAxisLabel.");
		xAxisTicsLabels.storeSettings(settings, prefix + "xAxisTicsLabels.");
		yAxisTicsLabels.storeSettings(settings, prefix + "yAxisTicsLabels.");
	}

	public TextSettings getTitle() {
		return title;
	}

	public void setTitle(TextSettings title) {
		this.title = title;
		firePropertyChange("title", title);
	}

	public TextSettings getXAxisLabel() {
		return xAxisLabel;
	}

	/**
	 * Each setter replaces the child object and fires a change named after the field with the new
	 * value; the getter and setter names use an upper-case X or Y, while the property names keep
	 * the field spelling such as xAxisLabel.
	 */
	public void setXAxisLabel(TextSettings xAxisLabel) {
		this.xAxisLabel = xAxisLabel;
		firePropertyChange("xAxisLabel", xAxisLabel);
	}

	public TextSettings getYAxisLabel() {
		return yAxisLabel;
	}

	public void setYAxisLabel(TextSettings yAxisLabel) {
		this.yAxisLabel = yAxisLabel;
		firePropertyChange("yAxisLabel", yAxisLabel);
	}

	public TicsLabelsSettings getXAxisTicsLabels() {
		return xAxisTicsLabels;
	}

	public void setXAxisTicsLabels(TicsLabelsSettings xAxisTicsLabels) {
		this.xAxisTicsLabels = xAxisTicsLabels;
		firePropertyChange("xAxisTicsLabels", xAxisTicsLabels);
	}

	public TicsLabelsSettings getYAxisTicsLabels() {
		return yAxisTicsLabels;
	}

	public void setYAxisTicsLabels(TicsLabelsSettings yAxisTicsLabels) {
		this.yAxisTicsLabels = yAxisTicsLabels;
		firePropertyChange("yAxisTicsLabels", yAxisTicsLabels);
	}
}

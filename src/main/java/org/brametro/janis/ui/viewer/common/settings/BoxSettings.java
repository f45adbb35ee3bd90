package org.brametro.janis.ui.viewer.common.settings;

import org.brametro.settings.Settings;

/**
 * Generic class for all zone on a visualization.
 */
public class BoxSettings extends AbstractSettings {

	public static final long	serialVersionUID	= 5350643909130537284L;

	/**
	 * Space between the content and the end of the box exterior.
	 */
	private MarginsSettings		margins;
	/**
	 * Border line of the box.
	 */
	private LineSettings			border;
	/**
	 * Background of the box.
	 */
	private FillSettings			background;

	/**
	 * Create a new box.
	 * @param parentSettings Visualization settings which own theses box settings.
	 * @param settingsName Name of configuration in the visualization settings.
	 */
	public BoxSettings(AbstractSettings parentSettings, String settingsName) {
		// The parent constructor runs first, so the sub-settings below can take this object as
		// their owner.
		super(parentSettings, settingsName);
		// Each child is registered under a fixed name, and the same names are used as key segments
		// in initializeFromSettings and storeSettings.
		margins = new MarginsSettings(this, "margins");
		border = new LineSettings(this, "border");
		background = new FillSettings(this, "background");
	}

	/**
	 * Create a copy of a box.
	 * @param parentSettings Visualization settings which will own theses box settings.
	 * @param toCopy Box to copy.
	 */
	public BoxSettings(AbstractSettings parentSettings, BoxSettings toCopy) {
		super(parentSettings, toCopy);
		// Each part is rebuilt with this box as its owner, so the copy never shares a child object
		// with the original.
		margins = new MarginsSettings(this, toCopy.margins);
		border = new LineSettings(this, toCopy.border);
		background = new FillSettings(this, toCopy.background);
	}

	/**
	 * Set this box from a settings.
	 * @param settings Settings to load from.
	 * @param prefix Keyword to find this box, must end by '.'
	 */
	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		// Without the trailing dot, the keys would run together, for example "boxmargins.top"
		// instead of "box.margins.top".
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		// The children are loaded in the same order they are stored, each under its own sub-prefix
		// such as "box.margins.".
		margins.initializeFromSettings(settings, prefix + "margins.");
		border.initializeFromSettings(settings, prefix + "border.");
		background.initializeFromSettings(settings, prefix + "background.");
	}

	/**
	 * Store this box to a settings.
	 * @param settings Settings to store in.
	 * @param prefix Keyword to find this box, must end by '.'
	 */
	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		margins.storeSettings(settings, prefix + "margins.");
		border.storeSettings(settings, prefix + "border.");
		background.storeSettings(settings, prefix + "background.");
	}

	//----------------------------------------
	// GETTERS AND SETTERS
	//----------------------------------------

	/**
	 * @return Background of this box.
	 */
	public FillSettings getBackground() {
		return background;
	}

	/**
	 * Set the background of this box.
	 * @param background Background to apply to the box.
	 */
	public void setBackground(FillSettings background) {
		// Replacing a part swaps the whole object, so listeners held on the old child are not
		// moved to the new one.
		this.background = background;
		firePropertyChange("background", background);
	}

	/**
	 * @return Border line of the box.
	 */
	public LineSettings getBorder() {
		return border;
	}

	/**
	 * Set the border line of this box.
	 * @param border Border line to apply.
	 */
	public void setBorder(LineSettings border) {
		this.border = border;
		firePropertyChange("border", border);
	}

	/**
	 * Get the space between the box exterior and content.
	 * @return The space.
	 */
	public MarginsSettings getMargins() {
		return margins;
	}

	/**
	 * Set the space to apply between the box exterior and content
	 * @param margins Space to apply.
	 */
	public void setMargins(MarginsSettings margins) {
		this.margins = margins;
		firePropertyChange("margins", margins);
	}
}

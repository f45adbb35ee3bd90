package org.brametro.janis.ui.viewer.common.settings;

import java.awt.Color;

import org.apache.log4j.Logger;
import org.brametro.settings.Settings;

/**
 * Fill a zone with a color.
 */
public class FillSettings extends AbstractSettings {

	public static final long	serialVersionUID	= 5350643909130537284L;
	/**
	 * Logger.
	 */
	private static final Logger	logger						= Logger.getLogger(FillSettings.class);

	/**
	 * Used color to fill the zone.
	 */
	private Color						fill;

	/**
	 * Create miscellaneous fill setting used to fill a zone.
	 * @param parentSettings Visualization settings wich own the fill settings.
	 * @param settingsName Name in parent settings.
	 */
	public FillSettings(AbstractSettings parentSettings, String settingsName) {
		super(parentSettings, settingsName);
		// The default is plain white. A null fill means the zone is not filled.
		fill = Color.white;
	}

	/**
	 * Create a fill setting which is a copy of another one.
	 * @param parentSettings Visualization settings wich own the fill settings.
	 * @param toCopy Fill settings to copy.
	 */
	public FillSettings(AbstractSettings parentSettings, FillSettings toCopy) {
		super(parentSettings, toCopy);
		// Color is immutable, so sharing the reference with the original is enough.
		fill = toCopy.fill;
	}

	/**
	 * Set this fill from a settings.
	 * @param settings Settings to load from.
	 * @param prefix Keyword to find this fill setting, must end by '.'
	 */
	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		// Only "nofill" and "plain" are understood.
		String type = settings.getString(prefix + "type");
		if ("nofill".equals(type))
			fill = null;
		else if ("plain".equals(type))
			fill = settings.getColor(prefix + "color");
		else
			logger.warn("Unexpected Fill type in settings : " + type);
	}

	/**
	 * Store this fill setting to a settings.
	 * @param settings Settings to store in.
	 * @param prefix Keyword to find this fill setting, must end by '.'
	 */
	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		// A null fill is written as type "nofill" with no color key, which is exactly what
		// initializeFromSettings reads back as null.
		if (fill == null)
			settings.setString(prefix + "type", "nofill");
		else {
			settings.setString(prefix + "type", "plain");
			settings.setColor(prefix + "color", fill);
		}
	}

	//----------------------------------------
	// GETTERS AND SETTERS
	//----------------------------------------

	/**
	 * @return Color used for the fill. Or null if the zone is not filled.
	 */
	public Color getFill() {
		return fill;
	}

	/**
	 * Set the color to use for the fill.
	 * @param fill Color to use.
	 */
	public void setFill(Color fill) {
		this.fill = fill;
		firePropertyChange("fill", fill);
	}

}

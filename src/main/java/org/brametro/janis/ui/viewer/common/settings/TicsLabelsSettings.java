package org.brametro.janis.ui.viewer.common.settings;

import org.brametro.settings.Settings;

/**
 * Settings of tics labels.
 */
public class TicsLabelsSettings extends AbstractSettings {

	public static final long	serialVersionUID		= 5350643909130537284L;

	/**
	 * Flag used to display unit in axis. Because the unit can be quite long some visualizations can do not display it
	 * in each labels.
	 */
	public static final int		DISPLAY_UNIT_AXIS				= 1;

	/**
	 * Flag used to display unit in each labels. Not really easy to read but it can be useful when the axis labels are
	 * difficult to.
	 */
	public static final int		DISPLAY_UNIT_TICS				= 2;

	/**
	 * Set no prefix to unit.
	 */
	public static final int		UNIT_NO_PREFIX					= 1;
	/**
	 * Set a prefix with the smallest number of digit.
	 */
	public static final int		UNIT_SMALLEST_PREFIX			= 2;
	/**
	 * Set a prefix with the greatest number of digit.
	 */
	public static final int		UNIT_GREATEST_PREFIX			= 3;
	/**
	 * Select the best prefix to keep the number of digit as low as possible but greater than one.
	 */
	public static final int		UNIT_BEST_PREFIX				= 4;

	/**
	 * Patterns used to set the style of numbers.
	 */
	private String					pattern;
	/**
	 * Default pattern, display number in decimal or in scientific notation depending on number.
	 */
	public static final String	DEFAULT_PATTERN				= "#0.#####;0.#####E0";

	/**
	 * Display unit with labels.
	 */
	private int						displayUnit;

	/**
	 * Way used to display value prefix.
	 */
	private int						unitPrefix;

	/**
	 * Create a tics labels settings.
	 * @param parentSettings Visualization settings which will own text setting.
	 * @param propertiesPrefix Name used in parent.
	 */
	public TicsLabelsSettings(AbstractSettings parentSettings, String propertiesPrefix) {
		super(parentSettings, propertiesPrefix);
		pattern = DEFAULT_PATTERN;
		displayUnit = DISPLAY_UNIT_AXIS;
		// The default shows the unit once on the axis, using the prefix with the most digits.
		unitPrefix = UNIT_GREATEST_PREFIX;
	}

	/**
	 * Create a copy of a tics labels settings.
	 * @param parentSettings Visualization settings which will own text setting.
	 * @param toCopy TicsLabelsSettings to copy.
	 */
	public TicsLabelsSettings(AbstractSettings parentSettings, TicsLabelsSettings toCopy) {
		super(parentSettings, toCopy);
		pattern = toCopy.pattern;
		displayUnit = toCopy.displayUnit;
		unitPrefix = toCopy.unitPrefix;
	}

	/**
	 * Possible use to initialize values with a settings.
	 * @param settings Settings to use.
	 * @param prefix Prefix used to access the parameters. Need to ends with a dot.
	 */
	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		if (!prefix.endsWith(".")) {
			throw new IllegalArgumentException("Prefix should ends with '.'");
		}

		pattern = settings.getString(prefix + "pattern");
		// A missing or blank pattern falls back to DEFAULT_PATTERN, so the stored pattern is never
		// null or empty after loading.
		if (pattern == null || pattern.trim().length() == 0) {
			pattern = DEFAULT_PATTERN;
		}
		// The display-unit and unit-prefix codes are read as plain ints and are not checked
		// against the constants.
		displayUnit = settings.getInt(prefix + "displayUnit");
		unitPrefix = settings.getInt(prefix + "unitPrefix");
	}

	/**
	 * Possible use to store values in a settings.
	 * @param settings Settings to use.
	 * @param prefix Prefix used to access the parameters. Need to end with a dot.
	 */
	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith(".")) {
			throw new IllegalArgumentException("Prefix should ends with '.'");
		}
		settings.setString(prefix + "pattern", pattern);
		settings.setInt(prefix + "displayUnit", displayUnit);
		settings.setInt(prefix + "unitPrefix", unitPrefix);
	}

	//----------------------------------------
	// GETTERS AND SETTERS
	//----------------------------------------

	/**
	 * @return Pattern used to display labels.
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Define the new pattern to use to display labels. See {@link java.text.DecimalFormat} for more informations about
	 * the syntax of patterns
	 * @param newValue The pattern to use.
	 */
	public void setPattern(String newValue) {
		String oldValue = this.pattern;
		this.pattern = newValue;
		// An event is fired only when the value really changes, comparing with equals and allowing
		// null.
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
			this.firePropertyChange("pattern", newValue);
		}
	}

	/**
	 * @return The method used to display unit prefix.
	 */
	public int getUnitPrefix() {
		return unitPrefix;
	}

	/**
	 * Set the way to display prefix of units.
	 * @param newValue The new method of display.
	 */
	public void setUnitPrefix(int newValue) {
		int oldValue = this.unitPrefix;
		this.unitPrefix = newValue;
		// Ints are compared directly, so setting the same value fires no event.
		if (newValue != oldValue) {
			this.firePropertyChange("unitPrefix", newValue);
		}

	}

	/**
	 * @return The method used to display unit.
	 */
	public int getDisplayUnit() {
		return displayUnit;
	}

	/**
	 * Define a new method to use to display unit.
	 * @param newValue The new method to use.
	 */
	public void setDisplayUnit(int newValue) {
		int oldValue = this.displayUnit;
		this.displayUnit = newValue;
		if (newValue != oldValue) {
			this.firePropertyChange("displayUnit", newValue);
		}
	}

}

package org.brametro.janis.ui.viewer.common.settings;

import java.awt.Color;

import org.brametro.settings.Settings;

/**
 * Settings of a tics on a axis.
 */
public class TicsSettings extends AbstractSettings {

	public static final long	serialVersionUID			= 5350643909130537284L;

	/**
	 * If this type is used, the tics is not drawn.
	 */
	public static final int		TICS_TYPE_NONE				= 0;

	/**
	 * Flag used to set a tics inside an axis.
	 */
	public static final int		TICS_TYPE_INSIDE			= 1;

	/**
	 * Flag used to set a tics outside an axis.
	 */
	public static final int		TICS_TYPE_OUTSIDE			= 2;

	/**
	 * Flag used to set a tics crossing an axis.
	 */
	public static final int		TICS_TYPE_CROSS			= 3;

	/**
	 * Flag used to set a tics crossing an axis but with a longer size inside.
	 */
	public static final int		TICS_TYPE_2_THIRD_INSIDE	= 4;

	/**
	 * Tics type used to set style on the line. Can be used to change the visibility of the tics. Possible values are :
	 * {@link #TICS_TYPE_NONE}, {@link #TICS_TYPE_INSIDE}, {@link #TICS_TYPE_OUTSIDE}, {@link #TICS_TYPE_CROSS} and
	 * {@link #TICS_TYPE_2_THIRD_INSIDE}.
	 */
	private int						type;

	/**
	 * The color used to draw the lines of the tics.
	 */
	private Color					color;

	/**
	 * The size of the line marking the tics.
	 */
	private int						size;

	/**
	 * Box with settings about the label of the tics.
	 */
	private TextBoxSettings		label;

	/**
	 * Get the type of tics : only for cross type. The tics
	 * is drawn on each side of the axis. If false the tics
	 * is drawn only on one side.
	 */
	private boolean twoSides;

	/**
	 * Space between the labels in pixels. Always
	 * should be positive or null.
	 */
	private int labelsSpacing;



	/**
	 * Create settings for tics.
	 * @param parentSettings Visualization settings which will own tics setting.
	 * @param propertiesPrefix Name used in parent.
	 */
	public TicsSettings(AbstractSettings parentSettings, String propertiesPrefix) {
		super(parentSettings, propertiesPrefix);
		// The defaults are a crossing tick 10 pixels long, drawn on one side, with labels spaced 2
		// pixels apart.
		type = TICS_TYPE_CROSS;
		color = Color.black;
		size = 10;
		// The label box is registered under the name "tics", but it is loaded and stored under the
		// "label." sub-prefix.
		label = new TextBoxSettings(this, "tics");
		twoSides = false;
		labelsSpacing = 2;
	}

	/**
	 * Create a copy of a tics setting.
	 * @param parentSettings Visualization settings which will own tics setting.
	 * @param toCopy TicsSettings to copy.
	 */
	public TicsSettings(AbstractSettings parentSettings, TicsSettings toCopy) {
		super(parentSettings, toCopy);
		type = toCopy.type;
		// getRGB() is called without a null check, so the source must have a non-null color. Alpha
		// is kept by passing true.
		color = new Color(toCopy.color.getRGB(), true);
		size = toCopy.size;
		// The label is deep-copied with this tics setting as its owner, so the two objects do not
		// share label settings.
		label =  new TextBoxSettings(this, toCopy.label);
		twoSides = toCopy.twoSides;
		labelsSpacing = toCopy.labelsSpacing;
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
		type = settings.getInt(prefix + "type");
		color = settings.getColor(prefix + "color");
		size = settings.getInt(prefix + "size");
		// The label keys are nested under "label.". For example, prefix "x.tics." gives keys such
		// as "x.tics.label.font".
		label.initializeFromSettings(settings, prefix + "label.");
		twoSides = settings.getBoolean(prefix + "twoSides");
		// Nothing enforces that the spacing is zero or more; the stored value is taken as it is.
		labelsSpacing  = settings.getInt(prefix + "labelsSpacing");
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
		settings.setInt(prefix + "type", type);
		settings.setColor(prefix + "color", color);
		settings.setInt(prefix + "size", size);
		label.storeSettings(settings, prefix + "label.");
		settings.setBoolean(prefix + "twoSides", twoSides);
		settings.setInt(prefix + "labelsSpacing", labelsSpacing);

	}

	//----------------------------------------
	// GETTERS AND SETTERS
	//----------------------------------------

	/**
	 * @return Color used to draw tics.
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Set the new color of the tics
	 * @param color Color to use.
	 */
	public void setColor(Color color) {
		this.color = color;
		firePropertyChange("color", color);
	}

	/**
	 * Get the type of tics. Possible types are :
	 * <ul>
	 * <li>{@link #TICS_TYPE_CROSS}</li>
	 * <li>{@link #TICS_TYPE_INSIDE}</li>
	 * <li>{@link #TICS_TYPE_OUTSIDE}</li>
	 * <li>{@link #TICS_TYPE_NONE}</li>
	 * <li>{@link #TICS_TYPE_2_THIRD_INSIDE}</li>
	 * </ul>
	 * @return The type of tics.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Set the type of the tics.
	 * @param type New type of the tics.
	 */
	public void setType(int type) {
		this.type = type;
		firePropertyChange("type", type);
	}

	/**
	 * @return The line size of the tics in pixels.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Set the size of the tics. If type is set to none, the size has no effects.
	 * @param newSize New size of the tics.
	 */
	public void setSize(int newSize) {
		this.size = newSize;
		// The value passed is the field, which already holds newSize, so listeners receive the new
		// size.
		firePropertyChange("size", size);
	}

	/**
	 * @return Settings which rules the drawing of the tics labels.
	 */
	public TextBoxSettings getLabel() {
		return label;
	}

	/**
	 * Set the settings used to draw the labels.
	 * @param newLabel Label settings to use.
	 */
	public void setLabel(TextBoxSettings newLabel) {
		this.label = newLabel;
		// The new label object replaces the old one, so anything still holding the previous label
		// no longer affects this tics setting.
		firePropertyChange("label", newLabel);
	}

	/**
	 * Get the type of tics : only for cross type. The tics
	 * is drawn on each side of the axis. If false the tics
	 * is drawn only on one side.
	 * @return the twoSides
	 */
	public boolean isTwoSides() {
		return twoSides;
	}

	/**
	 * Set the type of tics : only for cross type. If true the tics
	 * is drawn on each side of the axis. Else the tics
	 * is drawn only on one side.
	 * @param twoSides the twoSides to set
	 */
	public void setTwoSides(boolean twoSides) {
		this.twoSides = twoSides;
		firePropertyChange("twoSides", twoSides);
	}

	/**
	 * Get the space between the labels in pixels. Always
	 * should be positive or null.
	 * @return the labelsSpacing
	 */
	public int getLabelsSpacing() {
		return labelsSpacing;
	}

	/**
	 * Set the space between the labels in pixels. Always
	 * should be positive or null.
	 * @param labelsSpacing the labelsSpacing to set
	 */
	public void setLabelsSpacing(int labelsSpacing) {
		this.labelsSpacing = labelsSpacing;
		firePropertyChange("labelsSpacing", labelsSpacing);
	}
}

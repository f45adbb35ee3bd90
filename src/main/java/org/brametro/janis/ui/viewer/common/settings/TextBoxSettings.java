package org.brametro.janis.ui.viewer.common.settings;

import java.awt.Color;
import java.awt.Font;

import org.brametro.settings.Settings;

/**
 * Settings used to draw text.
 */
public class TextBoxSettings extends BoxSettings {

	public static final long	serialVersionUID					= 5350643909130537284L;

	/**
	 * Align text to the left of the surrounding box.
	 */
	public static final int		ALIGNMENT_LEFT						= 1;
	/**
	 * Align text to the center of the surrounding box.
	 */
	public static final int		ALIGNMENT_CENTER					= 2;
	/**
	 * Align text to the right of the surrounding box.
	 */
	public static final int		ALIGNMENT_RIGHT					= 3;

	/**
	 * Horizontal orientation
	 */
	public static final int		ORIENTATION_0DEG					= 0;
	/**
	 * Text at 90 deg rotate clockwise
	 */
	public static final int		ORIENTATION_90DEG_CW				= 1;
	/**
	 * Text at 90 deg rotate counter-clockwise
	 */
	public static final int		ORIENTATION_90DEG_CCW			= 2;
	/**
	 * Vertical orientation
	 */
	public static final int		ORIENTATION_VERTICAL				= 3;

	/**
	 * If true text is drawn.
	 */
	private boolean				visible;

	/**
	 * Font used for drawing text.
	 */
	private Font					font;
	/**
	 * Color of text.
	 */
	private Color					textColor;
	/**
	 * Text alignment.
	 */
	private int						alignment;

	/**
	 * Text orientation.
	 */
	private int						orientation;

	/**
	 * Create settings for text.
	 * @param parentSettings Visualization settings which will own text setting.
	 * @param propertiesPrefix Name used in parent.
	 */
	public TextBoxSettings(AbstractSettings parentSettings, String propertiesPrefix) {
		super(parentSettings, propertiesPrefix);
		visible = true;
		// Font(null) builds a font from an empty attribute map, so the platform default font is
		// used.
		font = new Font(null);
		textColor = Color.black;
		alignment = ALIGNMENT_CENTER;
		orientation = ORIENTATION_0DEG;
	}

	/**
	 * Create a copy of a text settings.
	 * @param parentSettings Visualization settings which will own text setting.
	 * @param toCopy TextBoxSettings to copy.
	 */
	public TextBoxSettings(AbstractSettings parentSettings, TextBoxSettings toCopy) {
		super(parentSettings, toCopy);
		visible = toCopy.visible;
		// Only the name, style and size are copied, so any other font attributes are dropped in
		// the copy.
		font = new Font(toCopy.font.getName(), toCopy.font.getStyle(), toCopy.font.getSize());
		// The copy calls textColor.getRGB() without a null check, so the source must have a
		// non-null text color.
		textColor = new Color(toCopy.textColor.getRGB(), true);
		alignment = toCopy.alignment;
		orientation = toCopy.orientation;
	}

	/**
	 * Set this text box from a settings.
	 * @param settings Settings to load from.
	 * @param prefix Keyword to find this text box, must end by '.'
	 */
	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		// The box parts (margins, border and background) are loaded first, under the same prefix,
		// before the text fields.
		super.initializeFromSettings(settings, prefix);
		visible = settings.getBoolean(prefix + "visible");
		font = settings.getFont(prefix + "font");
		textColor = settings.getColor(prefix + "textColor");
		// The key is spelled "alignement", and storeSettings uses the same spelling. Changing it
		// in only one place would stop saved alignments from being read.
		alignment = settings.getInt(prefix + "alignement");
		// Neither alignment nor orientation is checked against the ALIGNMENT_ and ORIENTATION_
		// constants.
		orientation = settings.getInt(prefix + "orientation");
	}

	/**
	 * Store this text settings to a settings.
	 * @param settings Settings to store in.
	 * @param prefix Keyword to find this text box, must end by '.'
	 */
	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		super.storeSettings(settings, prefix);
		settings.setBoolean(prefix + "visible", visible);
		settings.setFont(prefix + "font", font);
		settings.setColor(prefix + "textColor", textColor);
		settings.setInt(prefix + "alignement", alignment);
		settings.setInt(prefix + "orientation", orientation);
	}

	//----------------------------------------
	// GETTERS AND SETTERS
	//----------------------------------------

	/**
	 * @return Color of text.
	 */
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * Set the color of text.
	 * @param textColor New color of text.
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		firePropertyChange("textColor", textColor);
	}

	/**
	 * @return The font used to draw text.
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Set the font used to draw the text.
	 * @param font New font of text.
	 */
	public void setFont(Font font) {
		this.font = font;
		firePropertyChange("font", font);
	}

	/**
	 * @return The text alignment.
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * Set the alignment of text.
	 * @param alignment Alignment to set.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		// The event name "alignement" matches the settings key, not the field name.
		firePropertyChange("alignement", alignment);
	}

	/**
	 * @return Orientation of text.
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Set the text orientation.
	 * @param orientation Orientation of text.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		firePropertyChange("orientation", orientation);
	}

	/**
	 * @return If true text is displayed.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Set the visibility of text.
	 * @param visible If set, text is visible.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		firePropertyChange("visible", visible);
	}

}

package org.brametro.janis.ui.viewer.common.settings;

import org.brametro.settings.Settings;

/**
 * Space between the border of a Box and it content.
 */
public class MarginsSettings extends AbstractSettings {

	public static final long	serialVersionUID	= 5350643909130537284L;

	/**
	 * Top margin.
	 */
	private double					top;
	/**
	 * Bottom margin.
	 */
	private double					bottom;
	/**
	 * Left margin.
	 */
	private double					left;
	/**
	 * Right margin.
	 */
	private double					right;

	/**
	 * Create a margin settings.
	 * @param parentSettings Settings which will own the margin
	 * @param propertiesPrefix Name in parent settings.
	 */
	public MarginsSettings(AbstractSettings parentSettings, String propertiesPrefix) {
		super(parentSettings, propertiesPrefix);
		// Every side defaults to 10, in the same units the drawing code uses.
		top = 10;
		bottom = 10;
		left = 10;
		right = 10;
	}

	/**
	 * Copy a margin settings.
	 * @param parentSettings Settings which will own the margin
	 * @param toCopy Margin settings to copy
	 */
	public MarginsSettings(AbstractSettings parentSettings, MarginsSettings toCopy) {
		super(parentSettings, toCopy);
		// The values are primitive doubles, so copying them gives an independent copy.
		top = toCopy.top;
		bottom = toCopy.bottom;
		left = toCopy.left;
		right = toCopy.right;
	}

	/**
	 * Initialize the settings.
	 * @param settings Settings to load.
	 * @param prefix Prefix names. Need to ends with a dot.
	 */
	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		// There is no default and no range check, so a stored negative value is accepted as it is.
		top = settings.getDouble(prefix + "top");
		bottom = settings.getDouble(prefix + "bottom");
		left = settings.getDouble(prefix + "left");
		right = settings.getDouble(prefix + "right");
	}

	/**
	 * Store the settings values.
	 * @param settings Settings to store in.
	 * @param prefix Prefix names. Need to ends with a dot.
	 */
	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		settings.setDouble(prefix + "top", top);
		settings.setDouble(prefix + "bottom", bottom);
		settings.setDouble(prefix + "left", left);
		settings.setDouble(prefix + "right", right);
	}

	//----------------------------------------
	// GETTERS AND SETTERS
	//----------------------------------------

	/**
	 *	@return Bottom margin.
	 */
	public double getBottom() {
		return bottom;
	}

	/**
	 * Set the bottom margin.
	 * @param bottom Bottom margin to set.
	 */
	public void setBottom(double bottom) {
		this.bottom = bottom;
		firePropertyChange("bottom", bottom);
	}

	/**
	 *	@return Left margin.
	 */
	public double getLeft() {
		return left;
	}

	/**
	 * Set the Left margin.
	 * @param left Left margin to set.
	 */
	public void setLeft(double left) {
		this.left = left;
		firePropertyChange("left", left);
	}

	/**
	 *	@return Right margin.
	 */
	public double getRight() {
		return right;
	}

	/**
	 * Set the Right margin.
	 * @param right Right margin to set.
	 */
	public void setRight(double right) {
		this.right = right;
		firePropertyChange("right", right);
	}

	/**
	 *	@return Top margin.
	 */
	public double getTop() {
		return top;
	}

	/**
	 * Set the Top margin.
	 * @param top Top margin to set.
	 */
	public void setTop(double top) {
		this.top = top;
		firePropertyChange("top", top);
	}

}

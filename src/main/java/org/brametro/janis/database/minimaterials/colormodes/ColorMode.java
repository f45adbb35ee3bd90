package org.brametro.janis.database.minimaterials.colormodes;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;

import org.brametro.janis.database.minimaterials.MiniMaterialState;

/**
 * The ChartDisplay settings (init colors, active status, labels...).
 * 
 */
public abstract class ColorMode implements Serializable {
	/**
	 * Color modes are serializable; colors and active flags are kept in the instance.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Color NO_DATA_COLOR = Color.LIGHT_GRAY;
	private static final String NO_DATA_DESCR = "No data available";

	private final String name;
	private final Color[] colors;
	private final boolean[] actives;
	private final String[] descriptions;
	private final int idxNoData;

	/**
	 * Both arrays must have the same length. One extra slot is added at the end for "no data", so
	 * getNbColors returns the given length plus one.
	 */
	protected ColorMode(final String name, final Color[] defaultColors, final String[] descriptions) {
		if (defaultColors.length != descriptions.length) {
			throw new IllegalArgumentException("defaultColors and descriptions arrays length mismatch");
		}
		this.name = name;

		final int nb = defaultColors.length;
		colors = new Color[nb + 1];
		System.arraycopy(defaultColors, 0, colors, 0, nb);
		colors[nb] = NO_DATA_COLOR;

		actives = new boolean[nb + 1];
		Arrays.fill(actives, true);

		this.descriptions = new String[nb + 1];
		System.arraycopy(descriptions, 0, this.descriptions, 0, nb);
		this.descriptions[nb] = NO_DATA_DESCR;

		idxNoData = nb;
	}
	
	/**
	 * Compares only the name and the descriptions; user-changed colors and active flags do not
	 * affect compatibility.
	 */
	public boolean isCompatible(final ColorMode other) {
		if (!name.equals(other.name)) return false;
		if (!Arrays.equals(descriptions, other.descriptions)) return false;
		return true;
	}

	/**
	 * Tells the colormode if the data object can be supported.
	 *
	 * @param miniMatState
	 * @return true if the state is supported, false otherwise
	 */
	public abstract boolean support(MiniMaterialState miniMatState);

	public String getName() {
		return name;
	}

	public int getNbColors() {
		return colors.length;
	}

	/**
	 * Returns null when the slot is inactive. An index outside 0..getNbColors()-1 throws.
	 */
	public Color getColor(final int colorIndex) {
		return actives[colorIndex] ? colors[colorIndex] : null;
	}
	
	public void setColor(final int colorIndex, final Color color) {
		colors[colorIndex] = color;
	}

	public boolean isActive(final int colorIndex) {
		return actives[colorIndex];
	}

	public void setActive(final int colorIndex, final boolean value) {
		actives[colorIndex] = value;
	}

	public String getDescription(final int colorIndex) {
		return descriptions[colorIndex];
	}

	/**
	 * Returns the active color corresponding to this state; the "no data"
	 * color if the state is null.
	 *
	 * @return null if the color is inactive.
	 */
	public Color getColorFor(final MiniMaterialState miniMatState) {
		if (miniMatState == null) {
			return actives[idxNoData] ? colors[idxNoData] : null;
		}
		return getStateColor(miniMatState);
	}

	/**
	 * Returns the color based on MaterialState. Warning: MaterialState will never
	 * be null.
	 */
	public abstract Color getStateColor(MiniMaterialState miniMatState);
}

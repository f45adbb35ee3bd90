package org.brametro.janis.ui.viewer.common.settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.brametro.settings.Settings;
import org.brametro.tools.io.SerializationHelper;

/**
 * Stroke to draw line or border.
 */
public class LineSettings extends AbstractSettings {

	public static final long			serialVersionUID	= 5350643909130537284L;

	/**
	 * Stroke to apply on the drawing.
	 */
	private transient BasicStroke	stroke;
	/**
	 * Color used for drawing.
	 */
	private Color						color;

	/**
	 * Create a new line setting which use a stroke.
	 * @param parentSettings Visualization settings wich own the line settings.
	 * @param settingsName Name in parent settings.
	 */
	public LineSettings(AbstractSettings parentSettings, String settingsName) {
		super(parentSettings, settingsName);
		stroke = new BasicStroke();
		color = Color.black;
	}

	/**
	 * Create a line setting which is a copy of another one.
	 * @param parentSettings Visualization settings wich own the line settings.
	 * @param toCopy Line settings to copy.
	 */
	public LineSettings(AbstractSettings parentSettings, LineSettings toCopy) {
		super(parentSettings, toCopy);
		// The stroke is rebuilt field by field, and its dash array is cloned, so the copy shares
		// no array with the original. A null stroke stays null.
		stroke = toCopy.stroke == null ? null : new BasicStroke(
				toCopy.stroke.getLineWidth(),
				toCopy.stroke.getEndCap(),
				toCopy.stroke.getLineJoin(),
				toCopy.stroke.getMiterLimit(),
				toCopy.stroke.getDashArray() == null ? null : toCopy.stroke.getDashArray().clone(),
				toCopy.stroke.getDashPhase());
		// The alpha channel is kept by passing true, so a translucent color stays translucent in
		// the copy.
		color = toCopy.color == null ? null : new Color(toCopy.color.getRGB(), true);
	}

	//----------------------------------------
	// Custom serialize / deserialize
	//----------------------------------------

	private void writeObject(ObjectOutputStream out) throws IOException {
		// The stroke must be written after the default fields, because readObject reads it back in
		// that same order.
		out.defaultWriteObject();
		SerializationHelper.serializeBasicStroke(out, stroke);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		stroke = SerializationHelper.deserializeBasicStroke(in);
	}

	/**
	 * Set this line from a settings.
	 * @param settings Settings to load from.
	 * @param prefix Keyword to find this line, must end by '.'
	 */
	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		// The stroke and the color are taken exactly as the settings return them, with no default
		// when a key is absent.
		stroke = settings.getBasicStroke(prefix + "stroke");
		color = settings.getColor(prefix + "color");
	}

	/**
	 * Store this line to a settings.
	 * @param settings Settings to store in.
	 * @param prefix Keyword to find this line, must end by '.'
	 */
	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		settings.setBasicStroke(prefix + "stroke", stroke);
		settings.setColor(prefix + "color", color);
	}

	//----------------------------------------
	// GETTERS AND SETTERS
	//----------------------------------------

	/**
	 * @return Color used to draw the line.
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Change color used to draw.
	 * @param color Color to use.
	 */
	public void setColor(Color color) {
		this.color = color;
		firePropertyChange("color", color);
	}

	/**
	 * @return Stroke to apply on the drawing of line.
	 */
	public BasicStroke getStroke() {
		return stroke;
	}

	/**
	 * Set the stroke to apply on the draw of the line.
	 * @param stroke Stroke to apply to line drawing.
	 */
	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
		firePropertyChange("stroke", stroke);
	}

}

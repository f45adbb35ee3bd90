/*
 * Adds to a text box's settings the placement of a decay path's title as two int codes, one
 * horizontal and one vertical. Both start as POSITION_AUTO, are copied by the copy constructor,
 * and are read and written after the inherited text box values. The keys are the given prefix
 * followed directly by "horizontalPosition" or "verticalPosition". Each setter stores the new code
 * and fires a property change named after its field.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.settings.Settings;

/**
 * The title box of a decay path, placed around the cells: horizontal position 0 center, 3 left,
 * 4 right, 5 automatic; vertical position 0 center, 1 top, 2 bottom, 5 automatic.
 */
public class DecayPathTitleBoxSettings extends TextBoxSettings {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * POSITION_CENTER is the one code shared by both axes; TOP and BOTTOM belong to the vertical
	 * axis, LEFT and RIGHT to the horizontal one.
	 */
	public static final int POSITION_CENTER = 0;
	public static final int POSITION_TOP = 1;
	public static final int POSITION_BOTTOM = 2;
	public static final int POSITION_LEFT = 3;
	public static final int POSITION_RIGHT = 4;
	public static final int POSITION_AUTO = 5;

	private int horizontalPosition;
	private int verticalPosition;

	public DecayPathTitleBoxSettings(AbstractSettings parentSettings, String settingsName) {
		super(parentSettings, settingsName);
		// A fresh title box lets its position be chosen automatically on both axes until a stored
		// or set value replaces it.
		horizontalPosition = POSITION_AUTO;
		verticalPosition = POSITION_AUTO;
	}

	public DecayPathTitleBoxSettings(AbstractSettings parentSettings, DecayPathTitleBoxSettings toCopy) {
		super(parentSettings, toCopy);
		horizontalPosition = toCopy.horizontalPosition;
		verticalPosition = toCopy.verticalPosition;
	}

	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		// The text box part is loaded first under the same prefix, then the two codes;
		// storeSettings keeps the same order.
		super.initializeFromSettings(settings, prefix);
		// The prefix is joined to the key with no separator, so it must already end with one: with
		// "title." the key is "title.horizontalPosition".
		horizontalPosition = settings.getInt(prefix + "horizontalPosition");
		verticalPosition = settings.getInt(prefix + "verticalPosition");
	}

	@Override
	public void storeSettings(Settings settings, String prefix) {
		super.storeSettings(settings, prefix);
		settings.setInt(prefix + "horizontalPosition", horizontalPosition);
		settings.setInt(prefix + "verticalPosition", verticalPosition);
	}

	public int getHorizontalPosition() {
		return horizontalPosition;
	}

	public void setHorizontalPosition(int horizontalPosition) {
		// Any int is stored and fired as given; the setter does not compare it with the POSITION_
		// constants.
		this.horizontalPosition = horizontalPosition;
		firePropertyChange("horizontalPosition", horizontalPosition);
	}

	public int getVerticalPosition() {
		return verticalPosition;
	}

	public void setVerticalPosition(int verticalPosition) {
		this.verticalPosition = verticalPosition;
		firePropertyChange("verticalPosition", verticalPosition);
	}
}

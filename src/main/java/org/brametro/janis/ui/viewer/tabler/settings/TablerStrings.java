/*
 * Holds the text settings of a tabler, which at present are only the title, as a child of a parent
 * settings object. Loading and storing append "title." to the given prefix, so the prefix
 * "tabler.default.strings." puts the title under "tabler.default.strings.title.".
 */
package org.brametro.janis.ui.viewer.tabler.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.settings.Settings;

/**
 * The texts of a tabler: its title.
 */
public class TablerStrings extends AbstractSettings {

	public static final long serialVersionUID = 5350643909130537284L;

	private TextSettings title;

	public TablerStrings(AbstractSettings parentSettings) {
		super(parentSettings, "strings");
		title = new TextSettings(this, "title");
	}

	public TablerStrings(AbstractSettings parentSettings, TablerStrings toCopy) {
		super(parentSettings, "strings");
		title = new TextSettings(this, toCopy.title);
	}

	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		// Child keys are joined to the prefix directly, so the dot is needed; without it,
		// "strings" and "title." would run together as "stringstitle.".
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		title.initializeFromSettings(settings, prefix + "title.");
	}

	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		title.storeSettings(settings, prefix + "title.");
	}

	public TextSettings getTitle() {
		return title;
	}

	public void setTitle(TextSettings title) {
		this.title = title;
		firePropertyChange("title", title);
	}
}

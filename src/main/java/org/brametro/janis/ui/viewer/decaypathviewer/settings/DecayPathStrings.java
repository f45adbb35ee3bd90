/*
 * Holds the two text parts of a decay path's strings, a title and the arrow texts, each as a child
 * settings object created with this object as its parent under the name "strings". Both
 * constructors build the children: one from names, one by copying the children of another
 * instance. Loading and storing pass each child a key prefix of this object's prefix plus "title."
 * or "arrows.". The setters swap a child and fire a property change named after it.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.settings.Settings;

/**
 * The texts of a decay path: its title and the texts of the arrows.
 */
public class DecayPathStrings extends AbstractSettings {

	public static final long serialVersionUID = 5350643909130537284L;

	private TextSettings title;
	private DecayPathArrowsTextSettings arrows;

	public DecayPathStrings(AbstractSettings parentSettings) {
		super(parentSettings, "strings");
		// The title and arrows are created as children of this object, so they exist from
		// construction on and are never null unless a setter replaces them.
		title = new TextSettings(this, "title");
		arrows = new DecayPathArrowsTextSettings(this);
	}

	public DecayPathStrings(AbstractSettings parentSettings, DecayPathStrings toCopy) {
		super(parentSettings, "strings");
		title = new TextSettings(this, toCopy.title);
		arrows = new DecayPathArrowsTextSettings(this, toCopy.arrows);
	}

	@Override
	public void initializeFromSettings(Settings settings, String prefix) {
		// Every child key is built as prefix plus a name plus '.', so a prefix without a trailing
		// dot would run keys together; it is refused before anything is read.
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should ends with '.'");
		title.initializeFromSettings(settings, prefix + "title.");
		arrows.initializeFromSettings(settings, prefix + "arrows.");
	}

	@Override
	public void storeSettings(Settings settings, String prefix) {
		if (!prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix should end with '.'");
		// The title is written first and then the arrows, under the same prefixes
		// initializeFromSettings reads, so a stored set can be loaded back.
		title.storeSettings(settings, prefix + "title.");
		arrows.storeSettings(settings, prefix + "arrows.");
	}

	public TextSettings getTitle() {
		return title;
	}

	public void setTitle(TextSettings title) {
		this.title = title;
		firePropertyChange("title", title);
	}

	public DecayPathArrowsTextSettings getArrows() {
		return arrows;
	}

	public void setArrows(DecayPathArrowsTextSettings arrows) {
		this.arrows = arrows;
		firePropertyChange("arrows", arrows);
	}
}

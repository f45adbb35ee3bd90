/*
 * Keeps one instance of the named decay path viewer settings, created when the class loads and
 * reached through getInstance. The two overrides give the generic base a way to make a new
 * DecayPathSettings and to copy an existing one.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.AvailableSettings;

/**
 * The named decay path viewer settings, stored under "decaypathviewer.".
 */
public class DecayPathViewerAvailableSettings extends AvailableSettings<DecayPathSettings> {

	/**
	 * The instance is built eagerly when the class is initialized, and the private constructor
	 * keeps it the only one.
	 */
	private static final DecayPathViewerAvailableSettings instance = new DecayPathViewerAvailableSettings();

	private DecayPathViewerAvailableSettings() {
		super("decaypathviewer");
	}

	public static DecayPathViewerAvailableSettings getInstance() {
		return instance;
	}

	@Override
	protected DecayPathSettings createSettings() {
		return new DecayPathSettings();
	}

	@Override
	protected DecayPathSettings copySettings(DecayPathSettings toCopy) {
		return new DecayPathSettings(toCopy);
	}
}

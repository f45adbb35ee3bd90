/*
 * Holds the one shared registry of map viewer settings and gives its base class new
 * MapViewerSettings objects or copies of existing ones; the private constructor means getInstance
 * always returns the same object.
 */
package org.brametro.janis.ui.viewer.mapviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.AvailableSettings;

/**
 * The named map viewer settings, stored under "mapviewer.".
 */
public class MapViewerAvailableSettings extends AvailableSettings<MapViewerSettings> {

	private static final MapViewerAvailableSettings instance = new MapViewerAvailableSettings();

	private MapViewerAvailableSettings() {
		super("mapviewer");
	}

	public static MapViewerAvailableSettings getInstance() {
		return instance;
	}

	@Override
	protected MapViewerSettings createSettings() {
		return new MapViewerSettings();
	}

	@Override
	protected MapViewerSettings copySettings(MapViewerSettings toCopy) {
		return new MapViewerSettings(toCopy);
	}
}

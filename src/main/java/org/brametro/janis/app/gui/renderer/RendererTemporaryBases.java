package org.brametro.janis.app.gui.renderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseId;
import org.brametro.tools.FileToolbox;

/**
 * The bases a data window made for the files opened in it (each in its own temporary folder).
 * They belong to the window: discarding them removes their folders.
 */
public class RendererTemporaryBases {

	private static final Logger logger = Logger.getLogger(RendererTemporaryBases.class);

	/** folder of each base */
	private final Map<BaseId, File> bases = new LinkedHashMap<BaseId, File>();

	/**
	 * Registers a base and the folder that holds it.
	 */
	public synchronized void addBase(BaseId baseId, File folder) {
		// Re-adding an id replaces its folder; only the last folder given is deleted on discard.
		bases.put(baseId, folder);
	}

	public synchronized Collection<BaseId> getBaseIds() {
		// Copied under the lock, so callers can iterate the result while bases change.
		return Collections.unmodifiableCollection(new ArrayList<BaseId>(bases.keySet()));
	}

	/**
	 * Forgets every base and deletes its folder.
	 */
	public synchronized void discardAllBases() {
		for (Map.Entry<BaseId, File> e : bases.entrySet()) {
			File folder = e.getValue();
			// Null folders are skipped; a failed delete is only logged, and the base is forgotten
			// anyway.
			if ((folder != null) && !FileToolbox.deleteRecursively(folder)) {
				logger.warn("Cannot delete temporary base folder " + folder);
			}
		}
		bases.clear();
	}
}

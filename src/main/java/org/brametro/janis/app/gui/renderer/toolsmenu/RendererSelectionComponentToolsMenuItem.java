package org.brametro.janis.app.gui.renderer.toolsmenu;

import org.brametro.janis.db.AbsoluteRefsSet;

/**
 * A tool of the data window that works on the selected data.
 */
public interface RendererSelectionComponentToolsMenuItem {

	/**
	 * The Selected menu calls this only with a non-empty selection. The Tools menu does not check.
	 */
	public void launchTool(RendererToolsContext context, AbsoluteRefsSet selectedRefs);
}

package org.brametro.janis.app.gui.renderer.toolsmenu;

/**
 * A tool of the data window that works on the whole window.
 */
public interface RendererToolsMenuItem {

	/**
	 * Called from both menu builders. No selection is passed.
	 */
	public void launchTool(RendererToolsContext context);
}

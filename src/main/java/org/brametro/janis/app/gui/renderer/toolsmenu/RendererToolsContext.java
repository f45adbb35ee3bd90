package org.brametro.janis.app.gui.renderer.toolsmenu;

import org.brametro.janis.app.gui.renderer.Renderer;
import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;

/**
 * What a tool launched from a data window works on: the window, its connections (where computed
 * data are added) and its selection component.
 */
public class RendererToolsContext {

	/**
	 * All three are set once at construction and only read after that.
	 */
	private final Renderer renderer;

	private final JanisReadWriteConnections rwConnections;

	private final RendererSelectionComponent selectionComponent;

	/**
	 * The arguments are stored as given, with no null check, so a null shows up only when a tool
	 * uses it.
	 */
	public RendererToolsContext(Renderer renderer, JanisReadWriteConnections rwConnections,
			RendererSelectionComponent selectionComponent) {
		this.renderer = renderer;
		this.rwConnections = rwConnections;
		this.selectionComponent = selectionComponent;
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public JanisReadWriteConnections getRwConnections() {
		return rwConnections;
	}

	public RendererSelectionComponent getSelectionComponent() {
		return selectionComponent;
	}
}

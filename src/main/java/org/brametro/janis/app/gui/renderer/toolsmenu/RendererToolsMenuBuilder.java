package org.brametro.janis.app.gui.renderer.toolsmenu;

import java.awt.event.ActionEvent;

import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;

/**
 * Builds the Tools menu of a data window: its items work on the whole window.
 */
public class RendererToolsMenuBuilder extends RendererToolsMenuCommon {

	public RendererToolsMenuBuilder(RendererToolsContext context) {
		super(context);
	}

	@Override
	public void handleActionEvent(ActionEvent e) {
		try {
			Object source = e.getSource();
			// Whole-window tools are checked first, so an item that implements both interfaces
			// runs without a selection.
			if (source instanceof RendererToolsMenuItem) {
				Trace.user.info("Renderer : Tools " + e.getActionCommand());
				((RendererToolsMenuItem) source).launchTool(context);
			} else if (source instanceof RendererSelectionComponentToolsMenuItem) {
				// Unlike the Selected menu, this passes the current selection without checking
				// whether it is empty.
				Trace.user.info("Renderer : Tools " + e.getActionCommand());
				((RendererSelectionComponentToolsMenuItem) source).launchTool(context, context.getSelectionComponent()
						.getCurrentSelection());
			}
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		}
	}
}

package org.brametro.janis.app.gui.renderer.toolsmenu;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;

/**
 * Builds the Selected menu (and the popup of the selection tree) of a data window: its items work
 * on the selected data.
 */
public class RendererSelectionComponentToolsMenuBuilder extends RendererToolsMenuCommon {

	public RendererSelectionComponentToolsMenuBuilder(RendererToolsContext context) {
		super(context);
	}

	@Override
	public void handleActionEvent(ActionEvent e) {
		try {
			Object source = e.getSource();
			// Selection tools are checked first, so an item that implements both interfaces gets
			// the selection here.
			if (source instanceof RendererSelectionComponentToolsMenuItem) {
				AbsoluteRefsSet selection = new AbsoluteRefsHashSet(context.getSelectionComponent().getCurrentSelection());
				Trace.user.info("Renderer : Selected " + e.getActionCommand() + " on " + selection.size() + " data");
				// With an empty selection a notice is shown and no tool runs.
				if (selection.isEmpty()) {
					JOptionPane.showMessageDialog(context.getRenderer(), "Please select some data first",
							e.getActionCommand(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				((RendererSelectionComponentToolsMenuItem) source).launchTool(context, selection);
			} else if (source instanceof RendererToolsMenuItem) {
				Trace.user.info("Renderer : Selected " + e.getActionCommand());
				((RendererToolsMenuItem) source).launchTool(context);
			}
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		}
	}
}

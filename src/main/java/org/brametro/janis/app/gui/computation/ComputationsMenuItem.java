/*
 * Menu item of the renderer tools menu. launchTool opens a new ComputationDialog on the context's
 * read-write connections and selection component.
 */
package org.brametro.janis.app.gui.computation;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsContext;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsMenuItem;

/**
 * Opens the computations dialog on the data of a data window.
 */
public class ComputationsMenuItem extends JMenuItem implements RendererToolsMenuItem {
	public static final long serialVersionUID = 5350643909130537284L;

	public ComputationsMenuItem() {
		super("Computations...");
	}

	public void launchTool(RendererToolsContext context) {
		ComputationDialog dialog = new ComputationDialog();
		dialog.setReadWriteConnections(context.getRwConnections());
		int nbComputables = dialog.setSelectionComponent(context.getSelectionComponent());
		// setSelectionComponent returns the number of computable data. With none, the dialog is
		// disposed without being shown, and a warning appears over the renderer instead.
		if (nbComputables > 0) {
			dialog.setVisible(true);
		} else {
			dialog.dispose();
			JOptionPane.showMessageDialog(context.getRenderer(), "No data can be used in a computation",
					"Computations", JOptionPane.WARNING_MESSAGE);
		}
	}
}

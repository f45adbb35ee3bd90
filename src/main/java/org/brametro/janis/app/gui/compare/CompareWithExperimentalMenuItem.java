/*
 * Tools-menu entry that compares the selected references with experimental data, in the same way
 * as the evaluated-data entry but with a CompareWithExperimentalThread. launchTool creates and
 * shows a new progress dialog, wraps it with the context's selection component in a
 * CompareGUIListener, and starts the thread with the read-write connections, the dictionary
 * provider instance and that listener.
 */
package org.brametro.janis.app.gui.compare;

import javax.swing.JMenuItem;

import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererSelectionComponentToolsMenuItem;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsContext;
import org.brametro.janis.compare.CompareWithExperimentalThread;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.db.AbsoluteRefsSet;

/**
 * Menu item. Triggers a compare with
 * experimental data.
 */
public class CompareWithExperimentalMenuItem  extends JMenuItem implements RendererSelectionComponentToolsMenuItem {

	public CompareWithExperimentalMenuItem(){
		super();
	}
	
	
	public void launchTool(RendererToolsContext context,
			AbsoluteRefsSet selectedRefs) {
		ArcDicProvider dicProvider=ArcDicResourceProvider.INSTANCE;
		JanisReadWriteConnections rwConnections=context.getRwConnections();
		RendererSelectionComponent  selectionComponent=context.getSelectionComponent();
		CompareNotificationOutput notificationOutput = new CompareNotificationOutput();
		// Shown before the thread starts, so notifications posted by the listener reach a window
		// that is already visible.
		notificationOutput.setVisible(true);
		CompareGUIListener listener = new CompareGUIListener(selectionComponent, notificationOutput);
		CompareWithExperimentalThread  compareThread = new CompareWithExperimentalThread(rwConnections, dicProvider, listener);
		// A fresh dialog, listener and thread are made on every launch; this menu item holds no
		// reference to them afterwards.
		compareThread.start(selectedRefs);
		
	}

}

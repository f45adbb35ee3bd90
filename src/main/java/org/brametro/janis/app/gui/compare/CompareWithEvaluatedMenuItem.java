/*
 * Tools-menu entry that compares the selected references with evaluated data. launchTool opens a
 * new progress dialog, joins it and the context's selection component in a CompareGUIListener, and
 * passes that listener, the context's read-write connections and the dictionary provider instance
 * to a CompareWithEvaluatedThread, which is started on the selected references.
 */
package org.brametro.janis.app.gui.compare;

import javax.swing.JMenuItem;

import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererSelectionComponentToolsMenuItem;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsContext;
import org.brametro.janis.compare.CompareWithEvaluatedThread;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.db.AbsoluteRefsSet;

/**
 * Menu item. Triggers a compare with
 * evaluated data.
 */
public class CompareWithEvaluatedMenuItem extends JMenuItem implements RendererSelectionComponentToolsMenuItem {

	public CompareWithEvaluatedMenuItem(){
		super();
	}
	
	
	public void launchTool(RendererToolsContext context,
			AbsoluteRefsSet selectedRefs) {
		ArcDicProvider dicProvider=ArcDicResourceProvider.INSTANCE;
		JanisReadWriteConnections rwConnections=context.getRwConnections();
		RendererSelectionComponent  selectionComponent=context.getSelectionComponent();
		CompareNotificationOutput notificationOutput = new CompareNotificationOutput();
		// The dialog is made visible before the thread is started, so it is already on screen when
		// the first notification arrives.
		notificationOutput.setVisible(true);
		CompareGUIListener listener = new CompareGUIListener(selectionComponent, notificationOutput);
		CompareWithEvaluatedThread compareThread = new CompareWithEvaluatedThread(rwConnections, dicProvider, listener);
		// Each launch builds its own dialog, listener and thread; none of them is kept or reused
		// between launches.
		compareThread.start(selectedRefs);
		
	}

}

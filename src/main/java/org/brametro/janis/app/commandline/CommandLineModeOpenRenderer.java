/*
 * Opens the given refs directly in a renderer window. Before any GUI work, launchMode opens one
 * connection for each connection id found at the first level of the refs, wraps each in a cache
 * and adds it to a shared multiplexer, exiting with an options error if any connection fails. The
 * event-thread task then builds the renderer over that multiplexer, opens the refs, shows all plot
 * producers and records the window as the main frame.
 */
package org.brametro.janis.app.commandline;

import java.awt.Frame;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.brametro.janis.app.gui.renderer.Renderer;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.connection.store.JanisCachedReadConnection;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.RelativesRefsSet;
import org.brametro.janis.view.ProducerBit;

public class CommandLineModeOpenRenderer extends CommandLineMode {
	
	private RelativesRefsSet refsSet;
	private Frame mainFrame;

    public CommandLineModeOpenRenderer(String[] launchingArgs) {
		super(launchingArgs);
	}
	
	public void setRefsSet(RelativesRefsSet refsSet) {
		this.refsSet = refsSet;
	}
	
	@Override
	protected boolean checkOptions() {
		return true;
	}
	
	@Override
	protected LaunchStatus launchMode() {
        if (refsSet.isEmpty()) {
            System.err.println("Can't open empty refs");
            return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
        }
		
        if (options.isVerbose()) {
        	System.out.println("Opening " + refsSet.toShortString());
        }

		// Final so the event-thread task can use it; it is filled completely before that task is
		// queued.
		final JanisReadConnectionsMux readConnections = new JanisReadConnectionsMux();
		// Connection ids are the first level of the refs.
		JanisIdSet connectionIdsSet = refsSet.getIds(0);
		Iterator<JanisId> it = connectionIdsSet.iterator();
		while (it.hasNext()) {
			// The cast relies on every first-level id being a connection id.
			JanisConnectionId connId = (JanisConnectionId) it.next();
			JanisReadConnection conn = openConnection(connId);
			if (conn == null) {
				return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
			}
            JanisCachedReadConnection cachedConn = new JanisCachedReadConnection(conn);
            readConnections.addReadConnection(cachedConn);
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setupForGui();
								
				final Renderer renderer = new Renderer(readConnections);
				
		        renderer.openRefs(refsSet);
		        renderer.getSelectionComponent().showAll(ProducerBit.PLOT_PRODUCER_BIT);
				renderer.setVisible(true);
				
				// Until this runs, getMainFrame returns null.
				mainFrame = renderer;
			}
        });
		return LaunchStatus.KEEP_RUNNING;
	}
	
	@Override
	public Frame getMainFrame() {
		return mainFrame;
	}

}

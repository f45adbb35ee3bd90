/*
 * Starts the interactive browser. launchMode queues all GUI work on the Swing event thread and
 * returns KEEP_RUNNING at once, so the process stays alive after the launcher returns. On that
 * thread it prepares the GUI, runs the optional update check, shows the browser, connects the
 * databases from settings, selects the first database tree and logs the start-up time.
 */
package org.brametro.janis.app.commandline;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.Janis;
import org.brametro.janis.app.gui.browser.Browser;
import org.brametro.janis.connection.pool.JanisConnectionsPool;

/**
 * Launches the GUI browser and connects the configured databases.
 */
public class CommandLineModeGui extends CommandLineMode {

	private static final Logger logger = Logger.getLogger(CommandLineModeGui.class);

	/**
	 * Set only on the event thread once the browser is shown, so getMainFrame returns null until
	 * then.
	 */
	private Frame mainFrame;
	
    public CommandLineModeGui(String[] launchingArgs) {
		super(launchingArgs);
	}

	@Override
	protected boolean checkOptions() {
		return true;
	}
	
	@Override
	protected LaunchStatus launchMode() {
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				setupForGui();
				liveUpdate();
				
				// Creates and shows the Browser.
				Browser browser = new Browser();
				browser.initialSettings();
				browser.getFrame().setVisible(true);
				// connect databases
				JanisConnectionsPool.getInstance().initFromSettings(true);
				// Open the first tree.
				browser.initialDatabaseTreeSelection();
				
				mainFrame = browser.getFrame();

				// Measured from the inherited startTime, so the time the task waited in the event
				// queue is included.
				long startingTime = System.currentTimeMillis() - startTime;
				logger.info("JANIS started in " + startingTime + " ms");
			}
		});

		return LaunchStatus.KEEP_RUNNING;
	}
	
	@Override
	public Frame getMainFrame() {
		return mainFrame;
	}

    /**
     * Checks for a JANIS update if automatic live update is enabled.
     */
	private void liveUpdate() {
		// Any failure, even an Error, is logged and swallowed, so a failed update check never
		// stops the browser from opening.
		try {
			boolean autoLiveUpdate = JanisSettings.getInstance().getBoolean("live_update.auto");
			if (autoLiveUpdate) {
				Janis.checkUpdate(false);
			}
		} catch (Throwable t) {
			logger.error("Update : EXCEPTION !", t);
			t.printStackTrace();
		}
	}

}

/*
 * Opens one or more files named on the command line in the GUI, with automatic format detection.
 * launchMode first checks, on the calling thread, that every argument names an existing, readable
 * regular file, and stops at the first bad one. Only then does it queue the GUI work on the Swing
 * event thread and return KEEP_RUNNING. The queued task connects the databases from settings and
 * waits for those connections before opening the files.
 */
package org.brametro.janis.app.commandline;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.brametro.janis.app.gui.database.OpenFile;
import org.brametro.janis.app.gui.database.OpenFileException;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.format.auto.AUTO_FormatId;

public class CommandLineModeOpenFiles extends CommandLineMode {

	/**
	 * The mode-specific arguments, each taken as a file path.
	 */
	private final LinkedList<String> args;
	
	public CommandLineModeOpenFiles(String[] launchingArgs, LinkedList<String> specificArgs) {
		super(launchingArgs);
		args = specificArgs;
	}
	
	@Override
	protected boolean checkOptions() {
		
		if (args.size() < 1) {
			System.err.println("At least one file should be specified");
			return false;
		}
		return true;
	}

	@Override
	protected LaunchStatus launchMode() {
		
		final List<File> selectedFiles = new ArrayList<File>();
		for (String arg : args) {
			File f = new File(arg);
			
			// Checks run in the order existence, regular file, readability, so the error message
			// names the first problem found and later arguments are not examined.
			if (! f.exists()) {
				System.err.println("File not found : " + f);
				return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
			}
			if (! f.isFile()) {
				System.err.println("Not a file : " + f);
				return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
			}
			if (! f.canRead()) {
				System.err.println("Cannot read : " + f);
				return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
			}
			
			selectedFiles.add(f);
		}
		if (selectedFiles.isEmpty()) {
			System.err.println("At least one file should be specified");
			return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
		}


		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					setupForGui();
					
					if (options.isVerbose()) {
						System.out.println("Connecting database(s)...");
					}
					JanisConnectionsPool.getInstance().initFromSettings(true);
					// Waiting here, on the event thread, ensures the databases are connected
					// before any file is opened.
					JanisConnectionsPool.getInstance().waitForConnections();
	
					if (options.isVerbose()) {
						switch (selectedFiles.size()) {
						case 0:
							throw new IllegalStateException("selectedFiles must not be empty");
						case 1:
							System.out.println("Opening " + selectedFiles.get(0));
							break;
						default:
							System.out.println("Opening " + selectedFiles.size() + " files:");
							for (File f : selectedFiles) {
								System.out.println("  " + f);
							}
							break;
						}
					}
	
					OpenFile openFile = new OpenFile(null, new OpenFile.NewRendererStrategy());
					openFile.open(selectedFiles, AUTO_FormatId.INSTANCE);
					
				} catch (OpenFileException e) {
					e.printStackTrace();
				}
			}
		});
		return LaunchStatus.KEEP_RUNNING;
	}

	@Override
	public Frame getMainFrame() {
		return null;
	}
}

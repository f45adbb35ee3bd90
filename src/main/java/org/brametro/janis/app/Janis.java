package org.brametro.janis.app;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.SettingsKeys;
import org.brametro.janis.app.commandline.CommandLineMode;
import org.brametro.janis.app.commandline.CommandLineModeGui;
import org.brametro.janis.app.commandline.CommandLineModeList;
import org.brametro.janis.app.commandline.CommandLineModeOpenFiles;
import org.brametro.janis.app.commandline.CommandLineModeOpenRenderer;
import org.brametro.janis.app.commandline.LaunchStatus;
import org.brametro.janis.app.gui.help.HelpViewer;
import org.brametro.janis.app.gui.help.HelpViewerExternalBrowser;
import org.brametro.janis.database.UnknownJanisIdException;
import org.brametro.janis.db.RefsParser;
import org.brametro.janis.db.RelativesRefsSet;

import update.UpdateException;
import update.starter.UpdateConfirmDialog;
import update.starter.UpdateStarter;

/**
 * The program's start: parses the command line, picks one of the four modes (browser, list,
 * open files, open refs) and launches it.
 */
public class Janis {

	private static final Logger logger = Logger.getLogger(Janis.class);

	/** name of the application for the update starter (its local files are named after it) */
	private static final String UPDATE_APP_NAME = "janis";

	/** the launched mode */
	public static CommandLineMode currentMode;

	/**
	 * Created on the first showHelp call.
	 */
	private static HelpViewer helpViewer;

	private Janis() {
	}

	public static void main(String[] args) {
		LaunchStatus status = start(args);
		// With KEEP_RUNNING, main returns without exiting, so the JVM lives on while the window
		// threads run.
		if (status != LaunchStatus.KEEP_RUNNING) {
			System.exit(status.getExitStatus());
		}
	}

	/**
	 * Parses the command line, builds and launches the mode.
	 *
	 * @return the status of the launched mode (KEEP_RUNNING while its windows are open)
	 */
	public static LaunchStatus start(String[] args) {
		CommandLineMode.Options options;
		try {
			// Options reports bad arguments by throwing IllegalArgumentException. Usage then goes
			// to stderr.
			options = new CommandLineMode.Options(args);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			CommandLineMode.Options.printUsage(System.err);
			return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
		}
		if (options.isHelp()) {
			CommandLineMode.Options.printUsage(System.out);
			return LaunchStatus.EXIT_STATUS_OK;
		}

		// Settings are set up only after parsing, so the help text and option errors need no
		// settings.
		JanisSettingsInitializer.setupSettings();

		CommandLineMode mode;
		switch (options.getMode()) {
		case LIST: {
			RelativesRefsSet refsSet = parseRefs(options);
			if (refsSet == null) {
				return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
			}
			// The mode keeps the raw arguments. checkUpdate later passes them on through
			// getLaunchingArgs.
			CommandLineModeList listMode = new CommandLineModeList(args);
			listMode.setRefsSet(refsSet);
			mode = listMode;
			break;
		}
		case OPEN_FILES:
			mode = new CommandLineModeOpenFiles(args, options.getFiles());
			break;
		case OPEN_REFS: {
			RelativesRefsSet refsSet = parseRefs(options);
			if (refsSet == null) {
				return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
			}
			CommandLineModeOpenRenderer rendererMode = new CommandLineModeOpenRenderer(args);
			rendererMode.setRefsSet(refsSet);
			mode = rendererMode;
			break;
		}
		case GUI:
		// Any mode not listed above falls back to the browser.
		default:
			mode = new CommandLineModeGui(args);
			break;
		}
		// Set before launch, so an update check made while launching already sees the mode.
		currentMode = mode;
		return mode.launch();
	}

	/**
	 * @return the refs of the command line, null (message printed) when an id is unknown or badly formed
	 */
	private static RelativesRefsSet parseRefs(CommandLineMode.Options options) {
		try {
			return RefsParser.parseRelativesRefsSet(options.getRefsArgs().iterator());
		} catch (UnknownJanisIdException | IllegalArgumentException e) {
			System.err.println(e.getMessage());
			return null;
		}
	}

	/**
	 * Shows the help for a component, or the help index when the component is null.
	 */
	public static void showHelp(Component component) {
		// The lock covers only the lazy creation; the viewer is used outside it.
		synchronized (Janis.class) {
			if (helpViewer == null) {
				helpViewer = new HelpViewerExternalBrowser();
			}
		}
		if (component == null) {
			helpViewer.showHelpIndex();
		} else {
			helpViewer.showHelp(component);
		}
	}

	/**
	 * Asks the update server (setting live_update.url) whether a newer version is available; the
	 * user confirms, then the updater is launched and the program ends.
	 *
	 * @param force true to check now, false to respect the delay the user chose last time
	 */
	public static void checkUpdate(boolean force) throws UpdateException {
		String urlStr = JanisSettings.getInstance().getString(SettingsKeys.LIVE_UPDATE_URL);
		// A missing or blank setting disables the check.
		if ((urlStr == null) || (urlStr.trim().length() == 0)) {
			logger.info("No update URL (" + SettingsKeys.LIVE_UPDATE_URL + ") : no update check");
			return;
		}
		URL updateFolderUrl;
		try {
			// the update conf file is resolved in this folder
			updateFolderUrl = new URL(urlStr.endsWith("/") ? urlStr : urlStr + "/");
		} catch (MalformedURLException e) {
			throw new UpdateException("Malformed update URL [" + urlStr + "]");
		}
		// Without a launched mode, an empty argument list is passed to the update starter.
		String[] appArgs = (currentMode == null) ? new String[0] : currentMode.getLaunchingArgs();
		UpdateStarter updateStarter = new UpdateStarter(UpdateConfirmDialog.class);
		int result = updateStarter.checkUpdate(UPDATE_APP_NAME, appArgs, force, updateFolderUrl);
		switch (result) {
		case UpdateStarter.UPDATE_STARTED:
			// the updater replaces the program's files once the program has exited
			logger.info("Update started : exiting");
			// The process ends here, so this call never returns in this case.
			System.exit(LaunchStatus.EXIT_STATUS_OK.getExitStatus());
			break;
		case UpdateStarter.NO_UPDATE_NEEDED:
			logger.info("Update : no update needed");
			break;
		// Every other result of checkUpdate is treated as postponed.
		default:
			logger.info("Update : postponed");
			break;
		}
	}
}

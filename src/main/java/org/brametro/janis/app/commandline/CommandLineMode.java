package org.brametro.janis.app.commandline;

import java.awt.Frame;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.brametro.bugreport.client.ErrorHandlerDialog;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.SettingsKeys;
import org.brametro.janis.Versions;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.pool.JanisConnectionsPool;

/**
 * One way of launching the program (browser, list, open files, open refs). The command line is
 * parsed into {@link Options}; <code>launch()</code> checks the options of the mode then runs it.
 */
public abstract class CommandLineMode {

	/**
	 * Options are parsed in the constructor, so a bad command line fails when the mode object is
	 * built, before launch().
	 */
	private static final Logger logger = Logger.getLogger(CommandLineMode.class);

	/** The four launching modes */
	public enum Mode {
		/** the browser (main window) */
		GUI,
		/** prints the connections, or the children of one ref */
		LIST,
		/** opens data files in a data window */
		OPEN_FILES,
		/** opens refs in a data window */
		OPEN_REFS
	}

	/**
	 * The command line options:
	 * <pre>
	 *   (none)                       the browser
	 *   -l [-o FILE|-] [REFS]        list mode (-o - writes to standard output)
	 *   -f FILE...                   opens the files in a data window
	 *   -r REFS                      opens the refs in a data window
	 *   -v                           verbose
	 *   -h                           help
	 * </pre>
	 * REFS are the ids of each level (connection, datatype, dataset, category, material,
	 * reaction, data...), one per argument; "#" stands for any id and "!" separates two refs.
	 */
	public static class Options {
		private Mode mode = Mode.GUI;
		private String outputStr = null;
		private boolean verbose = false;
		private boolean help = false;
		private final List<String> refsArgs = new ArrayList<String>();
		private final LinkedList<String> files = new LinkedList<String>();

		/**
		 * @throws IllegalArgumentException on an unknown option, a missing option value or two modes
		 */
		public Options(String[] args) {
			// Set by the first -l, -f or -r, so any second one throws, even the same option given
			// twice.
			boolean modeSet = false;
			List<String> rest = new ArrayList<String>();
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				if ("-o".equals(arg)) {
					if (i + 1 >= args.length) {
						throw new IllegalArgumentException("Option -o needs a file name (or - for standard output)");
					}
					// The value is taken with ++i, so "-o -" keeps "-" as the value and a value
					// starting with "-" is never read as an option.
					outputStr = args[++i];
				} else if ("-v".equals(arg) || "--verbose".equals(arg)) {
					verbose = true;
				} else if ("-h".equals(arg) || "--help".equals(arg)) {
					help = true;
				} else if ("-l".equals(arg) || "--list".equals(arg)
						|| "-f".equals(arg) || "--files".equals(arg)
						|| "-r".equals(arg) || "--refs".equals(arg)) {
					if (modeSet) {
						throw new IllegalArgumentException("Only one of -l, -f and -r can be given");
					}
					modeSet = true;
					// Only the six exact mode strings reach here: "-l" and "--list" give LIST,
					// "-f" and "--files" OPEN_FILES, "-r" and "--refs" OPEN_REFS.
					mode = arg.startsWith("-l") || arg.startsWith("--l") ? Mode.LIST
							: (arg.startsWith("-f") || arg.startsWith("--f") ? Mode.OPEN_FILES : Mode.OPEN_REFS);
				} else if ("--".equals(arg)) {
					// Everything after "--" is positional, even if it starts with "-": "-f --
					// -x.dat" opens the file "-x.dat". The loop leaves i at args.length, so the
					// outer loop ends too.
					for (i++; i < args.length; i++) {
						rest.add(args[i]);
					}
				} else if (arg.startsWith("-") && (arg.length() > 1)) {
					// A lone "-" is not an option (length check) and falls through to the
					// positional arguments.
					throw new IllegalArgumentException("Unknown option " + arg);
				} else {
					rest.add(arg);
				}
			}
			// Positional arguments are only sorted once the whole line is read, because the mode
			// may come after them: "a.dat -f" still opens a.dat.
			if (mode == Mode.OPEN_FILES) {
				files.addAll(rest);
			} else if ((mode == Mode.GUI) && !rest.isEmpty()) {
				// The browser takes no positional arguments; only the first extra one is named in
				// the message.
				throw new IllegalArgumentException("Unexpected argument " + rest.get(0)
						+ " (use -f to open files, -r to open refs)");
			} else {
				// LIST and OPEN_REFS keep the positional arguments as refs; LIST may have none.
				refsArgs.addAll(rest);
			}
		}

		public Mode getMode() {
			return mode;
		}

		/**
		 * @return the -o value ("-" is standard output), null when not given
		 */
		public String getOutputStr() {
			return outputStr;
		}

		public boolean isVerbose() {
			return verbose;
		}

		public boolean isHelp() {
			return help;
		}

		/**
		 * @return the arguments giving the refs ("!" separates two refs)
		 */
		public List<String> getRefsArgs() {
			// A read-only view, while getFiles() returns a copy the caller may consume.
			return Collections.unmodifiableList(refsArgs);
		}

		/**
		 * @return the file names of the open files mode
		 */
		public LinkedList<String> getFiles() {
			return new LinkedList<String>(files);
		}

		public static void printUsage(PrintStream ps) {
			ps.println("Usage:");
			ps.println("  " + Versions.getAppName() + "                          opens the browser");
			ps.println("  " + Versions.getAppName() + " -l -o FILE|- [REFS]      lists the connections, or the children of REFS");
			ps.println("  " + Versions.getAppName() + " -f FILE...               opens the files in a data window");
			ps.println("  " + Versions.getAppName() + " -r REFS                  opens the refs in a data window");
			ps.println("Options:");
			ps.println("  -o FILE   output of the list mode (- for the standard output)");
			ps.println("  -v        verbose");
			ps.println("  -h        this help");
			ps.println("REFS: ids of connection, datatype, dataset, category, material, reaction, data...");
			ps.println("      one per argument, # for any id, ! between two refs");
		}
	}

	/** true once the look and feel and the error dialog are installed */
	private static boolean guiReady = false;

	protected final String[] launchingArgs;

	protected final Options options;

	/** when the mode was built, in ms */
	protected final long startTime;

	public CommandLineMode(String[] launchingArgs) {
		// Taken before the options are parsed, so startTime covers the parsing.
		this.startTime = System.currentTimeMillis();
		// Cloned, so later changes to the caller's array do not show in getLaunchingArgs().
		this.launchingArgs = launchingArgs.clone();
		this.options = new Options(launchingArgs);
	}

	/**
	 * @return true if the options are right for this mode (a message is printed otherwise)
	 */
	protected abstract boolean checkOptions();

	/**
	 * Runs the mode.
	 */
	protected abstract LaunchStatus launchMode();

	/**
	 * @return the main window of the mode, null if none (yet)
	 */
	public abstract Frame getMainFrame();

	/**
	 * Checks the options, then runs the mode.
	 */
	public LaunchStatus launch() {
		if (!checkOptions()) {
			return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
		}
		return launchMode();
	}

	public String[] getLaunchingArgs() {
		return launchingArgs.clone();
	}

	/**
	 * Installs the look and feel of the settings and the error dialog (errors are then shown to
	 * the user, who can send a bug report). Done once.
	 */
	protected void setupForGui() {
		// guiReady is set under the lock before the setup work, so the setup runs at most once,
		// even if it fails, and a concurrent second caller returns without waiting for it.
		synchronized (CommandLineMode.class) {
			if (guiReady) {
				return;
			}
			guiReady = true;
		}
		String laf = JanisSettings.getInstance().getString(SettingsKeys.LOOKANDFEEL);
		try {
			// A missing or blank setting falls back to the system look and feel.
			if ((laf == null) || (laf.trim().length() == 0)) {
				laf = UIManager.getSystemLookAndFeelClassName();
			}
			// A look and feel that cannot be set is only logged; the current one stays.
			UIManager.setLookAndFeel(laf);
		} catch (Exception e) {
			logger.warn("Cannot set look and feel [" + laf + "] : " + e);
		}
		// The error dialog is installed last, so errors raised above go to the log, not to the
		// dialog.
		ErrorHandlerDialog errorDialog = new ErrorHandlerDialog(Versions.getAppName(), Versions.getJanisString(),
				new SettingsApplicationPreferences());
		JanisErrorHandler.setErrorHandler(errorDialog);
	}

	/**
	 * Opens a connection outside the pool.
	 *
	 * @return the connection, null (message printed) when it cannot be opened
	 */
	protected JanisReadConnection openConnection(JanisConnectionId connId) {
		try {
			if (options.isVerbose()) {
				System.out.println("Connecting " + connId.getLabel() + "...");
			}
			return connId.openConnection();
		} catch (JanisConnectionException e) {
			System.err.println("Cannot connect " + connId.getLabel() + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Gets the connection from the pool of the configured connections, connecting it (and adding
	 * it to the pool if unknown) and waiting for it.
	 *
	 * @return the connection, null (message printed) when it cannot be opened
	 */
	protected JanisReadConnection openConnectionFromPool(JanisConnectionId connId) {
		try {
			if (options.isVerbose()) {
				System.out.println("Connecting " + connId.getLabel() + "...");
			}
			// An unknown connection is added to the pool; one known but not connected is connected
			// again; a connected one is used as is.
			int state = JanisConnectionsPool.getState(connId);
			if (state == JanisConnectionsPool.STATE_UNKNOWN) {
				JanisConnectionsPool.add(connId, true, false);
			} else if (state != JanisConnectionsPool.STATE_CONNECTED) {
				JanisConnectionsPool.connect(connId, false);
			}
			// The state is read again because add or connect may leave the connection not
			// connected; the pool's error, if any, goes into the message.
			if (JanisConnectionsPool.getState(connId) != JanisConnectionsPool.STATE_CONNECTED) {
				Throwable t = JanisConnectionsPool.getError(connId);
				System.err.println("Cannot connect " + connId.getLabel() + (t == null ? "" : " : " + t.getMessage()));
				return null;
			}
			return JanisConnectionsPool.getInstance().getConnection(connId);
		} catch (JanisConnectionException e) {
			System.err.println("Cannot connect " + connId.getLabel() + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * The preferences of the error dialog, kept in the settings.
	 */
	private static class SettingsApplicationPreferences implements ErrorHandlerDialog.ApplicationPreferences {

		public ImageIcon getApplicationIcon() {
			// No icon (null) when the image is not among the resources.
			URL url = CommandLineMode.class.getResource("/images/icon.gif");
			return (url == null) ? null : new ImageIcon(url);
		}

		public String getBugReportServerUrlStr() {
			return JanisSettings.getInstance().getString(SettingsKeys.BUG_REPORT_URL);
		}

		public boolean retrievePromptUser() {
			// The setting stores "do not prompt", hence the negation here and in storePromptUser.
			return !JanisSettings.getInstance().getBoolean(SettingsKeys.BUG_REPORT_USER_NOPROMPT);
		}

		public void storePromptUser(boolean promptUser) {
			JanisSettings.getInstance().setBoolean(SettingsKeys.BUG_REPORT_USER_NOPROMPT, !promptUser);
			JanisSettings.getInstance().save();
		}

		public String retrieveUserName() {
			return JanisSettings.getInstance().getString(SettingsKeys.BUG_REPORT_USER_NAME);
		}

		public void storeUserName(String userName) {
			JanisSettings.getInstance().setString(SettingsKeys.BUG_REPORT_USER_NAME, userName);
			JanisSettings.getInstance().save();
		}

		public String retrieveUserEmail() {
			return JanisSettings.getInstance().getString(SettingsKeys.BUG_REPORT_USER_EMAIL);
		}

		public void storeUserEmail(String userEmail) {
			JanisSettings.getInstance().setString(SettingsKeys.BUG_REPORT_USER_EMAIL, userEmail);
			JanisSettings.getInstance().save();
		}
	}
}

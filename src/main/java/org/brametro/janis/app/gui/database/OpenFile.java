package org.brametro.janis.app.gui.database;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.renderer.Renderer;
import org.brametro.janis.app.gui.renderer.RendererTemporaryBases;
import org.brametro.janis.app.gui.tools.JanisFileFilter;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.connection.pool.JanisWritableConnectionsPool;
import org.brametro.janis.database.serialized.SerializedBaseId;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportEvent;
import org.brametro.janis.format.tools.ImportFileParametersFile;
import org.brametro.janis.format.tools.ImportListener;
import org.brametro.janis.format.tools.ImportParameters;
import org.brametro.janis.format.tools.ImportParametersChecker;
import org.brametro.janis.ui.renderer.RendererState;
import org.brametro.janis.ui.renderer.RendererStateXStreamHelper;
import org.brametro.janis.xml.JANISXStreamConfig;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.tools.FileToolbox;

/**
 * Opens files in a data window. A saved data window (.jns) is restored in a new window; data files
 * (ENDF, EXFOR...) are read into a temporary base of the window, removed when the window closes.
 */
public class OpenFile {

	private static final Logger logger = Logger.getLogger(OpenFile.class);

	/** settings key of the last folder */
	private static final String LAST_REP_KEY = "open.last_rep";

	/**
	 * Which data window the data files are opened in.
	 */
	public static abstract class RendererStrategy {
		/**
		 * @return the window to open the data files in (shown)
		 */
		public abstract Renderer getRenderer();
	}

	/**
	 * Opens the data files in a new data window (made at the first need).
	 */
	public static class NewRendererStrategy extends RendererStrategy {
		/**
		 * Made on the first call only, so repeated opens through this strategy share one window,
		 * and no window is made if no data file is read.
		 */
		private Renderer renderer = null;

		@Override
		public Renderer getRenderer() {
			if (renderer == null) {
				renderer = new Renderer();
				renderer.setVisible(true);
			}
			return renderer;
		}
	}

	/**
	 * Opens the data files in a given data window.
	 */
	public static class ExistingRendererStrategy extends RendererStrategy {
		private final Renderer renderer;

		public ExistingRendererStrategy(Renderer renderer) {
			this.renderer = renderer;
		}

		@Override
		public Renderer getRenderer() {
			return renderer;
		}
	}

	/** Counts the errors of an import */
	private static class ImportErrors implements ImportListener {
		private final List<String> messages = new ArrayList<String>();

		public void onImportEvent(ImportEvent e) {
			if ((e.getType() == ImportEvent.IMPORT_ERROR) && (e.getMessage() != null)) {
				messages.add(String.valueOf(e.getMessage()));
			}
			// An unsuccessful end always adds a message, so the open fails even if no error
			// message was sent.
			if ((e.getType() == ImportEvent.IMPORT_END) && (e.getEndResult() != null)
					&& (e.getEndResult().getImportResultCode() != ImportEvent.EndResult.IMPORT_RESULT_SUCCESS)) {
				messages.add("import not achieved");
			}
		}
	}

	private final Component parent;

	private final RendererStrategy strategy;

	/**
	 * @param parent the component the dialogs are shown over (may be null)
	 */
	public OpenFile(Component parent, RendererStrategy strategy) {
		this.parent = parent;
		this.strategy = strategy;
	}

	/**
	 * Lets the user choose files, then opens them.
	 */
	public void chooseAndOpen(boolean multiSelectionEnabled) throws OpenFileException {
		List<File> files = chooseFiles(multiSelectionEnabled);
		if (files != null) {
			open(files, org.brametro.janis.format.auto.AUTO_FormatId.INSTANCE);
		}
	}

	/**
	 * Lets the user choose files to open (data files or saved data windows).
	 *
	 * @return the files chosen, null if the user canceled
	 */
	public List<File> chooseFiles(boolean multiSelectionEnabled) {
		JFileChooser fc = new JFileChooser();
		fc.setName("OpenFileDialog");
		fc.setDialogTitle("Open");
		fc.setMultiSelectionEnabled(multiSelectionEnabled);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.addChoosableFileFilter(JanisFileFilter.XMLSTATE_FILE_FILTER);
		// All files are accepted by default; the saved-window filter is only offered as a choice.
		fc.setFileFilter(fc.getAcceptAllFileFilter());
		JanisSettings.getInstance().restoreJFileChooserState(LAST_REP_KEY, fc);
		if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			Trace.user.info("OpenFile : canceled");
			return null;
		}
		// With single selection, getSelectedFiles is not used.
		File[] files = multiSelectionEnabled ? fc.getSelectedFiles() : new File[] { fc.getSelectedFile() };
		// The folder is remembered only when the user approved the dialog.
		JanisSettings.getInstance().storeJFileChooserState(LAST_REP_KEY, fc);
		JanisSettings.getInstance().save();
		return Arrays.asList(files);
	}

	/**
	 * Opens the files: the saved data windows each in a new window, the data files read with the
	 * format (AUTO for detection) into one temporary base.
	 */
	public void open(List<File> files, FormatId formatId) throws OpenFileException {
		if ((files == null) || files.isEmpty()) {
			throw new OpenFileException("No file to open");
		}
		List<File> sessions = new ArrayList<File>();
		List<File> dataFiles = new ArrayList<File>();
		FileFilter sessionFilter = JanisFileFilter.XMLSTATE_FILE_FILTER;
		for (File f : files) {
			// Every file is checked before anything opens, so one unreadable file stops the whole
			// open.
			if (!f.isFile() || !f.canRead()) {
				throw new OpenFileException("Cannot read " + f);
			}
			if (sessionFilter.accept(f)) {
				sessions.add(f);
			} else {
				dataFiles.add(f);
			}
		}
		// Saved windows open first; a failing one throws before any data file is read.
		for (File session : sessions) {
			openSession(session);
		}
		if (!dataFiles.isEmpty()) {
			openDataFiles(dataFiles, formatId);
		}
	}

	/**
	 * Restores a saved data window in a new window.
	 */
	private void openSession(File file) throws OpenFileException {
		Trace.user.info("OpenFile : session " + file);
		InputStream is = null;
		try {
			// The writable pool over the shared read connections collects the nodes the saved
			// state refers to; they are passed on to the new window.
			JanisReadConnectionsMux mux = new JanisReadConnectionsMux();
			mux.addReadConnections(JanisConnectionsPool.getInstance());
			JanisWritableConnectionsPool rwConnections = new JanisWritableConnectionsPool(mux);
			is = new FileInputStream(file);
			RendererState state = (RendererState) RendererStateXStreamHelper.unmarshal(
					JANISXStreamConfig.buildXStream(), is, new JanisXMLContext(), rwConnections);
			Collection<JanisNode> nodes = rwConnections.getJanisNodes();
			Renderer renderer = new Renderer(state, JanisConnectionsPool.getInstance(), new RendererTemporaryBases(), nodes);
			renderer.setVisible(true);
		} catch (IOException e) {
			throw new OpenFileException("Cannot read " + file + " : " + e.getMessage(), e);
		} catch (JanisConnectionException e) {
			throw new OpenFileException("Cannot restore " + file + " : " + e.getMessage(), e);
		} catch (RuntimeException e) {
			logger.error("openSession", e);
			throw new OpenFileException("Cannot restore " + file + " : " + e, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.warn("Cannot close " + file);
				}
			}
		}
	}

	/**
	 * @return the name given to the base of the files: the name of the first one, without its
	 *         extension
	 */
	static String baseNameFor(List<File> files) {
		String name = FileToolbox.getFilenameWithoutExtension(files.get(0));
		// For example, a.endf, b.endf and c.endf give "a (+2)". The list must not be empty.
		return (files.size() > 1) ? name + " (+" + (files.size() - 1) + ")" : name;
	}

	/**
	 * Reads the data files into a new temporary base and opens it in the window of the strategy.
	 */
	private void openDataFiles(List<File> files, FormatId formatId) throws OpenFileException {
		Trace.user.info("OpenFile : " + files.size() + " data file(s), format " + formatId.code());
		String name = baseNameFor(files);
		File folder;
		try {
			// createTempFile reserves a unique name, and the file is then swapped for a folder of
			// that name.
			folder = File.createTempFile("janis_open_", "");
			if (!folder.delete() || !folder.mkdirs()) {
				throw new IOException("cannot create folder " + folder);
			}
		} catch (IOException e) {
			throw new OpenFileException("Cannot create a temporary base : " + e.getMessage(), e);
		}
		// the base is created by the import in a folder that does not exist yet; the folder
		// around it also keeps the import log, and goes when the window is closed
		SerializedBaseId baseId = new SerializedBaseId(name, new File(folder, "base"), true);

		ImportParameters parameters = new ImportParameters();
		parameters.setCommonFormat(formatId);
		for (File f : files) {
			parameters.addFile(new ImportFileParametersFile(f));
		}
		parameters.setBaseId(baseId);
		// Formats that need an evaluation get the base name; other formats use "exfor".
		parameters.setCommonEvaluationsName(formatId.needEvaluation() ? name : "exfor");
		parameters.setLogPath(folder.getAbsolutePath());
		String problems = new ImportParametersChecker().check(parameters);
		if (problems != null) {
			// The folder is removed whenever the open fails, so a failed open leaves nothing on
			// disk.
			if (!FileToolbox.deleteRecursively(folder)) {
				logger.warn("Cannot delete " + folder);
			}
			throw new OpenFileException(problems);
		}

		Import engine = new Import();
		engine.setParameters(parameters);
		ImportErrors errors = new ImportErrors();
		engine.addListener(errors);
		Cursor oldCursor = (parent == null) ? null : parent.getCursor();
		if (parent != null) {
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		// The import runs on the calling thread and blocks it; the cursor is restored even if run
		// throws.
		try {
			engine.run();
		} finally {
			if (parent != null) {
				parent.setCursor(oldCursor);
			}
		}
		// An open fails on either the engine result or any collected message.
		if (!engine.wasSuccessfull() || !errors.messages.isEmpty()) {
			if (!FileToolbox.deleteRecursively(folder)) {
				logger.warn("Cannot delete " + folder);
			}
			StringBuilder sb = new StringBuilder("Cannot read ").append(name);
			for (String m : errors.messages) {
				sb.append('\n').append(m);
			}
			throw new OpenFileException(sb.toString());
		}

		// The window is asked for only after a successful import, so a failed read never opens an
		// empty new window.
		Renderer renderer = strategy.getRenderer();
		// From here on, the window holds the folder and this class no longer deletes it.
		renderer.getTemporaryBases().addBase(baseId, folder);
		renderer.openTemporaryBase(baseId);
	}
}

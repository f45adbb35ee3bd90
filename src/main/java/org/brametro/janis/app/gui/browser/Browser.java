/*
 * Runs the main window: a lazily read tree of the pool's connections, a chart of the selected
 * category, and menus that open the other screens. The constructor builds the components with
 * applyingSettings raised, so listeners that fire while building write no settings. The caller
 * then runs initialSettings and initialDatabaseTreeSelection. Each unread tree node holds a
 * LOADING placeholder child, and ensureExplored swaps it for the children read from the pool when
 * the node is first expanded or walked. Pool events keep the connection nodes sorted and
 * relabelled and retry a saved selection. Chart events update the status line and the saved
 * cursor.
 */
package org.brametro.janis.app.gui.browser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.browser.chartview.ChartView;
import org.brametro.janis.app.gui.browser.chartview.ChartViewEvent;
import org.brametro.janis.app.gui.browser.chartview.ChartViewListener;
import org.brametro.janis.app.gui.browser.chartview.EvaluationRenderer;
import org.brametro.janis.app.gui.connection.ConnectionChooserComponent;
import org.brametro.janis.app.gui.connection.ConnectionExceptionDialog;
import org.brametro.janis.app.gui.connection.tools.ConnectionIdToolsBuilder;
import org.brametro.janis.app.gui.connection.wizard.ConnectionWizard;
import org.brametro.janis.app.gui.connection.wizard.ConnectionWizardDVD;
import org.brametro.janis.app.gui.database.ImportDialog;
import org.brametro.janis.app.gui.database.OpenFile;
import org.brametro.janis.app.gui.database.OpenFileException;
import org.brametro.janis.app.gui.database.wizard.ImportWizard;
import org.brametro.janis.app.gui.help.HelpMenu;
import org.brametro.janis.app.gui.renderer.Renderer;
import org.brametro.janis.app.gui.search.SearchesMenu;
import org.brametro.janis.app.gui.search.SearchesResultsOpenStrategy;
import org.brametro.janis.app.gui.settings.SettingsFrame;
import org.brametro.janis.app.gui.tools.MemoryMonitorDialog;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdFactory;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.connection.pool.JanisConnectionsPoolListener;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.minimaterials.MiniMaterial;
import org.brametro.janis.database.minimaterials.colormodes.ColorMode;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.RelativesRefsSet;
import org.brametro.janis.format.auto.AUTO_FormatId;
import org.brametro.tools.Frames;

/**
 * The main window of JANIS: the tree of the connected databases on the left, the chart of
 * nuclides of the category selected in the tree on the right, and the menus reaching the
 * screens of the program (open files, import, bases, searches, settings, help).
 * <p>
 * The tree shows connections, data types, data sets, categories and materials; its levels are
 * read from the connections pool when they are first expanded. Selecting a category shows its
 * chart; choosing a material (double click or Enter), in the tree or in the chart, opens it in a
 * data window ({@link Renderer}).
 * </p>
 * <p>
 * Settings: <code>browser.*</code> (divider, chart display, recent files and bases, default
 * base), <code>chart.zoom</code> (the cell size as a multiple of 25 pixels),
 * <code>chart.cursor.*</code>, <code>chart.color.*</code> (through {@link Preferences}) and
 * <code>databasetree.*</code> (selection restored at start).
 * </p>
 */
public class Browser implements JanisConnectionsPoolListener, ChartViewListener {

	private static final Logger logger = Logger.getLogger(Browser.class);

	public static final String TITLE = "JANIS";

	/** Level of the categories in the refs (connection, data type, data set, category). */
	private static final int CATEGORY_LENGTH = 4;

	/** Level of the materials, the leaves of the tree. */
	private static final int MATERIAL_LENGTH = 5;

	/** Cell size of a zoom of 1.0 (chart.zoom). */
	private static final int ZOOM_UNIT = 25;

	/** Entries kept in the recent files and recent bases menus. */
	private static final int RECENTS_MAX = 8;

	private static final String KEY_RECENTS = "browser.recents";
	private static final String KEY_LAST_BASES = "browser.last_bases";
	private static final String KEY_DIVIDER = "browser.divider_location";
	private static final String KEY_CHART_HEADER = "browser.chart_header";
	private static final String KEY_CHART_GRID = "browser.chart_grid";
	private static final String KEY_CHART_MAGIC_LINES = "browser.chart_magic_lines";
	private static final String KEY_CHART_DRIP_LINES = "browser.chart_drip_lines";
	private static final String KEY_DEFAULT_BASE_LOAD = "browser.default_base.load";
	private static final String KEY_DEFAULT_BASE_PATH = "browser.default_base.path";
	private static final String KEY_ZOOM = "chart.zoom";
	private static final String KEY_CURSOR_Z = "chart.cursor.z";
	private static final String KEY_CURSOR_N = "chart.cursor.n";
	private static final String KEY_RESTORE_SELECTION = "databasetree.restore_selection";
	/**
	 * Entry i is the setting for refs level i (connection label, then codes), so saveSelection and
	 * initialDatabaseTreeSelection walk this array in step with the refs.
	 */
	private static final String[] KEYS_LAST_SELECTION = { "databasetree.last.connection",
			"databasetree.last.datatype", "databasetree.last.dataset", "databasetree.last.category" };

	/**
	 * A node of the databases tree: its refs (empty for the root) and whether its children were
	 * read.
	 */
	static class TreeEntry {
		private final AbsoluteRefs refs;
		private final JanisId id;
		/**
		 * Not final because connectionStateChanged rewrites it with the state suffix; toString
		 * returns it, and that is what the tree shows for the node.
		 */
		private String label;
		/**
		 * True once the placeholder has been replaced by the real children. Reset when the
		 * connection's state changes, so the next expansion reads them again. Material leaves are
		 * created already explored.
		 */
		private boolean explored;

		TreeEntry(AbsoluteRefs refs, JanisId id, String label) {
			this.refs = refs;
			this.id = id;
			this.label = label;
		}

		AbsoluteRefs getRefs() {
			return refs;
		}

		JanisId getId() {
			return id;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/** Placeholder child of a node not yet explored, so it shows as expandable. */
	private static final String LOADING = "...";

	private final JFrame frame;
	private final DefaultMutableTreeNode rootNode;
	private final DefaultTreeModel treeModel;
	private final JTree databaseTree;
	private final ChartView chartView;
	private final JScrollPane chartScrollPane;
	private final ZoomPanel zoomPanel;
	private final JComboBox jComboBoxColorMode;
	private final JCheckBox jCheckBoxHeader;
	private final JCheckBox jCheckBoxGrid;
	private final JCheckBox jCheckBoxMagicLines;
	private final JCheckBox jCheckBoxDripLines;
	private final JLabel jLabelStatus;
	private final JSplitPane splitPane;
	private final JMenu jMenuRecentFiles;
	private final JMenu jMenuRecentBases;
	/**
	 * Set by initialSettings and null before it.
	 */
	private Preferences preferences;

	/** Category whose chart is shown, null if none. */
	private AbsoluteRefs chartCategoryRefs;

	/** Selection to restore once its connection is connected (label, then codes), or null. */
	private String[] pendingSelection;

	/** Whether closing the window ends the program (false in tests). */
	private boolean exitOnClose = true;

	/** Whether the settings are being applied (no saving meanwhile). */
	private boolean applyingSettings;

	public Browser() {
		frame = new JFrame(TITLE);
		frame.setName("Browser");
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// The root's refs are empty and its id is null. The root is hidden, and onTreeSelection
		// ignores entries with empty refs, so it never drives the chart.
		rootNode = new DefaultMutableTreeNode(new TreeEntry(new AbsoluteRefs(), null, "Databases"));
		treeModel = new DefaultTreeModel(rootNode);
		databaseTree = new JTree(treeModel);
		chartView = new ChartView();
		chartScrollPane = new JScrollPane(chartView);
		zoomPanel = new ZoomPanel();
		jComboBoxColorMode = new JComboBox();
		jCheckBoxHeader = new JCheckBox("Header");
		jCheckBoxGrid = new JCheckBox("Grid");
		jCheckBoxMagicLines = new JCheckBox("Magic numbers");
		jCheckBoxDripLines = new JCheckBox("Drip lines");
		jLabelStatus = new JLabel(" ");
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		jMenuRecentFiles = new JMenu("Recent files");
		jMenuRecentBases = new JMenu("Recent bases");
		// the settings are applied by initialSettings(): nothing is saved while building
		applyingSettings = true;
		// The finally lowers the flag even when building fails, so later user changes are still
		// saved.
		try {
			initialize();
		} finally {
			applyingSettings = false;
		}
	}

	// // Public members // //

	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Applies the settings: chart display, zoom, cursor, colors, divider, recent menus; loads the
	 * default base if asked.
	 */
	public void initialSettings() {
		// Raised for the whole method so that setSelected, the zoom and the divider changes below,
		// whose listeners would otherwise store values, leave the settings as read.
		applyingSettings = true;
		try {
			JanisSettings s = JanisSettings.getInstance();
			jCheckBoxHeader.setSelected(getBoolean(KEY_CHART_HEADER, true));
			jCheckBoxGrid.setSelected(getBoolean(KEY_CHART_GRID, false));
			jCheckBoxMagicLines.setSelected(getBoolean(KEY_CHART_MAGIC_LINES, false));
			jCheckBoxDripLines.setSelected(getBoolean(KEY_CHART_DRIP_LINES, true));
			// Applied directly because the item listeners may not fire when a box already has the
			// requested state.
			applyChartFlags();

			// With no setting the zoom is 1.0, giving 25 px. For example 1.5 gives
			// Math.round(37.5) = 38, which is then clamped to ChartView.ZOOM_MIN..ZOOM_MAX before
			// the panel and the chart get it.
			double zoom = s.hasValue(KEY_ZOOM) ? s.getDouble(KEY_ZOOM) : 1.0;
			int cellSize = (int) Math.round(zoom * ZOOM_UNIT);
			cellSize = Math.max(ChartView.ZOOM_MIN, Math.min(ChartView.ZOOM_MAX, cellSize));
			zoomPanel.setZoom(cellSize);
			chartView.setCellSize(cellSize);

			preferences = Preferences.getFromSettings();
			chartView.setBackgroundColor(preferences.getChartColor());
			chartView.setCursorColor(preferences.getCursorColor());
			// Keeps the chart in step with later color edits. Only the chartColor and cursorColor
			// properties are acted on; other properties are ignored.
			preferences.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if ("chartColor".equals(evt.getPropertyName())) {
						chartView.setBackgroundColor((java.awt.Color) evt.getNewValue());
					} else if ("cursorColor".equals(evt.getPropertyName())) {
						chartView.setCursorColor((java.awt.Color) evt.getNewValue());
					}
				}
			});

			if (s.hasValue(KEY_DIVIDER)) {
				splitPane.setDividerLocation(s.getInt(KEY_DIVIDER));
			}
			updateRecentMenus();
			// May add a connection to the pool, and the pool then calls connectionAdded back.
			loadDefaultBase();
		} catch (RuntimeException e) {
			// A bad setting stops the remaining steps of this method but is only logged, so the
			// window still opens.
			logger.error("initialSettings", e);
		} finally {
			applyingSettings = false;
		}
	}

	/**
	 * Selects in the tree the category selected last time (databasetree.last.*), if asked
	 * (databasetree.restore_selection); when its connection is not connected yet, the selection
	 * is made as soon as it is.
	 */
	public void initialDatabaseTreeSelection() {
		if (!getBoolean(KEY_RESTORE_SELECTION, true)) {
			return;
		}
		// The path stops at the first missing or empty key. For example, saved values base, type,
		// "" and cat give just [base, type], and the deeper value is dropped.
		List<String> path = new ArrayList<String>();
		for (String key : KEYS_LAST_SELECTION) {
			String value = JanisSettings.getInstance().hasValue(key) ? JanisSettings.getInstance().getString(key) : "";
			if (value == null || value.length() == 0) {
				break;
			}
			path.add(value);
		}
		if (path.isEmpty()) {
			return;
		}
		// Kept as pending because the connection may still be connecting; applyPendingSelection
		// tries now and again on every pool event until the connection's state has settled.
		pendingSelection = path.toArray(new String[path.size()]);
		applyPendingSelection();
	}

	/**
	 * Whether closing the window ends the program; true by default.
	 */
	public void setExitOnClose(boolean exitOnClose) {
		this.exitOnClose = exitOnClose;
	}

	public JTree getDatabaseTree() {
		return databaseTree;
	}

	public ChartView getChartView() {
		return chartView;
	}

	/**
	 * The category whose chart is shown, null if none.
	 */
	public AbsoluteRefs getChartCategoryRefs() {
		return chartCategoryRefs;
	}

	/**
	 * Selects a node of the tree by its refs, reading the levels on the way; false if a level
	 * is missing.
	 */
	public boolean selectRefs(AbsoluteRefs refs) {
		// Starts at the root and reads each level from the pool on the way, which can block on the
		// database. A level whose connection is not connected is left with no children, so the
		// lookup fails and false is returned.
		DefaultMutableTreeNode node = rootNode;
		for (int level = 0; level < refs.length(); level++) {
			JanisId id = refs.getId(level);
			ensureExplored(node);
			DefaultMutableTreeNode child = findChild(node, id);
			if (child == null) {
				return false;
			}
			node = child;
		}
		TreePath path = new TreePath(node.getPath());
		// Expanding the parent first makes the node visible. Setting the selection then fires
		// onTreeSelection, which may show a chart.
		databaseTree.expandPath(path.getParentPath());
		databaseTree.setSelectionPath(path);
		databaseTree.scrollPathToVisible(path);
		return true;
	}

	/**
	 * Opens the refs in a new data window.
	 */
	public Renderer openRenderer(AbsoluteRefsSet refsSet) {
		Trace.user.info("Browser : open data window on " + refsSet.size() + " refs");
		// Each call opens a separate window. Nothing here keeps a reference to it, and the caller
		// gets it back.
		Renderer renderer = new Renderer();
		renderer.openRefs(refsSet);
		renderer.setVisible(true);
		return renderer;
	}

	// // Pool events (on the Swing thread) // //

	public void connectionAdded(JanisConnectionId connectionId) {
		// The node may already exist because connectionStateChanged inserts unknown connections
		// too, so it is added only when absent.
		if (findChild(rootNode, connectionId) == null) {
			insertConnectionNode(connectionId);
		}
		addToRecentBases(connectionId);
		applyPendingSelection();
	}

	public void connectionRemoved(JanisConnectionId connectionId) {
		DefaultMutableTreeNode node = findChild(rootNode, connectionId);
		if (node != null) {
			// The chart is cleared before the node goes, so it no longer shows a category of a
			// base that has left the pool.
			if (chartCategoryRefs != null && connectionId.equals(chartCategoryRefs.getConnectionId())) {
				showChart(null);
			}
			treeModel.removeNodeFromParent(node);
		}
	}

	public void connectionStateChanged(JanisConnectionId connectionId) {
		DefaultMutableTreeNode node = findChild(rootNode, connectionId);
		// A state change for a connection not yet in the tree inserts it, so this event alone is
		// enough to show a connection.
		if (node == null) {
			insertConnectionNode(connectionId);
			node = findChild(rootNode, connectionId);
		}
		TreeEntry entry = (TreeEntry) node.getUserObject();
		entry.label = connectionLabel(connectionId);
		// children are read again: the connection may have connected or gone
		entry.explored = false;
		// Dropping the children and putting the placeholder back means the next expansion reads
		// the levels again under the new state. nodeStructureChanged redraws the node.
		node.removeAllChildren();
		node.add(new DefaultMutableTreeNode(LOADING));
		treeModel.nodeStructureChanged(node);
		applyPendingSelection();
	}

	// // Chart events // //

	public void cellClicked(ChartViewEvent e) {
		showCellStatus(e.getCellCoord());
	}

	public void cellSelected(ChartViewEvent e) {
		Point cell = e.getCellCoord();
		openChartCell(cell.x, cell.y);
	}

	public void cursorMovedOnCell(ChartViewEvent e) {
		Point cell = e.getCellCoord();
		showCellStatus(cell);
		// cell.x is N and cell.y is Z. Nothing is written while settings are being applied, so
		// restoreCursor does not store back what it just read.
		if (!applyingSettings) {
			JanisSettings.getInstance().setInt(KEY_CURSOR_N, cell.x);
			JanisSettings.getInstance().setInt(KEY_CURSOR_Z, cell.y);
		}
	}

	public void mouseMovedOnCell(ChartViewEvent e) {
		showCellStatus(e.getCellCoord());
	}

	/**
	 * Opens the states of the nuclide of a cell of the chart in a data window.
	 *
	 * @return whether the cell holds a nuclide
	 */
	public boolean openChartCell(int n, int z) {
		// Without a shown category or a renderer there is nothing to open, and false is returned.
		if (chartCategoryRefs == null || chartView.getEvaRenderer() == null) {
			return false;
		}
		// The matrix takes Z first, then N, the reverse order of this method's parameters.
		MiniMaterial miniMaterial = chartView.getEvaRenderer().getMatrix().getMiniMaterial(z, n);
		if (miniMaterial == null) {
			return false;
		}
		AbsoluteRefsSet refsSet = new AbsoluteRefsHashSet();
		for (ChartableMaterialId materialId : miniMaterial.getMaterialsId()) {
			// Each material id of the cell becomes a material-level refs (length 5) under the
			// shown category. A cell with two states opens both in one window.
			refsSet.add(new AbsoluteRefs(chartCategoryRefs, materialId));
		}
		if (refsSet.isEmpty()) {
			return false;
		}
		openRenderer(refsSet);
		return true;
	}

	// // Tree // //

	private static String connectionLabel(JanisConnectionId connectionId) {
		String label = connectionId.getLabel();
		// Connected and any other state give the bare label; only connecting, disconnected and
		// error add a suffix.
		switch (JanisConnectionsPool.getState(connectionId)) {
		case JanisConnectionsPool.STATE_CONNECTING:
			return label + " (connecting...)";
		case JanisConnectionsPool.STATE_DISCONNECTED:
			return label + " (disconnected)";
		case JanisConnectionsPool.STATE_ERROR:
			return label + " (error)";
		default:
			return label;
		}
	}

	private void insertConnectionNode(JanisConnectionId connectionId) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new TreeEntry(new AbsoluteRefs(connectionId),
				connectionId, connectionLabel(connectionId)));
		node.add(new DefaultMutableTreeNode(LOADING));
		// Finds the first child whose id sorts after the new one, which keeps the same order as
		// the TreeSet in fillConnections. For example, inserting B among A and C gives index 1,
		// and an equal id goes after the existing one.
		int index = 0;
		while (index < rootNode.getChildCount()) {
			TreeEntry other = (TreeEntry) ((DefaultMutableTreeNode) rootNode.getChildAt(index)).getUserObject();
			if (other.getId().compareTo(connectionId) > 0) {
				break;
			}
			index++;
		}
		treeModel.insertNodeInto(node, rootNode, index);
		// The root is hidden, so it must be expanded for a new top-level node to appear.
		databaseTree.expandPath(new TreePath(rootNode.getPath()));
	}

	/**
	 * Puts the connections of the pool in the tree.
	 */
	private void fillConnections() {
		// Rebuilds every connection node from the pool in any state, dropping what was read below
		// them. The root is then marked explored so ensureExplored does not rebuild it again.
		rootNode.removeAllChildren();
		Set<JanisConnectionId> ids = new TreeSet<JanisConnectionId>(
				JanisConnectionsPool.getInstance().getConnectionsIds(JanisConnectionsPool.ANY_STATE));
		for (JanisConnectionId id : ids) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(new TreeEntry(new AbsoluteRefs(id), id,
					connectionLabel(id)));
			node.add(new DefaultMutableTreeNode(LOADING));
			rootNode.add(node);
		}
		((TreeEntry) rootNode.getUserObject()).explored = true;
		treeModel.nodeStructureChanged(rootNode);
	}

	/**
	 * Reads the children of a node if not done yet.
	 */
	private void ensureExplored(DefaultMutableTreeNode node) {
		Object userObject = node.getUserObject();
		// Placeholder nodes hold the LOADING string, not a TreeEntry, and are skipped.
		if (!(userObject instanceof TreeEntry)) {
			return;
		}
		TreeEntry entry = (TreeEntry) userObject;
		if (entry.explored) {
			return;
		}
		if (node == rootNode) {
			fillConnections();
			return;
		}
		// Children are removed before reading. If the connection is not connected or the read
		// fails, the node stays empty and unexplored, so a later expansion tries again.
		node.removeAllChildren();
		AbsoluteRefs refs = entry.getRefs();
		JanisConnectionId connId = refs.getConnectionId();
		boolean connected = JanisConnectionsPool.getState(connId) == JanisConnectionsPool.STATE_CONNECTED;
		if (connected) {
			// The read runs synchronously on the Swing thread, so the wait cursor is the only
			// feedback while it lasts.
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				JanisIdSet children = JanisConnectionsPool.getInstance().getChildren(refs);
				Set<JanisId> sorted = new TreeSet<JanisId>(children);
				for (JanisId id : sorted) {
					AbsoluteRefs childRefs = new AbsoluteRefs(refs, id);
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(new TreeEntry(childRefs, id,
							id.toShortString()));
					// A category (length 4) gets children of length 5, which are leaves and are
					// marked explored. Every shallower child gets a placeholder so it shows as
					// expandable.
					if (childRefs.length() < MATERIAL_LENGTH) {
						child.add(new DefaultMutableTreeNode(LOADING));
					} else {
						((TreeEntry) child.getUserObject()).explored = true;
					}
					node.add(child);
				}
				entry.explored = true;
			} catch (JanisConnectionException e) {
				logger.error("Cannot read children of " + refs, e);
				ConnectionExceptionDialog.showConnectionException(frame, e, TITLE);
			} finally {
				frame.setCursor(Cursor.getDefaultCursor());
			}
		}
		// Notified on every path so the placeholder disappears from the display even when nothing
		// was read.
		treeModel.nodeStructureChanged(node);
	}

	/**
	 * A linear scan using equals on the ids; the first match wins, and nodes without a TreeEntry
	 * are skipped.
	 */
	private static DefaultMutableTreeNode findChild(DefaultMutableTreeNode node, JanisId id) {
		Enumeration<?> children = node.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
			Object userObject = child.getUserObject();
			if (userObject instanceof TreeEntry && id.equals(((TreeEntry) userObject).getId())) {
				return child;
			}
		}
		return null;
	}

	private TreeEntry getSelectedEntry() {
		TreePath path = databaseTree.getSelectionPath();
		if (path == null) {
			return null;
		}
		Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		return userObject instanceof TreeEntry ? (TreeEntry) userObject : null;
	}

	private void onTreeSelection() {
		TreeEntry entry = getSelectedEntry();
		// The hidden root and placeholder nodes give nothing to do.
		if (entry == null || entry.getRefs().isEmpty()) {
			return;
		}
		AbsoluteRefs refs = entry.getRefs();
		// Every selection is saved. Levels 1 to 3 are only saved and change nothing else.
		saveSelection(refs);
		if (refs.length() == CATEGORY_LENGTH) {
			showChart(refs);
		} else if (refs.length() > CATEGORY_LENGTH) {
			// Rebuilds the category prefix by appending the first four ids one at a time to empty
			// refs.
			AbsoluteRefs categoryRefs = new AbsoluteRefs();
			for (int level = 0; level < CATEGORY_LENGTH; level++) {
				categoryRefs = new AbsoluteRefs(categoryRefs, refs.getId(level));
			}
			// The matrix is read again only when the category changes, so moving between materials
			// of the shown chart just moves the cursor.
			if (!categoryRefs.equals(chartCategoryRefs)) {
				showChart(categoryRefs);
			}
			// Only isotope materials have N and Z, so other material kinds leave the cursor where
			// it is.
			if (refs.getMaterialId() instanceof IsotopeMaterialId) {
				IsotopeMaterialId materialId = (IsotopeMaterialId) refs.getMaterialId();
				chartView.moveCursorTo(materialId.getN(), materialId.getZ());
			}
		}
	}

	/**
	 * Double click or Enter: opens the materials in a data window.
	 */
	private void onTreeOpen() {
		// The tree allows discontiguous multi-selection. Only material-level nodes are gathered,
		// and selected connections, types, sets or categories are skipped.
		TreePath[] paths = databaseTree.getSelectionPaths();
		if (paths == null) {
			return;
		}
		AbsoluteRefsSet refsSet = new AbsoluteRefsHashSet();
		for (TreePath path : paths) {
			Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			if (userObject instanceof TreeEntry) {
				AbsoluteRefs refs = ((TreeEntry) userObject).getRefs();
				if (refs.length() >= MATERIAL_LENGTH) {
					refsSet.add(refs);
				}
			}
		}
		// Nothing is opened when no material is selected.
		if (!refsSet.isEmpty()) {
			openRenderer(refsSet);
		}
	}

	private void saveSelection(AbsoluteRefs refs) {
		// While settings are applied the selection comes from the settings themselves, so nothing
		// is written back.
		if (applyingSettings) {
			return;
		}
		// All four keys are written on each call. For example, selecting a data type writes the
		// connection label, the type code, "" and "", which ends the saved path at level 2 for the
		// next start.
		for (int level = 0; level < KEYS_LAST_SELECTION.length; level++) {
			String value = "";
			if (level < refs.length() && refs.getId(level) != null) {
				JanisId id = refs.getId(level);
				// The connection is stored by label rather than by code, which is why
				// applyPendingSelection looks it up by label in the pool.
				value = level == 0 ? ((JanisConnectionId) id).getLabel() : id.code();
			}
			JanisSettings.getInstance().setString(KEYS_LAST_SELECTION[level], value);
		}
	}

	/**
	 * Selects the saved selection if its connection is connected; forgets it once done.
	 */
	private void applyPendingSelection() {
		if (pendingSelection == null) {
			return;
		}
		JanisConnectionId connId = JanisConnectionsPool.getInstance().getConnectionId(pendingSelection[0]);
		// The selection stays pending while its connection is unknown to the pool or still
		// connecting.
		if (connId == null) {
			return;
		}
		int state = JanisConnectionsPool.getState(connId);
		if (state == JanisConnectionsPool.STATE_CONNECTING) {
			return;
		}
		String[] path = pendingSelection;
		// Cleared before the walk and before the state check, so a connection that ended
		// disconnected or in error drops the saved selection, and a nested call during the walk
		// returns at once.
		pendingSelection = null;
		if (state != JanisConnectionsPool.STATE_CONNECTED) {
			return;
		}
		ensureExplored(rootNode);
		DefaultMutableTreeNode node = findChild(rootNode, connId);
		if (node == null) {
			return;
		}
		// Levels below the connection are matched by code. The walk stops at the first code not
		// found and selects the deepest node reached, for example the data set when the saved
		// category is gone.
		for (int level = 1; level < path.length; level++) {
			ensureExplored(node);
			DefaultMutableTreeNode found = null;
			Enumeration<?> children = node.children();
			while (children.hasMoreElements()) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
				Object userObject = child.getUserObject();
				if (userObject instanceof TreeEntry && path[level].equals(((TreeEntry) userObject).getId().code())) {
					found = child;
					break;
				}
			}
			if (found == null) {
				break;
			}
			node = found;
		}
		TreePath treePath = new TreePath(node.getPath());
		databaseTree.expandPath(treePath.getParentPath());
		databaseTree.setSelectionPath(treePath);
		databaseTree.scrollPathToVisible(treePath);
	}

	// // Chart // //

	/**
	 * Shows the chart of a category (null: no chart).
	 */
	private void showChart(AbsoluteRefs categoryRefs) {
		chartCategoryRefs = categoryRefs;
		// With null, the renderer, the color mode list and the title suffix are cleared.
		if (categoryRefs == null) {
			chartView.setEvaRenderer(null);
			jComboBoxColorMode.setModel(new javax.swing.DefaultComboBoxModel());
			frame.setTitle(TITLE);
			return;
		}
		MiniMaterialMatrix matrix;
		try {
			matrix = JanisConnectionsPool.getInstance().getMiniMaterialMatrix(categoryRefs);
		} catch (JanisConnectionException e) {
			logger.error("Cannot read the chart of " + categoryRefs, e);
			// A read error or a null matrix falls back to the empty matrix, so a renderer is
			// always installed for a selected category.
			matrix = MiniMaterialMatrix.EMPTY_MATRIX;
		}
		if (matrix == null) {
			matrix = MiniMaterialMatrix.EMPTY_MATRIX;
		}
		Trace.user.info("Browser : chart of " + categoryRefs.toShortString());
		EvaluationRenderer renderer = new EvaluationRenderer(matrix);
		chartView.setEvaRenderer(renderer);
		jComboBoxColorMode.setModel(renderer.getFilterModel());
		// The color mode list is enabled only when there is more than one mode to choose from.
		jComboBoxColorMode.setEnabled(renderer.getFilterModel().getSize() > 1);
		frame.setTitle(TITLE + " - " + categoryRefs.toShortString());
		// Runs after the renderer is set because it needs the chart's matrix.
		restoreCursor();
		chartView.repaint();
	}

	private void restoreCursor() {
		JanisSettings s = JanisSettings.getInstance();
		if (s.hasValue(KEY_CURSOR_N) && s.hasValue(KEY_CURSOR_Z)) {
			// Keeps the caller's flag value instead of clearing it, so a call made while settings
			// are already being applied does not lower the flag early. Raising it stops
			// cursorMovedOnCell from writing the same values back.
			boolean old = applyingSettings;
			applyingSettings = true;
			try {
				// Used only for the validity test: x is the saved N, and y is the matrix's maximum
				// y minus the saved Z, for example 118 − 26 = 92. The move itself takes N and Z.
				Point p = new Point(s.getInt(KEY_CURSOR_N), chartView.getMiniMaterialMatrix().getMax().y - s.getInt(KEY_CURSOR_Z));
				if (chartView.isCursorValidLocation(p)) {
					chartView.moveCursorTo(s.getInt(KEY_CURSOR_N), s.getInt(KEY_CURSOR_Z));
				}
			} finally {
				applyingSettings = old;
			}
		}
	}

	private void showCellStatus(Point cell) {
		StringBuilder sb = new StringBuilder();
		// A is N plus Z, for example Z=26, N=30 gives A=56. The symbol and its A string are added
		// only when the cell holds a material.
		sb.append("Z=").append(cell.y).append("  N=").append(cell.x).append("  A=").append(cell.x + cell.y);
		if (chartView.getEvaRenderer() != null) {
			MiniMaterial miniMaterial = chartView.getEvaRenderer().getMatrix().getMiniMaterial(cell.y, cell.x);
			if (miniMaterial != null) {
				sb.append("  ").append(miniMaterial.getSymbol()).append('-').append(miniMaterial.getAString());
			}
		}
		jLabelStatus.setText(sb.toString());
	}

	private void applyChartFlags() {
		chartView.setHeaderVisible(jCheckBoxHeader.isSelected());
		chartView.setShowGrid(jCheckBoxGrid.isSelected());
		chartView.setShowMagicLines(jCheckBoxMagicLines.isSelected());
		chartView.setShowDripLines(jCheckBoxDripLines.isSelected());
	}

	private void onChartFlagChanged() {
		// All four flags are applied on any change. They are stored only outside settings
		// application.
		applyChartFlags();
		if (!applyingSettings) {
			JanisSettings s = JanisSettings.getInstance();
			s.setBoolean(KEY_CHART_HEADER, jCheckBoxHeader.isSelected());
			s.setBoolean(KEY_CHART_GRID, jCheckBoxGrid.isSelected());
			s.setBoolean(KEY_CHART_MAGIC_LINES, jCheckBoxMagicLines.isSelected());
			s.setBoolean(KEY_CHART_DRIP_LINES, jCheckBoxDripLines.isSelected());
		}
	}

	private void onZoomChanged(int zoom) {
		chartView.setCellSize(zoom);
		if (!applyingSettings) {
			// Stored as a multiple of the 25 px unit, for example 38 px becomes 1.52, which
			// initialSettings turns back into 38.
			JanisSettings.getInstance().setDouble(KEY_ZOOM, zoom / (double) ZOOM_UNIT);
		}
	}

	// // Menus actions // //

	private void onOpenFiles() {
		OpenFile openFile = new OpenFile(frame, new OpenFile.NewRendererStrategy());
		List<File> files = openFile.chooseFiles(true);
		if (files != null) {
			openFiles(openFile, files);
		}
	}

	private void openFiles(OpenFile openFile, List<File> files) {
		try {
			// Recents are recorded only after the open succeeds. On OpenFileException none are
			// added and the message is shown instead.
			openFile.open(files, AUTO_FormatId.INSTANCE);
			for (File f : files) {
				addToRecents(KEY_RECENTS, f.getAbsolutePath());
			}
			updateRecentMenus();
		} catch (OpenFileException e) {
			JOptionPane.showMessageDialog(frame, e.getMessage(), "Open", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void onImportWizard() {
		ImportWizard wizard = new ImportWizard(frame, "Import wizard", true);
		wizard.setVisible(true);
		ImportWizard.launchImport(wizard.getResult(), frame);
	}

	private void onImportDialog() {
		ImportDialog dialog = new ImportDialog(frame);
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
	}

	private void onLoadBase() {
		ConnectionChooserComponent.showConnectionPoolLoadDialog(frame);
	}

	private void onConnectionWizard() {
		ConnectionWizard wizard = new ConnectionWizard(frame, "Load base from CDs", true);
		wizard.setVisible(true);
		// addConnection ignores a null result, so the wizard can end without choosing a base.
		addConnection(wizard.getResultConnectionId());
		if (wizard.getResultX4FilesPath() != null) {
			Trace.user.info("Browser : X4 files in " + wizard.getResultX4FilesPath());
		}
	}

	private void onConnectionWizardDVD() {
		ConnectionWizardDVD wizard = new ConnectionWizardDVD(frame, "Load base from DVD", true);
		wizard.setVisible(true);
		addConnection(wizard.getResultConnectionId());
	}

	private void addConnection(JanisConnectionId connectionId) {
		if (connectionId == null) {
			return;
		}
		try {
			// On success the pool calls connectionAdded, which puts the node in the tree and the
			// base in the recent bases.
			JanisConnectionsPool.add(connectionId, true, true);
		} catch (JanisConnectionException e) {
			ConnectionExceptionDialog.showConnectionException(frame, e, "Load base");
		}
	}

	/**
	 * The file managers of the base selected in the tree.
	 */
	private void onBaseTools() {
		TreeEntry entry = getSelectedEntry();
		if (entry == null || entry.getRefs().isEmpty()) {
			JOptionPane.showMessageDialog(frame, "Please select a base in the databases tree", "Base tools",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Any node under a base works, since the connection id comes from the first level of its
		// refs.
		JanisConnectionId connId = entry.getRefs().getConnectionId();
		try {
			JanisReadConnection connection = JanisConnectionsPool.getInstance().getConnection(connId);
			connection.accept(new ConnectionIdToolsBuilder());
		} catch (JanisConnectionException e) {
			ConnectionExceptionDialog.showConnectionException(frame, e, "Base tools");
		}
	}

	private void onSearch(SearchesMenu.SearchMenuItem item) {
		item.openSearchFrame(new SearchesResultsOpenStrategy() {
			public void openRefs(RelativesRefsSet refsSet) {
				Renderer renderer = new Renderer();
				renderer.openRefs(refsSet);
				renderer.setVisible(true);
			}
		});
	}

	private void onSettings() {
		SettingsFrame settingsFrame = new SettingsFrame();
		settingsFrame.setVisible(true);
	}

	private void onMemoryMonitor() {
		MemoryMonitorDialog dialog = new MemoryMonitorDialog(frame);
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
	}

	private void onExit() {
		// Settings are saved before the window goes. With exitOnClose false only the frame is
		// disposed, and the pool and the process keep running.
		saveValues();
		frame.dispose();
		if (exitOnClose) {
			try {
				JanisConnectionsPool.getInstance().shutdown();
			} catch (Throwable t) {
				// A failing shutdown is only logged, so the exit still happens.
				logger.warn("Shutdown of the connections : " + t);
			}
			System.exit(0);
		}
	}

	/**
	 * Keeps the window and the chart in the settings.
	 */
	public void saveValues() {
		JanisSettings s = JanisSettings.getInstance();
		s.setInt(KEY_DIVIDER, splitPane.getDividerLocation());
		// Recorded here because, while settings are applied, onZoomChanged does not store the
		// zoom.
		s.setDouble(KEY_ZOOM, chartView.getCellSize() / (double) ZOOM_UNIT);
		Frames.saveValues(frame, splitPane);
		JanisSettings.getInstance().save();
	}

	// // Recent files and bases // //

	private List<String> getList(String key) {
		try {
			// The list is copied so callers can change it. An unreadable setting counts as an
			// empty list.
			return new ArrayList<String>(JanisSettings.getInstance().getStringList(key));
		} catch (RuntimeException e) {
			return new ArrayList<String>();
		}
	}

	private void addToRecents(String key, String value) {
		List<String> list = getList(key);
		// Most recent first, with no duplicates and at most RECENTS_MAX entries. For example [a,
		// b, c] plus b gives [b, a, c], and a new entry added to a full list of 8 drops the last
		// one.
		list.remove(value);
		list.add(0, value);
		while (list.size() > RECENTS_MAX) {
			list.remove(list.size() - 1);
		}
		JanisSettings.getInstance().setStringList(key, list);
	}

	private void addToRecentBases(JanisConnectionId connectionId) {
		addToRecents(KEY_LAST_BASES, connectionId.toExternalForm());
		updateRecentMenus();
	}

	private void updateRecentMenus() {
		// Both menus are rebuilt from the settings on each call and are disabled when empty.
		jMenuRecentFiles.removeAll();
		for (final String path : getList(KEY_RECENTS)) {
			JMenuItem item = new JMenuItem(path);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					List<File> files = new ArrayList<File>();
					files.add(new File(path));
					openFiles(new OpenFile(frame, new OpenFile.NewRendererStrategy()), files);
				}
			});
			jMenuRecentFiles.add(item);
		}
		jMenuRecentFiles.setEnabled(jMenuRecentFiles.getItemCount() > 0);

		jMenuRecentBases.removeAll();
		for (final String externalForm : getList(KEY_LAST_BASES)) {
			// Entries whose external form cannot be parsed back into a connection are left out of
			// the menu but stay in the settings.
			final JanisConnectionId connId = JanisConnectionIdFactory.buildFromString(externalForm);
			if (connId == null) {
				continue;
			}
			JMenuItem item = new JMenuItem(connId.getLabel());
			item.setToolTipText(externalForm);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A base unknown to the pool is added to it; a known one is asked to connect
					// again.
					if (JanisConnectionsPool.getState(connId) == JanisConnectionsPool.STATE_UNKNOWN) {
						addConnection(connId);
					} else {
						try {
							JanisConnectionsPool.connect(connId, true);
						} catch (JanisConnectionException ex) {
							ConnectionExceptionDialog.showConnectionException(frame, ex, "Load base");
						}
					}
				}
			});
			jMenuRecentBases.add(item);
		}
		jMenuRecentBases.setEnabled(jMenuRecentBases.getItemCount() > 0);
	}

	/**
	 * Adds the default base (browser.default_base.path, a connection in its external form) to
	 * the pool when browser.default_base.load is set.
	 */
	private void loadDefaultBase() {
		// Runs only when the flag is set and the path is not blank. A base the pool already knows
		// is left as it is.
		if (!getBoolean(KEY_DEFAULT_BASE_LOAD, false)) {
			return;
		}
		JanisSettings s = JanisSettings.getInstance();
		String path = s.hasValue(KEY_DEFAULT_BASE_PATH) ? s.getString(KEY_DEFAULT_BASE_PATH) : "";
		if (path == null || path.trim().length() == 0) {
			return;
		}
		JanisConnectionId connId = JanisConnectionIdFactory.buildFromString(path.trim());
		if (connId == null) {
			logger.warn("Default base : cannot read [" + path + "]");
			return;
		}
		if (JanisConnectionsPool.getState(connId) == JanisConnectionsPool.STATE_UNKNOWN) {
			addConnection(connId);
		}
	}

	private static boolean getBoolean(String key, boolean defaultValue) {
		JanisSettings s = JanisSettings.getInstance();
		try {
			// A missing or unreadable value gives the default.
			return s.hasValue(key) ? s.getBoolean(key) : defaultValue;
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	// // GUI building // //

	private void initialize() {
		databaseTree.setName("DatabaseTree");
		databaseTree.setRootVisible(false);
		databaseTree.setShowsRootHandles(true);
		databaseTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		databaseTree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) {
				try {
					// The children are read just before the node opens, so the placeholder never
					// shows as a real entry after expansion.
					ensureExplored((DefaultMutableTreeNode) event.getPath().getLastPathComponent());
				} catch (Throwable t) {
					JanisErrorHandler.catchError(t);
				}
			}

			public void treeWillCollapse(TreeExpansionEvent event) {
			}
		});
		databaseTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				try {
					onTreeSelection();
				} catch (Throwable t) {
					JanisErrorHandler.catchError(t);
				}
			}
		});
		databaseTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					onTreeOpen();
				}
			}
		});
		databaseTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					onTreeOpen();
				}
			}
		});
		// The pool's current connections are put in first. The listener then keeps the tree in
		// step with later changes.
		fillConnections();
		JanisConnectionsPool.addListener(this);

		chartView.addChartViewListener(this);
		// The panel starts at the chart's current size; initialSettings later sets both from the
		// settings.
		zoomPanel.setZoom(chartView.getCellSize());
		zoomPanel.addPropertyChangeListener(ZoomPanel.PROPERTY_ZOOM, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				onZoomChanged(((Integer) evt.getNewValue()).intValue());
			}
		});
		jComboBoxColorMode.setName("JComboBoxColorMode");
		jComboBoxColorMode.setRenderer(new DefaultListCellRenderer() {
			public static final long serialVersionUID = 5350643909130537284L;

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Color modes are listed by name; other values are shown as they are.
				Object shown = value instanceof ColorMode ? ((ColorMode) value).getName() : value;
				return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
			}
		});
		jComboBoxColorMode.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Each change fires a deselection and a selection, so repainting only on selection
				// draws once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					chartView.repaint();
				}
			}
		});
		ItemListener flagsListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				onChartFlagChanged();
			}
		};
		for (JCheckBox box : new JCheckBox[] { jCheckBoxHeader, jCheckBoxGrid, jCheckBoxMagicLines,
				jCheckBoxDripLines }) {
			// Names come from the text without spaces, for example "Magic numbers" gives
			// JCheckBoxMagicnumbers.
			box.setName("JCheckBox" + box.getText().replace(" ", ""));
			box.addItemListener(flagsListener);
		}
		// Ticking drip lines here runs while applyingSettings is still raised by the constructor,
		// so the listener stores nothing.
		jCheckBoxDripLines.setSelected(true);

		JPanel chartToolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		chartToolbar.setName("ChartToolbar");
		chartToolbar.add(new JLabel("Colors:"));
		chartToolbar.add(jComboBoxColorMode);
		chartToolbar.add(jCheckBoxHeader);
		chartToolbar.add(jCheckBoxGrid);
		chartToolbar.add(jCheckBoxMagicLines);
		chartToolbar.add(jCheckBoxDripLines);

		JPanel statusBar = new JPanel(new BorderLayout(4, 0));
		jLabelStatus.setName("JLabelStatus");
		jLabelStatus.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		statusBar.add(jLabelStatus, BorderLayout.CENTER);
		JPanel zoom = new JPanel(new BorderLayout(4, 0));
		zoom.add(new JLabel("Zoom:"), BorderLayout.WEST);
		zoom.add(zoomPanel, BorderLayout.CENTER);
		statusBar.add(zoom, BorderLayout.EAST);

		chartScrollPane.setName("ChartScrollPane");
		JPanel chartPanel = new JPanel(new BorderLayout());
		chartPanel.add(chartToolbar, BorderLayout.NORTH);
		chartPanel.add(chartScrollPane, BorderLayout.CENTER);
		chartPanel.add(statusBar, BorderLayout.SOUTH);

		JScrollPane treeScrollPane = new JScrollPane(databaseTree);
		treeScrollPane.setName("DatabaseTreeScrollPane");
		splitPane.setName("SplitPane");
		splitPane.setLeftComponent(treeScrollPane);
		splitPane.setRightComponent(chartPanel);
		// This 250 px start is replaced by initialSettings when a divider setting exists.
		splitPane.setDividerLocation(250);
		splitPane.setOneTouchExpandable(true);

		frame.setJMenuBar(buildMenuBar());
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(splitPane, BorderLayout.CENTER);
		frame.setSize(1000, 700);
		frame.setLocationByPlatform(true);
		Frames.initializeJFrame(Browser.class, frame, "/images/nea_32x32x32.png", splitPane);
		// The close operation does nothing by itself, so closing always goes through onExit.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				try {
					onExit();
				} catch (Throwable t) {
					JanisErrorHandler.catchError(t);
				}
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// Unregistering stops pool events from reaching a disposed window.
				JanisConnectionsPool.removeListener(Browser.this);
			}
		});
	}

	/**
	 * A menu item calling the action, errors going to the error handler.
	 */
	private static JMenuItem item(String text, String name, char mnemonic, final Runnable action) {
		JMenuItem item = new JMenuItem(text);
		item.setName(name);
		item.setMnemonic(mnemonic);
		// Errors go to the program's error handler instead of leaving the listener.
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					action.run();
				} catch (Throwable t) {
					JanisErrorHandler.catchError(t);
				}
			}
		});
		return item;
	}

	private JMenuBar buildMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.setName("BrowserMenuBar");

		JMenu file = new JMenu("File");
		file.setName("JMenuFile");
		file.setMnemonic('F');
		JMenuItem open = item("Open files...", "JMenuItemOpenFiles", 'O', new Runnable() {
			public void run() {
				onOpenFiles();
			}
		});
		open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
		file.add(open);
		jMenuRecentFiles.setName("JMenuRecentFiles");
		file.add(jMenuRecentFiles);
		file.addSeparator();
		file.add(item("Import wizard...", "JMenuItemImportWizard", 'W', new Runnable() {
			public void run() {
				onImportWizard();
			}
		}));
		file.add(item("Import...", "JMenuItemImport", 'I', new Runnable() {
			public void run() {
				onImportDialog();
			}
		}));
		file.addSeparator();
		file.add(item("Exit", "JMenuItemExit", 'x', new Runnable() {
			public void run() {
				onExit();
			}
		}));
		menuBar.add(file);

		JMenu bases = new JMenu("Bases");
		bases.setName("JMenuBases");
		bases.setMnemonic('B');
		bases.add(item("Load base...", "JMenuItemLoadBase", 'L', new Runnable() {
			public void run() {
				onLoadBase();
			}
		}));
		jMenuRecentBases.setName("JMenuRecentBases");
		bases.add(jMenuRecentBases);
		bases.add(item("CD wizard...", "JMenuItemCDWizard", 'C', new Runnable() {
			public void run() {
				onConnectionWizard();
			}
		}));
		bases.add(item("DVD wizard...", "JMenuItemDVDWizard", 'D', new Runnable() {
			public void run() {
				onConnectionWizardDVD();
			}
		}));
		bases.addSeparator();
		bases.add(item("Base tools...", "JMenuItemBaseTools", 'T', new Runnable() {
			public void run() {
				onBaseTools();
			}
		}));
		menuBar.add(bases);

		JMenu tools = new JMenu("Tools");
		tools.setName("JMenuTools");
		tools.setMnemonic('T');
		SearchesMenu searches = new SearchesMenu("Search");
		searches.setName("JMenuSearch");
		searches.setMnemonic('S');
		// All search items share this listener; the event source is the item clicked.
		searches.setMenuItemListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					onSearch((SearchesMenu.SearchMenuItem) e.getSource());
				} catch (Throwable t) {
					JanisErrorHandler.catchError(t);
				}
			}
		});
		tools.add(searches);
		tools.addSeparator();
		tools.add(item("Settings...", "JMenuItemSettings", 'e', new Runnable() {
			public void run() {
				onSettings();
			}
		}));
		tools.add(item("Memory monitor...", "JMenuItemMemoryMonitor", 'M', new Runnable() {
			public void run() {
				onMemoryMonitor();
			}
		}));
		menuBar.add(tools);

		menuBar.add(new HelpMenu());
		return menuBar;
	}
}

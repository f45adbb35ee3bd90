/*
 * Shows a TablerState as a sortable Swing table with a wrapped, optional title area above it. The
 * column model and table model both come from the state, and the table model is shown through a
 * TableSorter. The constructor registers the panel as a listener on the state, so render-data and
 * settings events rebuild the title from the state's strings manager. Ctrl+C and Ctrl+Insert copy
 * the table through a ClipboardToolbox, which has its own renderers configured next to the
 * on-screen ones. The same models are used to print the table page by page, scaled to page width,
 * and to export headers and cells.
 */
package org.brametro.janis.app.gui.viewer.tabler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.Printing;
import org.brametro.janis.app.gui.tools.renderers.MaterialIdRenderer;
import org.brametro.janis.app.gui.tools.renderers.SpinRenderer;
import org.brametro.janis.app.gui.tools.renderers.ValueRenderer;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.filters.ExportTableAdapter;
import org.brametro.janis.filters.ExportTableAdapterGroupableColumnModel;
import org.brametro.janis.filters.TableExportable;
import org.brametro.janis.format.endf.data.resonances.Spin;
import org.brametro.janis.ui.viewer.ViewerStateEvent;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.janis.ui.viewer.tabler.TablerEvent;
import org.brametro.janis.ui.viewer.tabler.TablerListener;
import org.brametro.janis.ui.viewer.tabler.TablerState;
import org.brametro.janis.ui.viewer.tabler.TablerTableColumnModel;
import org.brametro.janis.ui.viewer.tabler.TablerTableModel;
import org.brametro.math.units.AbstractValue;
import org.brametro.tools.ClipboardToolbox;
import org.brametro.tools.table.DoubleRenderer;
import org.brametro.tools.table.TableSorter;
import org.brametro.tools.table.groupableheader.GroupableTableHeader;

public class Tabler extends JPanel implements 
		Viewer,
		TablerListener,	
		ViewerStateListener,
		TableExportable, 
		Printable {

	/**
	 * Supplies the models, settings and strings. TablerConfigDialog reaches it through getState
	 * and replaces its settings there.
	 */
	private final TablerState state;

	// ----------------------------------------
	// GUI elements
	// ----------------------------------------

	private JScrollPane jScrollPane = null;
	/**
	 * Built lazily by getJTable. Rendering setup, printing and clipboard copy all go through that
	 * getter, so they share this one instance.
	 */
	private JTable jTable = null;
	private JTextArea jTextAreaTitle = null;

	// ----------------------------------------
	// Actions, toolbox,...
	// ----------------------------------------

	private static final String ACTION_CLIPBOARD_COPY = "clipboard_copy";
	private Action actionClipboardCopy;
	/**
	 * Keeps its own class renderers, separate from the JTable's, so copied text can be formatted
	 * differently from what is on screen.
	 */
	private final ClipboardToolbox clipboardToolbox;

	// ========================================
	// Constructors
	// ========================================

	public Tabler(TablerState state) {
		super();
		this.state = state;
		state.addViewerStateListener(this);
		state.addTablerListener(this);
		// Must exist before initialize runs, because setupRenderers registers renderers on it and
		// would otherwise hit a null field.
		clipboardToolbox = new ClipboardToolbox();
		initialize();
	}
	
	public TablerState getState() {
		return state;
	}
	
	
	// ========================================
	// Update
	// ========================================

	@Override
    public void onViewerStateEvent(ViewerStateEvent e) {
		// Only the three render-data event types refresh the title; any other type is ignored.
		switch (e.getType()) {
		case ViewerStateEvent.RENDER_DATA_ADDED:
		case ViewerStateEvent.RENDER_DATA_REMOVED:
		case ViewerStateEvent.RENDER_DATA_CHANGED:
			refreshTitle();
			break;
		}
    }

	@Override
    public void onTablerEvent(TablerEvent e) {
		switch (e.getType()) {
		// The settings include the title's display flag, so refreshTitle both rewrites the text
		// and shows or hides the area.
		case TablerEvent.SETTINGS_CHANGED:
			refreshTitle();
			break;
		}
    }
    
	
	// ========================================
	// Implementation of the Viewer interface
	// ========================================
	/**
	 * {@link Viewer#getTabIcon()}
	 */
	@Override
	public Icon getTabIcon() {
		// Loads the image from the classpath and returns a new ImageIcon on every call.
		return new ImageIcon(getClass().getResource("/images/tabler.gif"));
	}

	/**
	 * {@link Viewer#getTabName()}
	 */
	@Override
	public String getTabName() {
		return state.getStringsManager().getTabString();
	}

	/**
	 * {@link Viewer#getTabTip()}
	 * @return null
	 */
	@Override
	public String getTabTip() {
		return null;
	}

	/**
	 * {@link Viewer#getViewerType()}
	 * @return ViewerType.TABLER
	 */
	@Override
	public ViewerType getViewerType() {
		return ViewerType.TABLER;
	}

	@Override
	public String getPrintSettingsString() {
		return "tabler";
	}
	
	@Override
	public boolean isDisplaying(AbsoluteRefs refs) {
		return state.isDisplaying(refs);
	}
	
	/**
	 * Copies the references displayed by the tabler state into a new set.
	 */
	@Override
	public AbsoluteRefsSet getDisplayedRefs() {
		// Because the result is a fresh set, callers can add to it or remove from it without
		// changing the state's own collection.
		AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		for (AbsoluteRefs r : state.getDisplayedRefs()) {
			result.add(r);
		}
		return result;
	}
	
	// ========================================
	// GUI
	// ========================================

	private void initialize() {
		// Any failure while building the UI goes to the error handler instead of propagating, so
		// the constructor can return a partly built panel.
		try {
			setName("Tabler");
			setLayout(new BorderLayout());
			// Adding the scroll pane also builds the table and installs its header; the title
			// getter then fills its text through refreshTitle.
			add(getJScrollPane(), BorderLayout.CENTER);
			add(getJTextAreaTitle(), BorderLayout.NORTH);
			setupRenderers();
		} catch (Throwable exception) {
			handleException(exception);
		}
	}
	
	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}
	
	private void setupRenderers() {
		// The on-screen value renderer gets no format. The clipboard copy below gets an explicit
		// DecimalFormat instead.
		getJTable().setDefaultRenderer(Double.class, new DoubleRenderer());
		getJTable().setDefaultRenderer(MaterialId.class, new MaterialIdRenderer());
		getJTable().setDefaultRenderer(AbstractValue.class, new ValueRenderer(null));		
		getJTable().setDefaultRenderer(Spin.class, new SpinRenderer());
		clipboardToolbox.setupClassRenderer(Double.class, new DoubleRenderer());
		clipboardToolbox.setupClassRenderer(MaterialId.class, new MaterialIdRenderer());
		// Uses the default locale's symbols, with grouping off and at most 9 fraction digits, so a
		// value like 1234.5 is copied as 1234.5 rather than with a grouping separator.
		DecimalFormat df = new DecimalFormat();
		df.setDecimalFormatSymbols(new DecimalFormatSymbols());
		df.setGroupingUsed(false);
		df.setMaximumFractionDigits(9);
		clipboardToolbox.setupClassRenderer(AbstractValue.class, new ValueRenderer(df));		
		clipboardToolbox.setupClassRenderer(Spin.class, new SpinRenderer());
	}
	
	private JTextArea getJTextAreaTitle() {
		if (jTextAreaTitle == null) {
			try {
				jTextAreaTitle = new JTextArea();
				jTextAreaTitle.setName("JTextAreaTitle");
				jTextAreaTitle.setLineWrap(true);
				jTextAreaTitle.setWrapStyleWord(true);
				jTextAreaTitle.setMinimumSize(new Dimension(100, 1));
				jTextAreaTitle.setEditable(false);
				jTextAreaTitle.setVisible(state.getSettings().getStrings().getTitle().isDisplay());
				// refreshTitle calls getJTextAreaTitle again, but the field is already assigned by
				// then, so the getter returns it instead of recursing.
				refreshTitle();				
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jTextAreaTitle;
	}
	
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			try {
				jScrollPane = new JScrollPane();
				jScrollPane.setName("JScrollPane");
				jScrollPane
						.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
				jScrollPane
						.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				getJScrollPane().setViewportView(getJTable());
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jScrollPane;
	}
	
	private JTable getJTable() {
		if (jTable == null) {
			try {
				// Create the table
				jTable = new JTable();
				jTable.setName("JTable");
				// Turning this off keeps JTable from replacing the state's column model with
				// default columns when setModel installs the sorter.
				jTable.setAutoCreateColumnsFromModel(false);
				// Create and attach the column model to the table
				TablerTableColumnModel myTableColumnModel = state.getColumnModel(); 
				jTable.setColumnModel(myTableColumnModel);
				// The groupable header is built over the same column model the table uses, so
				// header groups and columns stay in step.
				jTable.setTableHeader(new GroupableTableHeader(myTableColumnModel));
				// Columns keep their own widths and the horizontal scrollbar appears instead.
				// print also relies on the total column width.
				jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				getJScrollPane().setColumnHeaderView(jTable.getTableHeader());
				// Create and attach the table model to the table
				TablerTableModel myTableModel = state.getTableModel();
				// The JTable sees the sorter, not the state's model directly, so the on-screen row
				// order is the sorter's. Header clicks on the JTable are routed to the sorter.
				TableSorter sorter = new TableSorter(myTableModel);
				jTable.setModel(sorter);
				sorter.addTableHeaderMouseListener(jTable);
				// Set input/action maps
				InputMap im = jTable.getInputMap();
				ActionMap am = jTable.getActionMap();
				// Ctrl+Insert and Ctrl+C share one action key, so both run the same clipboard
				// copy.
				im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK),
						ACTION_CLIPBOARD_COPY);
				im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
						ACTION_CLIPBOARD_COPY);
				am.put(ACTION_CLIPBOARD_COPY, getActionClipboardCopy());
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jTable;
	}
	
	/**
	 * Joins the title lines with newlines, with no trailing newline: {"A","B"} becomes "A\nB" and
	 * an empty array becomes "". When display is off, the area is only hidden and its old text is
	 * left as it was.
	 */
	private void refreshTitle() {
		TextSettings titleTextSettings = state.getSettings().getStrings()
				.getTitle();
		String[] lines = state.getStringsManager().getTitle(titleTextSettings);
		if (titleTextSettings.isDisplay()) {
			getJTextAreaTitle().setVisible(true);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				if (i > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
			getJTextAreaTitle().setText(sb.toString());
		} else {
			getJTextAreaTitle().setVisible(false);
		}
	}
	
	@Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		//
		// Get Graphics2D object
		//
		Graphics2D g2 = Printing.getGraphics2D(graphics, pageFormat);
		//
		g2.setColor(Color.black);
		// Parameters
		int fontHeight = g2.getFontMetrics().getHeight();
		int fontDesent = g2.getFontMetrics().getDescent();
		// One font line is held back at the bottom of the page for the page number.
		double pageHeight = pageFormat.getImageableHeight() - fontHeight;
		double pageWidth = pageFormat.getImageableWidth();
		//
		double tableWidth = getJTable().getColumnModel()
				.getTotalColumnWidth();
		// scale
		double scale = 1;
		// The scale only shrinks. A table narrower than the page prints at its own size, and a
		// 1000-wide table on a 500-wide page gets scale 0.5.
		if (tableWidth >= pageWidth) {
			scale = pageWidth / tableWidth;
		}
		//
		double headerHeightOnPage = getJTable().getTableHeader()
				.getHeight()
				* scale;
		double tableWidthOnPage = tableWidth * scale;
		//
		double oneRowHeight = getJTable().getRowHeight() * scale;
		// Worked example at scale 0.5: imageable height 700 and font 14 give pageHeight 686,
		// header 20→10 and row 16→8. That makes (686-10)/8 = 84 rows per page, pageHeightForTable
		// 672, and for 200 rows ceil(200/84) = 3 pages.
		int numRowsOnAPage = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
		double pageHeightForTable = oneRowHeight * numRowsOnAPage;
		int totalNumPages = (int) Math
				.ceil((getJTable().getRowCount()) / (double) numRowsOnAPage);
		// The printing system asks for increasing page indices until it gets NO_SUCH_PAGE. An
		// empty table yields 0 pages, so index 0 is already refused.
		if (pageIndex >= totalNumPages) {
			return NO_SUCH_PAGE;
		}

		// Start position
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		// Draw page number
		g2.drawString("Page: " + (pageIndex + 1) + "/" + totalNumPages,
				(int) pageWidth / 2 - 35, (int) (pageHeight + fontHeight - fontDesent));
		// Move to start of table region
		g2.translate(0f, headerHeightOnPage);
		// Move to start of page (for this particular page)
		g2.translate(0f, -pageIndex * pageHeightForTable);
		// If this is last page, clip to the remaining rows
		if (pageIndex + 1 == totalNumPages) {
			// In the example above, the last page starts after 84*2 = 168 rows, leaves 32 rows and
			// clips to a height of 8*32 = 256.
			int lastRowPrinted = numRowsOnAPage * pageIndex;
			int numRowsLeft = getJTable().getRowCount() - lastRowPrinted;
			// The whole table is painted, shifted up by pageIndex*pageHeightForTable. This clip,
			// in the shifted coordinates, leaves only the rows that belong on this page just below
			// the header.
			g2.setClip(0, (int) (pageHeightForTable * pageIndex),
					(int) Math.ceil(tableWidthOnPage), (int) Math
							.ceil(oneRowHeight * numRowsLeft));
		} else {
			g2.setClip(0, (int) (pageHeightForTable * pageIndex),
					(int) Math.ceil(tableWidthOnPage), (int) Math
							.ceil(pageHeightForTable));
		}
		// Scale
		g2.scale(scale, scale);
		// Paint
		getJTable().paint(g2);
		// Scaling is undone so the following translations and the header clip are in page units
		// again. The header is then painted at the top of every page.
		g2.scale(1 / scale, 1 / scale);
		// Move to top of page
		g2.translate(0f, pageIndex * pageHeightForTable);
		// Move up to header
		g2.translate(0f, -headerHeightOnPage);
		// Set clipping
		g2.setClip(0, 0, (int) Math.ceil(tableWidthOnPage), (int) Math
				.ceil(headerHeightOnPage));
		// Scale
		g2.scale(scale, scale);
		// Paint
		getJTable().getTableHeader().paint(g2);
		//
		return Printable.PAGE_EXISTS;
	}

	/**
	 * @see org.brametro.janis.filters.TableExportable#getExportTableHeaders()
	 */
	@Override
    public String[][] getExportTableHeaders() {
		// The adapter is rebuilt on each call from the state's table model, not from the sorter
		// the JTable shows.
		ExportTableAdapter adapter = 
			new ExportTableAdapterGroupableColumnModel(state.getTableModel(), state.getColumnModel());
		
		return adapter.getExportTableHeaders();
	}

	/**
	 * @see org.brametro.janis.filters.TableExportable#getExportTableCells(boolean)
	 */
	@Override
    public String[][] getExportTableCells(boolean keepUnits) {
		ExportTableAdapter adapter = 
			new ExportTableAdapterGroupableColumnModel(state.getTableModel(), state.getColumnModel());
		return adapter.getExportTableCells(keepUnits);
	}
	
	private Action getActionClipboardCopy() {
		if (actionClipboardCopy == null) {
			actionClipboardCopy = new AbstractAction("Copy to clipboard") {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Passes the displayed JTable, which uses the sorter as its model, to the
						// toolbox. Any failure goes to the error handler instead of the key
						// handler.
						clipboardToolbox.setSystemClipboardTable(getJTable());
					} catch (Throwable t) {
						handleException(t);
					}
				}
			};
		}
		return actionClipboardCopy;
	}
	
	
}

/*
 * Shows a table viewer whose rows, columns and title come from a shared TablerSimpleState, laid
 * out as a wrapped read-only title above a scrolling table. The constructor subscribes to the
 * state and then builds the widgets lazily through getters, so the scroll pane, table and title
 * area are each created once and reused by later callers. Title text is rebuilt whenever the state
 * reports a settings or render-data change. The same table is also reused for printing, scaled to
 * page width and split into pages, and for export and clipboard copy with its own value
 * formatting.
 */
package org.brametro.janis.app.gui.viewer.tablersimple;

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
import javax.swing.ScrollPaneConstants;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.Printing;
import org.brametro.janis.app.gui.tools.renderers.MaterialIdRenderer;
import org.brametro.janis.app.gui.tools.renderers.ValueRenderer;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.filters.ExportTableAdapter;
import org.brametro.janis.filters.ExportTableAdapterColumnModel;
import org.brametro.janis.filters.TableExportable;
import org.brametro.janis.ui.viewer.ViewerStateEvent;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.janis.ui.viewer.tablersimple.TablerSimpleEvent;
import org.brametro.janis.ui.viewer.tablersimple.TablerSimpleListener;
import org.brametro.janis.ui.viewer.tablersimple.TablerSimpleState;
import org.brametro.janis.ui.viewer.tablersimple.TablerSimpleTableColumnModel;
import org.brametro.janis.ui.viewer.tablersimple.TablerSimpleTableModel;
import org.brametro.math.units.AbstractValue;
import org.brametro.tools.ClipboardToolbox;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.table.DoubleRenderer;
import org.brametro.tools.table.TableSorter;
import org.brametro.tools.table.groupableheader.GroupableTableHeader;

public class TablerSimple extends JPanel implements Viewer, TableExportable,
		Printable
{
	/**
	 * Receives both listener kinds from the state; every event type other than the two handled
	 * below is ignored.
	 */
	private class EventHandler implements TablerSimpleListener,
			ViewerStateListener
	{
		public void onTablerSimpleEvent(TablerSimpleEvent e)
		{
			// refresh the title on the event type that affects it
			switch (e.getType())
			{
			case TablerSimpleEvent.SETTINGS_CHANGED:
				refreshTitle();
				break;
			}
		}

		public void onViewerStateEvent(ViewerStateEvent e)
		{
			// refresh the title on the event type that affects it
			switch (e.getType())
			{
			case ViewerStateEvent.RENDER_DATA_CHANGED:
				refreshTitle();
				break;
			}
		}
	}

	/**
	 * Kept as a field so the same handler instance is the one registered with the state for both
	 * listener kinds.
	 */
	private final EventHandler eventHandler = new EventHandler();
	private final TablerSimpleState state;

	private JTextArea jTextAreaTitle = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;

	private static final String ACTION_CLIPBOARD_COPY = "clipboard_copy";
	private Action actionClipboardCopy;
	private final ClipboardToolbox clipboardToolbox;

	/**
	 * Listeners are registered before initialize(), so the title refresh it triggers and any later
	 * event both reach this instance.
	 */
	public TablerSimple(final TablerSimpleState state)
	{
		super();
		this.state = state;
		state.addViewerStateListener(eventHandler);
		state.addTablerSimpleListener(eventHandler);
		clipboardToolbox = new ClipboardToolbox();
		initialize();
	}

	public TablerSimpleState getState()
	{
		return state;
	}

	public Icon getTabIcon()
	{
		return new ImageIcon(getClass().getResource("/images/tabler.gif")); //$NON-NLS-1$
	}

	public String getTabName()
	{
		return state.getTableSimpleProducer().getTitle();
	}

	public String getTabTip()
	{
		return null;
	}

	public ViewerType getViewerType()
	{
		return ViewerType.TABLERSIMPLE;
	}

	public String getPrintSettingsString()
	{
		return "tabler"; //$NON-NLS-1$
	}

	public boolean isDisplaying(final AbsoluteRefs refs)
	{
		return state.isDisplaying(refs);
	}

	/**
	 * Builds a new set on each call and fills it from the state's displayed refs.
	 */
	public AbsoluteRefsSet getDisplayedRefs()
	{
		final AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		result.addAll(state.getDisplayedRefs());
		return result;
	}

	/**
	 * The scroll pane is added first because creating it also creates the table; renderers are
	 * installed last, once getJTable() returns a built table, and any failure is passed to the
	 * error handler instead of aborting construction.
	 */
	private void initialize()
	{
		try
		{
			setName("TablerSimple"); //$NON-NLS-1$
			setLayout(new BorderLayout());
			this.add(getJScrollPane(), BorderLayout.CENTER);
			this.add(getJTextAreaTitle(), BorderLayout.NORTH);
			setupRenderers();
		}
		catch (Throwable t)
		{
			handleException(t);
		}
	}

	private void handleException(Throwable exception)
	{
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * The table and the clipboard get separate renderer instances; only the clipboard's
	 * AbstractValue renderer carries an explicit DecimalFormat.
	 */
	private void setupRenderers()
	{
		getJTable().setDefaultRenderer(Double.class, new DoubleRenderer());
		getJTable().setDefaultRenderer(MaterialId.class,
				new MaterialIdRenderer());
		getJTable().setDefaultRenderer(AbstractValue.class,
				new ValueRenderer(null));
		clipboardToolbox.setupClassRenderer(Double.class, new DoubleRenderer());
		clipboardToolbox.setupClassRenderer(MaterialId.class,
				new MaterialIdRenderer());
		// Clipboard numbers use the default locale's symbols, no grouping and at most 9 fraction
		// digits, so 1234.5 is copied as "1234.5" without a thousands separator.
		final DecimalFormat df = new DecimalFormat();
		df.setDecimalFormatSymbols(new DecimalFormatSymbols());
		df.setGroupingUsed(false);
		df.setMaximumFractionDigits(9);
		clipboardToolbox.setupClassRenderer(AbstractValue.class,
				new ValueRenderer(df));
	}

	/**
	 * This method initializes jTextAreaTitle
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextAreaTitle()
	{
		if (jTextAreaTitle == null)
		{
			try
			{
				jTextAreaTitle = new JTextArea();
				jTextAreaTitle.setName("JTextAreaTitle"); //$NON-NLS-1$
				jTextAreaTitle.setLineWrap(true);
				jTextAreaTitle.setWrapStyleWord(true);
				jTextAreaTitle.setMinimumSize(new Dimension(100, 1));
				jTextAreaTitle.setEditable(false);
				// Visibility is set from the title settings before the first refresh;
				// refreshTitle() calls back into this getter, which returns the field already
				// assigned above.
				jTextAreaTitle.setVisible(state.getSettings().getStrings()
						.getTitle().isDisplay());
				refreshTitle();
			}
			catch (final Throwable t)
			{
				handleException(t);
			}
		}
		return jTextAreaTitle;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane()
	{
		if (jScrollPane == null)
		{
			try
			{
				jScrollPane = new JScrollPane();
				jScrollPane.setName("JScrollPane"); //$NON-NLS-1$
				jScrollPane
						.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				jScrollPane
						.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				// jScrollPane is assigned before this point, so this getter call, and the one made
				// inside getJTable(), return the same pane rather than building another.
				getJScrollPane().setViewportView(getJTable());
			}
			catch (final Throwable t)
			{
				handleException(t);
			}
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable()
	{
		if (jTable == null)
		{
			try
			{
				jTable = new JTable();
				jTable.setName("JTable"); //$NON-NLS-1$
				// Turned off so that setting the sorter as the model below does not make JTable
				// replace the state's column model with default columns.
				jTable.setAutoCreateColumnsFromModel(false);

				final TablerSimpleTableColumnModel myTableColumnModel = state
						.getColumnModel();
				jTable.setColumnModel(myTableColumnModel);
				jTable.setTableHeader(new GroupableTableHeader(
						myTableColumnModel));
				// Keeps the state's column widths instead of squeezing them to the viewport, so
				// wide tables scroll horizontally.
				jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				// Puts the groupable header into the scroll pane's column header area.
				getJScrollPane().setColumnHeaderView(jTable.getTableHeader());

				final TablerSimpleTableModel myTableModel = state
						.getTableModel();
				// The sorter wraps the state's table model, so the view can be reordered by
				// clicking headers while the state's model stays unchanged.
				final TableSorter sorter = new TableSorter(myTableModel);
				jTable.setModel(sorter);
				sorter.addTableHeaderMouseListener(jTable);

				JTableToolbox.sizeAllColumnsWidthToFit(jTable);
				final InputMap im = jTable.getInputMap();
				final ActionMap am = jTable.getActionMap();
				// Ctrl+Insert and Ctrl+C both map to the same action name, bound to one shared
				// copy action in the action map below.
				im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
						InputEvent.CTRL_DOWN_MASK), ACTION_CLIPBOARD_COPY);
				im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
						InputEvent.CTRL_DOWN_MASK), ACTION_CLIPBOARD_COPY);
				am.put(ACTION_CLIPBOARD_COPY, getActionClipboardCopy());
			}
			catch (final Throwable t)
			{
				handleException(t);
			}
		}
		return jTable;
	}

	private void refreshTitle()
	{
		final TextSettings titleTextSettings = state.getSettings().getStrings()
				.getTitle();
		// Lines are fetched before the display check even when the title ends up hidden.
		final String[] lines = state.getStringsManager().getTitle(
				titleTextSettings);

		if (titleTextSettings.isDisplay())
		{
			getJTextAreaTitle().setVisible(true);
			final StringBuilder sb = new StringBuilder();
			// Lines are joined with a newline between them and none at the end, so ["A", "B"]
			// becomes "A\nB" and an empty array gives empty text.
			for (int i = 0; i < lines.length; i++)
			{
				String line = lines[i];
				if (i > 0)
				{
					sb.append('\n');
				}
				sb.append(line);
			}
			getJTextAreaTitle().setText(sb.toString());
		}
		else
		{
			getJTextAreaTitle().setVisible(false);
		}
	}

	/**
	 * Splits the table into pages of whole rows, scaling it down only when it is at least as wide
	 * as the page. Example: imageable height 700, font height 12 gives pageHeight 688; table 1000
	 * wide on a 500 page gives scale 0.5; header 20 becomes 10, row 16 becomes 8; (688-10)/8 =
	 * 84.75 gives 84 rows per page, 672 units of table per page, and 200 rows need ceil(200/84) =
	 * 3 pages.
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException
	{
		final Graphics2D g2 = Printing.getGraphics2D(graphics, pageFormat);

		g2.setColor(Color.black);
		final int fontHeight = g2.getFontMetrics().getHeight();
		final int fontDescent = g2.getFontMetrics().getDescent();

		// One font height is reserved at the bottom of the page for the page number line.
		final double pageHeight = pageFormat.getImageableHeight() - fontHeight;
		final double pageWidth = pageFormat.getImageableWidth();
		final double tableWidth = getJTable().getColumnModel()
				.getTotalColumnWidth();
		double scale = 1;
		if (tableWidth >= pageWidth)
		{
			scale = pageWidth / tableWidth;
		}

		final double headerHeightOnPage = getJTable().getTableHeader()
				.getHeight()
				* scale;
		final double tableWidthOnPage = tableWidth * scale;

		final double oneRowHeight = getJTable().getRowHeight() * scale;
		final int numRowsOnAPage = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
		final double pageHeightForTable = oneRowHeight * numRowsOnAPage;
		final int totalNumPages = (int) Math.ceil((getJTable().getRowCount())
				/ (double) numRowsOnAPage);
		if (pageIndex >= totalNumPages)
		{
			return NO_SUCH_PAGE;
		}

		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		// The baseline sits inside the reserved strip, a fixed offset left of the horizontal
		// centre.
		g2.drawString(
				"Page: " + (pageIndex + 1) + "/" + totalNumPages, (int) pageWidth / 2 - 35, (int) (pageHeight + fontHeight - fontDescent)); //$NON-NLS-1$ //$NON-NLS-2$

		// Moves down below the header band, then up by the height of the earlier pages, so the
		// rows for this page land right under the header.
		g2.translate(0f, headerHeightOnPage);
		g2.translate(0f, -pageIndex * pageHeightForTable);

		// On the last page, clip to the remaining rows so that no empty
		// space below the table is printed
		if (pageIndex + 1 == totalNumPages)
		{
			// In the example the last page has index 2: 168 rows came earlier, so 32 remain and
			// the clip is 256 high starting at y = 1344, which the earlier translation maps to
			// just under the header.
			final int lastRowPrinted = numRowsOnAPage * pageIndex;
			final int numRowsLeft = getJTable().getRowCount() - lastRowPrinted;
			g2.setClip(
					0,
					(int) (pageHeightForTable * pageIndex),
					(int) Math.ceil(tableWidthOnPage),
					(int) Math.ceil(oneRowHeight * numRowsLeft));
		}
		else
		{
			g2.setClip(0, (int) (pageHeightForTable * pageIndex),
					(int) Math.ceil(tableWidthOnPage),
					(int) Math.ceil(pageHeightForTable));
		}
		// The clip is set before scaling, so its values are in page units while the table paints
		// in its own unscaled units.
		g2.scale(scale, scale);
		getJTable().paint(g2);
		// Undoes the scale and both translations so the header is drawn from the imageable origin,
		// clipped to its scaled band.
		g2.scale(1 / scale, 1 / scale);

		g2.translate(0f, pageIndex * pageHeightForTable);
		g2.translate(0f, -headerHeightOnPage);
		g2.setClip(0, 0, (int) Math.ceil(tableWidthOnPage),
				(int) Math.ceil(headerHeightOnPage));
		g2.scale(scale, scale);
		getJTable().getTableHeader().paint(g2);

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Each export builds a fresh adapter over the state's table model and column model, not over
	 * the sorter shown on screen.
	 */
	public String[][] getExportTableHeaders()
	{
		final ExportTableAdapter adapter = new ExportTableAdapterColumnModel(
				state.getTableModel(), state.getColumnModel());
		return adapter.getExportTableHeaders();
	}

	public String[][] getExportTableCells(boolean keepUnits)
	{
		final ExportTableAdapter adapter = new ExportTableAdapterColumnModel(
				state.getTableModel(), state.getColumnModel());
		return adapter.getExportTableCells(keepUnits);

	}

	/**
	 * Created once and reused by the key bindings; copies from the on-screen table, and any error
	 * is passed to the error handler.
	 */
	private Action getActionClipboardCopy()
	{
		if (actionClipboardCopy == null)
		{
			actionClipboardCopy = new AbstractAction("Copy to clipboard") {
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						clipboardToolbox.setSystemClipboardTable(getJTable());
					}
					catch (Throwable t)
					{
						handleException(t);
					}
				}
			};
		}
		return actionClipboardCopy;
	}
}

package org.brametro.janis.app.gui.viewer.decaypathviewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.filters.ImageExportable;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathPainter;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathState;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathSettings;

/**
 * 
 * Panel for displaying a DecayPath in the main panel.
 * 
 *
 */
@SuppressWarnings("serial") // No need to serialize a panel.
public class DecayPathViewer extends JPanel implements Viewer, Printable,
		ImageExportable {

	/**
	 * Each viewer holds exactly one immutable state, set once in the constructor.
	 */
	private final static Logger logger =
			Logger.getLogger(DecayPathViewer.class);

	private JScrollPane jScrollPane;

	private DecayPathPanel decayPathPanel;

	private final DecayPathState state;

	/**
	 * 
	 * Creates the viewer with the given state. Sufficently detailed to
	 * describe what it is showing when it is the active viewer.
	 * 
	 * @param state
	 *            description of the state of this viewer.
	 */
	public DecayPathViewer(DecayPathState state) {
		super();
		// The state is assigned before initialize() and before it is handed to the panel, so
		// nothing built during construction sees a null state.
		this.state = state;
		initialize();
		getDecayPathPanel().setState(state);

	}

	/**
	 * Returns the current state of the viewer. As the state is immutable,
	 * clients can store a reference to the state and hope that it never
	 * changes.
	 * 
	 * @return get the current state
	 */
	public DecayPathState getState() {
		return state;
	}

	public Icon getTabIcon() {
		return new ImageIcon(this.getClass().getResource(
				"/images/decaypathviewer.gif"));
	}

	public String getTabName() {
		// The tab is labelled with the decay path's initial material id.
		return state.getDecayPath().getInitialMaterialId().toString();
	}

	public String getTabTip() {
		return null;
	}

	public ViewerType getViewerType() {
		return ViewerType.DECAYPATHVIEWER;
	}

	public String getPrintSettingsString() {
		return "decaypathviewer";
	}

	public boolean isDisplaying(AbsoluteRefs ref) {
		return state.isDisplaying(ref);
	}

	public AbsoluteRefsSet getDisplayedRefs() {
		// Only the first ref the state reports is returned. The state must report at least one,
		// because next() on an empty iterator throws NoSuchElementException.
		AbsoluteRefs ref = (state.getDisplayedRefs().iterator().next());
		return new AbsoluteRefsHashSet(ref);
	}

	/**
	 * Initializes the panel layout
	 */
	private void initialize() {
		try {
			this.setName("DecayPathViewer");
			this.setLayout(new java.awt.BorderLayout());
			this.setSize(486, 409);
			this.add(getJScrollPane(), "Center");
		} catch (java.lang.Throwable ivjExc) {
			// Build errors are reported, not thrown, so the constructor still returns a viewer,
			// possibly without its scroll pane.
			handleException(ivjExc);
		}
	}

	/**
	 * 
	 * Reports an exception thrown while building the panel
	 * 
	 * @param exception
	 *            The thing that went wrong
	 */
	private void handleException(java.lang.Throwable exception) {
		org.brametro.janis.JanisErrorHandler.catchError(exception);
	}

	/**
	 * 
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			try {
				jScrollPane = new JScrollPane();
				jScrollPane.setName("JScrollPane");
				jScrollPane.setViewportView(getDecayPathPanel());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return jScrollPane;
	}

	/**
	 * Returns the panel which contains the DecayPathPainting. Do not add
	 * components to this panel.
	 */
	public DecayPathPanel getDecayPathPanel() {
		if (decayPathPanel == null) {
			decayPathPanel = new DecayPathPanel();
		}
		return decayPathPanel;
	}

	/**
	 * Change the way the panel fits the viewport.
	 * 
	 * @param fitWidth
	 *            if true, the panel is resized to have the width of the
	 *            viewport.
	 * @param fitHeight
	 *            if true, the panel is resized to have the height of the
	 *            viewport.
	 */
	public void fitPanelToViewport(boolean fitWidth, boolean fitHeight) {
		// Modes add up as 1 for width plus 2 for height: both gives 3, neither gives 0.
		if (fitWidth && fitHeight)
			getDecayPathPanel().setFitMode(DecayPathPanel.FIT_ALL);
		else if (fitWidth)
			getDecayPathPanel().setFitMode(DecayPathPanel.FIT_HORIZ);
		else if (fitHeight)
			getDecayPathPanel().setFitMode(DecayPathPanel.FIT_VERTIC);
		else
			getDecayPathPanel().setFitMode(DecayPathPanel.FIT_NONE);
	}

	/**
	 * {@inheritDoc} The printing is done on one page.
	 * 
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// Everything is drawn on page 0, so any higher index ends the job.
		if (pageIndex >= 1) {
			return Printable.NO_SUCH_PAGE;
		}
		try {
			Graphics2D g2d = (Graphics2D) g;

			Rectangle drawingArea =
					new Rectangle((int) pageFormat.getImageableX(),
							(int) pageFormat.getImageableY(),
							(int) pageFormat.getImageableWidth(),
							(int) pageFormat.getImageableHeight());

			// Printing builds its own settings, painter and layout from the state instead of
			// reusing the on-screen panel, so the output does not depend on the panel's current
			// size.
			DecayPathSettings settings =
					new DecayPathSettings(state.getSettings());
			DecayPathPainter painter =
					new DecayPathPainter(state.getStringsManager());
			DecayPathPainter.Layout layout = painter.layout(g2d, state.getDecayPath(), settings);
			painter.draw(g2d, drawingArea, null, true, layout);
			return Printable.PAGE_EXISTS;
		} catch (Throwable t) {
			org.brametro.janis.JanisErrorHandler.catchError(t);
		}
		// This line is reached only after an error was reported. The job then ends with no page
		// instead of the error propagating to the printer.
		return Printable.NO_SUCH_PAGE;
	}

	public boolean canFitExportDimension() {
		return true;
	}

	public Color getExportMarginColor() {
		return state.getSettings().getScheme().getPageBox().getBackground()
				.getFill();
	}

	public Dimension getPreferredExportDimension() {
		// Export defaults to the panel's current on-screen size.
		return getDecayPathPanel().getSize();
	}

	public void imageRender(Graphics2D g2d, Dimension exportDimension) {
		logger.debug("imageRender");
		try {

			Rectangle drawingArea =
					new Rectangle(0, 0, exportDimension.width,
							exportDimension.height);

			DecayPathSettings settings =
					new DecayPathSettings(state.getSettings());
			DecayPathPainter painter =
					new DecayPathPainter(state.getStringsManager());
			DecayPathPainter.Layout layout = painter.layout(g2d, state.getDecayPath(), settings);

			// The drawing area is filled with the same page-box colour that getExportMarginColor
			// reports, so the margins and the drawing match.
			Color drawingAreaBackground =
					state.getSettings().getScheme().getPageBox()
							.getBackground().getFill();
			painter.draw(g2d, drawingArea, drawingAreaBackground, true, layout);
		} catch (Throwable t) {
			org.brametro.janis.JanisErrorHandler.catchError(t);
		}
	}
}

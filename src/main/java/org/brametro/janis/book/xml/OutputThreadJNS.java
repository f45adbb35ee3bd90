package org.brametro.janis.book.xml;

import java.io.IOException;
import java.util.SortedMap;

import org.brametro.janis.book.BarnBookItem;
import org.brametro.janis.book.BarnBookItemKey;
import org.brametro.janis.book.BarnBookMainThread;
import org.brametro.janis.book.BarnBookOptions;
import org.brametro.janis.book.BarnBookPage;
import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.ui.renderer.RendererState;
import org.brametro.janis.ui.viewer.plotter.PlotterState;

/**
 * Writes each page of a BarnBook as a JANIS session (a data window showing the plot of the page),
 * in the directory "book-&lt;label&gt;-jns", as "page-&lt;n&gt;.jns" (n from 1, the number of the
 * page in the book). Pages without plot are not written.
 */
public class OutputThreadJNS extends OutputThreadXStream {

	/**
	 * @param referenceConnections
	 *            the connections of the data: data found there is only referenced in the sessions,
	 *            other data (computed for the book) is written in full
	 */
	public OutputThreadJNS(String threadName, BarnBookOptions options, SortedMap<BarnBookItemKey, BarnBookItem> items,
			BarnBookMainThread.Listener listener, JanisReadConnectionsMux referenceConnections) {
		super(threadName, options, items, listener, referenceConnections, "jns");
	}

	@Override
	protected void writePage(BarnBookPage page) throws IOException {
		// A page with no plot gets no file, but the others keep their number in the book, so the
		// session files can skip numbers (page-1, page-3).
		PlotterState plotterState = page.getPlotterState();
		if (plotterState == null) {
			listener.message("No session for page " + page.getKey() + " (nothing plotted)");
			return;
		}
		// The name is taken before anything is built, so a page missing from the book throws here
		// and no renderer is created.
		String fileName = getPageFileName(page);
		// Other output threads may change the plotter for a while (PDF)
		synchronized (plotterState) {
			// A fresh renderer state for each page, so a session file holds only the plotter of
			// this page.
			RendererState rendererState = new RendererState();
			// This registers the renderer tree model as a listener of the plotter. The finally
			// block below removes it, also when writing fails.
			rendererState.addViewerState(plotterState);
			try {
				writeFile(fileName, rendererState);
			} finally {
				// The window is only written: the plotter must not keep it as listener
				plotterState.removeViewerStateListener(rendererState.getTreeModel());
			}
		}
	}
}

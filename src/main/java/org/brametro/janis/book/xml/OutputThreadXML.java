package org.brametro.janis.book.xml;

import java.io.IOException;
import java.util.SortedMap;

import org.brametro.janis.book.BarnBookItem;
import org.brametro.janis.book.BarnBookItemKey;
import org.brametro.janis.book.BarnBookMainThread;
import org.brametro.janis.book.BarnBookOptions;
import org.brametro.janis.book.BarnBookPage;
import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.ui.viewer.plotter.PlotterState;

/**
 * Writes a BarnBook as XML, for a web site: in the directory "book-&lt;label&gt;-xml", the file
 * "navigation.xml" lists the pages in order, and each page is written in "page-&lt;n&gt;.xml" (n
 * from 1, the number of the page in the navigation), with its navigation links, its plot, its
 * integral data and its Q-values (see BarnBookPageXStreamConverter).
 */
public class OutputThreadXML extends OutputThreadXStream {

	/**
	 * @param referenceConnections
	 *            the connections of the data: data found there is only referenced in the files,
	 *            other data (computed for the book) is written in full
	 */
	public OutputThreadXML(String threadName, BarnBookOptions options, SortedMap<BarnBookItemKey, BarnBookItem> items,
			BarnBookMainThread.Listener listener, JanisReadConnectionsMux referenceConnections) {
		super(threadName, options, items, listener, referenceConnections, "xml");
	}

	@Override
	protected void writeHead() throws IOException {
		// Written once, before any page. It lists every page, including those whose own file later
		// fails.
		writeFile("navigation.xml", navigator);
	}

	@Override
	protected void writePage(BarnBookPage page) throws IOException {
		// The name is taken first, so a page missing from the book throws before its navigation is
		// set.
		String fileName = getPageFileName(page);
		// The links are set on the page before marshalling, so they go into its file. The
		// navigator must know the key.
		page.setNavigation(navigator.buildPageNavigation(page.getKey()));
		PlotterState plotterState = page.getPlotterState();
		if (plotterState != null) {
			// Other output threads may change the plotter for a while (PDF)
			synchronized (plotterState) {
				writeFile(fileName, page);
			}
		} else {
			// Unlike the session output, a page without plot is still written here, just without a
			// plot and without a lock.
			writeFile(fileName, page);
		}
	}
}

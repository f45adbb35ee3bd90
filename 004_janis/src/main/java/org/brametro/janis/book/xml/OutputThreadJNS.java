package org.brametro.janis.book.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedMap;

import com.thoughtworks.xstream.XStream;

import org.brametro.janis.book.BarnBookItem;
import org.brametro.janis.book.BarnBookItemKey;
import org.brametro.janis.book.BarnBookMainThread;
import org.brametro.janis.book.BarnBookOptions;
import org.brametro.janis.book.BarnBookPage;
import org.brametro.janis.book.OutputThread;
import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.ui.renderer.RendererState;
import org.brametro.janis.ui.renderer.RendererStateXStreamHelper;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.xml.JANISXStreamConfig;

/**
 * Writes each page of a BarnBook as a JANIS session (a data window showing the plot of the page),
 * in the directory "book-&lt;label&gt;-jns", as "page-&lt;n&gt;.jns" (n from 1, the number of the
 * page in the book). Pages without plot are not written.
 */
public class OutputThreadJNS extends OutputThread {

	private final JanisReadConnectionsMux referenceConnections;
	private final XStream xstream;
	private File directory;

	/**
	 * @param referenceConnections
	 *            the connections of the data: data found there is only referenced in the sessions,
	 *            other data (computed for the book) is written in full
	 */
	public OutputThreadJNS(String threadName, BarnBookOptions options, SortedMap<BarnBookItemKey, BarnBookItem> items,
			BarnBookMainThread.Listener listener, JanisReadConnectionsMux referenceConnections) {
		super(threadName, options, items, listener);
		this.referenceConnections = referenceConnections;
		this.xstream = JANISXStreamConfig.buildXStream();
	}

	/** The directory the files are written in. */
	public File getDirectory() {
		return new File("book-" + options.getFilesystemLabel() + "-jns");
	}

	/** The name of the file of a page. */
	public static String getPageFileName(int pageNumber) {
		return "page-" + pageNumber + ".jns";
	}

	@Override
	public void run() {
		directory = getDirectory();
		if (!directory.isDirectory() && !directory.mkdirs()) {
			IOException ex = new IOException("Cannot create directory " + directory.getAbsolutePath());
			listener.checkerException(getName() + " " + ex.getMessage(), ex);
			return;
		}
		while (queue.isOpen() || !queue.isEmpty()) {
			BarnBookPage page = (BarnBookPage) queue.pull();
			if (page == null)
				continue;
			try {
				writePage(page);
			} catch (IOException ex) {
				listener.checkerException(getName() + " page " + page.getKey() + " : " + ex.getMessage(), ex);
			} catch (RuntimeException ex) {
				listener.checkerException(getName() + " page " + page.getKey() + " : " + ex, ex);
			}
		}
	}

	private void writePage(BarnBookPage page) throws IOException {
		PlotterState plotterState = page.getPlotterState();
		if (plotterState == null) {
			listener.message("No session for page " + page.getKey() + " (nothing plotted)");
			return;
		}
		int pageNumber = navigator.getKeys().indexOf(page.getKey()) + 1;
		if (pageNumber <= 0) {
			throw new IOException("Page " + page.getKey() + " is not in the book");
		}

		File file = new File(directory, getPageFileName(pageNumber));
		OutputStream os = new FileOutputStream(file);
		try {
			// Other output threads may change the plotter for a while (PDF)
			synchronized (plotterState) {
				RendererState rendererState = new RendererState();
				rendererState.addViewerState(plotterState);
				try {
					RendererStateXStreamHelper.marshal(xstream, os, rendererState, referenceConnections);
				} finally {
					// The window is only written: the plotter must not keep it as listener
					plotterState.removeViewerStateListener(rendererState.getTreeModel());
				}
			}
		} finally {
			os.close();
		}
		listener.message("Written " + file);
	}
}

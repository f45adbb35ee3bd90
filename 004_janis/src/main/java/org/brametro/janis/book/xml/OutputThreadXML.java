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
import org.brametro.janis.ui.renderer.RendererStateXStreamHelper;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.xml.JANISXStreamConfig;

/**
 * Writes a BarnBook as XML, for a web site: in the directory "book-&lt;label&gt;-xml", the file
 * "navigation.xml" lists the pages in order, and each page is written in "page-&lt;n&gt;.xml" (n
 * from 1, the number of the page in the navigation), with its navigation links, its plot, its
 * integral data and its Q-values (see BarnBookPageXStreamConverter).
 */
public class OutputThreadXML extends OutputThread {

	private final JanisReadConnectionsMux referenceConnections;
	private final XStream xstream;
	private File directory;

	/**
	 * @param referenceConnections
	 *            the connections of the data: data found there is only referenced in the files,
	 *            other data (computed for the book) is written in full
	 */
	public OutputThreadXML(String threadName, BarnBookOptions options, SortedMap<BarnBookItemKey, BarnBookItem> items,
			BarnBookMainThread.Listener listener, JanisReadConnectionsMux referenceConnections) {
		super(threadName, options, items, listener);
		this.referenceConnections = referenceConnections;
		this.xstream = JANISXStreamConfig.buildXStream();
	}

	/** The directory the files are written in. */
	public File getDirectory() {
		return new File("book-" + options.getFilesystemLabel() + "-xml");
	}

	/** The name of the file of a page. */
	public static String getPageFileName(int pageNumber) {
		return "page-" + pageNumber + ".xml";
	}

	@Override
	public void run() {
		try {
			directory = getDirectory();
			if (!directory.isDirectory() && !directory.mkdirs()) {
				throw new IOException("Cannot create directory " + directory.getAbsolutePath());
			}
			writeNavigation();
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
		} catch (IOException ex) {
			listener.checkerException(getName() + " " + ex.getMessage(), ex);
		}
	}

	private void writeNavigation() throws IOException {
		File file = new File(directory, "navigation.xml");
		OutputStream os = new FileOutputStream(file);
		try {
			RendererStateXStreamHelper.marshal(xstream, os, navigator, referenceConnections);
		} finally {
			os.close();
		}
		listener.message("Written " + file);
	}

	private void writePage(BarnBookPage page) throws IOException {
		BarnBookItemKey key = page.getKey();
		int pageNumber = navigator.getKeys().indexOf(key) + 1;
		if (pageNumber <= 0) {
			throw new IOException("Page " + key + " is not in the book");
		}
		page.setNavigation(navigator.buildPageNavigation(key));

		File file = new File(directory, getPageFileName(pageNumber));
		OutputStream os = new FileOutputStream(file);
		try {
			PlotterState plotterState = page.getPlotterState();
			if (plotterState != null) {
				// Other output threads may change the plotter for a while (PDF)
				synchronized (plotterState) {
					RendererStateXStreamHelper.marshal(xstream, os, page, referenceConnections);
				}
			} else {
				RendererStateXStreamHelper.marshal(xstream, os, page, referenceConnections);
			}
		} finally {
			os.close();
		}
		listener.message("Written " + file);
	}
}

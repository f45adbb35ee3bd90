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
import org.brametro.janis.xml.JANISXStreamConfig;

/**
 * Writes each page of a BarnBook in a file of its own through XStream, in the directory
 * "book-&lt;label&gt;-&lt;extension&gt;", as "page-&lt;n&gt;.&lt;extension&gt;" (n from 1, the number
 * of the page in the book).
 */
abstract class OutputThreadXStream extends OutputThread {

	private final JanisReadConnectionsMux referenceConnections;
	private final XStream xstream;
	private final String extension;
	private File directory;

	/**
	 * @param referenceConnections
	 *            the connections of the data: data found there is only referenced in the files,
	 *            other data (computed for the book) is written in full
	 * @param extension the extension of the files, also the end of the name of the directory
	 */
	protected OutputThreadXStream(String threadName, BarnBookOptions options,
			SortedMap<BarnBookItemKey, BarnBookItem> items, BarnBookMainThread.Listener listener,
			JanisReadConnectionsMux referenceConnections, String extension) {
		super(threadName, options, items, listener);
		this.referenceConnections = referenceConnections;
		this.xstream = JANISXStreamConfig.buildXStream();
		this.extension = extension;
	}

	/** The directory the files are written in. */
	public File getDirectory() {
		// A relative path, resolved against the working directory of the process. For example,
		// label "abc" with extension "xml" gives "book-abc-xml".
		return new File("book-" + options.getFilesystemLabel() + "-" + extension);
	}

	/** Writes what comes before the pages; nothing by default. */
	protected void writeHead() throws IOException {
	}

	/** Writes the page in its file. */
	protected abstract void writePage(BarnBookPage page) throws IOException;

	@Override
	public void run() {
		try {
			// The directory is only set here. writeHead, writePage and writeFile depend on it and
			// must run inside run.
			directory = getDirectory();
			// An existing directory is reused, and files of the same name in it are overwritten.
			if (!directory.isDirectory() && !directory.mkdirs()) {
				throw new IOException("Cannot create directory " + directory.getAbsolutePath());
			}
			writeHead();
			// Pulling goes on after the queue is closed until it is empty, so no page queued
			// before the close is lost.
			while (queue.isOpen() || !queue.isEmpty()) {
				BarnBookPage page = (BarnBookPage) queue.pull();
				// A null pull brings no page and is skipped; the loop then tests the queue again.
				if (page == null)
					continue;
				// The failure of one page is reported and the next page is written. Only a failure
				// of the directory or of the head ends the run.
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

	/**
	 * @return the name of the file of the page
	 * @throws IOException if the page is not in the book
	 */
	protected String getPageFileName(BarnBookPage page) throws IOException {
		// indexOf gives -1 for an unknown key, so 0 means "not in the book". The first key gives
		// page-1.
		int pageNumber = navigator.getKeys().indexOf(page.getKey()) + 1;
		if (pageNumber <= 0) {
			throw new IOException("Page " + page.getKey() + " is not in the book");
		}
		return "page-" + pageNumber + "." + extension;
	}

	/** Writes the object in a file of the directory. */
	protected void writeFile(String fileName, Object object) throws IOException {
		File file = new File(directory, fileName);
		// The stream is closed even when marshalling fails, which can leave a partial file.
		// "Written" is only sent after success.
		OutputStream os = new FileOutputStream(file);
		try {
			RendererStateXStreamHelper.marshal(xstream, os, object, referenceConnections);
		} finally {
			os.close();
		}
		listener.message("Written " + file);
	}
}

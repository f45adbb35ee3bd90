package org.brametro.tools.history;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * The last items used, most recent first, at most a given number, without repeats. It is kept in
 * a file from one session to the next, together with the version of the program that wrote it.
 */
public class History<T> {

	private static final Logger logger = Logger.getLogger(History.class);

	private final int maxSize;
	private final List<T> items = new ArrayList<T>();
	private final EventListenerList listeners = new EventListenerList();

	public History(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Puts the item first; an equal item already there is moved, and the oldest items beyond the
	 * maximum are dropped.
	 */
	public synchronized void add(T item) {
		// remove uses equals. The list never holds repeats, so at most one item goes.
		items.remove(item);
		items.add(0, item);
		// A maxSize of 0 keeps nothing.
		while (items.size() > maxSize) {
			items.remove(items.size() - 1);
		}
		// Listeners run on the calling thread while the lock is held.
		fireChanged();
	}

	public synchronized int size() {
		return items.size();
	}

	public synchronized T get(int index) {
		return items.get(index);
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	private void fireChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners.getListeners(ChangeListener.class)) {
			l.stateChanged(e);
		}
	}

	/**
	 * Writes the items into the file, with the version of the program.
	 */
	public synchronized void save(File file, String version) throws IOException {
		// An existing file is overwritten.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			// The version is written first, so load can reject a file before reading the list,
			// whose classes may differ.
			out.writeObject(version);
			// The items must be Serializable, or writeObject throws.
			out.writeObject(new ArrayList<T>(items));
		} finally {
			out.close();
		}
	}

	/**
	 * Reads the items of the file. Nothing is read when the file is missing, unreadable or written
	 * by another version of the program (its classes may differ); the problem is logged.
	 */
	@SuppressWarnings("unchecked")
	public void load(File file, String version) {
		// A missing file leaves the items as they are.
		if (!file.exists()) {
			return;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				Object fileVersion = in.readObject();
				// A null version matches only a file written with a null version.
				if (version == null ? fileVersion != null : !version.equals(fileVersion)) {
					logger.info("History " + file + " written by version " + fileVersion + ", ignored");
					// The finally below still closes the stream, and the items stay as they were.
					return;
				}
				List<T> loaded = (List<T>) in.readObject();
				// The file is read outside the lock. Only the replacement of the items holds it.
				synchronized (this) {
					items.clear();
					for (T item : loaded) {
						// Repeats and items beyond maxSize in the file are dropped, keeping the
						// first ones, which are the most recent.
						if (items.size() < maxSize && !items.contains(item)) {
							items.add(item);
						}
					}
				}
				// Listeners run after the lock is released.
				fireChanged();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			logger.warn("Cannot read history " + file + " : " + e);
		} catch (ClassNotFoundException e) {
			logger.warn("Cannot read history " + file + " : " + e);
		} catch (ClassCastException e) {
			// This catches a second object that is not a List. The element type is not checked
			// here.
			logger.warn("Cannot read history " + file + " : " + e);
		}
	}
}

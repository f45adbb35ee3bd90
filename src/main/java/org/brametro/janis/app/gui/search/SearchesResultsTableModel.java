package org.brametro.janis.app.gui.search;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchOpenRelRefsSet;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchesResults;
import org.brametro.janis.db.Refs;
import org.brametro.janis.db.RelativesRefs;

/**
 * The results of a search on several bases, one row per result with the base it comes from in
 * the first column. The rows are read from the bases by a thread of the model and added as they
 * come.
 */
public class SearchesResultsTableModel extends AbstractTableModel implements SearchTableModel {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(SearchesResultsTableModel.class);

	/** rows added to the table at once */
	private static final int BATCH_SIZE = 50;

	/** A result and the base it comes from */
	private static class Row {
		final JanisConnectionId connectionId;
		final SearchResult result;

		Row(JanisConnectionId connectionId, SearchResult result) {
			this.connectionId = connectionId;
			this.result = result;
		}
	}

	private final SearchesResults searchesResults;

	/** rows shown (read on the event thread only) */
	private final List<Row> rows = new ArrayList<Row>();

	/** columns of the results, taken from the first results of the search */
	private final SearchResults columnsModel;

	private volatile boolean fillingTerminated = false;
	private volatile boolean fillingInterrupted = false;

	public SearchesResultsTableModel(SearchesResults searchesResults) {
		this.searchesResults = searchesResults;
		// The columns come from the first base's results, and every base's rows are shown under
		// them. With no results, only the Base column exists.
		this.columnsModel = (searchesResults.getResultsCount() > 0) ? searchesResults.getResults(0) : null;
		Thread filler = new Thread("SearchesResultsTableModel.filler") {
			@Override
			public void run() {
				fill();
			}
		};
		// The filler runs just below normal priority, so the event thread takes precedence.
		filler.setPriority(Thread.NORM_PRIORITY - 1);
		filler.start();
	}

	/**
	 * Reads every results of every base, adding the rows to the table by batches.
	 */
	private void fill() {
		try {
			// The flag is checked for each base and each row, so reading stops soon after
			// interruptFilling.
			for (int i = 0; (i < searchesResults.getResultsCount()) && !fillingInterrupted; i++) {
				JanisConnectionId connId = searchesResults.getConnectionId(i);
				SearchResults sr = searchesResults.getResults(i);
				// After a publish the batch is replaced, not cleared, because the event thread
				// still reads the published list.
				List<Row> batch = new ArrayList<Row>();
				try {
					while (!fillingInterrupted && sr.hasNext()) {
						batch.add(new Row(connId, sr.next()));
						if (batch.size() >= BATCH_SIZE) {
							publish(batch);
							batch = new ArrayList<Row>();
						}
					}
				} catch (SearchException e) {
					// the other bases are still read; the user is told that this one is partial
					JanisErrorHandler.catchError(e);
				} finally {
					// Rows read before a failure are still shown, and each base's results are
					// closed even after a failure or an interruption.
					publish(batch);
					sr.close();
				}
			}
		} catch (SearchException e) {
			logger.error("fill", e);
		} catch (RuntimeException e) {
			logger.error("fill", e);
		} finally {
			// the rows published before are added before this flag is seen
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fillingTerminated = true;
				}
			});
		}
	}

	private void publish(final List<Row> batch) {
		// Empty batches post nothing. A base with 100 results publishes 50, then 50, then an empty
		// last batch.
		if (batch.isEmpty()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// This runs on the event thread, so growing rows and firing the insert happen
				// together. For example, 50 rows plus a batch of 50 fire rows 50 to 99.
				int first = rows.size();
				rows.addAll(batch);
				fireTableRowsInserted(first, rows.size() - 1);
			}
		});
	}

	/**
	 * @return true once every result is in the table (or the filling was interrupted)
	 */
	public boolean isFillingTerminated() {
		// The flag is set on the event thread after every batch was posted, so true means all read
		// rows are in the table.
		return fillingTerminated;
	}

	/**
	 * Stops reading the results; the rows read are kept.
	 */
	public void interruptFilling() {
		fillingInterrupted = true;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return 1 + ((columnsModel == null) ? 0 : columnsModel.getColumnCount());
	}

	@Override
	public String getColumnName(int column) {
		// Column 0 is the base, and result column k is table column k+1.
		return (column == 0) ? "Base" : columnsModel.getColumnName(column - 1);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return (column == 0) ? String.class : columnsModel.getColumnClass(column - 1);
	}

	public Object getValueAt(int row, int column) {
		// Call this on the event thread only, because rows changes there.
		Row r = rows.get(row);
		if (column == 0) {
			return r.connectionId.getLabel();
		}
		return r.result.getValueAt(column - 1);
	}

	public SearchResult getSearchResult(int row) {
		return rows.get(row).result;
	}

	/**
	 * The data refs a result opens are given the connection of the result's base.
	 */
	public SearchOpenObject getOpenObject(int row) {
		Row r = rows.get(row);
		SearchOpenObject openObject = r.result.getOpenObject();
		if (!(openObject instanceof SearchOpenRelRefsSet)) {
			return openObject;
		}
		// Cloning into a new set leaves the result's own refs unchanged when the connection is
		// set.
		SearchOpenRelRefsSet withConnection = new SearchOpenRelRefsSet();
		for (Refs refs : (SearchOpenRelRefsSet) openObject) {
			RelativesRefs relRefs = ((RelativesRefs) refs).clone();
			relRefs.setConnectionId(r.connectionId);
			withConnection.add(relRefs);
		}
		return withConnection;
	}
}

/*
 * Gives a multi-base search two bases: A yields one row and then throws on its next hasNext, and B
 * yields two rows. The table model fills from them while the test polls it on the Swing thread
 * until filling ends. The test then expects 3 rows, so the failure of A neither drops its row
 * already read nor stops the reading of B.
 */
package org.brametro.janis.app.gui.search;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.brametro.janis.database.dummy.DummyBaseId;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchesResults;
import org.junit.Test;

/**
 * The table of the results of a search on several bases.
 */
public class SearchesResultsTableModelTest {

    /** Gives rows results, then fails if failing (as when its connection drops). */
    private static SearchResults results(final int rows, final boolean failing) {
        return new SearchResults() {
            private int read = 0;

            public boolean hasNext() throws SearchException {
                // The exception comes only after all the rows are read, so a failing base has
                // already given data.
                if (read == rows && failing)
                    throw new SearchException("connection lost");
                return read < rows;
            }

            public SearchResult next() {
                // next does not check the count; hasNext alone ends the iteration.
                read++;
                return new SearchResult() {
                    public Object getValueAt(int columnIndex) {
                        return "r";
                    }

                    public boolean isCellEditable(int columnIndex) {
                        return false;
                    }

                    public SearchOpenObject getOpenObject() {
                        return null;
                    }
                };
            }

            public void close() {
            }

            public int getColumnCount() {
                return 1;
            }

            public Class<?> getColumnClass(int columnIndex) {
                return String.class;
            }

            public String getColumnName(int columnIndex) {
                return "Name";
            }
        };
    }

    @Test
    public void aBaseFailingPartwayLeavesTheOtherBasesRead() throws Exception {
        SearchesResults searchesResults = new SearchesResults();
        searchesResults.addResults(new DummyBaseId("A"), results(1, true));
        searchesResults.addResults(new DummyBaseId("B"), results(2, false));
        final SearchesResultsTableModel model = new SearchesResultsTableModel(searchesResults);
        // -1 means the filling has not ended yet. It stays -1 if the polling times out, and the
        // assertion then fails.
        final AtomicInteger rows = new AtomicInteger(-1);
        // The model is polled up to 100 times, 50 ms apart, which is about 5 seconds. Its state is
        // read on the Swing thread.
        for (int i = 0; i < 100 && rows.get() < 0; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                if (model.isFillingTerminated())
                    rows.set(model.getRowCount());
            });
        }
        // 1 row from A before its failure plus 2 rows from B.
        assertEquals(3, rows.get());
    }
}

package org.brametro.janis.app.gui.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisException;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.Versions;
import org.brametro.janis.app.gui.connection.ConnectionExceptionDialog;
import org.brametro.janis.app.gui.filters.ExportFamilyAccessory;
import org.brametro.janis.app.gui.search.decaylines.HalfLifeCellRenderer;
import org.brametro.janis.app.gui.tools.renderers.CINDA_EnergyRenderer;
import org.brametro.janis.app.gui.tools.renderers.CINDA_ReferenceRenderer;
import org.brametro.janis.app.gui.tools.renderers.CodeRenderer;
import org.brametro.janis.app.gui.tools.renderers.EXFOR_ReferenceRenderer;
import org.brametro.janis.app.gui.tools.renderers.LongStringRenderer;
import org.brametro.janis.app.gui.tools.renderers.MaterialIdRenderer;
import org.brametro.janis.app.gui.tools.renderers.ResonanceMaterialIdRenderer;
import org.brametro.janis.app.gui.tools.renderers.ValueCellRenderer;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.IntCode;
import org.brametro.janis.data.LongString;
import org.brametro.janis.data.StringCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.HalfLifeBound;
import org.brametro.janis.database.endf.ResonanceMaterialId;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchParametersException;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.SearchesResults;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.filters.ExportFamily;
import org.brametro.janis.filters.ExportFamilyTable;
import org.brametro.janis.filters.ExportTableAdapterDefault;
import org.brametro.janis.format.cinda.data.CINDA_Energy;
import org.brametro.janis.format.cinda.data.reference.CINDA_Reference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_Reference;
import org.brametro.math.units.Value;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.history.History;
import org.brametro.tools.history.HistoryComboBoxModel;
import org.brametro.tools.table.DoubleRenderer;
import org.brametro.tools.table.MultilineHeaderRenderer;

/**
 * Search panel : set parameters, launch search, display results, open results.
 * <p>
 * By default, search panel is displayed empty. Search panel can be launched
 * without a parent search frame, thus with no Close button. Search panel
 * utilizes three threads : 1) LookupValuesThread to retrieve search lookup
 * values from server 2) SearchThread to execute search on the server and 3)
 * WaiterThread to display search progress and wait for results retrieving.
 *
 */
public class SearchPanel extends JPanel implements Printable {
    private static final Logger logger = Logger.getLogger(SearchPanel.class);

    /* Run-time parameters */
    private final SearchType searchType;
    private final SearchesResultsOpenStrategy openResultsStrategy;
    private final SearchFrame parentSearchFrame;
    // Set through setReadConnections
    private JanisReadConnections rConnections;

    /* Top parameters panel */
    private final SearchParametersPanel parametersPanel;
    private JPanel jPanelParametersActions;
    private JPanel jPanelParametersHistory;
    private JPanel jPanelActions;
    private JPanel jPanelHistory;
    private JLabel jLabelHistory;
    private JComboBox jComboBoxHistory;

    /* Results panel */
    private JPanel jPanelResults;
    private JScrollPane jScrollPane;
    private JTable jTable;
    private JPanel jPanelResultsTop;
    private JLabel jLabelResults;
    private JPanel jPanelResultsActions;

    /* Status panel */
    private JPanel jPanelStatus;
    private JLabel jLabelStatusMessage;

    /* Actions */
    private Action actionSearch;
    private Action actionOpen;
    private Action actionSave;
    private Action actionPrint;
    private Action actionReset;
    private Action actionCloseInterrupt;
    private Action actionMaximizeRestore;

    /**
     * Thread that waits for search execution. Displays a search progress sign,
     * at the end of the execution, displays results and waits for them all
     * (and thus displays a results progress sign).
     */
    private class WaiterThread extends Thread {
        /* Rotating bar */
        volatile int iBlinker = 0;
        final String[] blinker = { "-", "\\", "|", "/" };

        public WaiterThread() {
            super("SearchFrame.WaiterThread");
        }

        /**
         * Swallows and logs both failures so a status update problem never ends the waiter loop
         * early.
         */
        private void safeInvokeAndWait(Runnable r) {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException e) {
                logger.error("safeInvokeAndWait", e);
            } catch (InvocationTargetException e) {
                logger.error("safeInvokeAndWait", e);
            }
        }

        /**
         * An interrupt only cuts one 100 ms pause short; the polling loop still continues.
         */
        private void safeSleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                logger.error("safeSleep", e);
            }
        }

        @Override
        public void run() {
            // Kept to tell, in the filling loop, whether this thread is still the current waiter.
            final Thread thisThread = Thread.currentThread();
            /* Wait for request end */
            while (searchThread.isAlive()) {
                safeSleep(100);
                threadDisplayStatusMessage("Searching " + blinker[iBlinker % blinker.length]);
                iBlinker++;
            }
            /* Get result */
            final SearchesResults searchesResults = searchThread.getSearchesResults();
            final JanisException exception = searchThread.getException();
            // Interruption is signalled only by closeInterrupt setting waiterThread to null; the
            // search thread is never stopped, so this check runs after it has finished on its own.
            if (waiterThread == null) {
                /* Search was interrupted during search wait => terminate */
                if (searchesResults != null) {
                    try {
                        searchesResults.close();
                    } catch (final SearchException closingException) {
                        safeInvokeAndWait(new Runnable() {
                            public void run() {
                                displayException(closingException);
                            }
                        });
                    }
                }
                // Reports an interrupted end so the status line says not all results were
                // retrieved.
                threadSearchAchieved(true);
                return;
            }
            /* Display results */
            searchParameters = searchThread.getSearchParameters();
            // Captured before the EDT call so the filling wait below depends only on whether
            // results exist, not on whether an exception was also shown.
            final boolean successfull = searchesResults != null;
            // Results and exception are both shown when both are set; invokeAndWait blocks this
            // thread until the table model is installed, so searchesResultsTableModel is set
            // before the filling loop reads it.
            safeInvokeAndWait(new Runnable() {
                public void run() {
                    if (searchesResults != null) {
                        displayResults(searchesResults);
                    }
                    if (exception != null) {
                        displayException(exception);
                    }
                }
            });
            if (successfull) {
                /* Wait for table filling */
                while (waiterThread == thisThread && !searchesResultsTableModel.isFillingTerminated()) {
                    safeSleep(100);
                    threadDisplayStatusMessage("Getting results " + blinker[iBlinker % blinker.length]);
                    iBlinker++;
                }
                /* Search have been interrupted during search results reception ? */
                if (waiterThread == null) {
                    searchesResultsTableModel.interruptFilling();
                    threadSearchAchieved(true);
                    return;
                }
            }
            // Search achieved
            threadSearchAchieved(false);
        }

    }

    /**
     * Thread that gets lookup values for parameters components.
     */
    private class LookupValuesThread extends Thread {
        /**
         * Runs once per setReadConnections call; rConnections must be set before start, and
         * setReadConnections keeps that order.
         */
        public LookupValuesThread() {
            super("SearchFrame.LookupValuesThread");
        }

        @Override
        public void run() {
            try {
                /* Display message */
                threadDisplayStatusMessage("Retrieving lookup values...");
                /* Get search lookup values */
                SearchLookupValues lookupValues = rConnections.getSearchLookupValues(searchType);
                /* Display message */
                threadDisplayStatusMessage("Lookup values retrieved");
                /* Install search lookup values */
                threadInstallLookupValues(lookupValues);
            } catch (JanisConnectionException e) {
                // Connection failures show the server message; any other failure shows only the
                // exception class, and in both cases the parameters panel gets no lookup values.
                threadDisplayStatusMessage("Retrieving lookup values failed ! " + e.getMessage());
                logger.error("LookupValuesThread.run", e);
            } catch (Throwable t) {
                threadDisplayStatusMessage("Retrieving lookup values failed ! (" + t.getClass() + ")");
                logger.error("LookupValuesThread.run", t);
            }
        }
    }

    /**
     * Listener to results table model changes. Updates the label that displays
     * number of lines displayed.
     */
    private class NbRowsListener implements TableModelListener {
        /**
         * Fires on every model change during filling, so the count grows as rows arrive;
         * searchAchieved later rewrites the text with singular and zero forms.
         */
        public void tableChanged(TableModelEvent e) {
            getJLabelResults().setText(((TableModel) e.getSource()).getRowCount() + " rows");
        }

    }

    /**
     * Both thread fields are volatile because the waiter thread reads them while the event
     * dispatch thread writes them; a null waiterThread means no search or an interrupted one.
     */
    private volatile WaiterThread waiterThread = null;
    private volatile SearchThread searchThread = null;
    /**
     * Written by the waiter thread before displayResults and read on the EDT by displayResults and
     * print.
     */
    private SearchParameters searchParameters = null;
    private SearchesResultsTableModel searchesResultsTableModel = null;
    private History<SearchParameters> parametersHistory = null;
    private boolean resultsMaximized = false;

    /**
     * Constructor
     *
     * @param openResultsStrategy
     *            strategy to open a result
     */
    public SearchPanel(final SearchType searchType, final SearchesResultsOpenStrategy openResultsStrategy,
            final SearchFrame parentSearchFrame) {
        super();
        /* Save parameters */
        this.searchType = searchType;
        this.openResultsStrategy = openResultsStrategy;
        this.parentSearchFrame = parentSearchFrame;
        /* Build proper parameters panel, corresponding to search type */
        SearchParametersPanelsBuilder builder = new SearchParametersPanelsBuilder();
        // The search type visits the builder, which picks the parameters panel matching that type;
        // parametersPanel is final and needed by initialize, so this precedes it.
        searchType.accept(builder);
        parametersPanel = builder.getResult();
        /* Initialize parameters cache */
        int historySize = JanisSettings.getInstance().getInt("search.history_size");
        // The history must exist before initialize, since the history combo box model wraps it.
        parametersHistory = new History<SearchParameters>(historySize);
        /* Build GUI */
        initialize();
        /* Fill cache */
        parametersHistory.load(buildHistoryFileName(searchType), Versions.getVersionSource());
    }

    /**
     * Set the read connections object and start retrieving lookup values, so
     * that edition will be possible as soon as they are received.
     */
    public void setReadConnections(JanisReadConnections rConnections) {
        this.rConnections = rConnections;
        /* Get lookup values */
        new LookupValuesThread().start();
    }

    /**
     * Initialize search parameters from an absolute references set and display
     * them in edition. Search is launched if the initialization asks for it.
     */
    public void initParametersWith(AbsoluteRefsSet absRefsSet) {
        /* Try to initialize search parameters */
        SearchParameters searchParameters = parametersPanel.newSearchParametersInstance();
        // The search runs only when the parameters say so; the panel is filled in either case so
        // the user sees what was used.
        boolean shouldLaunchSearch = searchParameters.initializeWith(absRefsSet);
        parametersPanel.initParametersWith(searchParameters);
        /* Trace initialization */
        Trace.user.info("Search : initialized with " + searchParameters);
        if (shouldLaunchSearch) {
            launchSearch();
        }
    }

    /**
     * Set given search parameters and display them in edition.
     */
    public void initParametersWith(SearchParameters searchParameters) {
        /* Initialize search parameters */
        parametersPanel.initParametersWith(searchParameters);
        /* Trace initialization */
        Trace.user.info("Search : initialized with " + searchParameters);
    }

    /**
     * Get selected search results objects : every pair describes a search
     * result and its open object. If nothing is selected, gets every line.
     */
    public List<Object[]> getSelectedSearchResults() {
        List<Object[]> result = new ArrayList<Object[]>();
        if (searchesResultsTableModel == null)
            return result;
        int[] selectedRows = getJTable().getSelectedRows();
        // The model may be the raw results model or the sorter installed after the search ends;
        // both are read through SearchTableModel, and selected indices are those of the current
        // model.
        SearchTableModel searchTableModel = (SearchTableModel) getJTable().getModel();
        // If nothing is selected, return all lines
        if (selectedRows.length <= 0) {
            for (int i = 0; i < searchTableModel.getRowCount(); i++) {
                SearchResult sr = searchTableModel.getSearchResult(i);
                SearchOpenObject soo = searchTableModel.getOpenObject(i);
                result.add(new Object[] { sr, soo });
            }
        } else {
            // Else, return selected lines
            for (int i = 0; i < selectedRows.length; i++) {
                SearchResult sr = searchTableModel.getSearchResult(selectedRows[i]);
                SearchOpenObject soo = searchTableModel.getOpenObject(selectedRows[i]);
                result.add(new Object[] { sr, soo });
            }
        }
        return result;
    }

    /**
     * Get selected search results : SearchOpenObject for every selected line.
     * If nothing is selected, gets every line's object.
     */
    public List<SearchOpenObject> getSelectedSearchOpenObjects() {
        List<SearchOpenObject> result = new ArrayList<SearchOpenObject>();
        if (searchesResultsTableModel == null)
            return result;
        int[] selectedRows = getJTable().getSelectedRows();
        SearchTableModel searchTableModel = (SearchTableModel) getJTable().getModel();
        // If nothing is selected, return all openable lines
        if (selectedRows.length <= 0) {
            for (int i = 0; i < searchTableModel.getRowCount(); i++) {
                SearchOpenObject openableObject = searchTableModel.getOpenObject(i);
                result.add(openableObject);
            }
        } else {
            // Else, return selected openable lines
            for (int i = 0; i < selectedRows.length; i++) {
                SearchOpenObject openableObject = searchTableModel.getOpenObject(selectedRows[i]);
                result.add(openableObject);
            }
        }
        return result;
    }

    /**
     * Install lookup values into the parameters panel.
     * <p>
     * Called by LookupValuesThread.
     */
    private void threadInstallLookupValues(final SearchLookupValues lookupValues) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    /* Install search lookup values into parameters panel */
                    parametersPanel.setLookupValues(lookupValues);
                }
            });
        } catch (InterruptedException e) {
            logger.error("threadInstallLookupValues", e);
        } catch (InvocationTargetException e) {
            logger.error("threadInstallLookupValues", e);
        }
    }

    /**
     * Signal search end on the event dispatch thread.
     * <p>
     * Called by WaiterThread.
     */
    private void threadSearchAchieved(final boolean wasInterrupted) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    searchAchieved(wasInterrupted);
                }
            });
        } catch (InterruptedException e) {
            logger.error("threadSearchAchieved", e);
        } catch (InvocationTargetException e) {
            logger.error("threadSearchAchieved", e);
        }
    }

    /**
     * Display one information message.
     * <p>
     * Called by LookupValuesThread and WaiterThread.
     */
    private void threadDisplayStatusMessage(final String message) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    getJLabelStatusMessage().setText(message);
                }
            });
        } catch (InterruptedException e) {
            logger.error("threadDisplayStatusMessage", e);
        } catch (InvocationTargetException e) {
            logger.error("threadDisplayStatusMessage", e);
        }
    }

    /**
     * Check for a search in progress. If no search is launched, retrieve
     * searches parameters and ask search thread to execute search. If a search
     * is already in progress, display an error message.
     */
    private void launchSearch() {
        try {
            JFrame parentFrame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
            String title = parentFrame != null ? parentFrame.getTitle() : "JANIS Search";
            /* Warn user if a search in progress */
            if (waiterThread != null && waiterThread.isAlive()) {
                JOptionPane.showMessageDialog(this, "A search is already in progress ??", title,
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            /* Build search parameters according to current editors contents */
            SearchParameters searchParameters = null;
            try {
                searchParameters = parametersPanel.buildParameters();
            } catch (SearchParametersException e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A null result from the panel ends the launch with no message.
            if (searchParameters == null)
                return;
            /* Send message if everything is blank (should be confirmed) */
            if (searchParameters.isEmpty()) {
                int choice = JOptionPane.showConfirmDialog(this,
                        "This will return the full content !\nAre you sure ?", title,
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (choice != JOptionPane.YES_OPTION)
                    return;
            }
            /* Launch search */
            Trace.user.info("Search : launch " + searchType + " search : " + searchParameters);
            // searchThread is assigned before the waiter is created and started, since the waiter
            // polls it straight away.
            searchThread = new SearchThread(searchType, searchParameters);
            waiterThread = new WaiterThread();
            // Buttons and editor are locked before either thread starts, so no second launch or
            // export can slip in.
            setSearchInProgress(true, false);
            // The search thread starts first; the waiter would otherwise see it not alive and end
            // at once.
            searchThread.start();
            waiterThread.start();
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * Set the right state for parameters editor and buttons (enabled or
     * disabled) regarding search in progress and results availability.
     * Also modify close/interrupt button : interrupt if a search is in progress,
     * close if no search is in progress and there is a parent search frame,
     * disabled otherwise.
     * <p>
     * Called by SearchPanel.
     */
    private void setSearchInProgress(boolean inProgress, boolean exportAvailable) {
        getActionSearch().setEnabled(!inProgress);
        getActionOpen().setEnabled(!inProgress && exportAvailable);
        getActionSave().setEnabled(!inProgress && exportAvailable);
        getActionPrint().setEnabled(!inProgress && exportAvailable);
        getActionReset().setEnabled(!inProgress);
        // Disabling the scroll pane does not block the table inside, so rows may still be clicked
        // while results arrive.
        getJScrollPane().setEnabled(!inProgress);
        if (inProgress) {
            getActionCloseInterrupt().putValue(Action.NAME, "Interrupt");
            getActionCloseInterrupt().putValue(Action.MNEMONIC_KEY, KeyEvent.VK_I);
            getActionCloseInterrupt().setEnabled(true);
        } else if (parentSearchFrame != null) {
            getActionCloseInterrupt().putValue(Action.NAME, "Close");
            getActionCloseInterrupt().putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
            getActionCloseInterrupt().setEnabled(true);
        } else {
            getActionCloseInterrupt().setEnabled(false);
        }
        parametersPanel.setEditorEnabled(!inProgress);
    }

    /**
     * Handle library exception. Connection exceptions give rise to a dedicated
     * dialog.
     */
    private void displayException(JanisException e) {
        if (e instanceof JanisConnectionException) {
            ConnectionExceptionDialog.showConnectionException(this, (JanisConnectionException) e, "Error");
        } else
            JanisErrorHandler.catchError(e);
    }

    /**
     * Display search results (but not all data necessarily) and memorize search
     * parameters in history.
     */
    private void displayResults(SearchesResults results) {
        /* Create table model and install it */
        searchesResultsTableModel = new SearchesResultsTableModel(results);
        getJTable().setModel(searchesResultsTableModel);
        /* Install multiline column header */
        MultilineHeaderRenderer renderer = new MultilineHeaderRenderer();
        // Setting a new model rebuilds the table columns, so header renderers are installed again
        // after each setModel.
        Enumeration<TableColumn> enumeration = getJTable().getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn column = enumeration.nextElement();
            column.setHeaderRenderer(renderer);
        }
        /* Install auto resizing mode and sizing columns */
        getJTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JTableToolbox.sizeAllColumnsWidthToFit(getJTable());
        /* Install listener on model changes */
        searchesResultsTableModel.addTableModelListener(new NbRowsListener());
        /* Memorize search parameters in history */
        if (!searchParameters.isEmpty()) {
            parametersHistory.add(searchParameters);
            // History is written after every stored search, so a later panel of the same type
            // loads it.
            try {
                parametersHistory.save(buildHistoryFileName(searchType), Versions.getVersionSource());
            } catch (IOException e) {
                // Not severe, only logged
                logger.warn("Can't save history : " + e);
            }
        }
    }

    /**
     * Set search in progress : false, and modify : 1) nb rows label [given
     * table model] 2) status message [given interruption cause].
     * <p>
     * Called on the event dispatch thread.
     */
    private void searchAchieved(boolean wasInterrupted) {
        /* Install sorter */
        if (searchesResultsTableModel != null) {
            SearchesResultsSorter sorter = new SearchesResultsSorter(searchesResultsTableModel);
            // Replacing the model with the sorter rebuilds the columns, so header renderers and
            // widths are set again below.
            getJTable().setModel(sorter);
            /* Install multiline renderer */
            MultilineHeaderRenderer renderer = new MultilineHeaderRenderer();
            Enumeration<TableColumn> enumeration = getJTable().getColumnModel().getColumns();
            while (enumeration.hasMoreElements()) {
                TableColumn column = enumeration.nextElement();
                column.setHeaderRenderer(renderer);
            }
            /* Listen to header for modifying sort order */
            sorter.addTableHeaderMouseListener(getJTable());
            /* Set auto resize and size columns */
            getJTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            JTableToolbox.sizeAllColumnsWidthToFit(getJTable());
            /* Display nb rows */
            int rowCount = searchesResultsTableModel.getRowCount();
            if (rowCount == 0)
                getJLabelResults().setText("No row");
            else if (rowCount == 1)
                getJLabelResults().setText("1 row");
            else
                getJLabelResults().setText(rowCount + " rows");
        }
        /* Unlock parameters editor and buttons */
        boolean exportAvailable = searchesResultsTableModel != null;
        setSearchInProgress(false, exportAvailable);
        /* Display message */
        if (wasInterrupted)
            getJLabelStatusMessage().setText("Ready (not all results were retrieved)");
        else
            getJLabelStatusMessage().setText("Ready");
    }

    /**
     * Open selected/all results with the open results strategy. If nothing is
     * selected, opens every available object, after user confirmation when
     * there are too many.
     */
    private void openSelectedRows() {
        try {
            if (searchesResultsTableModel == null) {
                logger.warn("Open results while no current results displayed");
                return;
            }
            /* Retrieve search results objects to open */
            Set<SearchOpenObject> openObjects = getObjectsToOpen();
            /* Ask for user confirmation */
            boolean askUserConfirmation = JanisSettings.getInstance().getBoolean("search.ask_user");
            // The confirmation is asked only when the setting is on and the count exceeds the
            // threshold: with a threshold of 20, 21 objects ask and 20 do not.
            if (askUserConfirmation) {
                int maxOpen = JanisSettings.getInstance().getInt("search.open_threshold");
                if (openObjects.size() > maxOpen) {
                    int choice = JOptionPane
                            .showConfirmDialog(this, "Open all results ?\n" + openObjects.size() + " rows",
                                    "Search results", JOptionPane.OK_CANCEL_OPTION);
                    if (choice != JOptionPane.OK_OPTION)
                        return;
                }
            }
            /* Open objects, or tell there is nothing to open */
            JFrame parentFrame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
            if (openObjects.isEmpty()) {
                String title = parentFrame != null ? parentFrame.getTitle() : "JANIS Search";
                JOptionPane.showMessageDialog(this, "Nothing to open", title, JOptionPane.INFORMATION_MESSAGE);
            } else {
                SearchOpenResults searchOpenResults = new SearchOpenResults(openResultsStrategy, parentFrame);
                searchOpenResults.open(openObjects);
            }
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * Get selected/all results objects which are openable.
     * Set containment prevents an object from appearing twice.
     */
    private Set<SearchOpenObject> getObjectsToOpen() {
        // A HashSet keeps one entry per equal open object and gives no order, so objects are
        // opened in no defined order.
        Set<SearchOpenObject> result = new HashSet<SearchOpenObject>();
        int[] selectedRows = getJTable().getSelectedRows();
        SearchTableModel searchTableModel = (SearchTableModel) getJTable().getModel();
        /* If nothing is selected, return all openable lines */
        if (selectedRows.length <= 0) {
            for (int i = 0; i < searchTableModel.getRowCount(); i++) {
                SearchOpenObject openObject = searchTableModel.getOpenObject(i);
                if (openObject != null) {
                    result.add(openObject);
                }
            }
        } else {
            /* Else, return selected openable lines */
            for (int i = 0; i < selectedRows.length; i++) {
                SearchOpenObject openObject = searchTableModel.getOpenObject(selectedRows[i]);
                if (openObject != null) {
                    result.add(openObject);
                }
            }
        }
        return result;
    }

    /**
     * Save current results to file.
     */
    private void saveResults() {
        try {
            if (searchesResultsTableModel == null) {
                logger.error("No search results, button should be grayed");
                return;
            }
            // Saves from the unsorted results model, so the file keeps arrival order whatever sort
            // is shown.
            TableModel model = searchesResultsTableModel;
            JFileChooser fileChooser = ExportFamilyAccessory.createExportFamilyDialog(
                    (ExportFamily) new ExportFamilyTable(), new ExportTableAdapterDefault(model));
            fileChooser.showDialog(this, "Save");
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * Reset parameters to defaults and unselect history.
     */
    private void resetParameters() {
        try {
            parametersPanel.reset();
            // Index -1 clears the combo box selection; only SELECTED events reach onHistoryChoice,
            // so this does not reload parameters.
            getJComboBoxHistory().setSelectedIndex(-1);
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * Maximize / restore results panel.
     */
    private void toggleResultsMaximized() {
        try {
            // When maximized the parameters area is removed and the results actions appear above
            // the table, so open, save and print stay reachable.
            resultsMaximized = !resultsMaximized;
            getJPanelResultsActions().setVisible(resultsMaximized);
            if (resultsMaximized) {
                this.remove(getJPanelParametersActions());
                // validate is needed after adding or removing a child so the layout is recomputed.
                this.validate();
                getActionMaximizeRestore().putValue(Action.NAME, "Restore");
            } else {
                this.add(getJPanelParametersActions(), BorderLayout.NORTH);
                this.validate();
                getActionMaximizeRestore().putValue(Action.NAME, "Maximize");
            }
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * Interrupt current search, or close the parent search frame if there is
     * one and no search is in progress.
     */
    private void closeInterrupt() {
        /* Interrupt search */
        if (waiterThread != null && waiterThread.isAlive()) {
            Trace.user.info("Search : interrupt");
            waiterThread = null;
        } else /* Close */
        {
            Trace.user.info("Search : close");
            // Without a parent frame there is nothing to close and the click only logs.
            if (parentSearchFrame != null) {
                parentSearchFrame.dispose();
            }
        }
    }

    /**
     * Print results to printer.
     */
    private void printResults() {
        try {
            PrinterJob pj = PrinterJob.getPrinterJob();
            pj.setPrintable(this);
            // printDialog returns false when the user cancels, and nothing is printed.
            boolean ok = pj.printDialog();
            if (ok) {
                pj.print();
            } else {
                Trace.user.info("Search : print canceled");
            }
        } catch (PrinterAbortException e) {
            Trace.user.info("Search : print aborted : " + e);
        } catch (PrinterException e) {
            Trace.user.info("Search : print exception : " + e);
            String msg = e.getMessage();
            if (msg == null)
                msg = e.toString();
            JOptionPane.showMessageDialog(this, msg, "Print failed", JOptionPane.ERROR_MESSAGE);
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * Called by the printer job once per page index until NO_SUCH_PAGE. Page 0 reserves space for
     * the parameter lines, so later pages fit more rows; the table is scaled down to page width
     * but never up.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Graphics2D for scaling
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.black);
        Font font = new Font("Dialog", Font.PLAIN, 8);
        g2.setFont(font);
        // 1) Determine font height
        int fontHeight = g2.getFontMetrics().getHeight();
        int fontDesent = g2.getFontMetrics().getDescent();
        // First page prints search parameters as well
        if (pageIndex == 0) {
            List<String> paramLines = getParamLines();

            // Computes max dimensions for results page (in internal unit)
            double pageHeight = pageFormat.getImageableHeight() - fontHeight;
            pageHeight -= ((paramLines.size() + 1) * fontHeight);
            double pageWidth = pageFormat.getImageableWidth();
            // 2) Determine table total width
            double tableWidth = getJTable().getColumnModel().getTotalColumnWidth();
            // 4) Compute scale factor
            double scale = 1.0;
            // Example: a 1000-unit wide table on a 500-unit page gives scale 0.5; a 400-unit table
            // keeps scale 1.
            if (tableWidth >= pageWidth) {
                scale = pageWidth / tableWidth;
            }
            // 5) Determine table header height once scaled
            double headerHeightOnPage = getJTable().getTableHeader().getHeight() * scale;
            // 6) Determine table total width once adapted to page
            double tableWidthOnPage = tableWidth * scale;
            // 7) Compute dimensions of one row
            double oneRowHeight = getJTable().getRowHeight() * scale;
            // 8) Compute max number of rows per page
            int numRowsOnAPage = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
            // 9) Determine table height for a page
            double pageHeightForTable = oneRowHeight * numRowsOnAPage;
            // 10) Compute total number of pages
            int totalNumPages = (int) Math.ceil(((double) getJTable().getRowCount()) / numRowsOnAPage);
            // 11) Fail if no such page (ask for last page)
            if (pageIndex >= totalNumPages) {
                return (NO_SUCH_PAGE);
            }
            // 12) Adjust page coordinates system to user coordinates systems
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            // 13) Print document text content (search params lines)
            for (int i = 0; i < paramLines.size(); i++) {
                g2.drawString(paramLines.get(i), 0, (i + 1) * fontHeight);
            }
            // 14) Write page number at bottom
            g2.drawString("Page: " + (pageIndex + 1), (int) pageWidth / 2 - 35,
                    (int) (pageHeight + (paramLines.size() + 2) * fontHeight - fontDesent));
            // 15) Adjust to table offset
            g2.translate(0.0, (paramLines.size() + 1) * fontHeight);
            // 16) Translate to table heading
            g2.translate(0f, headerHeightOnPage);
            // 17) Translate to correct page
            g2.translate(0f, -pageIndex * pageHeightForTable);
            // 18) If this piece of the table is smaller than the size available,
            // clip to the appropriate bounds.
            if (pageIndex + 1 == totalNumPages) {
                int lastRowPrinted = numRowsOnAPage * pageIndex;
                int numRowsLeft = getJTable().getRowCount() - lastRowPrinted;
                g2.setClip(0, (int) (pageHeightForTable * pageIndex), (int) Math.ceil(tableWidthOnPage),
                        (int) Math.ceil(oneRowHeight * numRowsLeft));
            } else // else clip to the entire area available.
            {
                g2.setClip(0, (int) (pageHeightForTable * pageIndex), (int) Math.ceil(tableWidthOnPage),
                        (int) Math.ceil(pageHeightForTable));
            }
            // 18) Scale table
            g2.scale(scale, scale);
            // 19) Draw table
            getJTable().paint(g2);
            // 20) Restore page scale, for top titles printing
            g2.scale(1 / scale, 1 / scale);
            // 21) Translate to correct page
            g2.translate(0f, pageIndex * pageHeightForTable);
            // 22) Translate to table heading
            g2.translate(0f, -headerHeightOnPage);
            // 23) Clip to page header
            g2.setClip(0, 0, (int) Math.ceil(tableWidthOnPage), (int) Math.ceil(headerHeightOnPage));
            // 24) Scale table header
            g2.scale(scale, scale);
            // 25) Draw table header
            getJTable().getTableHeader().paint(g2);
            // 26) Return
            return (Printable.PAGE_EXISTS);
        } // next page
        else {
            // 2) Determine max dimensions for results page (in internal unit)
            double pageHeight = pageFormat.getImageableHeight() - fontHeight;
            double pageWidth = pageFormat.getImageableWidth();
            // 3) Determine table total width
            double tableWidth = getJTable().getColumnModel().getTotalColumnWidth();
            // 5) Compute scale factor
            double scale = 1.0;
            if (tableWidth >= pageWidth) {
                scale = pageWidth / tableWidth;
            }
            // 6) Determine table header height once scaled
            double headerHeightOnPage = getJTable().getTableHeader().getHeight() * scale;
            // 7) Determine table total width once adapted to page
            double tableWidthOnPage = tableWidth * scale;
            // 8) Compute dimensions of one row
            double oneRowHeight = getJTable().getRowHeight() * scale;
            // 9) Compute max number of rows per page
            int numRowsOnAPage = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
            // 10) Determine table height for a page
            double pageHeightForTable = oneRowHeight * numRowsOnAPage;
            // Page 0 holds fewer rows, since it also prints the parameter lines
            int numRowsOnFirstPage = (int) ((pageHeight - (getParamLines().size() + 1) * fontHeight - headerHeightOnPage) / oneRowHeight);
            int firstRowOnPage = numRowsOnFirstPage + (pageIndex - 1) * numRowsOnAPage;
            double tableOffset = oneRowHeight * firstRowOnPage;
            // 10) Compute total number of pages
            int totalNumPages = 1 + (int) Math.ceil(((double) (getJTable().getRowCount() - numRowsOnFirstPage)) / numRowsOnAPage);
            // 11) Fail if no such page (ask for last page)
            if (pageIndex >= totalNumPages) {
                return (NO_SUCH_PAGE);
            }
            // 12) Adjust page coordinates system to user coordinates systems
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            // 13) Write page number at bottom
            g2.drawString("Page: " + (pageIndex + 1), (int) pageWidth / 2 - 35,
                    (int) (pageHeight + fontHeight - fontDesent));
            // 14) Translate to table heading
            g2.translate(0f, headerHeightOnPage);
            // 15) Translate to correct page
            g2.translate(0f, -tableOffset);
            // 16) If this piece of the table is smaller than the size available,
            // clip to the appropriate bounds.
            if (pageIndex + 1 == totalNumPages) {
                int lastRowPrinted = firstRowOnPage;
                int numRowsLeft = getJTable().getRowCount() - lastRowPrinted;
                g2.setClip(0, (int) (tableOffset), (int) Math.ceil(tableWidthOnPage),
                        (int) Math.ceil(oneRowHeight * numRowsLeft));
            } // else clip to the entire area available.
            else {
                g2.setClip(0, (int) (tableOffset), (int) Math.ceil(tableWidthOnPage),
                        (int) Math.ceil(pageHeightForTable));
            }
            // 17) Scale table
            g2.scale(scale, scale);
            // 18) Draw table
            getJTable().paint(g2);
            // 19) Restore page scale, for top titles printing
            g2.scale(1 / scale, 1 / scale);
            // 20) Translate to correct page
            g2.translate(0f, tableOffset);
            // 21) Translate to table heading
            g2.translate(0f, -headerHeightOnPage);
            // 22) Clip to page header
            g2.setClip(0, 0, (int) Math.ceil(tableWidthOnPage), (int) Math.ceil(headerHeightOnPage));
            // 23) Scale table header
            g2.scale(scale, scale);
            // 24) Draw table header
            getJTable().getTableHeader().paint(g2);
            // 25) Return
            return (Printable.PAGE_EXISTS);
        }
    }

    /**
     * The lines page 0 prints above the table: the title, then the search parameters.
     */
    private List<String> getParamLines() {
        List<String> paramLines = new LinkedList<String>();
        paramLines.add("JANIS SEARCH RESULTS FOR:");
        // Breaks into multiple lines search parameters

        String params = searchParameters.toString();
        int lineSize = 80;
        int charIndex = 0;
        // Splits the parameters text into lines of at most 80 characters, cutting after the
        // last comma before position 80 and skipping the comma and the following character.
        // For "a=1, b=2, ..." of 100 chars with the last early comma at 70, line one is chars
        // 0 to 70 and the rest starts at 72.
        while (params.length() > lineSize) {
            charIndex = params.substring(0, lineSize).lastIndexOf(',', lineSize);
            // With no comma in the first 80 characters the cut falls at 80, and the line takes
            // 81 characters.
            if (charIndex == -1)
                charIndex = lineSize;
            paramLines.add(params.substring(0, charIndex + 1));
            params = params.substring(charIndex + 2);
        }
        paramLines.add(params);
        return paramLines;
    }

    /**
     * Return history file name
     */
    private File buildHistoryFileName(SearchType searchType) {
        // One history file per search type in the user's home directory, named after the type's
        // code string.
        File f = new File(System.getProperty("user.home"));
        return new File(f, "janis_search_history_" + searchType.getCodeString() + ".bin");
    }

    /**
     * Called whenever an item in history is selected. Find the selected item
     * and set search to these parameters
     */
    private void onHistoryChoice(ItemEvent itemEvent) {
        try {
            // Combo boxes fire a DESELECTED event for the old item and a SELECTED one for the new;
            // only the latter reloads parameters.
            if (itemEvent.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            /* Retrieve other parameters */
            SearchParameters historyParameters = (SearchParameters) getJComboBoxHistory()
                    .getSelectedItem();
            Trace.user.info("Search : history choice : " + historyParameters);
            parametersPanel.initParametersWith(historyParameters);
        } catch (Throwable t) {
            handleException(t);
        }
    }

    // #######################################
    // ### Part 2 : Listeners and actions ##
    // #######################################

    private class IvjEventHandler implements ItemListener, MouseListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() == getJComboBoxHistory())
                onHistoryChoice(e);
        }

        /**
         * A double click on the table opens the selected rows, the same as the Open action.
         */
        public void mouseClicked(MouseEvent e) {
            if (e.getSource() == getJTable() && e.getClickCount() == 2)
                openSelectedRows();
        }

        public void mousePressed(MouseEvent e) {}

        public void mouseReleased(MouseEvent e) {}

        public void mouseEntered(MouseEvent e) {}

        public void mouseExited(MouseEvent e) {}
    }

    private final IvjEventHandler ivjEventHandler = new IvjEventHandler();

    /**
     * Get the actionSearch property value.
     */
    private Action getActionSearch() {
        if (actionSearch == null) {
            actionSearch = new AbstractAction("Search") {
                public void actionPerformed(final ActionEvent e) {
                    Trace.user.info("Search : button search");
                    launchSearch();
                }
            };
            actionSearch.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
        }
        return actionSearch;
    }

    /**
     * Get the actionOpen property value.
     */
    private Action getActionOpen() {
        if (actionOpen == null) {
            actionOpen = new AbstractAction("Open results") {
                public void actionPerformed(final ActionEvent e) {
                    Trace.user.info("Search : button open");
                    openSelectedRows();
                }
            };
            actionOpen.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_O);
        }
        return actionOpen;
    }

    /**
     * Get the actionSave property value.
     */
    private Action getActionSave() {
        if (actionSave == null) {
            actionSave = new AbstractAction("Save results") {
                public void actionPerformed(final ActionEvent e) {
                    Trace.user.info("Search : button save");
                    saveResults();
                }
            };
            actionSave.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_V);
        }
        return actionSave;
    }

    /**
     * Get the actionPrint property value.
     */
    private Action getActionPrint() {
        if (actionPrint == null) {
            actionPrint = new AbstractAction("Print") {
                public void actionPerformed(final ActionEvent e) {
                    Trace.user.info("Search : button print");
                    printResults();
                }
            };
            actionPrint.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
        }
        return actionPrint;
    }

    /**
     * Get the actionReset property value.
     */
    private Action getActionReset() {
        if (actionReset == null) {
            actionReset = new AbstractAction("Reset") {
                public void actionPerformed(final ActionEvent e) {
                    Trace.user.info("Search : button reset");
                    resetParameters();
                }
            };
            actionReset.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
        }
        return actionReset;
    }

    /**
     * Get the actionCloseInterrupt property value.
     */
    private Action getActionCloseInterrupt() {
        if (actionCloseInterrupt == null) {
            // The initial name is overwritten by setSearchInProgress during initialize, which also
            // sets the matching mnemonic.
            actionCloseInterrupt = new AbstractAction(parentSearchFrame != null ? "Close" : "Interrupt") {
                public void actionPerformed(final ActionEvent e) {
                    Trace.user.info("Search : button close/interrupt");
                    closeInterrupt();
                }
            };
            actionCloseInterrupt.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
        }
        return actionCloseInterrupt;
    }

    /**
     * Get the actionMaximizeRestore property value.
     */
    private Action getActionMaximizeRestore() {
        if (actionMaximizeRestore == null) {
            actionMaximizeRestore = new AbstractAction("Maximize") {
                public void actionPerformed(final ActionEvent e) {
                    Trace.user.info("Search : button maximize/restore");
                    toggleResultsMaximized();
                }
            };
            actionMaximizeRestore.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_M);
        }
        return actionMaximizeRestore;
    }

    /**
     * Initialize GUI components.
     */
    private void initialize() {
        try {
            /* Set object name */
            this.setName("SearchPanel");
            /* Set proper size */
            this.setSize(694, 550);
            /* Set layout and add parts */
            this.setLayout(new BorderLayout());
            // The parameters area is added at NORTH here and re-added at the same place when
            // results are restored.
            this.add(getJPanelParametersActions(), BorderLayout.NORTH);
            this.add(getJPanelResults(), BorderLayout.CENTER);
            this.add(getJPanelStatus(), BorderLayout.SOUTH);
            /* Initial state : no search in progress, no results to export */
            setSearchInProgress(false, false);
            /* Results actions are only shown when results are maximized */
            getJPanelResultsActions().setVisible(false);
        } catch (final java.lang.Throwable exception) {
            handleException(exception);
        }
    }

    /**
     * Handle exceptions raised by GUI events and GUI building.
     */
    private void handleException(final java.lang.Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    // ###################################
    // ### Part 3 : GUI Components ##
    // ###################################

    /**
     * Return the jPanelParametersActions property value.
     */
    private JPanel getJPanelParametersActions() {
        if (jPanelParametersActions == null) {
            try {
                jPanelParametersActions = new JPanel();
                jPanelParametersActions.setName("JPanelParametersActions");
                jPanelParametersActions.setLayout(new BorderLayout());
                jPanelParametersActions.add(getJPanelParametersHistory(), BorderLayout.CENTER);
                jPanelParametersActions.add(getJPanelActions(), BorderLayout.EAST);
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelParametersActions;
    }

    /**
     * Return the jPanelParametersHistory property value.
     */
    private JPanel getJPanelParametersHistory() {
        if (jPanelParametersHistory == null) {
            try {
                jPanelParametersHistory = new JPanel();
                jPanelParametersHistory.setName("JPanelParametersHistory");
                jPanelParametersHistory.setLayout(new BorderLayout());
                // The parameters panel is cast to Component; every panel the builder returns must
                // be a Swing component.
                jPanelParametersHistory.add((Component) parametersPanel, BorderLayout.CENTER);
                jPanelParametersHistory.add(getJPanelHistory(), BorderLayout.SOUTH);
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelParametersHistory;
    }

    /**
     * Return the jPanelActions property value.
     */
    private JPanel getJPanelActions() {
        if (jPanelActions == null) {
            try {
                jPanelActions = new JPanel();
                jPanelActions.setName("JPanelActions");
                jPanelActions.setLayout(new GridBagLayout());
                GridBagConstraints gbc;
                // Search
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.anchor = GridBagConstraints.NORTH;
                gbc.insets = new Insets(4, 4, 4, 4);
                jPanelActions.add(new JButton(getActionSearch()), gbc);
                // open
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(4, 4, 4, 4);
                jPanelActions.add(new JButton(getActionOpen()), gbc);
                // Save
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 2;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(4, 4, 4, 4);
                jPanelActions.add(new JButton(getActionSave()), gbc);
                // Print
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 3;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(4, 4, 4, 4);
                jPanelActions.add(new JButton(getActionPrint()), gbc);
                // Reset
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 4;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(4, 4, 4, 4);
                jPanelActions.add(new JButton(getActionReset()), gbc);
                // Close
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 5;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(4, 4, 4, 4);
                // The vertical weight on the last button pushes free space below it, keeping the
                // buttons packed at the top.
                gbc.weighty = 1.0f;
                gbc.anchor = GridBagConstraints.NORTH;
                jPanelActions.add(new JButton(getActionCloseInterrupt()), gbc);
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelActions;
    }

    /**
     * Return the jPanelHistory property value.
     */
    private JPanel getJPanelHistory() {
        if (jPanelHistory == null) {
            try {
                jPanelHistory = new JPanel(new GridBagLayout());
                jPanelHistory.setName("JPanelHistory");
                GridBagConstraints gbc;
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.insets = new Insets(4, 8, 0, 4);
                jPanelHistory.add(getJLabelHistory(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0f;
                gbc.insets = new Insets(4, 4, 0, 4);
                jPanelHistory.add(getJComboBoxHistory(), gbc);
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelHistory;
    }

    /**
     * Return the jLabelHistory property value.
     */
    private JLabel getJLabelHistory() {
        if (jLabelHistory == null) {
            try {
                jLabelHistory = new JLabel();
                jLabelHistory.setName("JLabelHistory");
                jLabelHistory.setText("History :");
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jLabelHistory;
    }

    /**
     * Return the jComboBoxHistory property value.
     */
    private JComboBox getJComboBoxHistory() {
        if (jComboBoxHistory == null) {
            try {
                jComboBoxHistory = new JComboBox();
                jComboBoxHistory.setName("JComboBoxHistory");
                // The combo box shows the history through its model, so entries added after a
                // search appear without rebuilding the box.
                jComboBoxHistory.setModel(new HistoryComboBoxModel(parametersHistory));
                jComboBoxHistory.addItemListener(ivjEventHandler);
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jComboBoxHistory;
    }

    /**
     * Return the jPanelResults property value.
     */
    private JPanel getJPanelResults() {
        if (jPanelResults == null) {
            try {
                jPanelResults = new JPanel(new BorderLayout());
                jPanelResults.setName("JPanelResults");
                jPanelResults.setBorder(new TitledBorder("Results"));
                jPanelResults.add(getJPanelResultsTop(), BorderLayout.NORTH);
                jPanelResults.add(getJScrollPane(), BorderLayout.CENTER);
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelResults;
    }

    /**
     * Return the jScrollPane property value.
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            try {
                jScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                jScrollPane.setName("JScrollPane");
                jScrollPane.setViewportView(getJTable());
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jScrollPane;
    }

    /**
     * Return the jTable property value.
     */
    private JTable getJTable() {
        if (jTable == null) {
            try {
                jTable = new JTable();
                jTable.setName("JTable");
                // The header is placed in the scroll pane explicitly since the table is set as
                // viewport view before being added, and it must stay with the columns when
                // scrolling.
                getJScrollPane().setColumnHeaderView(jTable.getTableHeader());
                jTable.setBounds(0, 0, 200, 200);
                // Columns keep their fitted widths and the table scrolls horizontally instead of
                // squeezing columns.
                jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                // Renderers are chosen by column class, so result models must report these classes
                // for cells to show formatted.
                jTable.setDefaultRenderer(Value.class, new ValueCellRenderer());
                jTable.setDefaultRenderer(Double.class, new DoubleRenderer());
                jTable.setDefaultRenderer(MaterialId.class, new MaterialIdRenderer());
                jTable.setDefaultRenderer(ResonanceMaterialId.class, new ResonanceMaterialIdRenderer());
                jTable.setDefaultRenderer(MTCode.class, new CodeRenderer(false));
                jTable.setDefaultRenderer(IntCode.class, new CodeRenderer(true));
                jTable.setDefaultRenderer(StringCode.class, new CodeRenderer(true));
                jTable.setDefaultRenderer(LongString.class, new LongStringRenderer());
                jTable.setDefaultRenderer(EXFOR_Reference.class, new EXFOR_ReferenceRenderer());
                jTable.setDefaultRenderer(CINDA_Reference.class, new CINDA_ReferenceRenderer());
                jTable.setDefaultRenderer(CINDA_Energy.class, new CINDA_EnergyRenderer());
                jTable.setDefaultRenderer(HalfLifeBound.class, new HalfLifeCellRenderer());
                /* Events */
                jTable.addMouseListener(ivjEventHandler);
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jTable;
    }

    /**
     * Return the jPanelResultsTop property value.
     */
    private JPanel getJPanelResultsTop() {
        if (jPanelResultsTop == null) {
            try {
                jPanelResultsTop = new JPanel(new GridBagLayout());
                jPanelResultsTop.setName("JPanelResultsTop");
                GridBagConstraints gbc;
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0f;
                jPanelResultsTop.add(getJLabelResults(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.NONE;
                jPanelResultsTop.add(getJPanelResultsActions(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 2;
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.NONE;
                jPanelResultsTop.add(new JButton(getActionMaximizeRestore()), gbc);
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelResultsTop;
    }

    /**
     * Return the jLabelResults property value.
     */
    private JLabel getJLabelResults() {
        if (jLabelResults == null) {
            try {
                jLabelResults = new JLabel();
                jLabelResults.setName("JLabelResults");
                jLabelResults.setText("Fill parameters and click Search");
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jLabelResults;
    }

    /**
     * Return the jPanelResultsActions property value.
     */
    private JPanel getJPanelResultsActions() {
        if (jPanelResultsActions == null) {
            try {
                jPanelResultsActions = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
                jPanelResultsActions.setName("JPanelResultsActions");
                jPanelResultsActions.add(new JButton(getActionOpen()));
                jPanelResultsActions.add(new JButton(getActionSave()));
                jPanelResultsActions.add(new JButton(getActionPrint()));
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelResultsActions;
    }

    /**
     * Return the jPanelStatus property value.
     */
    private JPanel getJPanelStatus() {
        if (jPanelStatus == null) {
            try {
                jPanelStatus = new JPanel(new FlowLayout(FlowLayout.LEFT));
                jPanelStatus.setName("JPanelStatus");
                getJPanelStatus().add(getJLabelStatusMessage(), getJLabelStatusMessage().getName());
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelStatus;
    }

    /**
     * Return the jLabelStatusMessage property value.
     */
    private JLabel getJLabelStatusMessage() {
        if (jLabelStatusMessage == null) {
            try {
                // A dot rather than an empty string keeps the label's height in the status bar
                // before any message.
                jLabelStatusMessage = new JLabel(".");
                jLabelStatusMessage.setName("JLabelStatusMessage");
                jLabelStatusMessage.setText(".");
            } catch (final java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jLabelStatusMessage;
    }

}

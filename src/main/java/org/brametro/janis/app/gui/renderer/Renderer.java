/*
 * Builds a Swing window that shows data references from Janis connections: a tree of references at
 * the bottom left, a tabbed set of viewers above it, and a right-hand bar that stacks a viewer
 * property editor over a per-data card. Requests to show or hide data come from the tree as
 * renderer selection events. These go to the shared RendererState as addProducer or removeProducer
 * calls, and the RendererStateChange it returns decides whether a viewer tab is created, selected
 * or removed. Viewer state events then add or remove render data in the data cards, while tree
 * selection events switch the visible data card and tab. The File menu actions open, save the
 * state as XML, export, print, edit settings and close.
 */
package org.brametro.janis.app.gui.renderer;

import com.thoughtworks.xstream.XStream;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.Versions;
import org.brametro.janis.app.gui.Printing;
import org.brametro.janis.app.gui.computation.EquationsPoolAutoApplier;
import org.brametro.janis.app.gui.connection.ConnectionExceptionDialog;
import org.brametro.janis.app.gui.database.OpenFile;
import org.brametro.janis.app.gui.database.OpenFileException;
import org.brametro.janis.app.gui.database.OpenFileTransferHandler;
import org.brametro.janis.app.gui.filters.ExportFamilyAccessory;
import org.brametro.janis.app.gui.help.HelpMenu;
import org.brametro.janis.app.gui.renderer.selectiontree.RendererSelectionTree;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererSelectionComponentToolsMenuBuilder;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsContext;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsMenuBuilder;
import org.brametro.janis.app.gui.selection.SelectionEvent;
import org.brametro.janis.app.gui.selection.SelectionListener;
import org.brametro.janis.app.gui.settings.SettingsFrame;
import org.brametro.janis.app.gui.tools.JanisFileFilter;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.app.gui.viewer.ViewerPropertyEditor;
import org.brametro.janis.app.gui.viewer.decaypathviewer.DecayPathViewer;
import org.brametro.janis.app.gui.viewer.decaypathviewer.DecayPathViewerPropertyEditor;
import org.brametro.janis.app.gui.viewer.infoviewer.InfoViewer;
import org.brametro.janis.app.gui.viewer.mapviewer.MapViewer;
import org.brametro.janis.app.gui.viewer.mapviewer.MapViewerPropertyEditor;
import org.brametro.janis.app.gui.viewer.plotter.Plotter;
import org.brametro.janis.app.gui.viewer.plotter.PlotterPropertyEditor;
import org.brametro.janis.app.gui.viewer.tabler.Tabler;
import org.brametro.janis.app.gui.viewer.tabler.TablerPropertyEditor;
import org.brametro.janis.app.gui.viewer.tablersimple.TablerSimple;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.pool.GetAllMatchingRoots;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.connection.pool.JanisWritableConnectionsPool;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.calculus.EquationsPool;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdFactory;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.db.Refs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.db.RelativesRefsSet;
import org.brametro.janis.filters.ExportFamilyImage;
import org.brametro.janis.filters.ExportFamilyTable;
import org.brametro.janis.filters.ExportFamilyText;
import org.brametro.janis.filters.ImageExportable;
import org.brametro.janis.filters.TableExportable;
import org.brametro.janis.filters.TextExportable;
import org.brametro.janis.ui.renderer.RendererSelectionEvent;
import org.brametro.janis.ui.renderer.RendererSelectionListener;
import org.brametro.janis.ui.renderer.RendererState;
import org.brametro.janis.ui.renderer.RendererStateChange;
import org.brametro.janis.ui.renderer.RendererStateXStreamConverter;
import org.brametro.janis.ui.renderer.RendererStateXStreamHelper;
import org.brametro.janis.ui.viewer.RenderData;
import org.brametro.janis.ui.viewer.RenderDataLayered;
import org.brametro.janis.ui.viewer.ViewerAxesState;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerStateEvent;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathState;
import org.brametro.janis.ui.viewer.infoviewer.InfoViewerState;
import org.brametro.janis.ui.viewer.mapviewer.MapViewerState;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.ui.viewer.tabler.TablerState;
import org.brametro.janis.ui.viewer.tablersimple.TablerSimpleState;
import org.brametro.janis.view.Producer;
import org.brametro.janis.view.ProducerBit;
import org.brametro.janis.view.ProducerBits;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.xml.JANISXStreamConfig;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.Frames;
import org.brametro.tools.Java16Helper;
import org.brametro.tools.WindowToolbox;


/**
 * Acts as its own listener in three roles: the selection tree's renderer selection events, the
 * selection tree's plain selection events, and each viewer state's events, registered as each
 * viewer is created.
 */
public class Renderer extends JFrame
        implements
        RendererSelectionListener,
        ViewerStateListener,
        SelectionListener {
    private static final Logger logger = Logger.getLogger(Renderer.class);

    private JPanel jFrameContentPane = null;

    private JSplitPane jSplitPaneVertical = null;

    private JSplitPane jSplitPaneHorizontal = null;

    private JTabbedPane jTabbedPane = null;

    private JScrollPane jScrollPaneSelectionComponent = null;

    private JPanel jPanelRightBar = null;

    private JScrollPane jScrollPaneCards = null;

    private JPanel jPanelCards = null;

    private JPanel jPanelDataCards = null;

    private CardLayout cardLayoutDataCards = null;

    /**
     * Name of the empty card in the data card panel, shown whenever the selection is not exactly
     * one data reference; real data cards are registered under refs.toCodeString().
     */
    private static final String CARD_LAYOUT_DATA_CARDS_NONE = "noDataCard";

    private JPanel jPanelViewerCards = null;

    private CardLayout cardLayoutViewerCards;

    /**
     * Name of the empty card in the viewer property panel, shown when no tab is selected or when
     * the selected viewer's type has no property editor.
     */
    private static final String CARD_LAYOUT_VIEWER_CARDS_NONE = "noViewerCard";

    private JPanel jPanelCardsTop = null;

    private JMenuBar jRendererJMenuBar = null;

    private JMenu jMenuFile = null;

    private JMenu jMenuSelected = null;

    private JMenu jMenuTools = null;


    /**
     * Used only as the preferred height of the scroll pane around the selection tree; the split
     * pane's resize weight lets the viewer tabs take any extra height.
     */
    private static final int INITIAL_SELECTION_TREE_HEIGHT = 150;

    /**
     * Scaled by 140/100 to set the right bar's preferred width, so the bar asks for 280 pixels.
     */
    private static final int INITIAL_RIGHT_PANE_WIDTH = 200;

    /**
     * The model behind the window: it holds every viewer state keyed by viewer key plus the list
     * of displayed tabs, and every viewer is built from one of its states.
     */
    private final RendererState state;

    private RendererSelectionTree selectionTree;

    /**
     * Registered with the global EquationsPool at the end of construction and unregistered in
     * dispose, so each window keeps exactly one listener while it is alive.
     */
    private final EquationsPoolAutoApplier equationsPoolAutoApplier;

    /**
     * Viewer components keyed by the same viewer keys the RendererState uses; filled on restore
     * and on ADD_PRODUCER_CREATE_VIEWER, emptied per key on REMOVE_PRODUCER_DELETE_VIEWER.
     */
    private final Map<String, Viewer> viewersMap;

    /**
     * One property editor per viewer type, created once in initViewerCards; only plotter, tabler,
     * decay path and map viewer get one.
     */
    private final EnumMap<ViewerType, ViewerPropertyEditor> viewerCards;

    /**
     * Printing objects keyed by a viewer's print settings string, so viewers that report the same
     * string share one page setup and print dialog state.
     */
    private final Map<String, Printing> printingsMap;

    /**
     * Side-panel cards, one per data reference that has been selected or rendered; each card is
     * also registered in the card panel under refs.toCodeString().
     */
    private final Map<AbsoluteRefs, DataCard> dataCards;

    /**
     * Kept apart from the multiplexer because saveState checks and marshals the state against
     * these connections only, not against temporary bases.
     */
    private final JanisReadConnections rConnections;

    private final RendererTemporaryBases tempBases;

    /**
     * Combines the caller's read connections with one connection per temporary base, so lookups
     * see both.
     */
    private final JanisReadConnectionsMux rConnectionsMux;

    /**
     * Built on top of the multiplexer; every node lookup in this window (data cards, producers,
     * relative-ref resolution) goes through this pool.
     */
    private final JanisWritableConnectionsPool rwConnections;

    /**
     * Each action field is created lazily by its getter and stays null until the menu is built.
     */
    private Action actionImportFile;

    private Action actionSaveState;

    private Action actionExport;

    private Action actionPrint;

    private Action actionPrintSetup;

    private Action actionSettings;

    private Action actionClose;

    /**
     * Routes tab changes of this window's tabbed pane to onTabbedPaneChange and releases temporary
     * bases once the window has closed.
     */
    private class EventHandler extends WindowAdapter implements ChangeListener {
        @Override
        public void stateChanged(final ChangeEvent e) {
            if (e.getSource() == getJTabbedPane()) {
                onTabbedPaneChange();
            }
        }


        @Override
        public void windowClosed(final WindowEvent e) {
            // With DISPOSE_ON_CLOSE, windowClosed fires after dispose, so temporary bases are
            // discarded only after the viewers have been dropped.
            tempBases.discardAllBases();
        }
    }

    private final EventHandler eventHandler = new EventHandler();

    /**
     * Uses the global connections pool as the read connections.
     */
    public Renderer() {
        this(JanisConnectionsPool.getInstance());
    }

    /**
     * Starts from an empty RendererState, a fresh set of temporary bases and no extra writable
     * nodes.
     */
    public Renderer(final JanisReadConnections rConnections) {
        this(new RendererState(), rConnections, new RendererTemporaryBases(), Collections
                .<JanisNode> emptySet());
    }

    /**
     * The order matters: the multiplexer must hold the read connections and temporary bases before
     * the writable pool wraps it. The writable pool must exist before initialize() lazily builds
     * the selection tree that uses it. The tree must exist before the equations applier is
     * created. restoreState must run last because it adds tabs and registers listeners on the
     * built UI.
     */
    public Renderer(
            final RendererState state,
            final JanisReadConnections rConnections,
            final RendererTemporaryBases tempBases,
            final Collection<JanisNode> nodes) {
        this.state = state;
        this.viewersMap = new HashMap<String, Viewer>();
        this.viewerCards = new EnumMap<ViewerType, ViewerPropertyEditor>(ViewerType.class);
        this.printingsMap = new HashMap<String, Printing>();
        this.dataCards = new HashMap<AbsoluteRefs, DataCard>();
        this.rConnections = rConnections;
        this.rConnectionsMux = new JanisReadConnectionsMux();
        // A connection failure is reported but does not stop construction; the window opens
        // without those connections.
        try {
            this.rConnectionsMux.addReadConnections(rConnections);
        } catch (final JanisConnectionException e) {
            JanisErrorHandler.catchError(e);
        }
        this.tempBases = tempBases;
        // Reopens one read connection per base already held by the given temporary bases, as when
        // a saved state is reloaded.
        for (final BaseId tempBaseId : tempBases.getBaseIds()) {
            addTemporaryBase(tempBaseId);
        }
        this.rwConnections = new JanisWritableConnectionsPool(this.rConnectionsMux);
        try {
            // Adds the caller's nodes to the writable pool so they can be resolved like database
            // nodes; a failure is reported and construction continues.
            this.rwConnections.addJanisNodes(nodes);
        } catch (final JanisConnectionException e) {
            JanisErrorHandler.catchError(e);
        }
        initialize();
        // Called after initialize() so the viewer card panel already sits in the right bar when
        // the editors are added.
        initViewerCards();
        this.equationsPoolAutoApplier = new EquationsPoolAutoApplier(this.rwConnections,
                                                                     getSelectionTree());
        EquationsPool.getInstance().addEquationsPoolListener(this.equationsPoolAutoApplier);
        restoreState();
    }

    public RendererState getRendererState() {
        return this.state;
    }

    public RendererTemporaryBases getTemporaryBases() {
        return this.tempBases;
    }

    public JanisWritableConnectionsPool getRWConnections() {
        return this.rwConnections;
    }

    /**
     * Saves split pane positions, unregisters the global equations listener and drops the viewers'
     * states (so the shared viewer settings no longer hold them) before the frame is released.
     */
    @Override
    public void dispose() {
        logger.debug("dispose");
        Frames.saveValues(this, getJSplitPaneVertical(), getJSplitPaneHorizontal());
        EquationsPool.getInstance().removeEquationsPoolListener(this.equationsPoolAutoApplier);
        this.state.removeAllViewerStates();
        super.dispose();
    }

    /**
     * Divider location 1 collapses the viewer tabs so the selection tree fills the left column. If
     * the divider is at 1, it goes back to the last location Swing recorded; otherwise it
     * collapses. For example, a divider at 420 moves to 1 on the first call and back to 420 on the
     * next.
     */
    public void toggleMaximizedStateSelectionComponent() {
        try {
            final JSplitPane splitPane = getJSplitPaneHorizontal();
            final int loc = splitPane.getDividerLocation();
            final int min = 1;
            if (loc == min) {
                final int last = splitPane.getLastDividerLocation();
                splitPane.setDividerLocation(last);
            } else {
                splitPane.setDividerLocation(min);
            }
        } catch (final Throwable t) {
            handleException(t);
        }
    }

    /**
     * Saves the RendererState as XML through XStream. It first checks that every node can be
     * marshalled against the reference connections, then asks for a file, forces the .jns
     * extension, confirms any overwrite and writes. Every early return (unmarshallable nodes,
     * cancel, refused overwrite) leaves nothing on disk.
     */
    private void saveState() {
        OutputStream os = null;
        try {
            Trace.user.info("Renderer : File Save");
            final JanisReadConnections referenceReadConnections = this.rConnections;

            // Returns the nodes that cannot be written, sorted by refs; if it is non-empty, the
            // user gets a list and the save is abandoned before any dialog or file opens.
            final SortedMap<AbsoluteRefs, Data> nonMarshallableNodes = RendererStateXStreamConverter
                    .checkCanMarshall(this.state, referenceReadConnections);
            if (!nonMarshallableNodes.isEmpty()) {
                final StringBuilder sb = new StringBuilder();
                final boolean plural = nonMarshallableNodes.size() > 1;
                sb.append("Sorry but ").append(plural ? "these nodes" : "this node");
                sb.append(" cannot be saved:\n");
                // Caps the message at five refs. With seven bad nodes, the first five are listed,
                // the sixth appends "..." when the counter reaches 0, and the seventh adds nothing
                // because the counter is negative. Every node is still written to the trace.
                int nbToList = 5;
                for (final Map.Entry<AbsoluteRefs, Data> entry : nonMarshallableNodes.entrySet()) {
                    final AbsoluteRefs refs = entry.getKey();
                    final Data node = entry.getValue();
                    Trace.user.info("  -> non marshallable : [" + refs.toCodeString() + "] (a "
                            + node.getClass().getSimpleName() + ")");
                    if (nbToList == 0) {
                        sb.append("...");
                    } else if (nbToList > 0) {
                        sb.append(refs.toShortString()).append('\n');
                    }
                    nbToList--;
                }
                JOptionPane.showMessageDialog(this, sb.toString(), getTitle(),
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }

            final JFileChooser filechooser = new JFileChooser();
            filechooser.setName("FileOpenDialog");
            filechooser.setFileFilter(JanisFileFilter.XMLSTATE_FILE_FILTER);
            // The same settings key is restored here and stored only after a successful write, so
            // the chooser reopens in the last folder used for a save.
            JanisSettings.getInstance().restoreJFileChooserState("open.last_rep", filechooser);
            final int choice = filechooser.showSaveDialog(this);
            if (choice != JFileChooser.APPROVE_OPTION) {
                Trace.user.info("Renderer : File Save -> canceled");
                return;
            }
            File file = filechooser.getSelectedFile();
            // Replaces whatever extension was typed with "jns" before the existence check, so the
            // overwrite prompt tests the file that will actually be written.
            file = FileToolbox.changeExtension(file, "jns");
            filechooser.setSelectedFile(file);
            if (file.exists()) {
                final int answer = JOptionPane.showConfirmDialog(
                        this,
                        "File " + file + " already exists\nOverwrite file ?",
                        "JANIS - Export",
                        JOptionPane.YES_NO_OPTION);
                final boolean overwrite = (answer == JOptionPane.YES_OPTION);
                if (!overwrite) {
                    Trace.user.info("Renderer : File Save -> overwrite canceled");
                    return;
                }
            }
            os = new FileOutputStream(file);

            final XStream xstream = JANISXStreamConfig.buildXStream();
            RendererStateXStreamHelper.marshal(xstream, os, this.state, referenceReadConnections);

            // Closing here and then nulling the stream means the finally block closes it only when
            // an exception interrupted the write.
            os.close();
            os = null;
            Trace.user.info("Renderer : File Save : saved state as " + file);
            JanisSettings.getInstance().storeJFileChooserState("open.last_rep", filechooser);

        } catch (final IOException ioe) {
            JOptionPane.showMessageDialog(this,
                                          "An error has occured :\n" + ioe.getMessage(),
                                          "Unable to save",
                                          JOptionPane.ERROR_MESSAGE);
            logger.error("Cannot save", ioe);
        } catch (final Throwable t) {
            handleException(t);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    logger.error("Cannot close outputstream (after failure)", e);
                }
            }
        }
    }

    /**
     * Rebuilds one viewer per displayed tab, in the order the state lists them, so tab order
     * follows the saved order. Each viewer state gets this window as a listener so later render
     * data changes reach the data cards.
     */
    private void restoreState() {
        final List<String> viewerKeys = this.state.getDisplayedTabs();
        for (final String viewerKey : viewerKeys) {
            final ViewerState viewerState = this.state.getViewerState(viewerKey);
            final Viewer viewer = createViewer(viewerState);
            this.viewersMap.put(viewerKey, viewer);
            viewerState.addViewerStateListener(this);
        }
        // Expands the whole tree once after restoring, unlike openRefs, which expands only the
        // roots.
        getSelectionTree().expandAll();
        updateTitle();
    }

    /**
     * Wraps a single ref in a set and follows the set path, so the title is updated the same way.
     */
    public void openRefs(final AbsoluteRefs ref) {
        final AbsoluteRefsSet refsSet = new AbsoluteRefsHashSet(ref);
        openRefs(refsSet);
    }

    /**
     * After adding the refs to the tree, asks the selection component to show them with the given
     * producer bit, which in turn can raise DATA_SHOWED events.
     */
    public void openRefs(final AbsoluteRefsSet absoluteRefsSet, final ProducerBit producerBit) {
        openRefs(absoluteRefsSet);
        getSelectionComponent().show(absoluteRefsSet, producerBit);
    }

    /**
     * Each ref is added and explored in the tree before the roots are expanded, and the title is
     * recomputed from all refs the tree now holds.
     */
    public void openRefs(final AbsoluteRefsSet absoluteRefsSet) {
        final AbsoluteRefsSet.AbsoluteRefsIterator it = absoluteRefsSet.iteratorAbsoluteRefs();
        while (it.hasNext()) {
            final AbsoluteRefs r = it.nextAbsoluteRefs();
            getSelectionTree().addAndExploreRefs(r);
        }
        getSelectionTree().expandRoots();
        updateTitle();
    }

    /**
     * Each element of the set is cast to RelativesRefs and resolved to every matching root ref
     * through the writable pool. A connection error stops the whole open and is reported, so no
     * refs from the set are added.
     */
    public void openRefs(final RelativesRefsSet relativeRefsSet) {
        try {
            final AbsoluteRefsSet refsSet = new AbsoluteRefsHashSet();
            for (final Refs refs : relativeRefsSet) {
                final RelativesRefs relRefs = (RelativesRefs) refs;
                refsSet.addAll(GetAllMatchingRoots.getAllRoots(this.rwConnections, relRefs));
            }
            openRefs(refsSet);
        } catch (final JanisConnectionException e) {
            JanisErrorHandler.catchError(e);
        }
    }

    /**
     * On a connection failure the error is reported and the base is not added to the multiplexer,
     * although it remains listed in tempBases.
     */
    private void addTemporaryBase(final BaseId tempBaseId) {
        final JanisReadConnection conn;
        try {
            conn = tempBaseId.openConnection();
        } catch (final JanisConnectionException e) {
            JanisErrorHandler.catchError(e);
            return;
        }
        this.rConnectionsMux.addReadConnection(conn);
    }

    /**
     * Registers the base's connection, then opens a ref built from the base id alone, so the tree
     * shows the base's root.
     */
    public void openTemporaryBase(final BaseId tempBaseId) {
        addTemporaryBase(tempBaseId);
        final AbsoluteRefs refsToOpen = new AbsoluteRefs(tempBaseId);
        openRefs(refsToOpen);
    }

    /**
     * Applies the result of a state change to the UI. A new viewer is built, registered and fed
     * its existing render data. A changed viewer is brought to the front. A deleted viewer loses
     * its tab. A missing viewer key is only logged.
     */
    private void executeRendererStateChange(final RendererStateChange change) {
        switch (change.getType()) {
        case ADD_PRODUCER_CREATE_VIEWER: {
            final ViewerState viewerState = this.state.getViewerState(change.getViewerKey());
            final Viewer viewer = createViewer(viewerState);
            this.viewersMap.put(change.getViewerKey(), viewer);
            viewerState.addViewerStateListener(this);
            // Only axes-based states carry layered render data per ref; pushing them here puts the
            // new viewer's layers into the data cards of refs it already displays.
            if (viewerState instanceof ViewerAxesState) {
                final ViewerAxesState vas = (ViewerAxesState) viewerState;
                for (final AbsoluteRefs refs : vas.getDisplayedRefs()) {
                    final RenderData rd = vas.getRenderDataLayered(refs);
                    addRenderData(rd, viewerState);
                }
            }
            // Selecting the new tab programmatically is followed by an explicit onTabbedPaneChange
            // call so the property editor and data cards update in this same step.
            if (JanisSettings.getInstance().getBoolean("renderer.select_added_tab")) {
                getJTabbedPane().setSelectedComponent((Component) viewer);
                onTabbedPaneChange();
            }
            break;
        }
        // When a producer is added to or removed from an existing viewer, that viewer is selected
        // unless it is already the visible tab.
        case ADD_PRODUCER_CHANGE_VIEWER:
        case REMOVE_PRODUCER_CHANGE_VIEWER:
            final Viewer viewer = this.viewersMap.get(change.getViewerKey());
            if (viewer != null) {
                if (viewer != getJTabbedPane().getSelectedComponent()) {
                    getJTabbedPane().setSelectedComponent((Component) viewer);
                    onTabbedPaneChange();
                }
            } else {
                logger.error("Viewer [" + change.getViewerKey() + "] not found!");
            }
            break;
        // The viewer is removed from the map before its tab, so a change event fired by the tab
        // removal no longer finds it.
        case REMOVE_PRODUCER_DELETE_VIEWER:
            final Viewer viewerRemoved = this.viewersMap.remove(change.getViewerKey());
            if (viewerRemoved != null) {
                removeViewer(viewerRemoved);
            } else {
                logger.error("Viewer [" + change.getViewerKey() + "] not found!");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Picks the concrete viewer class from the state's type and casts the state to match. The
     * viewer is also added as a tab before returning. A type outside the six cases throws
     * IllegalStateException.
     */
    private Viewer createViewer(final ViewerState viewerState) {
        logger.debug("createViewer(ViewerState[" + viewerState.getViewerType() + "])");
        final Viewer viewer;
        switch (viewerState.getViewerType()) {
        case PLOTTER:
            final PlotterState plotterState = (PlotterState) viewerState;
            viewer = new Plotter(plotterState);
            break;
        case TABLER:
            final TablerState tablerState = (TablerState) viewerState;
            viewer = new Tabler(tablerState);
            break;
        case DECAYPATHVIEWER:
            final DecayPathState decayPathState = (DecayPathState) viewerState;
            viewer = new DecayPathViewer(decayPathState);
            break;
        case TABLERSIMPLE:
            final TablerSimpleState tablerSimpleState = (TablerSimpleState) viewerState;
            viewer = new TablerSimple(tablerSimpleState);
            break;
        case INFOVIEWER:
            final InfoViewerState infoViewerState = (InfoViewerState) viewerState;
            viewer = new InfoViewer(infoViewerState);
            break;
        case MAPVIEWER:
            final MapViewerState mapViewerState = (MapViewerState) viewerState;
            viewer = new MapViewer(mapViewerState);
            break;
        default:
            throw new IllegalStateException("Unsupported viewer type : "
                    + viewerState.getViewerType());
        }
        addViewer(viewer);
        return viewer;
    }

    /**
     * Viewer states report render data changes here; the message is a RenderData when data is
     * added and an AbsoluteRefs when it is removed.
     */
    public void onViewerStateEvent(final ViewerStateEvent e) {
        switch (e.getType()) {
        case ViewerStateEvent.RENDER_DATA_ADDED: // render data added
            addRenderData((RenderData) e.getMessage(), (ViewerState) e.getSource());
            break;
        case ViewerStateEvent.RENDER_DATA_REMOVED: // render data removed
            removeRenderData((AbsoluteRefs) e.getMessage(), (ViewerState) e.getSource());
            break;
        default:
            break;
        }
    }

    /**
     * Syncs the right bar and menus with the selected tab. It shows that viewer's property editor
     * and render data, then makes sure the tree selects at least one ref the viewer displays.
     * Print actions are enabled only when the viewer is Printable. With no tab left, the empty
     * card is shown and the content actions are disabled.
     */
    private void onTabbedPaneChange() {
        try {
            if (getJTabbedPane().getSelectedComponent() != null) {
                final Viewer selectedViewer = (Viewer) getJTabbedPane().getSelectedComponent();
                Trace.user.info("Renderer : tab [" + selectedViewer.getClass().getSimpleName()
                        + ",\"" + selectedViewer.getTabName() + "\"] now visible");
                showViewerCard(selectedViewer);
                showRenderingPane(selectedViewer);
                final AbsoluteRefsSet displayedRefs = selectedViewer.getDisplayedRefs();
                final AbsoluteRefsSet selectedRefs = getSelectionTree().getCurrentSelection();
                final AbsoluteRefsSet intersection = new AbsoluteRefsHashSet(displayedRefs);
                intersection.retainAll(selectedRefs);
                // If none of the viewer's refs is selected in the tree, the first ref the viewer
                // displays becomes the selection and is scrolled into view.
                if (intersection.isEmpty()) {
                    final AbsoluteRefs refs = displayedRefs.iteratorAbsoluteRefs()
                    .nextAbsoluteRefs();
                    getSelectionTree().setSelectedRefs(refs);
                    getSelectionTree().scrollPathToVisible(refs);
                }
                final boolean printable = selectedViewer instanceof Printable;
                getActionPrint().setEnabled(printable);
                getActionPrintSetup().setEnabled(printable);
            } else {
                showViewerCard(null);
                enableActionsContent(false);
            }
        } catch (final Throwable t) {
            handleException(t);
        }
    }

    /**
     * Every data card, not only the visible one, switches to the render data of the selected
     * viewer's type.
     */
    private void showRenderingPane(final Viewer selectedComponent) {
        logger.debug("showRenderingPane(" + selectedComponent.getTabName() + ")");
        final ViewerType vt = selectedComponent.getViewerType();
        for (final DataCard dataCard : this.dataCards.values()) {
            dataCard.showRenderData(vt);
        }
    }

    /**
     * Selection changes swap the data card and possibly the tab, added data only refreshes the
     * title, and the numeric case drops the data cards of the refs it carries.
     */
    @Override
    public void onSelectionEvent(final SelectionEvent e) {
        switch (e.getType()) {
        case SelectionEvent.SELECTED_DATAS_CHANGED:
            onSelectedDatasChanged(e.getRefsSet());
            break;
        case SelectionEvent.DATAS_ADDED:
            updateTitle();
            break;
        case 5:
            onDatasRemoved(e.getRefsSet());
            break;
        default:
            break;
        }
    }

    /**
     * The title is the short form of the relative refs common to every ref in the tree.
     */
    private void updateTitle() {
        final AbsoluteRefsProducerBitsSet allArpbs = getSelectionComponent().getAllRefs();
        final AbsoluteRefsSet allRefs = allArpbs.getAbsRefsSet();
        final RelativesRefs commonRelRefs = allRefs.getCommonRelativesRefs();
        setTitle(commonRelRefs.toShortString());
    }

    /**
     * Only a single selection holding a data id gets a data card and tab switch; zero, several, or
     * a ref without a data id show the empty card.
     */
    private void onSelectedDatasChanged(final AbsoluteRefsProducerBitsSet newSelection) {
        if (newSelection.size() != 1) {
            getCardLayoutDataCards().show(getJPanelDataCards(), CARD_LAYOUT_DATA_CARDS_NONE);
        } else {
            final AbsoluteRefsProducerBits arpb = newSelection.iterator().next();
            final AbsoluteRefs refs = arpb.getAbsRefs();
            if ((refs == null) || (refs.getDataId() == null)) {
                getCardLayoutDataCards().show(getJPanelDataCards(), CARD_LAYOUT_DATA_CARDS_NONE);
            } else {
                showDataCard(refs);
                showViewer(refs);
            }
        }
    }

    /**
     * Chooses a tab that displays the refs. When the visible viewer already displays them, nothing
     * changes. Otherwise a viewer of the same type as the visible one is preferred; failing that,
     * the order is plotter, map, decay path, info, tabler, simple tabler. If two viewers of one
     * type display the refs, the one seen last in the HashMap iteration wins.
     */
    private void showViewer(final AbsoluteRefs refs) {
        logger.debug("showViewer(" + refs + ")");
        if (getJTabbedPane().getSelectedComponent() == null) {
            return;
        }
        final Viewer currentlyVisibleViewer = (Viewer) getJTabbedPane().getSelectedComponent();
        if ((currentlyVisibleViewer == null) || (!currentlyVisibleViewer.isDisplaying(refs))) {
            Plotter plotter = null;
            MapViewer mapViewer = null;
            DecayPathViewer decayPathViewer = null;
            Tabler tabler = null;
            TablerSimple tablerSimple = null;
            InfoViewer infoViewer = null;

            // For each type this keeps the last viewer that displays the refs.
            for (final Viewer viewer : this.viewersMap.values()) {
                if (viewer.isDisplaying(refs)) {
                    if (viewer.getViewerType().equals(ViewerType.PLOTTER)) {
                        plotter = (Plotter) viewer;
                    }
                    if (viewer.getViewerType().equals(ViewerType.MAPVIEWER)) {
                        mapViewer = (MapViewer) viewer;
                    }
                    if (viewer.getViewerType().equals(ViewerType.DECAYPATHVIEWER)) {
                        decayPathViewer = (DecayPathViewer) viewer;
                    }
                    if (viewer.getViewerType().equals(ViewerType.TABLER)) {
                        tabler = (Tabler) viewer;
                    }
                    if (viewer.getViewerType().equals(ViewerType.TABLERSIMPLE)) {
                        tablerSimple = (TablerSimple) viewer;
                    }
                    if (viewer.getViewerType().equals(ViewerType.INFOVIEWER)) {
                        infoViewer = (InfoViewer) viewer;
                    }
                }
            }

            // A viewer of the same type as the visible one is taken first; for example, from a
            // Tabler showing other data, a Tabler displaying the refs is chosen even if a Plotter
            // also displays them.
            if (currentlyVisibleViewer != null) {
                if ((currentlyVisibleViewer instanceof Plotter) && (plotter != null)) {
                    getJTabbedPane().setSelectedComponent(plotter);
                    return;
                }
                if ((currentlyVisibleViewer instanceof MapViewer) && (mapViewer != null)) {
                    getJTabbedPane().setSelectedComponent(mapViewer);
                    return;
                }
                if ((currentlyVisibleViewer instanceof Tabler) && (tabler != null)) {
                    getJTabbedPane().setSelectedComponent(tabler);
                    return;
                }
                if ((currentlyVisibleViewer instanceof TablerSimple) && (tablerSimple != null)) {
                    getJTabbedPane().setSelectedComponent(tablerSimple);
                    return;
                }
                if (((currentlyVisibleViewer instanceof DecayPathViewer)
                        && (decayPathViewer != null))) {
                    getJTabbedPane().setSelectedComponent(decayPathViewer);
                    return;
                }
                if ((currentlyVisibleViewer instanceof InfoViewer) && (infoViewer != null)) {
                    getJTabbedPane().setSelectedComponent(infoViewer);
                    return;
                }
            }

            if (plotter != null) {
                getJTabbedPane().setSelectedComponent(plotter);
                return;
            }
            if (mapViewer != null) {
                getJTabbedPane().setSelectedComponent(mapViewer);
                return;
            }
            if (decayPathViewer != null) {
                getJTabbedPane().setSelectedComponent(decayPathViewer);
                return;
            }
            if (infoViewer != null) {
                getJTabbedPane().setSelectedComponent(infoViewer);
                return;
            }
            if (tabler != null) {
                getJTabbedPane().setSelectedComponent(tabler);
                return;
            }
            if (tablerSimple != null) {
                getJTabbedPane().setSelectedComponent(tablerSimple);
                return;
            }
        }
    }

    /**
     * Drops the side card of each removed ref; refs with no card are ignored by removeDataCard.
     */
    private void onDatasRemoved(final AbsoluteRefsProducerBitsSet removedRefs) {
        for (final AbsoluteRefsProducerBits arpb : removedRefs) {
            final AbsoluteRefs refs = arpb.getAbsRefs();
            removeDataCard(refs);
        }
    }

    /**
     * The tree reports show and unshow requests carrying a set of producer bits; both are traced
     * with their label before being applied.
     */
    public void onRendererSelectionEvent(final RendererSelectionEvent e) {
        switch (e.getType()) {
        case RendererSelectionEvent.DATA_SHOWED:
            Trace.user.info("Renderer : show ["
                    + ProducerBits.buildLabel(e.getProducerBits()) + "] for "
                    + e.getReferences().toCodeString());
            onDataShowed(e.getReferences(), e.getProducerBits());
            break;
        case RendererSelectionEvent.DATA_UNSHOWED:
            Trace.user.info("Renderer : unshow ["
                    + ProducerBits.buildLabel(e.getProducerBits()) + "] for "
                    + e.getReferences().toCodeString());
            onDataUnShowed(e.getReferences(), e.getProducerBits());
            break;
        default:
            break;
        }
    }

    /**
     * Fetches the node and requires it to be a Producer, then adds one producer per requested bit
     * in a fixed order. A RenderingException cancels only that bit in the tree, and only the first
     * failure opens a dialog. A connection error cancels every requested bit and shows one
     * connection dialog.
     */
    private void onDataShowed(final AbsoluteRefs refs, final BitSet producerBits) {
        try {
            final Data dataShowed = (Data) this.rwConnections.getJanisNode(refs);
            if (!(dataShowed instanceof Producer)) {
                logger.error("Data [" + refs.toCodeString() + " is not a Producer");
                return;
            }
            final Producer producer = (Producer) dataShowed;


            // This order sets the order in which new viewers are created, and so the order in
            // which their tabs are added.
            final List<ProducerBit> producersPreferredOrder = new ArrayList<ProducerBit>();
            producersPreferredOrder.add(ProducerBit.INFO_PRODUCER_BIT);
            producersPreferredOrder.add(ProducerBit.TABLE_PRODUCER_BIT);
            producersPreferredOrder.add(ProducerBit.TABLESIMPLE_PRODUCER_BIT);
            producersPreferredOrder.add(ProducerBit.PLOT_PRODUCER_BIT);
            producersPreferredOrder.add(ProducerBit.MAPPLOT_PRODUCER_BIT);
            producersPreferredOrder.add(ProducerBit.DECAYPATH_PRODUCER_BIT);

            // Ensures that a request with, say, three failing bits shows one dialog while all
            // three are marked canceled.
            boolean errorDisplayed = false;
            for (final ProducerBit pb : producersPreferredOrder) {
                if (producerBits.get(pb.getBit())) {
                    try {
                        final RendererStateChange chg = this.state.addProducer(pb, refs, producer);
                        executeRendererStateChange(chg);
                    } catch (final RenderingException e) {
                        Trace.user.info("Renderer : " + refs.toCodeString() + " not displayed : "
                                + e.getMessage());
                        getSelectionTree().showCanceled(refs, pb);
                        if (!errorDisplayed) {
                            final StringBuilder sb = new StringBuilder("Can't display ").append(
                                                                                                refs
                                                                                                .toShortString());
                            if (e.getMessage() != null) {
                                sb.append('\n').append(e.getMessage());

                            }
                            JOptionPane.showMessageDialog(this, sb.toString(), getTitle(),
                                                          JOptionPane.ERROR_MESSAGE);
                            errorDisplayed = true;
                        }
                    }
                }
            }
        } catch (final JanisConnectionException e) {
            logger.error("onDataShowed : " + e);
            for (final ProducerBit pb : ProducerBit.availables()) {
                if (producerBits.get(pb.getBit())) {
                    getSelectionTree().showCanceled(refs, pb);
                }
            }
            ConnectionExceptionDialog.showConnectionException(this, e, getTitle());
        }
    }

    /**
     * Iterates viewer types in enum order and removes the producer for each type whose bit is set.
     * Each RenderingException gets its own dialog, so one failure does not stop the other
     * removals.
     */
    private void onDataUnShowed(final AbsoluteRefs refs, final BitSet producerBits) {
        for (final ViewerType vt : ViewerType.values()) {
            final ProducerBit pb = vt.getProducerBit();
            if (producerBits.get(pb.getBit())) {
                try {
                    final RendererStateChange chg = this.state.removeProducer(pb, refs);
                    executeRendererStateChange(chg);
                } catch (final RenderingException e) {
                    final StringBuilder sb = new StringBuilder("Can't hide ").append(refs
                                                                                     .toShortString());
                    if (e.getMessage() != null) {
                        sb.append('\n').append(e.getMessage());
                    }
                    JOptionPane.showMessageDialog(this, sb.toString(), getTitle(),
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Viewers are expected to be JPanels; adding any tab enables save, export and print.
     */
    private void addViewer(final Viewer viewer) {
        logger.debug("addViewer(" + viewer.getViewerType() + ")");
        getJTabbedPane().addTab(viewer.getTabName(), viewer.getTabIcon(), (JPanel) viewer,
                                viewer.getTabTip());
        enableActionsContent(true);
    }

    /**
     * The tab is not removed here: the selection component is asked to unshow every ref the viewer
     * displays for the viewer's own producer bit.
     */
    protected void closeViewer(final Viewer viewer) {
        Trace.user.info("Renderer : Close viewer " + viewer.getTabName());
        final ProducerBit producerBit = viewer.getViewerType().getProducerBit();
        final AbsoluteRefsSet displayedRefs = viewer.getDisplayedRefs();
        Trace.user.info("Unshow " + displayedRefs.size() + " data");
        getSelectionComponent().unshow(displayedRefs, producerBit);
    }

    /**
     * Content actions are disabled only when the removal leaves no selected tab.
     */
    private void removeViewer(final Viewer viewerToRemove) {
        logger.debug("removeViewer(" + viewerToRemove.getViewerType() + ")");
        getJTabbedPane().remove((Component) viewerToRemove);

        if (getJTabbedPane().getSelectedComponent() == null) {
            enableActionsContent(false);
        }
    }

    /**
     * Adds the empty card first so the card panel has a fallback for viewer types without an
     * editor.
     */
    private void initViewerCards() {
        getJPanelViewerCards().add(new JPanel(), CARD_LAYOUT_VIEWER_CARDS_NONE);
        initViewerCard(ViewerType.PLOTTER, new PlotterPropertyEditor());
        initViewerCard(ViewerType.TABLER, new TablerPropertyEditor());
        initViewerCard(ViewerType.DECAYPATHVIEWER, new DecayPathViewerPropertyEditor());
        initViewerCard(ViewerType.MAPVIEWER, new MapViewerPropertyEditor());
    }

    /**
     * The editor is stored under its type and added to the card panel under the type's string,
     * which showViewerCard later uses as the card name.
     */
    private void initViewerCard(
            final ViewerType viewerType,
            final ViewerPropertyEditor viewerPropertyEditor) {
        this.viewerCards.put(viewerType, viewerPropertyEditor);
        getJPanelViewerCards().add(viewerPropertyEditor, viewerType.toString());
    }

    /**
     * The shared editor for the viewer's type is pointed at the selected viewer before its card is
     * shown, so one editor serves every viewer of that type.
     */
    private void showViewerCard(final Viewer selectedViewer) {
        logger.debug("showViewerCard("
                + ((selectedViewer == null) ? "none" : selectedViewer.getTabName()) + ")");
        if (selectedViewer == null) {
            getCardLayoutViewerCards().show(getJPanelViewerCards(), CARD_LAYOUT_VIEWER_CARDS_NONE);
        } else {
            final ViewerType vt = selectedViewer.getViewerType();
            final ViewerPropertyEditor vpe = this.viewerCards.get(vt);
            if (vpe == null) {
                getCardLayoutViewerCards().show(getJPanelViewerCards(),
                                                CARD_LAYOUT_VIEWER_CARDS_NONE);
            } else {
                vpe.setViewer(selectedViewer);
                getCardLayoutViewerCards().show(getJPanelViewerCards(), vt.toString());
            }
        }
        // Revalidates because showing a different card can change the height of the stacked right
        // bar.
        getJPanelViewerCards().revalidate();
    }

    /**
     * When no card exists yet, addDataCard builds one and pulls the layers from every axes-based
     * viewer state that displays the refs, so the passed render data is not added on top.
     * Otherwise it is added to the existing card under the state's viewer type.
     */
    private void addRenderData(final RenderData renderData, final ViewerState viewerState) {
        logger.debug("addRenderData(" + renderData.getDataRefs().toCodeString() + ", "
                + viewerState.getViewerType() + ")");
        final AbsoluteRefs refs = renderData.getDataRefs();
        final DataCard dataCard = this.dataCards.get(refs);
        if (dataCard == null) {
            addDataCard(refs);
        } else {
            dataCard.addRenderData(renderData, viewerState.getViewerType());
        }
    }

    /**
     * Refs without a card are ignored.
     */
    private void removeRenderData(final AbsoluteRefs refs, final ViewerState viewerState) {
        logger.debug("removeRenderData(" + refs.toCodeString() + ", " + viewerState.getViewerType()
                + ")");
        final DataCard dataCard = this.dataCards.get(refs);
        if (dataCard != null) {
            dataCard.removeRenderData(viewerState.getViewerType());
        }
    }

    /**
     * Creates the card on first selection, then shows it under its code string and revalidates the
     * scroll pane and panel so the new size takes effect.
     */
    private void showDataCard(final AbsoluteRefs refs) {
        logger.debug("showDataCard(" + refs + ")");
        if (!this.dataCards.containsKey(refs)) {
            addDataCard(refs);
        }
        final String hashString = refs.toCodeString();
        getCardLayoutDataCards().show(getJPanelDataCards(), hashString);
        getJScrollPaneCards().validate();
        getJPanelCards().validate();
    }

    /**
     * Builds a card for refs that have none, else throws IllegalArgumentException. A DataLeaf gets
     * the selection component as a listener. The card is filled with layered render data from each
     * displayed axes-based viewer showing these refs. On a connection error a dialog appears, null
     * is returned and no card is registered.
     */
    private DataCard addDataCard(final AbsoluteRefs refs) {
        logger.debug("addDataCard(" + refs.toCodeString() + ")");
        if (this.dataCards.containsKey(refs)) {
            throw new IllegalArgumentException("DataCard for [" + refs.toShortString()
                    + "] already present");
        }
        try {
            final Data data = (Data) this.rwConnections.getJanisNode(refs);
            final DataCard dataCard = new DataCard(data);
            if (data instanceof DataLeaf) {
                final DataLeaf dataLeaf = (DataLeaf) data;
                dataLeaf.addListener(getSelectionComponent());
            }
            for (final String viewerKey : this.state.getDisplayedTabs()) {
                final ViewerState viewerState = this.state.getViewerState(viewerKey);
                if (viewerState.getDisplayedRefs().contains(refs)) {
                    if (viewerState instanceof ViewerAxesState) {
                        final ViewerAxesState vas = (ViewerAxesState) viewerState;
                        final RenderDataLayered rdl = vas.getRenderDataLayered(refs);
                        dataCard.addRenderData(rdl, viewerState.getViewerType());
                    }
                }
            }
            this.dataCards.put(refs, dataCard);
            getJPanelDataCards().add(dataCard, refs.toCodeString());
            getJPanelDataCards().validate();
            return dataCard;
        } catch (final JanisConnectionException e) {
            ConnectionExceptionDialog.showConnectionException(this, e, getTitle());
            return null;
        }
    }

    private void removeDataCard(final AbsoluteRefs refs) {
        logger.debug("removeDataCard(" + refs.toCodeString() + ")");
        final DataCard cardRemoved = this.dataCards.remove(refs);
        if (cardRemoved != null) {
            getJPanelDataCards().remove(cardRemoved);
        }
    }

    /**
     * Returns null when the selected tab is not a Viewer; otherwise it reuses or creates the
     * Printing kept for the viewer's print settings string.
     */
    private Printing getPrintingForCurrentTab() {
        Printing result = null;
        final Component selectedComponent = getJTabbedPane().getSelectedComponent();
        if (selectedComponent instanceof Viewer) {
            final Viewer viewer = (Viewer) selectedComponent;
            final String printSettingsStr = viewer.getPrintSettingsString();
            result = this.printingsMap.get(printSettingsStr);
            if (result == null) {
                this.printingsMap.put(printSettingsStr, result = new Printing(printSettingsStr));
            }
        }
        return result;
    }

    /**
     * Prints the selected tab if it implements Printable. The print dialog and job run on a
     * separate named thread, so the event dispatch thread is not held while they run. Cancelling
     * the dialog skips printing.
     */
    private void printCurrentTabContent() {
        try {
            final Component selectedComponent = getJTabbedPane().getSelectedComponent();
            Printable printable = null;
            if (selectedComponent instanceof Printable) {
                printable = (Printable) selectedComponent;
            }
            if (printable == null) {
                JOptionPane.showMessageDialog(
                        null,
                        "Can't print current pane : don't known how to print a "
                        + selectedComponent.getClass(),
                        Versions.getAppName() + " - printing", JOptionPane.ERROR_MESSAGE);
                return;
            }
            final Printing printing = getPrintingForCurrentTab();

            class PrintingRunnable implements Runnable {
                private final Printable printable;

                private final Printing printing;


                public PrintingRunnable(final Printable printable, final Printing printing) {
                    this.printable = printable;
                    this.printing = printing;
                }


                @Override
                public void run() {
                    try {
                        if (this.printing.printDialog()) {
                            this.printing.print(this.printable);
                        }
                    } catch (final PrinterAbortException e) {
                        // printing aborted: nothing to do
                    }
                }
            }

            final Thread printingThread = new Thread(new PrintingRunnable(printable, printing),
                    "RendererPrinting");
            printingThread.start();
        } catch (final Throwable t) {
            handleException(t);
        }
    }

    /**
     * Save, export and both print actions share one enabled state that follows whether any tab is
     * present; onTabbedPaneChange then narrows the print actions to Printable viewers.
     */
    private void enableActionsContent(final boolean b) {
        getActionSaveState().setEnabled(b);
        getActionExport().setEnabled(b);
        getActionPrint().setEnabled(b);
        getActionPrintSetup().setEnabled(b);
    }

    /**
     * Opens files into this existing window. Multi-selection is turned off when the VM name
     * contains "VisualAge". An OpenFileException becomes a plain message dialog, while any other
     * throwable goes to the shared error handler.
     */
    private Action getActionImportFile() {
        if (this.actionImportFile == null) {
            this.actionImportFile = new AbstractAction("Open...") {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    try {
                        Trace.user.info("Renderer : File Open");
                        boolean multiSelectionEnabled = true;
                        if (System.getProperty("java.vm.name").indexOf("VisualAge") >= 0) {
                            multiSelectionEnabled = false;
                        }
                        final OpenFile of = new OpenFile(Renderer.this,
                                new OpenFile.ExistingRendererStrategy(Renderer.this));
                        of.chooseAndOpen(multiSelectionEnabled);
                    } catch (final OpenFileException e) {
                        JOptionPane.showMessageDialog(Renderer.this, e.getMessage(),
                                                      "Can't open file...",
                                                      JOptionPane.ERROR_MESSAGE);
                    } catch (final Throwable t) {
                        handleException(t);
                    }
                }
            };
            this.actionImportFile.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
            this.actionImportFile.putValue(Action.ACCELERATOR_KEY,
                                           KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        }
        return this.actionImportFile;
    }

    private Action getActionSaveState() {
        if (this.actionSaveState == null) {
            this.actionSaveState = new AbstractAction("Save...") {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    saveState();
                }
            };
            this.actionSaveState.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            this.actionSaveState.putValue(Action.ACCELERATOR_KEY,
                                          KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
            // Starts disabled; addViewer enables it once a tab exists.
            this.actionSaveState.setEnabled(false);
        }
        return this.actionSaveState;
    }

    /**
     * Checks table, then image, then text exportability, so a component implementing several is
     * always exported as a table. Each branch opens a file chooser configured for that family.
     */
    private Action getActionExport() {
        if (this.actionExport == null) {
            this.actionExport = new AbstractAction("Export...") {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    try {
                        Trace.user.info("Renderer : File Export");
                        final Component selectedComponent = getJTabbedPane()
                                                               .getSelectedComponent();
                        if (selectedComponent instanceof TableExportable) {
                            final JFileChooser fileChooser = ExportFamilyAccessory
                                    .createExportFamilyDialog(new ExportFamilyTable(),
                                                              (TableExportable) selectedComponent);
                            fileChooser.showDialog(Renderer.this, "Export");
                        } else if (selectedComponent instanceof ImageExportable) {
                            final JFileChooser fileChooser = ExportFamilyAccessory
                                    .createExportFamilyDialog(new ExportFamilyImage(),
                                                              (ImageExportable) selectedComponent);
                            fileChooser.showDialog(Renderer.this, "Export");
                        } else if (selectedComponent instanceof TextExportable) {
                            final JFileChooser fileChooser = ExportFamilyAccessory
                                    .createExportFamilyDialog(new ExportFamilyText(),
                                                              (TextExportable) selectedComponent);
                            fileChooser.showDialog(Renderer.this, "Export");
                        } else {
                            JOptionPane.showMessageDialog(null,
                                                          "Can't save current pane : don't known how to save a "
                                              + selectedComponent.getClass());
                        }
                    } catch (final Throwable t) {
                        handleException(t);
                    }
                }
            };
            this.actionExport.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
            this.actionExport.putValue(Action.ACCELERATOR_KEY,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
            // Starts disabled until a viewer tab is added.
            this.actionExport.setEnabled(false);
        }
        return this.actionExport;
    }

    private Action getActionPrint() {
        if (this.actionPrint == null) {
            this.actionPrint = new AbstractAction("Print") {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    Trace.user.info("Renderer : File Print");
                    Renderer.this.printCurrentTabContent();
                }
            };
            this.actionPrint.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            // Starts disabled; onTabbedPaneChange enables it only for Printable viewers.
            this.actionPrint.setEnabled(false);
        }
        return this.actionPrint;
    }

    private Action getActionPrintSetup() {
        if (this.actionPrintSetup == null) {
            this.actionPrintSetup = new AbstractAction("Print setup...") {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    try {
                        Trace.user.info("Renderer : File Print setup");
                        // Opens the page setup of the Printing tied to the selected viewer's print
                        // settings, so the setup applies to every viewer sharing those settings.
                        Renderer.this.getPrintingForCurrentTab().pageDialog();
                    } catch (final Throwable t) {
                        handleException(t);
                    }
                }
            };
            this.actionPrintSetup.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            this.actionPrintSetup.setEnabled(false);
        }
        return this.actionPrintSetup;
    }

    private Action getActionSettings() {
        if (this.actionSettings == null) {
            this.actionSettings = new AbstractAction("Settings...") {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    try {
                        Trace.user.info("Renderer : File Settings");
                        final SettingsFrame f = new SettingsFrame();
                        f.setVisible(true);
                    } catch (final Throwable t) {
                        handleException(t);
                    }
                }
            };
            this.actionSettings.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
        }
        return this.actionSettings;
    }

    /**
     * Closing goes through dispose, so split positions are saved and window listeners then release
     * the temporary bases.
     */
    private Action getActionClose() {
        if (this.actionClose == null) {
            this.actionClose = new AbstractAction("Close") {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    try {
                        Trace.user.info("Renderer : File Close");
                        Renderer.this.dispose();
                    } catch (final Throwable t) {
                        handleException(t);
                    }
                }
            };
            this.actionClose.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
        }
        return this.actionClose;
    }

    /**
     * Sets a default size and wires the UI, then lets Frames restore the saved size, position and
     * split dividers. If nothing was restored, the window takes 80% of the screen. A transfer
     * handler lets files dropped on the frame be opened.
     */
    private void initialize() {
        try {
            setName("Renderer");
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setIconImage(new ImageIcon(getClass().getResource("/images/icon.gif")).getImage());
            setSize(909, 600);
            setContentPane(getJFrameContentPane());
            setJMenuBar(getRendererJMenuBar());

            addWindowListener(this.eventHandler);
            final boolean sizeAndOrPositionRestored = Frames.initializeJFrame(Renderer.class, this,
                    "/images/nea_32x32x32.png", getJSplitPaneVertical(), getJSplitPaneHorizontal());
            if (!sizeAndOrPositionRestored) {
                final double prop = 0.8;
                WindowToolbox.fillScreen(this, prop);
            }
            Java16Helper.jFrame_setTransferHandler(this, new OpenFileTransferHandler(this));
        } catch (final Throwable t) {
            handleException(t);
        }
    }

    /**
     * Every caught throwable in this window goes through the shared Janis error handler.
     */
    private void handleException(final Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    /**
     * Like every component getter below, it builds the component on first call and reports any
     * throwable, returning null if construction failed.
     */
    private JPanel getJFrameContentPane() {
        if (this.jFrameContentPane == null) {
            try {
                this.jFrameContentPane = new JPanel(new BorderLayout());
                this.jFrameContentPane.setName("JFrameContentPane");
                getJFrameContentPane().add(getJSplitPaneVertical(), BorderLayout.CENTER);
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jFrameContentPane;
    }

    /**
     * Despite its name this is a left/right split: viewers and tree on the left, cards on the
     * right. A resize weight of 1.0 gives all extra width to the left side.
     */
    private JSplitPane getJSplitPaneVertical() {
        if (this.jSplitPaneVertical == null) {
            try {
                this.jSplitPaneVertical = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
                this.jSplitPaneVertical.setName("JSplitPaneVertical");
                this.jSplitPaneVertical.add(getJSplitPaneHorizontal(), JSplitPane.LEFT);
                this.jSplitPaneVertical.add(getJPanelRightBar(), JSplitPane.RIGHT);
                this.jSplitPaneVertical.setResizeWeight(1.0);
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jSplitPaneVertical;
    }

    /**
     * A top/bottom split with viewer tabs above the tree; the one-touch arrows and the 1.0 weight
     * give extra height to the tabs, and toggleMaximizedStateSelectionComponent moves this
     * divider.
     */
    private JSplitPane getJSplitPaneHorizontal() {
        if (this.jSplitPaneHorizontal == null) {
            try {
                this.jSplitPaneHorizontal = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
                this.jSplitPaneHorizontal.setName("JSplitPaneHorizontal");
                this.jSplitPaneHorizontal.setDividerSize(10);
                this.jSplitPaneHorizontal.setOneTouchExpandable(true);
                this.jSplitPaneHorizontal.add(getJTabbedPane(), JSplitPane.TOP);
                this.jSplitPaneHorizontal.add(getJScrollPaneSelectionComponent(),
                                              JSplitPane.BOTTOM);
                this.jSplitPaneHorizontal.setResizeWeight(1.0);
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jSplitPaneHorizontal;
    }

    private JTabbedPane getJTabbedPane() {
        if (this.jTabbedPane == null) {
            try {
                this.jTabbedPane = new JTabbedPane();
                this.jTabbedPane.setName("JTabbedPane");
                // The popup menu listener gets this window, and the change listener lets every tab
                // switch reach onTabbedPaneChange.
                this.jTabbedPane.addMouseListener(new TabsPopupMenu(this, this.jTabbedPane));
                this.jTabbedPane.addChangeListener(this.eventHandler);
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jTabbedPane;
    }

    private JScrollPane getJScrollPaneSelectionComponent() {
        if (this.jScrollPaneSelectionComponent == null) {
            try {
                this.jScrollPaneSelectionComponent = new JScrollPane();
                this.jScrollPaneSelectionComponent.setName("JScrollPaneSelectionComponent");
                this.jScrollPaneSelectionComponent
                .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                // The horizontal scroll bar is disabled, so the tree's columns must fit the pane's
                // width.
                this.jScrollPaneSelectionComponent
                .setViewportView((Component) getSelectionComponent());
                this.jScrollPaneSelectionComponent.setPreferredSize(new Dimension(150,
                        INITIAL_SELECTION_TREE_HEIGHT));
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jScrollPaneSelectionComponent;
    }

    public RendererSelectionComponent getSelectionComponent() {
        return getSelectionTree();
    }

    /**
     * Created lazily because it needs rwConnections. This window listens both to the tree's
     * selection events and to its model's show and unshow events. The first column gets most of
     * the preferred width and the next two get 20 pixels each.
     */
    private RendererSelectionTree getSelectionTree() {
        if (this.selectionTree == null) {
            try {
                this.selectionTree = new RendererSelectionTree(this, this.rwConnections);
                this.selectionTree.addSelectionListener(this);
                this.selectionTree.getRendererSelectionTreeModel().addRendererSelectionListener(
                        this);


                TableColumn column = null;
                column = this.selectionTree.getColumnModel().getColumn(0);
                column.setPreferredWidth(450);
                column = this.selectionTree.getColumnModel().getColumn(1);
                column.setPreferredWidth(20);
                column = this.selectionTree.getColumnModel().getColumn(2);
                column.setPreferredWidth(20);
            } catch (final Throwable e) {
                handleException(e);
            }
        }
        return this.selectionTree;
    }

    private JPanel getJPanelRightBar() {
        if (this.jPanelRightBar == null) {
            try {
                this.jPanelRightBar = new JPanel(new BorderLayout(0, 0));
                this.jPanelRightBar.setName("JPanelRightBar");
                // 200 * 140 / 100 gives a preferred width of 280 pixels and a height of 500.
                this.jPanelRightBar
                .setPreferredSize(new Dimension(INITIAL_RIGHT_PANE_WIDTH * 140 / 100,
                        500));
                getJPanelRightBar().add(getJScrollPaneCards(), BorderLayout.CENTER);
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jPanelRightBar;
    }

    private JScrollPane getJScrollPaneCards() {
        if (this.jScrollPaneCards == null) {
            try {
                this.jScrollPaneCards = new JScrollPane();
                this.jScrollPaneCards.setName("JScrollPaneCards");
                this.jScrollPaneCards
                .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                getJScrollPaneCards().setViewportView(getJPanelCards());
                this.jScrollPaneCards.setPreferredSize(new Dimension(200, 200));
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jScrollPaneCards;
    }

    private JPanel getJPanelCards() {
        if (this.jPanelCards == null) {
            try {
                this.jPanelCards = new JPanel(new BorderLayout());
                this.jPanelCards.setName("JPanelCards");
                this.jPanelCards.setBounds(0, 0, 160, 120);
                getJPanelCards().add(getJPanelCardsTop(), BorderLayout.NORTH);
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jPanelCards;
    }

    /**
     * Stacks the viewer property cards above the data cards along the Y axis, inside the north
     * area of the cards panel.
     */
    private JPanel getJPanelCardsTop() {
        if (this.jPanelCardsTop == null) {
            try {
                this.jPanelCardsTop = new JPanel();
                this.jPanelCardsTop.setName("JPanelCardsTop");
                this.jPanelCardsTop.setLayout(new BoxLayout(this.jPanelCardsTop, BoxLayout.Y_AXIS));
                this.jPanelCardsTop.add(getJPanelViewerCards(), getJPanelViewerCards().getName());
                this.jPanelCardsTop.add(getJPanelDataCards(), getJPanelDataCards().getName());
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jPanelCardsTop;
    }

    private JPanel getJPanelViewerCards() {
        if (this.jPanelViewerCards == null) {
            try {
                this.jPanelViewerCards = new JPanel(getCardLayoutViewerCards());
                this.jPanelViewerCards.setName("JPanelViewerCards");
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jPanelViewerCards;
    }

    private CardLayout getCardLayoutViewerCards() {
        if (this.cardLayoutViewerCards == null) {
            this.cardLayoutViewerCards = new CardLayout();
        }
        return this.cardLayoutViewerCards;
    }

    private JPanel getJPanelDataCards() {
        if (this.jPanelDataCards == null) {
            try {
                // The empty card is added first, so it is what shows until a data card is
                // selected.
                this.jPanelDataCards = new JPanel(getCardLayoutDataCards());
                this.jPanelDataCards.setName("JPanelDataCards");
                this.jPanelDataCards.add(new JPanel(), CARD_LAYOUT_DATA_CARDS_NONE);
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jPanelDataCards;
    }

    private CardLayout getCardLayoutDataCards() {
        if (this.cardLayoutDataCards == null) {
            this.cardLayoutDataCards = new CardLayout();
        }
        return this.cardLayoutDataCards;
    }

    /**
     * Menus appear in the order File, Tools, Selected, Help; building them creates every action.
     */
    private JMenuBar getRendererJMenuBar() {
        if (this.jRendererJMenuBar == null) {
            try {
                this.jRendererJMenuBar = new JMenuBar();
                this.jRendererJMenuBar.setName("RendererJMenuBar");
                this.jRendererJMenuBar.add(getJMenuFile());
                this.jRendererJMenuBar.add(getJMenuTools());
                this.jRendererJMenuBar.add(getJMenuSelected());
                this.jRendererJMenuBar.add(new HelpMenu());
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jRendererJMenuBar;
    }

    private JMenu getJMenuFile() {
        if (this.jMenuFile == null) {
            try {
                this.jMenuFile = new JMenu();
                this.jMenuFile.setName("JMenuFile");
                this.jMenuFile.setMnemonic('F');
                this.jMenuFile.setText("File");
                this.jMenuFile.add(getActionImportFile());
                this.jMenuFile.add(getActionSaveState());
                this.jMenuFile.add(getActionExport());
                this.jMenuFile.add(getActionPrint());
                this.jMenuFile.add(getActionPrintSetup());
                this.jMenuFile.add(new JSeparator());
                this.jMenuFile.add(getActionSettings());
                this.jMenuFile.add(new JSeparator());
                this.jMenuFile.add(getActionClose());
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jMenuFile;
    }

    private JMenu getJMenuTools() {
        if (this.jMenuTools == null) {
            try {
                this.jMenuTools = new JMenu();
                this.jMenuTools.setName("JMenuTools");
                this.jMenuTools.setMnemonic('T');
                this.jMenuTools.setText("Tools");
                final RendererToolsMenuBuilder menuBuilder = new RendererToolsMenuBuilder(
                        getRendererToolsContext());
                menuBuilder.insertMenuItems(this.jMenuTools, 0, false, false);
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jMenuTools;
    }

    private JMenu getJMenuSelected() {
        if (this.jMenuSelected == null) {
            try {
                this.jMenuSelected = new JMenu();
                this.jMenuSelected.setName("JMenuSelected");
                this.jMenuSelected.setMnemonic('S');
                this.jMenuSelected.setText("Selected");
                // Builds menu items from a tools context that targets this window's tree, in the
                // same way the Tools menu does.
                final RendererSelectionComponentToolsMenuBuilder menuBuilder = new RendererSelectionComponentToolsMenuBuilder(
                        getRendererToolsContext());
                menuBuilder.insertMenuItems(this.jMenuSelected, 0, true, true);
            } catch (final Throwable t) {
                handleException(t);
            }
        }
        return this.jMenuSelected;
    }

    /**
     * Returns a new context on each call, bound to this window, its writable pool and its
     * selection tree.
     */
    public RendererToolsContext getRendererToolsContext() {
        return new RendererToolsContext(this, this.rwConnections, getSelectionTree());
    }

    /**
     * Opens a base from a fixed descriptor and builds two refs that differ only in category. It
     * opens them in a new window and exits the VM when that window is closing. Any throwable is
     * printed and exits with status 1.
     */
    public static void main(final String args[]) {
        try {
            final AbsoluteRefsSet refsSet = new AbsoluteRefsHashSet();
            final BaseId baseId = BaseIdFactory
            .buildFromString("EVA:label=EVAro;url=jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST=db.example)(PROTOCOL=tcp)(PORT=1521))(CONNECT_DATA=(SID=neai)));driver=oracle.jdbc.driver.OracleDriver;user=USERNAME;password=PASSWORD;evafilesroot=X:");
            System.out.println("[base]");
            final Base base = baseId.openBase();
            System.out.println(base + " loaded");
            final AbsoluteRefs refs = new AbsoluteRefs();
            refs.setConnectionId(base.getBaseId());
            refs.setDatatypeId(DataTypeId.INTER_NEUTRON);
            refs.setDatasetId(new DataSetId("JEF 2.2"));
            refs.setCategoryId(CategoryId.CROSS);
            refs.setMaterialId(new IsotopeMaterialId(5, 6, 0));
            refsSet.add(refs);

            final AbsoluteRefs refs2 = new AbsoluteRefs(refs);
            refs2.setCategoryId(CategoryId.ENERGYANGLE);
            refsSet.add(refs2);

            final Renderer aRenderer = new Renderer();
            aRenderer.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(final WindowEvent e) {
                    System.exit(0);
                }
            });
            aRenderer.openRefs(refsSet);
            aRenderer.setVisible(true);

        } catch (final Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }

    }
}

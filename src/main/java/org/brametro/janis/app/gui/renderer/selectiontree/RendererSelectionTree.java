/*
 * Provides a table-style selection tree for a renderer, where the user switches producer bits
 * (plot, table, simple table, map plot, decay path, info) on refs by keyboard, double-click, popup
 * menu or the public show/unshow methods. Every change goes through the RendererSelectionTreeModel
 * that the constructor takes from the renderer state. Refs come in through addAndExploreRefs,
 * which moves the work onto the event dispatch thread, fetches the ref tree with producer bits
 * over the read-write connections, and keeps only refs that can produce at least one of six bits.
 * Data state changes arrive through onDataEvent and are passed to the model, keyed by the data's
 * origin refs.
 */
package org.brametro.janis.app.gui.renderer.selectiontree;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.renderer.Renderer;
import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererSelectionComponentToolsMenuBuilder;
import org.brametro.janis.app.gui.selection.SelectionEvent;
import org.brametro.janis.app.gui.selection.SelectionListener;
import org.brametro.janis.app.gui.selection.tree.SelectionTree;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataEvent;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.ui.renderer.DisplayedData;
import org.brametro.janis.ui.renderer.RendererSelectionTreeModel;
import org.brametro.janis.ui.renderer.ThreeState;
import org.brametro.janis.view.ProducerBit;
import org.brametro.janis.view.ProducerBits;

/**
 * This class adds specific features to {@link SelectionTree}
 */
//======================================================================
public class RendererSelectionTree extends SelectionTree
    implements RendererSelectionComponent, SelectionListener {

    private static final Logger logger = Logger
            .getLogger(RendererSelectionTree.class);

    /**
     * Owning renderer, used to toggle the maximized state of this component and to supply the
     * tools context for the popup menu.
     */
    private final Renderer renderer;

    /**
     * Source of the ref trees fetched in addAndExploreRefsImpl.
     */
    private final JanisReadWriteConnections rwConnections;

    /**
     * The three menu items stay null until their getter first runs, then are reused, so the
     * identity checks in EventHandler.actionPerformed match the items actually shown.
     */
    private JMenuItem menuItemUnselectAll = null;

    private JMenuItem menuItemUnselectOthers = null;

    private JMenuItem menuItemMaximize = null;

    //======================================================================
    private class EventHandler implements ActionListener, KeyListener {

        //------------------------------------------------------------------
        public void actionPerformed(ActionEvent e) {
            // Goes through the getters rather than the fields, so a field that is still null never
            // causes a null dereference; at worst an item is created that cannot match this
            // source.
            if (e.getSource() == getMenuItemUnselectAll()) {

                getRendererSelectionTreeModel().producerBitsClearFullModel();

            } else if (e.getSource() == getMenuItemUnselectOthers()) {

                // The selection is read when the item fires, so it reflects the rows selected at
                // that moment.
                getRendererSelectionTreeModel().producerBitsClearNonSelected(
                        getCurrentSelection());

            } else if (e.getSource() == getMenuItemMaximize()) {

                // Same action as the CTRL+M key handled in keyPressed and as the accelerator shown
                // on the Maximize item.
                renderer.toggleMaximizedStateSelectionComponent();

            }
        }

        //------------------------------------------------------------------
        public void keyTyped(KeyEvent e) {
            // Uses the typed character rather than the key code, so '*' and '/' act the same
            // whether typed on the main keyboard or the keypad; modifiers are not checked here.
            switch (e.getKeyChar()) {
            case '*':
                Trace.user.info("RendererSelectionTree : key *");
                expandSelectedRows();
                break;
            case '/':
                Trace.user.info("RendererSelectionTree : key /");
                collapseAll();
                break;
            }
        }

        //------------------------------------------------------------------
        public void keyReleased(KeyEvent e) {
        }

        //------------------------------------------------------------------
        public void keyPressed(KeyEvent e) {
            // The model is fetched once per press, but each case reads the current selection again
            // when it runs.
            final RendererSelectionTreeModel model = getRendererSelectionTreeModel();
            switch (e.getKeyCode()) {
            case KeyEvent.VK_SPACE:
                if (noModifierDown(e)) {
                    Trace.user.info("RendererSelectionTree : key Space");
                    // Space works as a switch: if any bit is set anywhere in the selection, all
                    // are cleared; otherwise all are set. Example: a selection with only the plot
                    // bit on is fully cleared, and a second Space then sets every bit.
                    if (model.producerBitsAtLeastOneSet(getCurrentSelection())) {
                        model.producerBitsChangeAll(getCurrentSelection(), false);
                    } else {
                        model.producerBitsChangeAll(getCurrentSelection(), true);
                    }
                }
                break;
            case KeyEvent.VK_G:
                if (noModifierDown(e)) {
                    Trace.user.info("RendererSelectionTree : key G");
                    // Unlike Space, G flips each bit on its own, so set bits become clear and
                    // clear bits become set.
                    model.producerBitsToggleAll(getCurrentSelection());
                }
                break;
            case KeyEvent.VK_T:
                if (noModifierDown(e)) {
                    Trace.user.info("RendererSelectionTree : key T");
                    // The two table bits are toggled separately, so if only one was set before,
                    // they are still in opposite states afterwards.
                    model.producerBitsToggle(getCurrentSelection(),
                            ProducerBit.TABLE_PRODUCER_BIT);
                    model.producerBitsToggle(getCurrentSelection(),
                            ProducerBit.TABLESIMPLE_PRODUCER_BIT);
                }
                break;
            case KeyEvent.VK_M:
                // CTRL+M is tested before plain M so the control form never toggles the map plot
                // bit; a combination such as SHIFT+M matches neither branch and does nothing.
                if (onlyModifierDown(e, InputEvent.CTRL_DOWN_MASK)) {
                    // CTRL-M
                    Trace.user.info("RendererSelectionTree : key CTRL+M");
                    renderer.toggleMaximizedStateSelectionComponent();
                } else if (noModifierDown(e)) {
                    // M
                    Trace.user.info("RendererSelectionTree : key M");
                    model.producerBitsToggle(getCurrentSelection(),
                            ProducerBit.MAPPLOT_PRODUCER_BIT);
                }
                break;
            case KeyEvent.VK_D:
                if (noModifierDown(e)) {
                    Trace.user.info("RendererSelectionTree : key D");
                    model.producerBitsToggle(getCurrentSelection(),
                            ProducerBit.DECAYPATH_PRODUCER_BIT);
                }
                break;
            case KeyEvent.VK_I:
                if (noModifierDown(e)) {
                    Trace.user.info("RendererSelectionTree : key I");
                    model.producerBitsToggle(getCurrentSelection(),
                            ProducerBit.INFO_PRODUCER_BIT);
                }
                break;
            case KeyEvent.VK_P:
                if (noModifierDown(e)) {
                    Trace.user.info("RendererSelectionTree : key P");
                    model.producerBitsToggle(getCurrentSelection(),
                            ProducerBit.PLOT_PRODUCER_BIT);
                }
                break;

            // No modifier check here, unlike the letter keys.
            case KeyEvent.VK_CONTEXT_MENU:
                Trace.user.info("RendererSelectionTree : key Context Menu");

                // A negative row means nothing is selected, so no popup is shown.
                int row = getSelectedRow();
                if (row >= 0) {
                    // Maps model column 0 to its view position, so the popup anchors on that
                    // column even after the user moves columns.
                    int col = convertColumnIndexToView(0);
                    Rectangle r = getCellRect(row, col, false);

                    // The popup opens centered horizontally on the cell at its top edge; for a
                    // cell at x=10 with width 100 it opens at x=60.
                    getJPopupMenuSelectionTree().show(RendererSelectionTree.this,
                            r.x + r.width / 2, r.y);
                }
                break;
            }
        }

        //------------------------------------------------------------------
        private boolean noModifierDown(KeyEvent e) {
            // True only when none of SHIFT, CTRL, ALT or ALT GRAPH is held; other extended bits
            // such as mouse buttons are ignored.
            int offMask = (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK);
            return (e.getModifiersEx() & offMask) == 0;
        }

        //------------------------------------------------------------------
        private boolean onlyModifierDown(KeyEvent e, int onMask) {
            int offMask = (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK);
            // Takes the wanted modifiers out of the forbidden set; the result must then equal
            // onMask exactly. Example with CTRL: CTRL+M masks to CTRL and passes, while
            // CTRL+SHIFT+M masks to CTRL|SHIFT and fails.
            offMask &= ~onMask;
            return (e.getModifiersEx() & (onMask | offMask)) == onMask;
        }
    };

    /**
     * One handler serves as the key listener and as the action listener of all three menu items,
     * which is why actionPerformed tells them apart by source.
     */
    private final EventHandler eventHandler = new EventHandler();

    //----------------------------------------------------------------------
    public RendererSelectionTree(Renderer parent,
            JanisReadWriteConnections rwConnections) {
        // The superclass gets the renderer state's tree model; getRendererSelectionTreeModel later
        // casts it to RendererSelectionTreeModel.
        super(parent.getRendererState().getTreeModel());
        this.renderer = parent;
        this.rwConnections = rwConnections;

        // ThreeState cells get the checkbox editor and renderer, and DisplayedData cells get the
        // button-based ones set up below.
        setDefaultEditor(ThreeState.class, new ThreeStateEditor());
        setDefaultRenderer(ThreeState.class, new ThreeStateRenderer());
        setupDisplayRenderer();
        setupDisplayEditor();
        addKeyListener(eventHandler);

        // Listens to its own selection events so a double-click can toggle bits.
        addSelectionListener(this);
    }

    //----------------------------------------------------------------------
    private void setupDisplayEditor() {
        // Any later setText call is ignored, so the button never shows text.
        JButton button = new JButton("") {
            @Override
            public void setText(String s) {
                // nothing
            }
        };
        // White background, no border and zero margin make the button fill the cell without a
        // visible frame.
        button.setBackground(Color.white);
        button.setBorderPainted(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        final DisplayedDataEditor displayEditor = new DisplayedDataEditor(button);
        setDefaultEditor(DisplayedData.class, displayEditor);
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Walks up the parents to the enclosing Frame; this is null when the tree is not
                // inside a Frame.
                Frame ownerFrame = (Frame)SwingUtilities.getAncestorOfClass(
                        Frame.class, RendererSelectionTree.this);
                // Reads the value the editor currently holds, i.e. the cell whose button was
                // pressed.
                DisplayedData displayedData = (DisplayedData)displayEditor
                        .getCellEditorValue();
                DisplayPropertyDialog dialog = new DisplayPropertyDialog(
                        ownerFrame, displayedData);
                // Modal, so setVisible blocks until the dialog is closed.
                dialog.setModal(true);
                dialog.setVisible(true);
            }
        });
    }

    //----------------------------------------------------------------------
    private void setupDisplayRenderer() {
        setDefaultRenderer(DisplayedData.class,
                new DisplayedDataRenderer(true));
    }

    //----------------------------------------------------------------------
    public RendererSelectionTreeModel getRendererSelectionTreeModel() {
        // Throws ClassCastException if the superclass holds a model of another type.
        return (RendererSelectionTreeModel)this
                .getSelectionTreeModel();
    }

    //----------------------------------------------------------------------
    /**
     * Add refs to the model and make the tree be rebuilt.
     * <br>
     * Runs on the event dispatch thread, waiting for it if called from another thread.
     */
    public void addAndExploreRefs(final AbsoluteRefs refs) {
        // Runs directly when already on the event dispatch thread; invokeAndWait may not be called
        // from that thread.
        if (SwingUtilities.isEventDispatchThread() == true) {
            addAndExploreRefsImpl(refs);
        } else {
            // invokeAndWait blocks the calling thread until the work has finished on the event
            // dispatch thread.
            try {
                // Routine to start in the AWT thread
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        addAndExploreRefsImpl(refs);
                    }
                });
            } catch (InterruptedException ex) {
                // On interruption the error is only logged and the method returns normally.
                logger.error("addAndExploreRefs", ex);
            } catch (InvocationTargetException ex) {
                // Errors and runtime exceptions from the dispatched work are rethrown unchanged in
                // the calling thread; checked causes go to the error handler.
                if (ex.getCause() instanceof Error)
                    throw (Error)ex.getCause();
                else if (ex.getCause() instanceof RuntimeException)
                    throw (RuntimeException)ex.getCause();
                else {
                    JanisErrorHandler.catchError(ex.getCause());
                }
            }
        }
    }

    /**
     * Always runs on the event dispatch thread; a JanisConnectionException from getTree is
     * reported to the error handler and nothing is added.
     */
    private void addAndExploreRefsImpl(AbsoluteRefs refs) {
        try {
            long start = System.currentTimeMillis();
            AbsoluteRefsProducerBitsSet refsAndProds = rwConnections.getTree(refs);
            // filter to not show the refs that cant produce anything related to this selection tree
            AbsoluteRefsProducerBitsSet displayableRefs = new AbsoluteRefsProducerBitsSet();
            // Keeps a ref if it can produce any of the six bits this tree handles. Example: a ref
            // able to produce only INFO is kept, while one whose bits include none of the six is
            // dropped.
            for (AbsoluteRefsProducerBits rprod : refsAndProds) {
                ProducerBits p = rprod.getProducerBits();
                if ((p.isProducer(ProducerBit.PLOT_PRODUCER_BIT)) ||
                    (p.isProducer(ProducerBit.TABLE_PRODUCER_BIT)) ||
                    (p.isProducer(ProducerBit.TABLESIMPLE_PRODUCER_BIT)) ||
                    (p.isProducer(ProducerBit.MAPPLOT_PRODUCER_BIT)) ||
                    (p.isProducer(ProducerBit.DECAYPATH_PRODUCER_BIT)) ||
                    (p.isProducer(ProducerBit.INFO_PRODUCER_BIT))) {
                    displayableRefs.add(rprod);
                }
            }
            addRefs(displayableRefs);
            // The time measured covers the fetch, the filtering and addRefs.
            long elpased = System.currentTimeMillis() - start;
            logger.debug("RendererSelectionTree.addAndExploreRefs -> " + elpased + " ms");
        } catch (JanisConnectionException ex) {
            JanisErrorHandler.catchError(ex);
        }
    }

    //----------------------------------------------------------------------
    public void show(AbsoluteRefsSet refsSet, ProducerBit producerBit) {
        RendererSelectionTreeModel model = getRendererSelectionTreeModel();
        // show and unshow differ only in the third argument, the new bit value; both pass true as
        // the last argument.
        model.producerBitsChange(refsSet, producerBit, true, true);
    }

    //----------------------------------------------------------------------
    public void unshow(AbsoluteRefsSet refsSet, ProducerBit producerBit) {
        RendererSelectionTreeModel model = getRendererSelectionTreeModel();
        model.producerBitsChange(refsSet, producerBit, false, true);
    }

    //----------------------------------------------------------------------
    /**
     * Clears the producer bit of the given refs after a canceled show.
     */
    public void showCanceled(AbsoluteRefs refs, ProducerBit producerBit) {
        RendererSelectionTreeModel model = getRendererSelectionTreeModel();
        // Unlike unshow, this takes a single AbsoluteRefs and passes false as the last argument.
        model.producerBitsChange(refs, producerBit, false, false);
    }

    //----------------------------------------------------------------------
    public void showAll(ProducerBit producerBit) {
        RendererSelectionTreeModel model = getRendererSelectionTreeModel();
        // Applies to every ref in the model, not only the selected ones.
        model.producerBitsChange(model.getAllRefs().getAbsRefsSet(),
                producerBit, true, true);
    }

    //----------------------------------------------------------------------
    public void unshowAll(ProducerBit producerBit) {
        RendererSelectionTreeModel model = getRendererSelectionTreeModel();
        model.producerBitsChange(model.getAllRefs().getAbsRefsSet(),
                producerBit, false, true);
    }

    //----------------------------------------------------------------------
    @Override
    protected void customizePopupMenu(JPopupMenu popupMenu) {
        // Every insert goes to index 0, so the items appear in reverse order of insertion:
        // separator, Maximize, Unselect Others, Unselect All, separator, then the menu's existing
        // items, with the tools items inserted above them all from index 0.
        popupMenu.insert(new JPopupMenu.Separator(), 0);

        // Unselect All
        popupMenu.insert(getMenuItemUnselectAll(), 0);
        // Unselect Other
        popupMenu.insert(getMenuItemUnselectOthers(), 0);
        // Maximize 
        popupMenu.insert(getMenuItemMaximize(), 0);

        popupMenu.insert(new JPopupMenu.Separator(), 0);

        // A new builder is created on each call, from the renderer's tools context.
        RendererSelectionComponentToolsMenuBuilder menuBuilder = new RendererSelectionComponentToolsMenuBuilder(
                renderer.getRendererToolsContext());
        menuBuilder.insertMenuItems(popupMenu, 0, true);
    }

    //----------------------------------------------------------------------
    private JMenuItem getMenuItemUnselectAll() {
        // Created once and reused, so the identity check in actionPerformed keeps working.
        if (menuItemUnselectAll == null) {
            menuItemUnselectAll = new JMenuItem();
            menuItemUnselectAll.setText("Unselect All");
            menuItemUnselectAll.addActionListener(eventHandler);
        }
        return menuItemUnselectAll;
    }

    //----------------------------------------------------------------------
    private JMenuItem getMenuItemUnselectOthers() {
        if (menuItemUnselectOthers == null) {
            menuItemUnselectOthers = new JMenuItem();
            menuItemUnselectOthers.setText("Unselect Others");
            menuItemUnselectOthers.addActionListener(eventHandler);
        }
        return menuItemUnselectOthers;
    }

    //----------------------------------------------------------------------
    private JMenuItem getMenuItemMaximize() {
        if (menuItemMaximize == null) {
            menuItemMaximize = new JMenuItem();
            menuItemMaximize.setText("Maximize");
            menuItemMaximize.addActionListener(eventHandler);
            // Shows the same CTRL+M shortcut that keyPressed handles.
            menuItemMaximize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
                    InputEvent.CTRL_MASK));
        }
        return menuItemMaximize;
    }

    //----------------------------------------------------------------------
    // Implements SelectionListener
    //
    //----------------------------------------------------------------------
    public void onSelectionEvent(SelectionEvent e) {
        // Only DOUBLE_CLICK is handled; other event types are ignored.
        switch (e.getType()) {
        case SelectionEvent.DOUBLE_CLICK:
            // Keeps only the absolute refs of the event's entries, since producerBitsToggleAll
            // takes a refs set; being a hash set, duplicate refs collapse to one.
            AbsoluteRefsSet absRefsSet = new AbsoluteRefsHashSet();
            for (AbsoluteRefsProducerBits arpb : e.getRefsSet())
                absRefsSet.add(arpb.getAbsRefs());
            getRendererSelectionTreeModel().producerBitsToggleAll(absRefsSet);
            break;
        }
    }

    //----------------------------------------------------------------------
    public void onDataEvent(DataEvent e) {
        // The event source must be a Data; any other source throws ClassCastException.
        Data data = (Data)e.getSource();
        switch (e.getType()) {
        case DataEvent.STATE_CHANGED:
            AbsoluteRefs refs = data.getOriginRefs();
            // Data without origin refs cannot be matched to the tree, so it is logged and skipped.
            if (refs == null) {
                logger.error("DataEvent.STATE_CHANGED : data [" + data + "] getOriginRefs null");
                return;
            }
            // Passes the origin refs and the data's current state to the model.
            getRendererSelectionTreeModel().dataEventStateChanged(refs, data.getState());
            break;
        }
    }
}

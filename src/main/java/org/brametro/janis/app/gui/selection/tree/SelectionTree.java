/*
 * Shows a selection tree model as a tree table and reports user actions to SelectionListener
 * objects through a SelectionEventSender. Row selection changes pass through
 * MySelectionTreeListener, which rebuilds the set of absolute refs behind the selected rows,
 * stores it as the current selection and fires events only when that set has changed. Adding refs
 * or changing the order first records the refs of the shown rows, then changes the model, then
 * expands the tree back out to those refs. A lazily built popup menu offers a settings editor and
 * a horizontal-lines toggle whose state is kept in JanisSettings.
 */
package org.brametro.janis.app.gui.selection.tree;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.selection.SelectionComponent;
import org.brametro.janis.app.gui.selection.SelectionEventSender;
import org.brametro.janis.app.gui.selection.SelectionListener;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.AbstractRefs;
import org.brametro.janis.ui.selection.SelectionTreeOrder;
import org.brametro.janis.ui.selection.SelectionTreeTableModel;
import org.brametro.janis.ui.selection.SelectionTreeTableNode;
import org.brametro.janis.ui.selection.TreeTableModelAdapter;
import org.brametro.janis.view.ProducerBits;
import org.brametro.tools.JTreeToolbox;
import org.brametro.tools.PopupMenuToolbox;

/**
 * Composant fonctionnel affichant un SelectionTreeTableModel dans un JTreeTable
 */
public class SelectionTree extends JTreeTable implements SelectionComponent {
    private static final Logger logger = Logger.getLogger(SelectionTree.class);
    /** active l'espacement reduit entre les lignes de l'arbre */
    public final static boolean SHORTER_SELECTION_TREE = true;


    /**
     * Converts the selected table rows into refs; rows whose node refs are not absolute are left
     * out of both result sets.
     */
    private class MySelectionTreeListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            if (e == null) {
                return;
            }
            // Intermediate events, such as those sent during a mouse drag, are skipped; only the
            // final selection is handled.
            if (e.getValueIsAdjusting())  {
                return;
            }

            TableModel tableModel = SelectionTree.this.getModel();

            int selectedRows[] = SelectionTree.this.getSelectedIndices();

            // Two sets are built side by side: one carrying producer bits for listeners, one of
            // refs alone for comparing with the current selection.
            AbsoluteRefsProducerBitsSet newSelectionwithBits = new AbsoluteRefsProducerBitsSet();
            AbsoluteRefsSet newSelection = new AbsoluteRefsHashSet();
            for (int i = 0; i < selectedRows.length; i++) {
                int row = selectedRows[i];
                // Column 0 holds the tree node; the cast expects a SelectionTreeTableNode in every
                // row.
                SelectionTreeTableNode stn = (SelectionTreeTableNode) tableModel.getValueAt(row, 0);

                if (stn.getRelRefs().isAbsolute()) {
                    AbsoluteRefs refs = stn.getRelRefs().getDefinedRootPart();
                    ProducerBits pb = stn.getProducerBits();
                    newSelectionwithBits.add(new AbsoluteRefsProducerBits(refs, pb));
                    newSelection.add(refs);
                }
            }
            // Only the refs are compared, so a change that leaves the same refs selected fires
            // nothing, whatever the producer bits.
            if (!newSelection.equals(fieldCurrentSelection)) {
                if (newSelection.isEmpty()) {
                    Trace.user.info("SelectionTree : selection cleared");                    
                } else {
                    Trace.user.info("SelectionTree : new selection : " + newSelection.toCodeString());
                }
                // The field is replaced before the events go out, so listeners calling
                // getCurrentSelection already see the new set.
                AbsoluteRefsSet oldSelection = fieldCurrentSelection;
                fieldCurrentSelection = newSelection;
                firePropertyChange("currentSelection", oldSelection, newSelection);
                selectionEventSender.fireSelectedDatasChanged(newSelectionwithBits);
            }
        }
    }

    private class MyMouseListener extends MouseAdapter {
        @Override public void mouseClicked(MouseEvent e) {
            if (e.isConsumed()) {
                return;
            }
            if (e.getClickCount()==2) {
                // getRowForLocation gives -1 when the click is not on a row, so double-clicks on
                // empty space do nothing.
                int selRow = tree.getRowForLocation(e.getX(),e.getY());
                if (selRow>=0) {
                    TreeTableModelAdapter myModel = (TreeTableModelAdapter) getModel();
                    SelectionTreeTableNode stn = (SelectionTreeTableNode) myModel.getValueAt(selRow, 0);
                    if (stn.getRelRefs().isAbsolute()) {
                        AbsoluteRefs refs = stn.getRelRefs().getDefinedRootPart();
                        ProducerBits pb = stn.getProducerBits();
                        AbsoluteRefsProducerBitsSet arpbSet=new AbsoluteRefsProducerBitsSet();
                        arpbSet.add(new AbsoluteRefsProducerBits(refs,pb));
                        selectionEventSender.fireDoubleClick(arpbSet);
                    }
                }
            }
        }
        /**
         * Both press and release are checked because platforms differ on which of the two is the
         * popup trigger.
         */
        @Override public void mousePressed(MouseEvent e)  { maybeShowPopup(e); }
        @Override public void mouseReleased(MouseEvent e) { maybeShowPopup(e); }
        private void maybeShowPopup(MouseEvent e) {
            try {
                if (e.isPopupTrigger()) {
                    // The closest row is used, so a right-click below the last row picks the last
                    // row; -1 only when the tree has no rows.
                    int selectRow = getTree().getClosestRowForLocation(e.getX(),e.getY());
                    logger.debug("MyMouseListener.maybeShowPopup : row="+selectRow);
                    // Right-clicking an unselected row replaces the selection with that row, while
                    // right-clicking inside the selection keeps a multi-row selection intact.
                    if ((selectRow!=-1) && (!getSelectionModel().isSelectedIndex(selectRow))) {
                        getSelectionModel().setSelectionInterval(selectRow,selectRow);
                    }
                    Trace.user.info("SelectionTree : show popup");
                    PopupMenuToolbox.showEnsureVisible(getJPopupMenuSelectionTree(), e);
                }
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
    } // end class MyMouseListener
    private final MyMouseListener myMouseListener = new MyMouseListener();

    /**
     * Dispatches menu events by comparing the event source with the lazily built menu items.
     */
    private class IvjEventHandler implements ActionListener, ItemListener  {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == SelectionTree.this.getJMenuItemSettings()) {
                onMenuItemSettings();
            }
        }
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource()==SelectionTree.this.getJCheckBoxMenuItemHorizontalLines()) {
                onCheckBoxMenuItemHorizontalLines();
            }
        }
    }
    private final IvjEventHandler ivjEventHandler = new IvjEventHandler();

    private SelectionEventSender selectionEventSender;
    private MySelectionTreeListener mySelectionTreeListener;
    /**
     * Starts empty and is replaced, never changed in place, on each selection change;
     * getCurrentSelection hands out this same object.
     */
    private AbsoluteRefsSet fieldCurrentSelection = new AbsoluteRefsHashSet();
    private JPopupMenu jPopupMenu;
    private JMenuItem jMenuItemSettings;
    private JCheckBoxMenuItem jCheckBoxMenuItemHorizLines;
    private SelectionTreeEditor editor;
	private final SelectionTreeTableModel model;

	public SelectionTree(SelectionTreeTableModel model) {
		super(model);
		this.model=model;
		initialize();
	}

	/**
	 * Cette methode est appelee par le constructeur
	 */
	private void initialize() {
        // Any failure is passed to the error handler, so the constructor does not throw; the steps
        // after the failing one are skipped.
        try {
            setName("SelectionTree");
            setSize(160, 120);
            getTree().setRootVisible(false);
            if (SHORTER_SELECTION_TREE) {
                setIntercellSpacing(new Dimension(0,1));
            }
            // Same setting key that the checkbox reads and that toggling it writes.
            setVisibleHorizontalLines(JanisSettings.getInstance().getBoolean("selection_tree.horizontal_lines"));
            // Created before the selection and mouse handlers are attached, since both fire
            // through it.
            selectionEventSender=new SelectionEventSender(this);
            getTree().setCellRenderer(new SelectionTreeCellRenderer());
            setupSelectionHandler();
            addMouseListener(myMouseListener);
            getJMenuItemSettings().addActionListener(ivjEventHandler);
            getJCheckBoxMenuItemHorizontalLines().addItemListener(ivjEventHandler);
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private void setupSelectionHandler() {
        mySelectionTreeListener = new MySelectionTreeListener();
        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getSelectionModel().addListSelectionListener(mySelectionTreeListener);
    }
    private void handleException(Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    public SelectionTreeTableModel getSelectionTreeModel() {
        return model;
    }
    public void setSelectedRefs(AbsoluteRefs refs) {
        TreePath path = model.refsToPath(refs);
        if (path != null) {
            getTree().setSelectionPath(path);
        }
    }
    /**
     * Scans from the lowest to the highest selected index and collects the selected ones in
     * ascending order. Example: rows 2, 3 and 6 selected gives min 2 and max 6, a temporary array
     * of 5, n = 3, and the result {2, 3, 6}. With no selection the min is -1 and an empty array is
     * returned.
     */
    private int[] getSelectedIndices() {
        ListSelectionModel sm = getSelectionModel();
        int iMin = sm.getMinSelectionIndex();
        int iMax = sm.getMaxSelectionIndex();
        if ((iMin < 0) || (iMax < 0)) {
            return new int[0];
        }

        int[] rvTmp = new int[1 + (iMax - iMin)];
        int n = 0;
        for (int i = iMin; i <= iMax; i++) {
            if (sm.isSelectedIndex(i)) {
                rvTmp[n++] = i;
            }
        }
        int[] rv = new int[n];
        System.arraycopy(rvTmp, 0, rv, 0, n);
        return rv;
    }
    /**
     * The shown refs are captured before model.add, which may restructure the tree, and
     * makeVisible expands back to them afterwards. When add returns false no listener is told.
     */
    @Override public void addRefs(AbsoluteRefsProducerBits arpb) {
        List<AbstractRefs> visibleRefs = getVisibleRefs();
        boolean changed = model.add(arpb);
        if (changed) {
			makeVisible(visibleRefs);
            AbsoluteRefsProducerBitsSet arpbSet=new AbsoluteRefsProducerBitsSet();
            arpbSet.add(arpb);
            selectionEventSender.fireDatasAdded(arpbSet);
        }
    }
    /**
     * Same as the single-item version; the whole given set is forwarded to listeners, not only the
     * entries that changed the model.
     */
    @Override public void addRefs(AbsoluteRefsProducerBitsSet arpbSet) {
        List<AbstractRefs> visibleRefs = getVisibleRefs();
        boolean changed = model.add(arpbSet);
        if (changed) {
			makeVisible(visibleRefs);
            selectionEventSender.fireDatasAdded(arpbSet);
        }
    }
    @Override public AbsoluteRefsProducerBitsSet getAllRefs() {
        return model.getAllRefs();
    }
    @Override public AbsoluteRefsSet getCurrentSelection() {
        return fieldCurrentSelection;
    }
    @Override public void addSelectionListener(SelectionListener aListener) {
        selectionEventSender.addListener(aListener);
    }
    @Override public void removeSelectionListener(SelectionListener aListener) {
        selectionEventSender.removeListener(aListener);
    }
    /**
     * getRowCount counts displayed rows; each row's last node is turned back into refs through the
     * model.
     */
    private List<AbstractRefs> getVisibleRefs() {
        List<AbstractRefs> result=new ArrayList<AbstractRefs>();
        int nbRows=getTree().getRowCount();
        for (int i = 0; i < nbRows; i++) {
            TreePath tp = getTree().getPathForRow(i);
            if (getTree().isVisible(tp)) {
                AbstractRefs refs=model.nodeToRefs((SelectionTreeTableNode)tp.getLastPathComponent());
                result.add(refs);
            }
        }
        return result;
    }
    /**
     * Refs with no path in the current model are skipped; JTree.makeVisible expands the ancestors
     * of each path found.
     */
    public void makeVisible(List<AbstractRefs> refsList) {
        Iterator<AbstractRefs> itRefs = refsList.iterator();
        while (itRefs.hasNext()) {
            AbstractRefs refs=itRefs.next();
            TreePath tp = model.refsToPath(refs);
            if (tp != null) {
                getTree().makeVisible(tp);
            }
        }
    }
	/**
	 * Does nothing when the refs are not in the model or their row is hidden under a collapsed
	 * parent.
	 */
	public void scrollPathToVisible(AbstractRefs refs) {
		TreePath tp = model.refsToPath(refs);
		if (tp == null) {
			return;
		}
		int row = getTree().getRowForPath(tp);
		if (row < 0) {
			return;
		}
            Rectangle rect = getCellRect(row, 0, true);
            scrollRectToVisible(rect);
	}
	public SelectionTreeOrder getOrder() {
		return new SelectionTreeOrder(model.getOrder());
	}
	/**
	 * Keeps the expanded shape across a reorder by recording the shown refs and expanding to them
	 * again.
	 */
	public void setOrder(SelectionTreeOrder newOrder) {
        List<AbstractRefs> visibleRefs=getVisibleRefs();
        model.setOrder(newOrder);
        makeVisible(visibleRefs);
	}
	public void expandAll() {
		JTreeToolbox.expandAll(getTree());
	}
	public void collapseAll() {
		JTreeToolbox.collapseAll(getTree());
	}
	/**
	 * Expands each top-level child of the hidden root, building the root-to-child path by hand;
	 * deeper levels keep their state.
	 */
	public void expandRoots() {
		Object root=getSelectionTreeModel().getRoot();
		int nbChildren=getSelectionTreeModel().getChildCount(root);
		for (int i=0;i<nbChildren;i++) {
			Object child=getSelectionTreeModel().getChild(root,i); 
			TreePath tp = new TreePath(new Object[] {root,child});
			getTree().expandPath(tp);
		}
	}
	/**
	 * Runs from the last selected row to the first, because expanding a row inserts rows below it
	 * and would shift the indices of later selected rows if they were handled first.
	 */
	public void expandSelectedRows() {
		int[] selectedRows=getSelectedIndices(); 
		for (int i = selectedRows.length -1; i>=0 ; i--) {
			int row = selectedRows[i];
			TreePath tp = getTree().getPathForRow(row); 
			JTreeToolbox.expandTreePath(getTree(), tp, -1);
		}
	}
    /**
     * Built once on first use; customizePopupMenu runs after the two standard items are added.
     */
    protected JPopupMenu getJPopupMenuSelectionTree() {
        if (jPopupMenu == null) {
            try {
                jPopupMenu = new JPopupMenu();
                jPopupMenu.setName("JPopupMenu");
                jPopupMenu.add(getJMenuItemSettings());
                jPopupMenu.add(getJCheckBoxMenuItemHorizontalLines());
                customizePopupMenu(jPopupMenu);
            } catch (Throwable t) {
                handleException(t);
            }
        }
        return jPopupMenu;
    }
    /** point d'extension pour les sous-classes */
    protected void customizePopupMenu(JPopupMenu popupMenu) {
        return;
    }
    private JMenuItem getJMenuItemSettings() {
        if (jMenuItemSettings == null) {
            try {
                jMenuItemSettings = new JMenuItem();
                jMenuItemSettings.setName("JMenuItemSettings");
                jMenuItemSettings.setText("Settings...");
            } catch (Throwable t) {
                handleException(t);
            }
        }
        return jMenuItemSettings;
    }
    private JCheckBoxMenuItem getJCheckBoxMenuItemHorizontalLines() {
        if (jCheckBoxMenuItemHorizLines == null) {
            try {
                jCheckBoxMenuItemHorizLines = new JCheckBoxMenuItem();
                jCheckBoxMenuItemHorizLines.setName("JCheckBoxMenuItemHorizLines");
                jCheckBoxMenuItemHorizLines.setText("Show horizontal lines");
                // Initial check state comes from the same setting that initialize applied to the
                // table.
                jCheckBoxMenuItemHorizLines.setSelected(JanisSettings.getInstance().getBoolean("selection_tree.horizontal_lines"));
            } catch (Throwable t) {
                handleException(t);
            }
        }
        return jCheckBoxMenuItemHorizLines;
    }
    /**
     * Applies and repaints first, then stores and saves the setting so that trees created later
     * start with this state.
     */
    private void onCheckBoxMenuItemHorizontalLines() {
        try {
            boolean newState=getJCheckBoxMenuItemHorizontalLines().isSelected();
            setVisibleHorizontalLines(newState);
            repaint();
            JanisSettings.getInstance().setBoolean("selection_tree.horizontal_lines",newState);
            JanisSettings.getInstance().save();
        } catch (Throwable t) {
            handleException(t);
        }
    }
    private void onMenuItemSettings() {
        try {
            getEditor().linkTo(this);
            getEditor().setVisible(true);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    /**
     * One editor is created on first use and reused; onMenuItemSettings relinks it to this tree
     * each time before showing it.
     */
    private SelectionTreeEditor getEditor() {
        if (editor == null) {
            editor = new SelectionTreeEditor();
        }
        return editor;
    }
} // end class SelectionTree

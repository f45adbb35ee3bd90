package org.brametro.janis.ui.selection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbstractRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.view.ProducerBits;

/**
 * A tree of refs shown in a tree table: each added refs gives a path of nodes, one level per id
 * in the order of the SelectionTreeOrder (base, datatype, evaluation, category, material,
 * reaction, data...). Column 0 is the tree; the other columns are custom values that subclasses
 * give to each added refs (createCustomValues) and are told about when they change
 * (customValueChanged).
 */
public abstract class SelectionTreeTableModel implements TreeTableModel, Serializable {

    /**
     * The same serialVersionUID is used by the other serializable classes of this program.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    /** Name of the tree column. */
    public static final String TREE_COLUMN_NAME = "Data";

    /**
     * A node of the tree. Nodes of added refs hold their producer bits and custom values; the
     * others are only on the path to them.
     */
    protected class Node implements SelectionTreeTableNode, Serializable {

        public static final long serialVersionUID = 5350643909130537284L;

        private final Node parent;
        private final JanisId id;
        private final RelativesRefs relRefs;
        /**
         * Kept sorted by id by insertChild. Ids are unique among siblings because childIndex is
         * checked first.
         */
        private final List<Node> children = new ArrayList<Node>();
        /**
         * Null marks a node that is only on a path; isAdded and getProducerBits depend on it.
         */
        private ProducerBits producerBits;
        /**
         * Null exactly when producerBits is null. Added nodes have at least an empty array.
         */
        private Serializable[] customValues;

        Node(Node parent, JanisId id, RelativesRefs relRefs) {
            this.parent = parent;
            this.id = id;
            this.relRefs = relRefs;
            this.producerBits = null;
            this.customValues = null;
        }

        public RelativesRefs getRelRefs() {
            return relRefs;
        }

        /** The producers of the data of this node, ProducerBits.EMPTY for a node not added. */
        public ProducerBits getProducerBits() {
            return (producerBits == null) ? ProducerBits.EMPTY : producerBits;
        }

        /** True when this node was added (it is not only on the path of others). */
        public boolean isAdded() {
            return producerBits != null;
        }

        @Override
        public String toString() {
            return (id == null) ? "" : id.toString();
        }

        private int childIndex(JanisId childId) {
            for (int i = 0; i < children.size(); i++)
                if (children.get(i).id.equals(childId)) return i;
            return -1;
        }

        /** Inserts a child keeping the children sorted by id; returns its index. */
        private int insertChild(Node child) {
            int i = 0;
            // Linear search for the first larger id. With children a and c, inserting b gives
            // index 1.
            while (i < children.size() && children.get(i).id.compareTo(child.id) < 0)
                i++;
            children.add(i, child);
            return i;
        }

        private Object[] getPathObjects() {
            List<Object> path = new ArrayList<Object>();
            // Built from the root down, so the root comes first. The root alone gives a
            // one-element path.
            for (Node n = this; n != null; n = n.parent)
                path.add(0, n);
            return path.toArray();
        }
    }

    private Node root;
    private SelectionTreeOrder order;
    /**
     * Not serialized; readObject makes a new list, so listeners must register again after
     * deserialization.
     */
    private transient EventListenerList listenerList;

    public SelectionTreeTableModel() {
        this.order = new SelectionTreeOrder();
        // The root has a null id (shown as "") and empty refs. addNoEvent never marks it added.
        this.root = new Node(null, null, new RelativesRefs());
        this.listenerList = new EventListenerList();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        listenerList = new EventListenerList();
    }

    // ---------------------------------------------------------------------------------------
    // What subclasses give
    // ---------------------------------------------------------------------------------------

    /** The custom values of a newly added refs, one per custom column (null: none). */
    protected abstract Serializable[] createCustomValues(AbsoluteRefsProducerBits arpb);

    protected abstract int getCustomColumnCount();

    protected abstract Class<?> getCustomColumnClass(int column);

    protected abstract String getCustomColumnName(int column);

    protected abstract boolean isCustomCellEditable(Object node, int column);

    /** Called after a custom value of an added refs changed. */
    protected abstract void customValueChanged(AbsoluteRefs refs, int column, Object oldValue, Object newValue);

    // ---------------------------------------------------------------------------------------
    // Refs
    // ---------------------------------------------------------------------------------------

    /** The node of the refs, or null when it is not in the tree. */
    private Node findNode(AbstractRefs refs) {
        Node n = root;
        for (int level = 0; level < refs.length(); level++) {
            JanisId id = order.getIdForLevel(level, refs);
            // A refs without a first-level id has no node. A refs that stops deeper ends at the
            // node reached so far.
            if (id == null) return (level == 0) ? null : n;
            int i = n.childIndex(id);
            if (i < 0) return null;
            n = n.children.get(i);
        }
        // A refs of length 0 reaches only the root, which is reported as absent.
        return (n == root) ? null : n;
    }

    /**
     * Adds a refs with its producers. Returns true when the tree changed (a new path, or a node
     * that was only on a path now added).
     */
    public boolean add(AbsoluteRefsProducerBits arpb) {
        boolean changed = addNoEvent(arpb);
        if (changed) fireTreeStructureChanged();
        return changed;
    }

    /** Adds every refs of the set; returns true when the tree changed. */
    public boolean add(AbsoluteRefsProducerBitsSet arpbSet) {
        boolean changed = false;
        for (AbsoluteRefsProducerBits arpb : arpbSet)
            changed |= addNoEvent(arpb);
        if (changed) fireTreeStructureChanged();
        return changed;
    }

    /**
     * The node of the refs, made with the nodes of its path when missing; the root when the refs
     * gives no id of the first level.
     */
    private Node makeNode(AbstractRefs refs) {
        Node n = root;
        RelativesRefs path = new RelativesRefs();
        for (int level = 0; level < refs.length(); level++) {
            JanisId id = order.getIdForLevel(level, refs);
            // Stops at the first missing id, as findNode does, so both reach the same node for a
            // refs.
            if (id == null) break;
            order.setIdForLevel(level, path, id);
            int i = n.childIndex(id);
            if (i < 0) {
                // Cloned because path keeps growing at deeper levels; each node keeps its own
                // refs.
                Node child = new Node(n, id, path.clone());
                n.insertChild(child);
                n = child;
            } else {
                n = n.children.get(i);
            }
        }
        return n;
    }

    /** A node just made is not added yet, so the tree changed exactly when the node gets added. */
    private boolean addNoEvent(AbsoluteRefsProducerBits arpb) {
        Node n = makeNode(arpb.getAbsRefs());
        // Adding a refs already added changes nothing: its producer bits and custom values are
        // kept.
        if (n == root || n.isAdded()) return false;
        n.producerBits = arpb.getProducerBits();
        Serializable[] values = createCustomValues(arpb);
        // No custom values give an empty array, so the node still counts as added for custom
        // values.
        n.customValues = (values == null) ? new Serializable[0] : values;
        return true;
    }

    private static void collect(Node n, AbsoluteRefsProducerBitsSet result) {
        if (n.isAdded()) result.add(new AbsoluteRefsProducerBits(n.relRefs.getDefinedRootPart(), n.producerBits));
        for (Node c : n.children)
            collect(c, result);
    }

    /** The refs added, with their producers. */
    public AbsoluteRefsProducerBitsSet getAllRefs() {
        AbsoluteRefsProducerBitsSet result = new AbsoluteRefsProducerBitsSet();
        collect(root, result);
        return result;
    }

    public SelectionTreeOrder getOrder() {
        return order;
    }

    /** Rebuilds the tree with the levels in the new order; custom values are kept. */
    public void setOrder(SelectionTreeOrder newOrder) {
        List<Node> added = new ArrayList<Node>();
        // The added nodes are gathered before the root is replaced; path-only nodes are rebuilt
        // only where they lie on a path.
        collectAdded(root, added);
        this.order = new SelectionTreeOrder(newOrder);
        this.root = new Node(null, null, new RelativesRefs());
        for (Node old : added) {
            Node n = makeNode(old.relRefs.getDefinedRootPart());
            n.producerBits = old.producerBits;
            // The same arrays move to the new nodes, so no custom value is recomputed or lost.
            n.customValues = old.customValues;
        }
        // One structure event for the whole rebuild.
        fireTreeStructureChanged();
    }

    private static void collectAdded(Node n, List<Node> result) {
        if (n.isAdded()) result.add(n);
        for (Node c : n.children)
            collectAdded(c, result);
    }

    /** The refs down to a node. */
    public AbstractRefs nodeToRefs(SelectionTreeTableNode node) {
        return node.getRelRefs();
    }

    /** The path of the node of the refs, or null when it is not in the tree. */
    public TreePath refsToPath(AbstractRefs refs) {
        Node n = findNode(refs);
        return (n == null) ? null : new TreePath(n.getPathObjects());
    }

    // ---------------------------------------------------------------------------------------
    // Custom values
    // ---------------------------------------------------------------------------------------

    /** The custom value of an added refs, or null when it is not added. */
    public Object getCustomValue(AbsoluteRefs refs, int column) {
        Node n = findNode(refs);
        if (n == null || n.customValues == null || column >= n.customValues.length) return null;
        return n.customValues[column];
    }

    /** The custom value of a node, or null when it has none. */
    public Object getCustomValueAt(Object node, int column) {
        Node n = (Node) node;
        if (n.customValues == null || column >= n.customValues.length) return null;
        return n.customValues[column];
    }

    /** Sets a custom value and tells the subclass. */
    public void setCustomValue(AbsoluteRefs refs, int column, Serializable newValue) {
        setCustomValue(refs, column, newValue, true);
    }

    /**
     * Sets a custom value of an added refs (nothing happens for a refs not added); the subclass is
     * told only when notify is true.
     */
    public void setCustomValue(AbsoluteRefs refs, int column, Serializable newValue, boolean notify) {
        Node n = findNode(refs);
        // Path-only nodes have no custom values, so setting one on them does nothing.
        if (n == null || n.customValues == null || column >= n.customValues.length) return;
        Object oldValue = n.customValues[column];
        n.customValues[column] = newValue;
        // Listeners hear of the change before the subclass does.
        fireTreeNodeChanged(n);
        if (notify) customValueChanged(refs, column, oldValue, newValue);
    }

    // ---------------------------------------------------------------------------------------
    // TreeTableModel
    // ---------------------------------------------------------------------------------------

    public int getColumnCount() {
        return 1 + getCustomColumnCount();
    }

    public String getColumnName(int column) {
        return (column == 0) ? TREE_COLUMN_NAME : getCustomColumnName(column - 1);
    }

    public Class<?> getColumnClass(int column) {
        return (column == 0) ? TreeTableModel.class : getCustomColumnClass(column - 1);
    }

    public Object getValueAt(Object node, int column) {
        return (column == 0) ? node : getCustomValueAt(node, column - 1);
    }

    public boolean isCellEditable(Object node, int column) {
        // Column 0, the tree, is always editable. Custom cells need an existing value and the
        // subclass's consent.
        if (column == 0) return true;
        Node n = (Node) node;
        return n.customValues != null && column - 1 < n.customValues.length && isCustomCellEditable(node, column - 1);
    }

    public void setValueAt(Object value, Object node, int column) {
        if (column == 0) return;
        Node n = (Node) node;
        // Path-only nodes hold no custom values.
        if (!n.isAdded()) return;
        // Goes through the notifying setter, so table edits reach customValueChanged.
        setCustomValue(n.relRefs.getDefinedRootPart(), column - 1, (Serializable) value);
    }

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object parent, int index) {
        return ((Node) parent).children.get(index);
    }

    public int getChildCount(Object parent) {
        return ((Node) parent).children.size();
    }

    public boolean isLeaf(Object node) {
        return ((Node) node).children.isEmpty();
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        // nodes are not renamed
    }

    public int getIndexOfChild(Object parent, Object child) {
        if (parent == null || child == null) return -1;
        // Node does not override equals, so this matches by identity.
        return ((Node) parent).children.indexOf(child);
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    protected void fireTreeStructureChanged() {
        TreeModelEvent e = new TreeModelEvent(this, new Object[] { root });
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores class and listener pairs; walking backward tells the last-added
        // listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == TreeModelListener.class) ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
    }

    protected void fireTreeNodeChanged(Object node) {
        Node n = (Node) node;
        TreeModelEvent e;
        // The root has no parent, so its event carries only the root path.
        if (n.parent == null) {
            e = new TreeModelEvent(this, new Object[] { root });
        } else {
            // The event names the parent path and the child's index in it, as TreeModelEvent
            // requires.
            e = new TreeModelEvent(this, n.parent.getPathObjects(), new int[] { n.parent.children.indexOf(n) },
                new Object[] { n });
        }
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == TreeModelListener.class) ((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
    }
}

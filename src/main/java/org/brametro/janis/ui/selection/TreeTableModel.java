package org.brametro.janis.ui.selection;

import javax.swing.tree.TreeModel;

/**
* Table model, able to handle the hierarchy of the data,
* based on the TreeModel interface of javax.swing.tree.
*/
public interface TreeTableModel extends TreeModel
{
   /**
    * Column metadata is the same for every node of the tree.
    */
   Class<?> getColumnClass(int column);

   int getColumnCount();

   String getColumnName(int column);

   /**
    * Cells are addressed by tree node and column, not by row index.
    */
   Object getValueAt(Object node, int column);

   boolean isCellEditable(Object node, int column);

   void setValueAt(Object value, Object node, int column);
}

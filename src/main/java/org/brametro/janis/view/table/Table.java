package org.brametro.janis.view.table;

import java.io.Serializable;

/**
 * A rectangular grid of cells. Every cells[r] has the same length, which is the column count.
 */
public class Table implements Serializable {

  // -----------------------------------------------------------------------------------------------
  // CLASS DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  public static final long serialVersionUID = 5350643909130537284L;

  // -----------------------------------------------------------------------------------------------
  // INSTANCE DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  private final Object[][] cells;
  private final int nbColumns;

  // -----------------------------------------------------------------------------------------------
  // CONSTRUCTORS
  // -----------------------------------------------------------------------------------------------

  /**
   * The array of cells must be rectangular: every cells[i] has the same length, which fixes the
   * number of columns.
   */
  public Table(Object[][] cells) {
    super();
    // The array is kept without copying. Later changes by the caller bypass the rectangular check.
    this.cells = cells;

    // An empty array gives 0 columns. A null cells[r] throws NullPointerException when its length
    // is read.
    int n = 0;
    for (int r = 0; r < cells.length; r++) {
      if (r == 0) {
        n = cells[r].length;
      } else {
        if (cells[r].length != n) {
          throw new IllegalArgumentException("cells array is not rectangular : cells[0].length=" + n
              + ", cells[" + r + "].length=" + cells[r].length);
        }
      }
    }
    nbColumns = n;
  }

  // -----------------------------------------------------------------------------------------------
  // ACCESS
  // -----------------------------------------------------------------------------------------------

  public Object[][] getColumns() {
    return cells;
  }

  /**
   * Returns the number of columns which must be equal to the length of Object[i]
   * in the <code>cells</code> array.
   */
  public int getColumnsCount() {
    return nbColumns;
  }

}

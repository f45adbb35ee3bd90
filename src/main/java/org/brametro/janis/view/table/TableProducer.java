package org.brametro.janis.view.table;

import org.brametro.janis.view.Producer2D;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.math.units.AbstractValue;

/**
 * Fills a table from tabling and rendering parameters. It supplies the X values, the column layout
 * and the cells, and every step reports failure through TablingException.
 */
public interface TableProducer extends Producer2D {

  // -----------------------------------------------------------------------------------------------
  // ACCESS
  // -----------------------------------------------------------------------------------------------

  /**
   * Returns the X values to use to populate the table for this producer.
   */
  AbstractValue[] getDataXValues(TablingTablerParameters ttp,
                                 RenderingDataParameters rdp) throws TablingException;

  /**
   * Returns the headers and classes of the table columns.
   */
  TableColumns getTableColumns(TablingTablerParameters ttp,
                               RenderingDataParameters rdp) throws TablingException;

  /**
   * Returns the table built for the given X values.
   */
  Table getTable(TablingTablerParameters ttp, RenderingDataParameters rdp,
                 AbstractValue[] xValues) throws TablingException;

  /**
   * Returns the table type needed by this producer.
   */
  TableType getTableTypeNeeded() throws TablingException;

}

package org.brametro.janis.view.tablesimple;

import org.brametro.janis.view.Producer;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;

/**
 * A data shown as one fixed table, with no variable to choose (matrices, integral values...).
 */
public interface TableSimpleProducer extends Producer {

    /** The title of the table. */
    String getTitle();

    /** The headers and classes of the table columns. */
    TableColumns getTableColumns() throws TableSimpleException;

    /** The cells of the table. */
    Table getTable() throws TableSimpleException;
}

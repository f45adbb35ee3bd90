/*
 * Shows the layers of a TableData through the inherited render-data layers panel, with no custom
 * layer buttons and a table-specific renderer for render properties.
 */
package org.brametro.janis.app.gui.viewer.tabler;

import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.table.TableCellRenderer;

import org.brametro.janis.app.gui.viewer.common.layers.RenderDataLayersPanel;
import org.brametro.janis.ui.viewer.tabler.TableData;

/**
 * This component is a layers panel <br>
 */
public class TableDataLayersPanel extends RenderDataLayersPanel {

    public TableDataLayersPanel(TableData tableData) {
        super(tableData);
        setName("TableDataLayersPanel");
    }

    @Override
    protected List<JButton> getCustomLayersButtons() {
        //no buttons for tables
        return Collections.emptyList();
    }

    @Override
    protected TableCellRenderer getRenderPropertyCellRenderer() {
        // Passing true gives each cell a matte border in its background colour, padding the
        // centred text by 2 pixels vertically and 5 horizontally.
        return new TablePropertyCellRenderer(true);
    }
}

//end of file

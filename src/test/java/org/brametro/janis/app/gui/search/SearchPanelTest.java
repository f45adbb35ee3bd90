/*
 * Prints a search panel whose table holds 300 rows, page after page, and checks that every row
 * index was rendered on some page. Reflection sets the private searchParameters field and calls
 * the private getJTable method, so the printed table is one the test controls.
 */
package org.brametro.janis.app.gui.search;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.brametro.janis.database.endf.CovariancesSearchParameters;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.junit.Rule;
import org.junit.Test;

/**
 * The search window.
 */
public class SearchPanelTest {

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    @Test
    public void printedPagesHoldEveryResultRow() throws Exception {
        final Set<Integer> printed = new TreeSet<Integer>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The panel is built and printed on the Swing thread.
                SearchPanel panel = new SearchPanel(SearchType.COVARIANCES, null, null);
                Field parameters = SearchPanel.class.getDeclaredField("searchParameters");
                parameters.setAccessible(true);
                parameters.set(panel, new CovariancesSearchParameters());
                Method getJTable = SearchPanel.class.getDeclaredMethod("getJTable");
                getJTable.setAccessible(true);
                JTable table = (JTable) getJTable.invoke(panel);
                // The table has 300 rows and one column. Sizing it to its preferred size lays out
                // all the rows.
                table.setModel(new DefaultTableModel(300, 1));
                table.setSize(table.getPreferredSize());
                // The renderer records the index of each row it is asked to paint. The TreeSet
                // counts a row once, even when it is painted on two pages.
                table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
                    @Override
                    public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                            boolean focus, int row, int column) {
                        printed.add(row);
                        return super.getTableCellRendererComponent(t, value, selected, focus, row, column);
                    }
                });
                // Each page gets a fresh Graphics from g.create(), so a translation or clip set
                // for one page does not carry over to the next.
                Graphics2D g = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB).createGraphics();
                // Pages 0, 1, 2 and so on are asked for until print stops returning PAGE_EXISTS.
                for (int page = 0; panel.print(g.create(), new PageFormat(), page) == Printable.PAGE_EXISTS; page++)
                    ;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // 300 distinct indices means that no row falls between two pages.
        assertEquals(300, printed.size());
    }
}

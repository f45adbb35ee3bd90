/*
 * Checks that a tab-separated row whose first cell is empty still splits into three cells, with
 * the empty cell kept as "" rather than dropped.
 */
package org.brametro.janis.format.own.filters;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Test;

public class OwnDataParserTest {

    @Test
    public void aRowWithAnEmptyFirstCellKeepsItsColumns() {
        OwnDataRawTable table = OwnDataParser.parseTable(Arrays.asList("1\t2\t3", "\t5\t6"),
                EnumSet.of(OwnDataSeparator.TAB), false);
        assertArrayEquals(new String[] { "", "5", "6" }, table.getRows()[1].getCells());
    }
}

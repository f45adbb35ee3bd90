/*
 * Puts cross sections built in code into a tabler state and reads its table model back cell by
 * cell. With one data the rows are its points, and the columns its energy and its value. With two
 * data the rows are the union of their energies, and each data gets a column in the order it was
 * added. The TemporaryJanisHome rule gives each test a fresh home with the settings the state
 * reads.
 */
package org.brametro.janis.ui.viewer.tabler;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RefsParser;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.NuclearUnit;
import org.junit.Rule;
import org.junit.Test;

/**
 * Data shown by a tabler: the rows of the table are the points of the data.
 */
public class TablerStateTest {

    private static final String CONNECTION = "LOCAL:label=Base1;password=janis;root=/data/b1;url=jdbc:h2:/data/b1/db;user=janis";

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    /**
     * One region with interpolation type 2 over all the points; e and sigma must have the same
     * length.
     */
    private static ENDF_CrossSection crossSection(double[] e, double[] sigma) {
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, e.length),
            new int[] { e.length }, new int[] { 2 }, e, sigma);
        return new ENDF_CrossSection(ENDF_CrossSection.ID, tab1, NuclearUnit.BARN);
    }

    /**
     * Refs of one Al27 reaction named by mt, with the cross-section id appended.
     */
    private static AbsoluteRefs refs(String mt) throws Exception {
        return new AbsoluteRefs(RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "AL27", mt)),
            ENDF_CrossSection.ID);
    }

    /**
     * A cell holds either an AbstractValue, read in its own unit, or a plain Number; anything else
     * fails with a ClassCastException.
     */
    private static double number(Object cell) {
        if (cell instanceof AbstractValue)
            return ((AbstractValue) cell).getValue().doubleValue(((AbstractValue) cell).getValue().getUnit());
        return ((Number) cell).doubleValue();
    }

    @Test
    public void rowsAreThePointsOfTheData() throws Exception {
        TablerState state = new TablerState();
        state.addTableProducer(refs("MT102"), crossSection(new double[] { 1, 2, 4 }, new double[] { 10, 20, 40 }));

        TablerTableModel model = state.getTableModel();
        // Three points give three rows; column 0 holds the energy and column 1 the cross section.
        assertEquals(3, model.getRowCount());
        assertEquals(2, model.getColumnCount());
        double[] energies = { 1, 2, 4 };
        double[] sigmas = { 10, 20, 40 };
        for (int row = 0; row < 3; row++) {
            assertEquals(energies[row], number(model.getValueAt(row, 0)), 1e-9);
            assertEquals(sigmas[row], number(model.getValueAt(row, 1)), 1e-9);
        }
    }

    @Test
    public void tablesOfTwoDataAreJoinedOnTheirEnergies() throws Exception {
        TablerState state = new TablerState();
        // MT102 has no point at 2 eV, while MT2 has points at 1, 2 and 4 eV.
        state.addTableProducer(refs("MT102"), crossSection(new double[] { 1, 4 }, new double[] { 10, 40 }));
        state.addTableProducer(refs("MT2"), crossSection(new double[] { 1, 2, 4 }, new double[] { 5, 6, 8 }));

        TablerTableModel model = state.getTableModel();
        // one row per energy of either data, one column per data
        assertEquals(3, model.getRowCount());
        assertEquals(3, model.getColumnCount());
        // Row 1 is the 2 eV row, which only MT2 brings: energy 2, and MT2's value 6 in column 2.
        assertEquals(2, number(model.getValueAt(1, 0)), 1e-9);
        assertEquals(6, number(model.getValueAt(1, 2)), 1e-9);
        // at 2 eV the first data is interpolated between its points
        assertEquals(20, number(model.getValueAt(1, 1)), 1e-9);
    }
}

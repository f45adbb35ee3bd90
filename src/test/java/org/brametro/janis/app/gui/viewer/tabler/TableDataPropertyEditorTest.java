/*
 * Builds a TablerState that holds one cross section made from an in-memory TAB1 record, opens a
 * TableDataPropertyEditor on the TableData it returns, and drives the editor's controls by their
 * component names on the event thread. It clicks the manual-name radio button, types a name,
 * clicks the same button again and commits, then expects the tabler's strings manager to keep the
 * typed name as the manual legend.
 */
package org.brametro.janis.app.gui.viewer.tabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RefsParser;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.brametro.janis.ui.viewer.tabler.TableData;
import org.brametro.janis.ui.viewer.tabler.TablerState;
import org.brametro.math.units.NuclearUnit;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

/**
 * The display properties of a table's data: the name of its column. Needs a display (xvfb-run).
 */
public class TableDataPropertyEditorTest {

    private static final String CONNECTION = "LOCAL:label=Base1;password=janis;root=/data/b1;url=jdbc:h2:/data/b1/db;user=janis";

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    /**
     * Depth-first search through nested containers for the first component with that name; it
     * returns null when nothing matches, so a missing name shows up as a failed cast or call in
     * the test.
     */
    private static Component named(Container container, String name) {
        for (Component c : container.getComponents()) {
            if (name.equals(c.getName()))
                return c;
            Component found = c instanceof Container ? named((Container) c, name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void clickingManualTwiceKeepsTheManualName() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        AbsoluteRefs refs = new AbsoluteRefs(
            RefsParser.parseAbsoluteRefs(Arrays.asList(CONNECTION, "N", "LIB", "CS", "AL27", "MT102")), ENDF_CrossSection.ID);
        // A single interpolation range that ends at point 2, with x values 1 and 2 and y values 10
        // and 20: the smallest table the cross section can be built from.
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, 2),
            new int[] { 2 }, new int[] { 2 }, new double[] { 1, 2 }, new double[] { 10, 20 });
        TablerState state = new TablerState();
        TableData data = state.addTableProducer(refs, new ENDF_CrossSection(ENDF_CrossSection.ID, tab1, NuclearUnit.BARN));
        // All editor work and the assertions run on the event thread; a failed assertion reaches
        // the test thread wrapped by invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            TableDataPropertyEditor editor = new TableDataPropertyEditor(data, state.getStringsManager());
            editor.startDisplayPropertyEdit();
            AbstractButton manual = (AbstractButton) named(editor, "JRadioButtonNameManual");
            manual.doClick();
            ((JTextField) named(editor, "JTextFieldName")).setText("Capture");
            // A second click on a radio button that is already selected must not clear the typed
            // name or deselect the button.
            manual.doClick();
            assertTrue(manual.isSelected());
            // The legend is read from the strings manager only after commit, so the check covers
            // what the editor writes back and not just the text field.
            editor.commitDisplayPropertyEdit();
            assertEquals("Capture", state.getStringsManager().getManualLegendForData(data));
        });
    }
}

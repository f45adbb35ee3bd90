/*
 * Drives a TablerConfigDialog linked to a fresh Tabler on the event thread. A helper switches the
 * title field to manual text and types a value, and the test then reads the manual title back from
 * the Tabler's state twice: once after pressing the root pane's default button, and once after an
 * edit followed by dispose.
 */
package org.brametro.janis.app.gui.viewer.tabler;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.brametro.janis.app.gui.viewer.common.settings.JManagedText;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.brametro.janis.ui.viewer.tabler.TablerState;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

/**
 * The table settings dialog: OK keeps a new title on the open table, closing puts it back. Needs a
 * display (xvfb-run).
 */
public class TablerConfigDialogTest {

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    private static void editTitle(TablerConfigDialog dialog, Tabler tabler, String title) {
        dialog.linkTo(tabler);
        JManagedText text = dialog.getJManagedTextTitle();
        // The manual radio button is selected first, so the text typed next is the manual title
        // that getManualText reads back.
        text.getJRadioButtonManual().doClick();
        text.getJTextArea().setText(title);
    }

    @Test
    public void okKeepsTheNewTitleAndClosingRestoresIt() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> {
            Tabler tabler = new Tabler(new TablerState());
            TablerConfigDialog dialog = new TablerConfigDialog(null, false);
            editTitle(dialog, tabler, "Kept");
            // The root pane's default button plays the part of OK here; the test needs one to be
            // set.
            dialog.getRootPane().getDefaultButton().doClick();
            assertEquals("Kept", tabler.getState().getSettings().getStrings().getTitle().getManualText());
            editTitle(dialog, tabler, "Dropped");
            // Closing with no OK must leave the value committed before, so "Dropped" never reaches
            // the state.
            dialog.dispose();
            assertEquals("Kept", tabler.getState().getSettings().getStrings().getTitle().getManualText());
        });
    }
}

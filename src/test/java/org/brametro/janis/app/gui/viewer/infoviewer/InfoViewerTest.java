/*
 * Builds an InfoHTML page by hand from headers, a preformatted block and a table, wraps it in an
 * InfoViewerState whose producer returns that page, and checks the RTF that InfoViewer.saveRTF
 * writes for it.
 */
package org.brametro.janis.app.gui.viewer.infoviewer;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.brametro.janis.ui.viewer.infoviewer.InfoViewerState;
import org.brametro.janis.view.text.InfoHTML;
import org.junit.Rule;
import org.junit.Test;

/**
 * The information page of a material exported as RTF (File > Export, Rich text format).
 */
public class InfoViewerTest {

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    @Test
    public void rtfExportIsRtfOfTheShownText() throws Exception {
        InfoHTML page = new InfoHTML("Al27 information");
        page.addHeader("al27 - Aluminium 27", 1);
        page.addHeader("Description", 2);
        page.addPre(" 13-Al- 27 JANIS      EVAL-JAN24\n");
        page.addTable(new String[][] { { "MF", "MT" }, { "1", "451" } });
        // The refs are empty; the producer lambda takes no arguments and always returns the fixed
        // page.
        InfoViewer viewer = new InfoViewer(new InfoViewerState(new AbsoluteRefs(), () -> page));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        viewer.saveRTF(out);
        // ISO-8859-1 maps each byte to exactly one char, so the checks run on the raw RTF bytes.
        String rtf = out.toString("ISO-8859-1");
        assertTrue(rtf, rtf.startsWith("{\\rtf"));
        // each block of the page is a paragraph of its own
        assertTrue(rtf, rtf.contains("Aluminium 27\\par"));
        assertTrue(rtf, rtf.contains("EVAL-JAN24"));
    }
}

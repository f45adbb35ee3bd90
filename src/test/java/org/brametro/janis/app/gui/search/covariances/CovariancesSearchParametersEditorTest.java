/*
 * Loads covariance search parameters naming two materials, Z 26 and 92, into the editor and builds
 * them back, checking that each material keeps its own Z.
 */
package org.brametro.janis.app.gui.search.covariances;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.brametro.janis.database.endf.CovariancesSearchParameters;
import org.brametro.janis.ui.viewer.TemporaryJanisHome;
import org.junit.Rule;
import org.junit.Test;

/**
 * The editor of the parameters of a covariances search.
 */
public class CovariancesSearchParametersEditorTest {

    @Rule
    public TemporaryJanisHome home = new TemporaryJanisHome();

    @Test
    public void loadedParametersOfTwoMaterialsBuildBackTheSecondMaterial() throws Exception {
        // The Swing editor is built and used on the Swing thread.
        SwingUtilities.invokeAndWait(() -> {
            CovariancesSearchParameters sp = new CovariancesSearchParameters();
            sp.getMaterialCriteria1().setZ(26);
            sp.getMaterialCriteria2().setZ(92);
            CovariancesSearchParametersEditor editor = new CovariancesSearchParametersEditor();
            editor.initParametersWith(sp);
            try {
                // Any failure of buildParameters is rethrown as an AssertionError, so
                // invokeAndWait passes it back and the test fails.
                CovariancesSearchParameters built = (CovariancesSearchParameters) editor.buildParameters();
                assertEquals("26", built.getMaterialCriteria1().getZString());
                assertEquals("92", built.getMaterialCriteria2().getZString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}

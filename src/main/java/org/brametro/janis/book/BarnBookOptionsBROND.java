package org.brametro.janis.book;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.book.BarnBookOptions.Library;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.view.plot.ContinuousPlotProperty;

/**
 * Quick methods to retrieve options for BROND.
 */
public class BarnBookOptionsBROND {

    private BarnBookOptionsBROND() {
        // util class
    }

    /**
     * Setup a pre-defined list of options for BROND Barnbooks.
     *
     * @param barnBookOptions
     *            a BarnBookOptions to be populated
     * @param incidentParticleLetter
     *            incident particle letter required
     * @return
     *         TRUE if the required incident particle letter is supported
     *         FALSE otherwise
     */
    public static boolean setupHardCodedOptions(BarnBookOptions barnBookOptions,
            String incidentParticleLetter) {

        // Unsupported particle letters return false before any library is set, leaving the options
        // as the official setup left them.
        boolean ok = BarnBookOptionsOfficial.setupHardCodedOptions(barnBookOptions, incidentParticleLetter);
        if (!ok) {
            return false;
        }

        List<Library> libraries = new ArrayList<>();

        BasicStroke strokePlain = new BasicStroke(1.0f);

        // Width 3 with 6-on, 3-off dashes and miter limit 10; the wider dashed line marks
        // BROND-3.1 against the plain 1-wide curves of the other libraries.
        BasicStroke strokeDashed = new BasicStroke(3.0f /* width */,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL,
                10.0f,
                new float[] { 6.0f, 3.0f } /* dash */,
                0.0f /* dash_phase */);

        // BROND-3.1: RED
        {
            ContinuousPlotProperty plotProperty = new ContinuousPlotProperty();
            plotProperty.setColor(new Color(255, 0, 0));
            plotProperty.setStroke(strokeDashed);

            // Only BROND-3.1 is passed true as the third argument; the other libraries below pass
            // false.
            libraries.add(new Library(DataSetId.of("BROND-3.1"), plotProperty, true));
        }

        // BROND-2.2: BLUE WITH ROYAL TINT
        {
            ContinuousPlotProperty plotProperty = new ContinuousPlotProperty();
            plotProperty.setColor(new Color(65, 105, 225)); // royal blue!
            plotProperty.setStroke(strokePlain);
            // Same royal blue as the second library in the two-library setup.
            libraries.add(new Library(DataSetId.of("BROND-2.2"), plotProperty, false));
        }

        // RUSFOND-2010: DARK BLUE!
        {
            ContinuousPlotProperty plotProperty = new ContinuousPlotProperty();
            plotProperty.setColor(new Color(0, 0, 128));
            plotProperty.setStroke(strokePlain);
            libraries.add(new Library(DataSetId.of("RUSFOND-2010"), plotProperty, false));
        }

        // ENDF/B-VII.1: MAGENTA!!
        {
            ContinuousPlotProperty plotProperty = new ContinuousPlotProperty();
            plotProperty.setColor(new Color(255, 0, 255)); // Magenta!
            plotProperty.setStroke(strokePlain);
            libraries.add(new Library(DataSetId.of("ENDF/B-VII.1"), plotProperty, false));
        }

        // JENDL-4.0u: LIME!!
        {
            ContinuousPlotProperty plotProperty = new ContinuousPlotProperty();
            plotProperty.setColor(new Color(50, 205, 50)); // LIME!
            plotProperty.setStroke(strokePlain);
            libraries.add(new Library(DataSetId.of("JENDL-4.0u"), plotProperty, false));
        }

        // List order sets the library order, and the inter-library list below copies it.
        barnBookOptions.setLibraries(libraries);

        // note: for inter-library plots, use the list defined above
        List<DataSetId> interLibraries = new ArrayList<>(libraries.size());
        for (Library lib : libraries) {
            interLibraries.add(lib.getDatasetId());
        }
        // EXFOR inclusion is left as the official setup set it.
        barnBookOptions.setInterLibraries(interLibraries);

        return true;
    }

}

package org.brametro.janis.book;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.book.BarnBookOptions.Library;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.view.plot.ContinuousPlotProperty;

/**
 * Quick methods to create a Barnbook with two libraries
 * and no EXFOR datapoints included.
 */
public class BarnBookOptions2Libs {

    private BarnBookOptions2Libs() {
        // util class
    }

    /**
     * Setup a pre-defined list of options for Barnbooks.
     *
     * @param barnBookOptions
     *            a BarnBookOptions to be populated
     * @param incidentParticleLetter
     *            incident particle letter required
     * @param library1
     *            first library, mandatory
     * @param library2
     *            second library, mandatory
     * @return
     *         TRUE if the required incident particle letter is supported
     *         FALSE otherwise
     */
    public static boolean setupHardCodedOptions(BarnBookOptions barnBookOptions,
            String incidentParticleLetter, String library1, String library2) {

        // The official setup runs first so that the incident particle check and default options
        // apply; its libraries are then replaced below.
        boolean ok = BarnBookOptionsOfficial.setupHardCodedOptions(barnBookOptions, incidentParticleLetter);
        if (!ok) {
            return false;
        }

        List<Library> libraries = new ArrayList<>();

        // One stroke instance is shared by both libraries, which is fine as BasicStroke is
        // immutable.
        BasicStroke strokePlain = new BasicStroke(1f);

        // first library: RED
        {
            ContinuousPlotProperty plotProperty = new ContinuousPlotProperty();
            plotProperty.setColor(new Color(255, 0, 0));
            plotProperty.setStroke(strokePlain);

            // Both libraries are passed true for the third Library argument, unlike the BROND
            // setup, where only the first is.
            libraries.add(new Library(DataSetId.of(library1), plotProperty, true));
        }

        // second library: BLUE WITH ROYAL TINT
        {
            ContinuousPlotProperty plotProperty = new ContinuousPlotProperty();
            plotProperty.setColor(new Color(65, 105, 225)); // royal blue!
            plotProperty.setStroke(strokePlain);
            libraries.add(new Library(DataSetId.of(library2), plotProperty, true));
        }

        barnBookOptions.setLibraries(libraries);

        // note: for inter-library plots, use the list defined above
        List<DataSetId> interLibraries = new ArrayList<>(libraries.size());
        for (Library lib : libraries) {
            interLibraries.add(lib.getDatasetId());
        }
        barnBookOptions.setInterLibraries(interLibraries);

        // no EXFOR
        barnBookOptions.setEXFORIncluded(false);

        return true;
    }

}

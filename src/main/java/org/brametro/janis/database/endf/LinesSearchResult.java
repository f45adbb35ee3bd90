/*
 * Holds one decay line as an immutable row and serves it to a results table. getValueAt maps each
 * LinesSearchResults column index to a field: it wraps the half-life in a HalfLifeBound, turns the
 * radiation type code into text through getRadiationLabel, and maps NaN errors to null.
 * getOpenObject passes the library and material to ENDFSearchResult.buildOpenObject with the RADIO
 * data type and MF8/MT457, so opening a row leads to the nuclide's decay data.
 */
package org.brametro.janis.database.endf;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.SearchOpenRelRefsSet;
import org.brametro.janis.database.search.SearchResult;

/**
 * One row of a decay lines search: a discrete line of the decay spectra (MF8/MT457) of a nuclide.
 */
public class LinesSearchResult implements SearchResult
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final DataSetId datasetId;
    private final double energy;
    private final double intensity;
    private final double energyError;
    private final double intensityError;
    private final MaterialId materialId;
    private final double halflife;
    /**
     * Kept as the raw ENDF code and turned into text only when the radiation column is read, so an
     * unknown code still shows as "STYP=n".
     */
    private final int styp;

    /**
     * @param energyError NaN when not available
     * @param intensityError NaN when not available
     * @param halflife the half-life of the decaying nuclide in seconds
     * @param styp the ENDF radiation type of the line (0 gamma, 4 alpha, 9 X-ray...)
     */
    public LinesSearchResult(DataSetId datasetId, double energy, double intensity, double energyError,
            double intensityError, MaterialId materialId, double halflife, int styp)
    {
        this.datasetId = datasetId;
        this.energy = energy;
        this.intensity = intensity;
        this.energyError = energyError;
        this.intensityError = intensityError;
        this.materialId = materialId;
        this.halflife = halflife;
        this.styp = styp;
    }

    public DataSetId getDatasetId()
    {
        return datasetId;
    }

    public MaterialId getMaterialId()
    {
        return materialId;
    }

    public double getEnergy()
    {
        return energy;
    }

    public double getIntensity()
    {
        return intensity;
    }

    public double getHalflife()
    {
        return halflife;
    }

    /**
     * @return the name of an ENDF radiation type
     */
    public static String getRadiationLabel(int styp)
    {
        // Code 3 has no case and falls to the default, as does any code outside 0-9; for example 3
        // gives "STYP=3" and 12 gives "STYP=12".
        switch (styp)
        {
        case 0:
            return "Gamma";
        case 1:
            return "Beta-";
        case 2:
            return "Beta+/EC";
        case 4:
            return "Alpha";
        case 5:
            return "Neutron";
        case 6:
            return "SF";
        case 7:
            return "Proton";
        case 8:
            return "Electron";
        case 9:
            return "X-ray";
        default:
            return "STYP=" + styp;
        }
    }

    @Override
    public Object getValueAt(int columnIndex)
    {
        switch (columnIndex)
        {
        case LinesSearchResults.COLUMN_LIBRARY:
            return datasetId;
        case LinesSearchResults.COLUMN_MATERIAL:
            return materialId;
        case LinesSearchResults.COLUMN_HALFLIFE:
            // A new HalfLifeBound is built on each call; LinesSearchResults declares HalfLifeBound
            // as this column's class, so the returned type must stay the same.
            return new HalfLifeBound(halflife);
        case LinesSearchResults.COLUMN_RADIATION:
            return getRadiationLabel(styp);
        case LinesSearchResults.COLUMN_ENERGY:
            return energy;
        case LinesSearchResults.COLUMN_ENERGY_ERROR:
            // NaN stands for an error that is not available, so it becomes null; any other value,
            // including 0, is boxed as a Double to match the declared column class.
            return Double.isNaN(energyError) ? null : Double.valueOf(energyError);
        case LinesSearchResults.COLUMN_INTENSITY:
            return intensity;
        case LinesSearchResults.COLUMN_INTENSITY_ERROR:
            return Double.isNaN(intensityError) ? null : Double.valueOf(intensityError);
        default:
            // Indexes outside 0-7 throw, so these cases must stay in step with the column
            // constants, headers and classes in LinesSearchResults.
            throw new IllegalArgumentException("Unexpected column : " + columnIndex);
        }
    }

    @Override
    public boolean isCellEditable(int columnIndex)
    {
        return false;
    }

    /**
     * Opens the decay data (MF8/MT457) of the nuclide.
     */
    @Override
    public SearchOpenRelRefsSet getOpenObject()
    {
        // The data type is RADIO for every line whatever its library, and 8 and 457 select the
        // decay data of the row's material.
        return ENDFSearchResult.buildOpenObject(DataTypeId.RADIO, datasetId, materialId, 8, 457);
    }
}

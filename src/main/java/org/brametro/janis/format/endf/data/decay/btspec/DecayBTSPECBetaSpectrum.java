/*
 * Computes and presents a continuous beta spectrum built from the discrete beta lines of one
 * radiation type, both as a table and as a linear plot against energy. The constructor records the
 * nuclide's Z and A and extracts the beta lines once from the discrete spectrum. Each table, plot
 * or range request then calls BtSpec.computeIntensitySpectrum again on the energies it needs. The
 * energy axis spans 0 to the highest beta energy of those lines in eV, and intensities are in
 * inverse eV.
 */
package org.brametro.janis.format.endf.data.decay.btspec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneLabel;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
import org.brametro.janis.format.endf.data.decay.DecayConstants;
import org.brametro.janis.format.endf.data.decay.DecayDiscreteSpectrum;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.plot.ContinuousPlot2;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * Beta spectrum of the discrete beta lines of a radiation type, computed with BTSPEC (Fermi
 * function and shape factor of each transition), normalized by the sum of the line intensities.
 */
public class DecayBTSPECBetaSpectrum extends DataLeaf implements TableProducer, PlotProducer {

    public static final long serialVersionUID = 5350643909130537284L;

// instance fields
    private final int styp;
    /**
     * Z and A of the emitting nuclide, passed to every spectrum computation along with the beta
     * lines.
     */
    private final int atomicNumber;
    private final int massNumber;
    /**
     * Extracted once at construction; its maximum beta energy bounds every energy range and sample
     * set below.
     */
    private final BetaLines betaLines;

// inner classes
    public static class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private final int styp;

        public Id(final int styp) {
            this.styp = styp;
        }

        /**
         * Ids are equal when their styp matches, which agrees with hashCode returning styp.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Id)) {
                return false;
            }
            final Id oId = (Id) o;
            return styp == oId.styp;
        }

        public int hashCode() {
            return styp;
        }

        public String toString() {
            // Uses the plain-text long label, for example "Beta- spectrum (BTSPEC)" for beta rays.
            return getSpectrumLabel(styp, false, false);
        }

        public String code() {
            return "btspec_spectrum_" + DecayConstants.STYP.code(styp);
        }

        public static org.brametro.janis.data.DataId decode(final String encoded) {
            // Inverse of code(): the prefix is removed and the rest is parsed as an STYP code. An
            // unknown code gives null instead of an exception, but a null argument throws when
            // startsWith is called.
            if (encoded.startsWith("btspec_spectrum_")) {
                final String stypStr = encoded.substring("btspec_spectrum_".length());
                try {
                    return new Id(DecayConstants.STYP.decode(stypStr));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

    }

// static fields
    private static Unit Y_UNIT = NuclearUnit.ELECTRONVOLT.invert();

// constructors
    public DecayBTSPECBetaSpectrum(final DecayDiscreteSpectrum discreteSpectrum, final IsotopeMaterialId isotopeId) {
        // The id and the styp field both come from the discrete spectrum's radiation type, so the
        // id's code matches the spectrum it was built from.
        super(new Id(discreteSpectrum.getDecayRadiationType()));
        atomicNumber = isotopeId.getZ();
        massNumber = isotopeId.getA();
        styp = discreteSpectrum.getDecayRadiationType();
        betaLines = BtSpec.getBetaLines(discreteSpectrum);
    }

    private static String getSpectrumLabel(int styp, boolean unicode, boolean shortLabel) {
        final String beta = unicode ? "\u03B2" : "Beta";
        final String name;
        // Beta rays and EC/positron emission get beta-minus and beta-plus names; any other type
        // falls back to its radiation name. The short form is always "dN/dE" and is used as the
        // column heading.
        switch (styp) {
            case DecayConstants.STYP.BETA_RAYS: name = beta + "-"; break;
            case DecayConstants.STYP.EC_AND_OR_POSITRON_EMISSION: name = beta + "+"; break;
            default: name = DecayConstants.STYP.getRadiationName(styp); break;
        }
        return shortLabel ? "dN/dE" : name + " spectrum (BTSPEC)";
    }

// instance methods
    public java.util.List<DataPaneElement> getDataPaneElements() {
        // Appends an attribution label after the elements the parent class supplies.
        final List<DataPaneElement> result = new ArrayList<DataPaneElement>(super.getDataPaneElements());
        result.add(new DataPaneLabel("Based on nuclear code BTSPEC written by J.Doe,\n" +
              "Central Electricity Generating Board (CEGB) Nuclear Electric Magnox Electric plc " +
              "Magnox Electric Limited Magnox North"));
        return result;
    }

    public DataVariableValues getVariableAvailableValues(RenderingDataParameters dataParams, Variable variable) {
        // Only ESIMPLE is supported, and its available values are the range 0 to the maximum beta
        // energy in eV; any other variable throws a RuntimeException.
        if(Variable.ESIMPLE.equals(variable)) {
            final double emax = betaLines.getMaxBetaEnergy();
            return new DataVariableValues(ValueRange.fromDoubleRange(new DoubleRange(0.0, emax), NuclearUnit.ELECTRONVOLT));
        } else {
            throw new RuntimeException("Unexpected variable [" + variable +"]");
        }
    }

    public AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable variable) {
        // Always throws, whatever the variable, because no variable has a preferred value here.
        throw new RuntimeException("Unexpected variable [" + variable + "]");
    }

    /**
     * The flag is not used: the range is always 0 to emax in eV, which holds no negative energy
     * anyway.
     */
    private ValueRange getXRange(final boolean onlyPositiveXValues) {
        final double emax = betaLines.getMaxBetaEnergy();
        return ValueRange.fromDoubleRange(new DoubleRange(0.0, emax), NuclearUnit.ELECTRONVOLT);
    }

    public ValueRange getXRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams) throws RenderingException {
        return getXRange(false);
    }

    public TableType getTableTypeNeeded() {
        // The table title uses the Unicode long label, for example "β+ spectrum (BTSPEC)" for
        // EC/positron emission.
        final TableType result = new TableType(Variable.ESIMPLE, false);
        result.setTitle(getSpectrumLabel(styp, true, false));
        return result;
    }

    public AbstractValue[] getDataXValues(
          final TablingTablerParameters tablerParams,
          final RenderingDataParameters dataParams) {
        // For ESIMPLE the tabler is offered only the two ends of the spectrum, 0 and emax; other
        // variables get an empty array.
        if(Variable.ESIMPLE.equals(tablerParams.getXVariable())) {
            return new AbstractValue[] {
                new BigDecimalValue(new BigDecimal("0.0"), NuclearUnit.ELECTRONVOLT),
                new DoubleValue(betaLines.getMaxBetaEnergy(), NuclearUnit.ELECTRONVOLT)
            };
        } else {
            return new AbstractValue[0];
        }
    }

    public TableColumns getTableColumns(
         final TablingTablerParameters tablerParams,
         final RenderingDataParameters dataParams) {
        return new TableColumns(
            new String[] {"E", getSpectrumLabel(styp, true, true)},
            new Class[] { DoubleValue.class,  DoubleValue.class});
    }

    public Table getTable(
          final TablingTablerParameters tablerParams,
          final RenderingDataParameters dataParams,
          final AbstractValue[] tablerXValues) throws TablingException {
        // The spectrum is computed on every x value, and rows outside the tabler's range are
        // dropped afterwards.
        final ValueRange xRange = tablerParams.getRange();
        // All energies are converted to electronvolts before the spectrum is computed, so the
        // result array lines up with them index by index.
        final double[] eValuesDouble = tablerParams.getAllXValues(tablerXValues, NuclearUnit.ELECTRONVOLT);
        // Returns one intensity per energy, in the same order as eValuesDouble, which the
        // index-based loop below relies on.
        final double[] intensitySpectrum = BtSpec.computeIntensitySpectrum(
              betaLines,
              atomicNumber,
              massNumber,
              eValuesDouble);
        // Energies and intensities go into parallel lists, so filtering keeps each pair at the
        // same index.
        final List<DoubleValue> eValues = new ArrayList<DoubleValue>();
        final List<DoubleValue> intensityValues = new ArrayList<DoubleValue>();
        for(int iRow = 0; iRow < eValuesDouble.length; iRow++) {
            final DoubleValue eValue = new DoubleValue(eValuesDouble[iRow], NuclearUnit.ELECTRONVOLT);
            if(xRange.isInRange(eValue) ) {
                eValues.add(eValue);
                intensityValues.add(new DoubleValue(intensitySpectrum[iRow], Y_UNIT));
            }
        }
        // Example: five energies with three inside the range give a 3×2 table of (E, dN/dE) rows
        // in input order.
        final Object[][] tableCells = new Object[eValues.size()][2];
        for(int iRow = 0; iRow < tableCells.length; iRow++) {
            tableCells[iRow][0] = eValues.get(iRow);
            tableCells[iRow][1] = intensityValues.get(iRow);
        }
        return new Table(tableCells);
    }

    public PlotType getPlotTypeNeeded() throws PlottingException {
        // The y dimension is looked up under the "btspecSpectrum" key with the inverse-eV unit,
        // matching the unit of the table and plot values.
        final PlotType result = new PlotType(
           Variable.ESIMPLE,
           ENDF_PhysDimensionFactory.get("btspecSpectrum", Y_UNIT));
        result.setTitle(getSpectrumLabel(styp, true, false));
        // Both axes are linear: the spectrum starts at zero energy and vanishes at the end point.
        result.setXScaleType(ScaleType.LIN_SCALE);
        result.setYScaleType(ScaleType.LIN_SCALE);
        return result;
    }

    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        return new ContinuousPlotProperty();
    }

    public ValueRange getAutomaticXRange(
         PlottingPlotterParameters plotterParams,
         RenderingDataParameters dataParams) throws PlottingException {
          // The positive-only flag has no effect, because getXRange ignores it.
          return getXRange(plotterParams.displayOnlyPositiveXValues());
    }

    /**
     * The spectrum sampled on 100 energies of the range, from its lowest to its highest value.
     */
    public ValueRange getYRange(
         final ValueRange xRange,
         final boolean onlyPositiveYValues) {
        // The requested range is clipped to [0, emax] before sampling. Example: a 0–2 MeV request
        // with emax = 1 MeV computes the spectrum only at 100 points within 0–1 MeV.
        final DoubleRange computeRange = xRange.doubleRange(NuclearUnit.ELECTRONVOLT).intersection(new DoubleRange(0.0, betaLines.getMaxBetaEnergy()));
        final double[] spectrum = BtSpec.computeIntensitySpectrum(betaLines, atomicNumber, massNumber, computeRange.buildLinSpacedValues(100));
        final DoubleRange.Builder builder = new DoubleRange.Builder();
        for (double y : spectrum) {
            // When onlyPositiveYValues is set, zero and negative intensities are left out, so the
            // resulting range holds only strictly positive values.
            if (!onlyPositiveYValues || y > 0) {
                builder.addInRange(y);
            }
        }
        return ValueRange.fromDoubleRange(builder.getResult(), Y_UNIT);
    }

    public ValueRange getAutomaticYRange(
        PlottingPlotterParameters plotterParams,
        RenderingDataParameters dataParams,
        ValueRange xRange) throws PlottingException {
        return getYRange(xRange, plotterParams.displayOnlyPositiveYValues());
    }

    @Override
    public ValueRange getYRange(
            RenderingViewer2DParameters viewerParams,
            RenderingDataParameters dataParams,
            ValueRange xRange
    ) throws RenderingException {
        // The viewer path never restricts the range to positive values.
        return getYRange(xRange, false);
    }

    public Plot getPlot(
           final PlottingPlotterParameters plotterParams,
           final RenderingDataParameters dataParams
    ) throws PlottingException {
        final double emax = betaLines.getMaxBetaEnergy();
        final DoubleRange spectrumRange = new DoubleRange(0.0, emax);
        // The plotter's range is converted to eV so that it can be intersected with the spectrum
        // range and matches the sampled energies.
        final DoubleRange xRange = plotterParams.getXRange().doubleRange(NuclearUnit.ELECTRONVOLT);
        // Only the overlap of the requested range with [0, emax] is sampled, the spectrum being
        // zero outside it.
        final DoubleRange computeRange = xRange.intersection(spectrumRange);
        // 100 evenly spaced energies within the clipped range; their number sets the resolution of
        // the drawn curve.
        final double[] xValues = computeRange.buildLinSpacedValues(100);
        final double[] spectrum = BtSpec.computeIntensitySpectrum(betaLines, atomicNumber, massNumber, xValues);
        final ContinuousPlot2.Path path = new ContinuousPlot2.Path();
        // A path needs at least two points. With fewer samples the plot gets an empty path instead
        // of a lone moveTo.
        if(xValues.length > 1) {
            path.moveTo(xValues[0], spectrum[0]);
            for(int i = 1; i < xValues.length; i++) {
                path.lineTo(xValues[i], spectrum[i]);
            }
        }
        // The x and y units given here must match the eV energies and inverse-eV intensities used
        // to build the path.
        return new ContinuousPlot2(NuclearUnit.ELECTRONVOLT, Y_UNIT, path);
    }
}

/*
 * Tables and plots, for one decay radiation type, the percentage of beta intensity lying above
 * each energy, computed from the spectrum's beta lines through BtSpec together with the isotope's
 * atomic and mass numbers. The beta lines are extracted once in the constructor and reused by
 * every table, plot and range request. Every request returns values in electronvolts on the x axis
 * and percent on the y axis, over an energy range from zero to the maximum beta energy. The nested
 * Id identifies the leaf by radiation type alone and converts it to and from a prefixed text code.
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
 * Data leaf that can be rendered both as a table and as a plot, with energy as the only supported
 * variable.
 */
public class DecayBTSPECBetaIntensityIntegrals extends DataLeaf implements TableProducer, PlotProducer {

    public static final long serialVersionUID = 5350643909130537284L;

// instance fields
    private final int styp;
    /**
     * Atomic and mass numbers are kept only to pass to BtSpec with every integral computation.
     */
    private final int atomicNumber;
    private final int massNumber;
    /**
     * Extracted once from the discrete spectrum, and shared by all range, table and plot requests.
     */
    private final BetaLines betaLines;

// inner classes
    public static class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * The only identity field, so two leaves of the same radiation type share one Id.
         */
        private final int styp;

        public Id(final int styp) {
            this.styp = styp;
        }

        /**
         * Equality compares only the radiation type, matching hashCode, which returns it
         * unchanged.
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

        /**
         * Uses the long, plain-text form of the label, spelling out "Beta".
         */
        public String toString() {
            return getSpectrumLabel(styp, false, false);
        }

        /**
         * The code is the fixed prefix followed by the radiation type's own code, which decode
         * reverses.
         */
        public String code() {
            return "btspec_int_integral_" + DecayConstants.STYP.code(styp);
        }

        /**
         * Returns null when the prefix is absent or the remaining text is not a known radiation
         * type code, so callers can try other decoders.
         */
        public static org.brametro.janis.data.DataId decode(final String encoded) {
            if (encoded.startsWith("btspec_int_integral_")) {
                final String stypStr = encoded.substring("btspec_int_integral_".length());
                try {
                    // An unrecognised type code surfaces as IllegalArgumentException and is turned
                    // into a null result.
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
    private static Unit Y_UNIT = Unit.PERCENT;

// constructors
    public DecayBTSPECBetaIntensityIntegrals(final DecayDiscreteSpectrum discreteSpectrum, final IsotopeMaterialId isotopeId) {
        // The Id and the styp field are both built from the same radiation type, so toString and
        // the table titles describe the same spectrum.
        super(new Id(discreteSpectrum.getDecayRadiationType()));
        atomicNumber = isotopeId.getZ();
        massNumber = isotopeId.getA();
        styp = discreteSpectrum.getDecayRadiationType();
        betaLines = BtSpec.getBetaLines(discreteSpectrum);
    }

    /**
     * Picks a beta-minus or beta-plus wording for the two beta types and the generic radiation
     * name otherwise; for example BETA_RAYS with unicode and shortLabel gives "% of β- > E".
     */
    private static String getSpectrumLabel(int styp, boolean unicode, boolean shortLabel) {
        final String beta = unicode ? "\u03B2" : "Beta";
        switch (styp) {
            case DecayConstants.STYP.BETA_RAYS: return shortLabel ? "% of " + beta + "- > E" : "Percent of " + beta + "- over energy";
            case DecayConstants.STYP.EC_AND_OR_POSITRON_EMISSION: return shortLabel ? "% of " + beta + "+ > E" : "Percent of " + beta + "+ over energy";
            default: return shortLabel ?
                "% of " + DecayConstants.STYP.getRadiationName(styp) + " > E" :
                "Percent of " + DecayConstants.STYP.getRadiationName(styp) + " over energy";
        }
    }

// instance methods
    public java.util.List<DataPaneElement> getDataPaneElements() {
        // Appends a credit label for the underlying computation to a new list built from the
        // parent's elements.
        final List<DataPaneElement> result = new ArrayList<DataPaneElement>(super.getDataPaneElements());
        result.add(new DataPaneLabel("Based on nuclear code BTSPEC written by J.Doe,\n" +
              "Central Electricity Generating Board (CEGB) Nuclear Electric Magnox Electric plc " +
              "Magnox Electric Limited Magnox North"));
        return result;
    }

    public DataVariableValues getVariableAvailableValues(RenderingDataParameters dataParams, Variable variable) {
        // Energy is the only variable offered, available from zero to the maximum beta energy in
        // eV.
        if(Variable.ESIMPLE.equals(variable)) {
            final double emax = betaLines.getMaxBetaEnergy();
            return new DataVariableValues(ValueRange.fromDoubleRange(new DoubleRange(0.0, emax), NuclearUnit.ELECTRONVOLT));
        } else {
            throw new RuntimeException("Unexpected variable [" + variable +"]");
        }
    }

    public AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable variable) {
        // No variable has a preferred value, so any call throws.
        throw new RuntimeException("Unexpected variable [" + variable + "]");
    }

    /**
     * The flag is not used; the range always starts at zero energy.
     */
    private ValueRange getXRange(final boolean onlyPositiveXValues) {
        final double emax = betaLines.getMaxBetaEnergy();
        return ValueRange.fromDoubleRange(new DoubleRange(0.0, emax), NuclearUnit.ELECTRONVOLT);
    }

    public ValueRange getXRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams) throws RenderingException {
        return getXRange(false);
    }

    public TableType getTableTypeNeeded() {
        final TableType result = new TableType(Variable.ESIMPLE, false);
        result.setTitle(getSpectrumLabel(styp, true, false));
        return result;
    }

    public AbstractValue[] getDataXValues(
          final TablingTablerParameters tablerParams,
          final RenderingDataParameters dataParams) {
        // The default table rows are just the two ends of the spectrum; for a maximum beta energy
        // of 1.0e6 eV they are 0 and 1.0e6 eV.
        if(Variable.ESIMPLE.equals(tablerParams.getXVariable())) {
            return new AbstractValue[] {
                new BigDecimalValue(new BigDecimal("0.0"), NuclearUnit.ELECTRONVOLT),
                new DoubleValue(betaLines.getMaxBetaEnergy(), NuclearUnit.ELECTRONVOLT)
            };
        } else {
            // Any variable other than energy yields no default x values.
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
        // The tabler's range filters rows later, while its full energy list, in eV, decides where
        // integrals are computed.
        final ValueRange xRange = tablerParams.getRange();
        final double[] eValuesDouble = tablerParams.getAllXValues(tablerXValues, NuclearUnit.ELECTRONVOLT);
        // One call computes the integrals for every energy, as fractions, with 1.0 meaning all
        // intensity lies above that energy.
        final double[] intensitySpectrum = BtSpec.computeIntensityIntegrals(
              betaLines,
              styp,
              atomicNumber,
              massNumber,
              eValuesDouble);
        final List<DoubleValue> eValues = new ArrayList<DoubleValue>();
        final List<DoubleValue> intensityValues = new ArrayList<DoubleValue>();
        // Rows whose energy falls outside the requested range are dropped; the intensity array
        // shares the energy list's index, so both lists stay aligned.
        for(int iRow = 0; iRow < eValuesDouble.length; iRow++) {
            final DoubleValue eValue = new DoubleValue(eValuesDouble[iRow], NuclearUnit.ELECTRONVOLT);
            if(xRange.isInRange(eValue) ) {
                eValues.add(eValue);
                // Fractions are scaled to percent, so 0.25 becomes 25 %.
                intensityValues.add(new DoubleValue(intensitySpectrum[iRow]*100.0, Y_UNIT));
            }
        }
        // The cell array is sized after filtering, so it holds only the kept rows.
        final Object[][] tableCells = new Object[eValues.size()][2];
        for(int iRow = 0; iRow < tableCells.length; iRow++) {
            tableCells[iRow][0] = eValues.get(iRow);
            tableCells[iRow][1] = intensityValues.get(iRow);
        }
        return new Table(tableCells);
    }

    public PlotType getPlotTypeNeeded() throws PlottingException {
        // The y dimension is the integrated intensity in percent.
        final PlotType result = new PlotType(
           Variable.ESIMPLE,
           ENDF_PhysDimensionFactory.get("btspecIntegratedIntensity", Y_UNIT));
        result.setTitle(getSpectrumLabel(styp, true, false));
        // Both axes are linear, which suits a curve that falls from 100 % to 0 %.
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
          // The positive-only flag is passed on, but getXRange ignores it.
          return getXRange(plotterParams.displayOnlyPositiveXValues());
    }

    // The integral over energy decreases with E: the maximum is at eMin, the minimum at eMax.
    public ValueRange getYRange(
         final ValueRange xRange,
         final boolean onlyPositiveYValues) {
        // Range bounds are converted to eV so they compare directly with the beta line energies.
        final double eMin = xRange.getMin().doubleValue(NuclearUnit.ELECTRONVOLT);
        final double eMax = xRange.getMax().doubleValue(NuclearUnit.ELECTRONVOLT);
        double intMax;
        // At or below zero energy the whole intensity lies above, so the maximum is 1.0 without
        // computing.
        if(eMin <= 0.0) {
           intMax = 1.0;
        } else {
           intMax = BtSpec.computeIntensityIntegrals(betaLines, styp, atomicNumber,
                    massNumber, new double[] {eMin})[0];
        }
        double intMin;
        // At or past the maximum beta energy nothing lies above, so the minimum is 0.0.
        if(eMax >= betaLines.getMaxBetaEnergy()) {
           intMin = 0.0;
        } else {
           intMin = BtSpec.computeIntensityIntegrals(betaLines, styp, atomicNumber,
                    massNumber, new double[] {eMax})[0];
        }
        // Both ends are scaled to percent; for a range from 0 to beyond the maximum energy this
        // gives 0 to 100 %.
        return ValueRange.fromDoubleRange(new DoubleRange(intMin*100, intMax*100), Y_UNIT);
    }

    public ValueRange getAutomaticYRange(
        PlottingPlotterParameters plotterParams,
        RenderingDataParameters dataParams,
        ValueRange xRange) throws PlottingException {
        // The positive-only flag is accepted by getYRange but does not change the result.
        return getYRange(xRange, plotterParams.displayOnlyPositiveYValues());
    }

    @Override
    public ValueRange getYRange(
            RenderingViewer2DParameters viewerParams,
            RenderingDataParameters dataParams,
            ValueRange xRange
    ) throws RenderingException {
        return getYRange(xRange, false);
    }

    public Plot getPlot(
           final PlottingPlotterParameters plotterParams,
           final RenderingDataParameters dataParams
    ) throws PlottingException {
        // The requested x range is clipped to zero through the maximum beta energy, because
        // integrals outside it are not computed.
        final double emax = betaLines.getMaxBetaEnergy();
        final DoubleRange integralsRange = new DoubleRange(0.0, emax);
        final DoubleRange xRange = plotterParams.getXRange().doubleRange(NuclearUnit.ELECTRONVOLT);
        final DoubleRange computeRange = xRange.intersection(integralsRange);
        // The curve is sampled on 100 linearly spaced energies across the clipped range.
        final double[] xValues = computeRange.buildLinSpacedValues(100);
        final double[] integrals = BtSpec.computeIntensityIntegrals(betaLines, styp, atomicNumber, massNumber, xValues);
        final ContinuousPlot2.Path path = new ContinuousPlot2.Path();
        // With fewer than two energies the path stays empty instead of starting a line with no
        // segment.
        if(xValues.length > 1) {
            path.moveTo(xValues[0], integrals[0]*100);
            for(int i = 1; i < xValues.length; i++) {
                path.lineTo(xValues[i], integrals[i]*100);
            }
        }
        // The path's y values are already in percent, matching Y_UNIT.
        return new ContinuousPlot2(NuclearUnit.ELECTRONVOLT, Y_UNIT, path);
    }
}

/*
 * Exposes the shapes of the beta lines of a decay spectrum as a table and a plot over two
 * variables: the energy ESIMPLE and the line end-point energy LINE_E. The lines come from BtSpec
 * once, at construction, and every intensity comes from BtSpec.computeLineSpectrumShape using the
 * radiation type and the isotope's Z and A. Each view fixes one variable and puts the other on the
 * x axis. A fixed LINE_E value is mapped to a stored line by nearest energy. The ESIMPLE range for
 * a line is the interval between 0 and its end point.
 */
package org.brametro.janis.format.endf.data.decay.btspec;

import static java.lang.Math.max;
import static java.lang.Math.min;
import static org.brametro.janis.data.Variable.ESIMPLE;
import static org.brametro.janis.data.Variable.LINE_E;
import static org.brametro.janis.view.plot.ScaleType.LIN_SCALE;
import static org.brametro.janis.view.plot.ScaleType.LOG_SCALE;
import static org.brametro.math.units.NuclearUnit.ELECTRONVOLT;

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
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/**
 * Data leaf whose identity is only the radiation type; the isotope numbers are kept as plain state
 * for the shape computation.
 */
public class DecayBTSPECBetaLineShapesSpectrum
        extends DataLeaf
        implements TableProducer, PlotProducer {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Decay radiation type code from the discrete spectrum; it also keys the Id and is passed to
     * every shape computation.
     */
    private final int styp;
    private final int atomicNumber;
    private final int massNumber;
    /**
     * Lines in the order BtSpec returned them. Methods that read betaLine(0) need at least one
     * line, or the array index throws.
     */
    private final BetaLine[] betaLines;

    /**
     * Identifies the leaf by radiation type alone, so spectra of different isotopes with the same
     * type have equal ids.
     */
    public static class Id extends DataLeafId {
        public static final long serialVersionUID = 5350643909130537284L;

        private final int styp;

        public Id(int styp) {
            this.styp = styp;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Id)) return false;
            Id oId = (Id) o;

            // Equality and hashCode both use only styp, which keeps them consistent for hash-based
            // lookups.
            return this.styp == oId.styp;
        }

        @Override
        public int hashCode() {
            return styp;
        }

        @Override
        public String toString() {
            return ("Reconstructed " + DecayConstants.STYP.getRadiationName(styp) + " lines shapes");
        }

        @Override
        public String code() {
            // Builds the prefix plus the STYP code; decode below reverses it.
            return "btspec_shape_" + DecayConstants.STYP.code(styp);
        }

        /**
         * Returns null both when the prefix is absent and when STYP.decode rejects the suffix with
         * IllegalArgumentException, so callers can try other decoders.
         */
        public static DataId decode(String code) {
            if (code.startsWith("btspec_shape_")) {
                String stypStr = code.substring("btspec_shape_".length());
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

    public DecayBTSPECBetaLineShapesSpectrum(DecayDiscreteSpectrum discreteSpectrum, IsotopeMaterialId isotopeId) {
        // The super call must come first, so the Id is built from the spectrum directly rather
        // than from the styp field.
        super(new Id(discreteSpectrum.getDecayRadiationType()));
        this.atomicNumber = isotopeId.getZ();
        this.massNumber = isotopeId.getA();
        this.styp = discreteSpectrum.getDecayRadiationType();
        // Reconstructs the lines once; every later method reads this array and never recomputes
        // it.
        this.betaLines = BtSpec.getBetaLines(discreteSpectrum).getLines();
    }

    private int nbLines() {
        return betaLines.length;
    }

    private BetaLine betaLine(int i) {
        return betaLines[i];
    }

    @Override
    public List<DataPaneElement> getDataPaneElements() {
        // Copies the parent's elements before appending, so the parent's list is not modified.
        List<DataPaneElement> result = new ArrayList<>(super.getDataPaneElements());
        // Appends an attribution label for the BTSPEC code the shapes are based on.
        result.add(new DataPaneLabel(
                "Based on nuclear code BTSPEC written by R.Marlowe,\n" +
                ("Central Electricity Generating Board (CEGB) Nuclear Electric " +
                        "Magnox Electric plc Magnox Electric Limited Magnox North")
        ));
        return result;
    }

    /**
     * Linear search for the line whose end point is nearest the requested energy. The strict
     * comparison keeps the earlier line on a tie. With lines at 100 and 300 eV, a request of 200
     * eV gives two distances of 100, so the 100 eV line is returned.
     */
    private BetaLine getBetaLine(AbstractValue lineEValue) {
        double lineE = lineEValue.getValue().doubleValue(ELECTRONVOLT);
        BetaLine closestLine = betaLine(0);
        double closestDist = Math.abs(betaLine(0).getLineEnergy() - lineE);
        for (int i = 1; i < nbLines(); i++) {
            double dist = Math.abs(betaLine(i).getLineEnergy() - lineE);
            if (dist < closestDist) {
                closestLine = betaLine(i);
                closestDist = dist;
            }
        }
        return closestLine;
    }

    @Override
    public DataVariableValues getVariableAvailableValues(RenderingDataParameters dataParams, Variable variable) {
        if (LINE_E.equals(variable)) {
            List<AbstractValue> linesEndPoints = new ArrayList<>();
            // When the energy is fixed, only lines whose end point reaches it are offered,
            // matching the [0, end point] energy range used for a single line below.
            if (dataParams.isVariableFixed(ESIMPLE)) {
                double e = dataParams.getVariableFixedValue(ESIMPLE).getValue().doubleValue(ELECTRONVOLT);
                for (int i = 0; i < nbLines(); i++) {
                    double lineEndPoint = betaLine(i).getLineEnergy();
                    if (lineEndPoint >= e) {
                        linesEndPoints.add(new DoubleValue(lineEndPoint, ELECTRONVOLT));
                    }
                }
            } else {
                for (int i = 0; i < nbLines(); i++) {
                    double lineEndPoint = betaLine(i).getLineEnergy();
                    linesEndPoints.add(new DoubleValue(lineEndPoint, ELECTRONVOLT));
                }
            }
            return new DataVariableValues(linesEndPoints.toArray(new AbstractValue[0]));
        } else if (ESIMPLE.equals(variable)) {
            ValueRange eRange;
            if (dataParams.isVariableFixed(LINE_E)) {
                BetaLine selectedLine = getBetaLine(dataParams.getVariableFixedValue(LINE_E));
                double lineEndPoint = selectedLine.getLineEnergy();
                // Using min and max keeps the bounds ordered even if an end point were negative.
                eRange = ValueRange.fromDoubleRange(new DoubleRange(
                        min(0.0, lineEndPoint),
                        max(0.0, lineEndPoint)), ELECTRONVOLT);
            } else {
                // The range covers 0 and every end point. Lines at 50 and 200 eV give 0 to 200 eV.
                DoubleRange.Builder eRangeBuilder = new DoubleRange.Builder();
                eRangeBuilder.addInRange(0.0);
                for (int i = 0; i < nbLines(); i++) {
                    eRangeBuilder.addInRange(betaLine(i).getLineEnergy());
                }
                eRange = ValueRange.fromDoubleRange(eRangeBuilder.getResult(), ELECTRONVOLT);
            }
            return new DataVariableValues(eRange);
        } else {
            throw new RuntimeException("Unexpected variable [" + variable + "]");
        }
    }

    @Override
    public AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable variable) {
        // The preferred line is the first one in array order whose end point reaches the fixed
        // energy, not the nearest one. If none reaches it, the first line is used anyway.
        if (LINE_E.equals(variable)) {
            if (dataParams.isVariableFixed(ESIMPLE)) {
                double e = dataParams.getVariableFixedValue(ESIMPLE).getValue().doubleValue(ELECTRONVOLT);
                for (int i = 0; i < nbLines(); i++) {
                    double lineEndPoint = betaLine(i).getLineEnergy();
                    if (lineEndPoint >= e) {
                        return new DoubleValue(betaLine(i).getLineEnergy(), ELECTRONVOLT);
                    }
                }
                return new DoubleValue(betaLine(0).getLineEnergy(), ELECTRONVOLT);
            } else {
                return new DoubleValue(betaLine(0).getLineEnergy(), ELECTRONVOLT);
            }
        } else if (ESIMPLE.equals(variable)) {
            if (dataParams.isVariableFixed(LINE_E)) {
                BetaLine selectedLine = getBetaLine(dataParams.getVariableFixedValue(LINE_E));
                double lineEndPoint = selectedLine.getLineEnergy();
                // Half of the end point gives a starting energy inside the line's range. A 1000 eV
                // line gives 500 eV.
                return new DoubleValue(lineEndPoint / 2.0, ELECTRONVOLT);
            } else {
                double lineEndPoint = betaLine(0).getLineEnergy();
                return new DoubleValue(lineEndPoint / 2.0, ELECTRONVOLT);
            }
        } else {
            throw new RuntimeException("Unexpected variable [" + variable + "]");
        }
    }

    @Override
    public ValueRange getXRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams) {
        // Each branch reads the other variable's fixed value, so that variable must be fixed in
        // dataParams.
        Variable xVariable = viewerParams.getXVariable();
        if (LINE_E.equals(xVariable)) {
            Value eValue = dataParams.getVariableFixedValue(ESIMPLE).getValue();
            double e = eValue.doubleValue(ELECTRONVOLT);
            // Collects only the end points at or above the fixed energy, the same filter
            // getVariableAvailableValues uses.
            ValueRange.Builder builder = new ValueRange.Builder(false);
            for (int i = 0; i < nbLines(); i++) {
                double lineEndPoint = betaLine(i).getLineEnergy();
                if (lineEndPoint >= e) {
                    builder.addInRange(new DoubleValue(lineEndPoint, ELECTRONVOLT));
                }
            }
            return builder.getResult();
        } else if (ESIMPLE.equals(xVariable)) {
            AbstractValue lineEValue = dataParams.getVariableFixedValue(LINE_E);
            BetaLine selectedLine = getBetaLine(lineEValue);
            double lineEndPoint = selectedLine.getLineEnergy();
            // The energy axis for one line spans 0 to its end point, as in the available-values
            // range.
            return ValueRange.fromDoubleRange(new DoubleRange(
                    min(0.0, lineEndPoint),
                    max(0.0, lineEndPoint)), ELECTRONVOLT);
        } else {
            throw new RuntimeException("Unexpected variable [" + xVariable + "]");
        }
    }


    //*************************************************************** table ***

    @Override
    public TableType getTableTypeNeeded() {
        // The table offers either variable as the x column.
        TableType result = new TableType(new Variable[]{ESIMPLE, LINE_E}, false);
        result.setTitle("Decay lines shapes spectrum");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        ValueRange xRange = tablerParams.getRange();
        Variable xVariable = tablerParams.getXVariable();
        List<AbstractValue> result = new ArrayList<>();
        if (LINE_E.equals(xVariable)) {
            for (int i = 0; i < nbLines(); i++) {
                double lineEndPoint = betaLine(i).getLineEnergy();
                DoubleValue lineEndPointValue = new DoubleValue(lineEndPoint, ELECTRONVOLT);
                // Each row of the LINE_E table is a line whose end point falls in the tabler
                // range. The x value is the line energy, and getTable builds its rows with the
                // same filter.
                if (xRange.isInRange(lineEndPointValue)) {
                    result.add(lineEndPointValue);
                }
            }
            return result.toArray(new AbstractValue[0]);
        } else if (ESIMPLE.equals(xVariable)) {
            // For an energy table, only the two bounds of the selected line are returned. getTable
            // then expands the tabler x values through getAllXValues before computing shapes.
            BetaLine selectedLine = getBetaLine(dataParams.getVariableFixedValue(LINE_E));
            double lineEndPoint = selectedLine.getLineEnergy();
            DoubleValue zeroValue = new DoubleValue(0.0, ELECTRONVOLT);
            DoubleValue lineEndPointValue = new DoubleValue(lineEndPoint, ELECTRONVOLT);
            return new AbstractValue[]{zeroValue, lineEndPointValue};
        } else {
            // Unlike the other methods, an unexpected variable gives an empty array rather than an
            // exception.
            return new AbstractValue[0];
        }
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
            throws TablingException {
        Variable xVariable = tablerParams.getXVariable();
        if (LINE_E.equals(xVariable)) {
            // Columns are line energy and intensity for the LINE_E table, and energy and intensity
            // for the ESIMPLE table. Both hold DoubleValue cells.
            return new TableColumns(
                    new String[]{"Eβ", "Intensity"},
                    new Class[]{DoubleValue.class, DoubleValue.class});
        } else if (ESIMPLE.equals(xVariable)) {
            return new TableColumns(
                    new String[]{"Energy", "Intensity"},
                    new Class[]{DoubleValue.class, DoubleValue.class});
        } else {
            throw new RuntimeException("Unexpected variable [" + xVariable + "]");
        }
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues)
            throws TablingException {
        ValueRange xRange = tablerParams.getRange();
        Variable xVariable = tablerParams.getXVariable();
        if (LINE_E.equals(xVariable)) {
            // The shape of every listed line is evaluated at this one fixed energy.
            double e = dataParams.getVariableFixedValue(ESIMPLE).getValue().doubleValue(ELECTRONVOLT);
            List<DoubleValue> lineEValues = new ArrayList<>();
            List<DoubleValue> spectrumValues = new ArrayList<>();
            for (int i = 0; i < nbLines(); i++) {
                DoubleValue lineEndPoint = new DoubleValue(betaLine(i).getLineEnergy(), ELECTRONVOLT);
                // The only filter here is the tabler range, with the same test as getDataXValues.
                // Lines are not checked against the fixed energy.
                if (xRange.isInRange(lineEndPoint)) {
                    lineEValues.add(lineEndPoint);
                    double shape = BtSpec.computeLineSpectrumShape(
                            betaLine(i), styp, atomicNumber, massNumber, e);
                    spectrumValues.add(new DoubleValue(shape, Unit.DIMENSIONLESS));
                }
            }
            // The two lists grow together, so row iRow pairs a line energy with its own intensity.
            Object[][] tableCells = new Object[lineEValues.size()][2];
            for (int iRow = 0; iRow < tableCells.length; iRow++) {
                tableCells[iRow][0] = lineEValues.get(iRow);
                tableCells[iRow][1] = spectrumValues.get(iRow);
            }
            return new Table(tableCells);
        } else if (ESIMPLE.equals(xVariable)) {
            BetaLine selectedLine = getBetaLine(dataParams.getVariableFixedValue(LINE_E));
            double[] eValues = tablerParams.getAllXValues(tablerXValues, ELECTRONVOLT);
            // Computes the whole column in one call. spectrum[i] belongs to eValues[i], and the
            // loop below relies on that alignment.
            double[] spectrum = BtSpec.computeLineSpectrumShape(selectedLine, styp, atomicNumber, massNumber, eValues);
            Object[][] tableCells = new Object[eValues.length][2];
            for (int iRow = 0; iRow < tableCells.length; iRow++) {
                tableCells[iRow][0] = new DoubleValue(eValues[iRow], ELECTRONVOLT);
                tableCells[iRow][1] = new DoubleValue(spectrum[iRow], Unit.DIMENSIONLESS);
            }
            return new Table(tableCells);
        } else {
            throw new RuntimeException("Unexpected variable [" + xVariable + "]");
        }
    }

    //************************************************************** plotting ***

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException {
        // Intensities are dimensionless and are shown on a log y axis over a linear x axis.
        PlotType result = new PlotType(
                new Variable[]{ESIMPLE, LINE_E},
                ENDF_PhysDimensionFactory.get("btspecIntensity", Unit.DIMENSIONLESS));
        // LINE_E may not be chosen as the plot's x variable, although getPlot still has a branch
        // for it.
        result.setXAxisProhibitedVariable(LINE_E);
        result.setTitle("Decay lines shapes spectrum");
        result.setXScaleType(LIN_SCALE);
        result.setYScaleType(LOG_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        return new ContinuousPlotProperty();
    }

    @Override
    public ValueRange getAutomaticXRange(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams)
            throws PlottingException {
        ValueRange xRange = getXRange(plotterParams, dataParams);
        Variable xVariable = plotterParams.getXVariable();
        if (LINE_E.equals(xVariable)) {
            return xRange;
        } else if (ESIMPLE.equals(xVariable)) {
            // Drops the zero lower bound when only positive x values are shown. A 2000 eV line
            // then gives 1e-5 to 2000 eV.
            if (plotterParams.displayOnlyPositiveXValues()) {
                return xRange.intersection(ValueRange.fromDoubleRange(
                        new DoubleRange(1e-5, Double.POSITIVE_INFINITY), ELECTRONVOLT));
            }
            return xRange;
        } else {
            throw new RuntimeException("Unexpected variable [" + xVariable + "]");
        }
    }

    /**
     * Shared by the automatic and viewer y-range methods. onlyPositiveYs decides whether
     * non-positive intensities count, which matters for the log y axis.
     */
    private ValueRange getYRange(
            RenderingViewer2DParameters viewerParams,
            RenderingDataParameters dataParams,
            ValueRange xRange,
            boolean onlyPositiveYs) {
        Variable xVariable = viewerParams.getXVariable();
        if (LINE_E.equals(xVariable)) {
            Value eValue = dataParams.getVariableFixedValue(ESIMPLE).getValue();
            double e = eValue.doubleValue(ELECTRONVOLT);
            DoubleRange lineERange = xRange.doubleRange(ELECTRONVOLT);
            ValueRange.Builder builder = new ValueRange.Builder(onlyPositiveYs);
            for (int i = 0; i < nbLines(); i++) {
                // A line counts only if its end point lies in the x range and also reaches the
                // fixed energy. Its shape at that energy then widens the range.
                if (lineERange.isInRange(betaLine(i).getLineEnergy())) {
                    double lineEndPoint = betaLine(i).getLineEnergy();
                    if (lineEndPoint >= e) {
                        double shape = BtSpec.computeLineSpectrumShape(
                                betaLine(i), styp, atomicNumber, massNumber, e);
                        builder.addInRange(new DoubleValue(shape, Unit.DIMENSIONLESS));
                    }
                }
            }
            return builder.getResult();
        } else if (ESIMPLE.equals(xVariable)) {
            DoubleRange eRange = xRange.doubleRange(ELECTRONVOLT);
            BetaLine selectedLine = getBetaLine(dataParams.getVariableFixedValue(LINE_E));
            double lineEndPoint = selectedLine.getLineEnergy();
            DoubleRange shapeERange = new DoubleRange(
                    min(0.0, lineEndPoint),
                    max(0.0, lineEndPoint));
            // Samples only where the viewed range overlaps [0, end point]. With no overlap,
            // nothing is added to the builder.
            DoubleRange testRange = eRange.intersection(shapeERange);
            DoubleRange.Builder builder = new DoubleRange.Builder();
            if (!testRange.isEmpty()) {
                // 100 evenly spaced samples estimate the y extent without evaluating the shape at
                // every pixel.
                double[] eValues = testRange.buildLinSpacedValues(100);
                double[] shapes = BtSpec.computeLineSpectrumShape(selectedLine, styp, atomicNumber, massNumber, eValues);
                for (int i = 0; i < shapes.length; i++) {
                    // Zero or negative intensities are skipped only when positive values are
                    // required.
                    if (shapes[i] > 0.0 || !onlyPositiveYs) {
                        builder.addInRange(shapes[i]);
                    }
                }
            }
            return ValueRange.fromDoubleRange(builder.getResult(), Unit.DIMENSIONLESS);
        } else {
            throw new RuntimeException("Unexpected variable [" + xVariable + "]");
        }
    }

    @Override
    public ValueRange getAutomaticYRange(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams, ValueRange xRange)
            throws PlottingException {
        // The automatic range honours the plotter's positive-only setting.
        return getYRange(plotterParams, dataParams, xRange, plotterParams.displayOnlyPositiveYValues());
    }

    @Override
    public ValueRange getYRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams, ValueRange xRange)
            throws RenderingException {
        // The viewer range always keeps non-positive intensities.
        return getYRange(viewerParams, dataParams, xRange, false);
    }

    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams)
            throws PlottingException {
        Variable xVariable = plotterParams.getXVariable();
        if (LINE_E.equals(xVariable)) {
            Value eValue = dataParams.getVariableFixedValue(ESIMPLE).getValue();
            double e = eValue.doubleValue(ELECTRONVOLT);
            // Lines are filtered by the plotter's x range only, not by the fixed energy.
            ValueRange lineERange = plotterParams.getXRange();
            DoubleRange lineERangeDr = lineERange.doubleRange(ELECTRONVOLT);
            ContinuousPlot2.Path path = new ContinuousPlot2.Path();
            for (int i = 0; i < nbLines(); i++) {
                if (lineERangeDr.isInRange(betaLine(i).getLineEnergy())) {
                    double shape = BtSpec.computeLineSpectrumShape(
                            betaLine(i), styp, atomicNumber, massNumber, e);
                    // moveTo followed by lineTo to the same point draws one isolated point per
                    // line, so separate lines are never joined.
                    path.moveTo(betaLine(i).getLineEnergy(), shape);
                    path.lineTo(betaLine(i).getLineEnergy(), shape);
                }
            }
            return new ContinuousPlot2(ELECTRONVOLT, Unit.DIMENSIONLESS, path);
        } else if (ESIMPLE.equals(xVariable)) {
            Value lineEValue = dataParams.getVariableFixedValue(LINE_E).getValue();
            ValueRange plotterXRange = plotterParams.getXRange();
            ValueRange defRange = getXRange(plotterParams, dataParams);
            // Clips the requested x range to the selected line's [0, end point] span, so no energy
            // outside the line is sampled.
            ValueRange eRange = plotterXRange.intersection(defRange);
            DoubleRange eRangeDr = eRange.doubleRange(ELECTRONVOLT);
            BetaLine selectedLine = getBetaLine(lineEValue);
            // One sample per pixel of plot width. The path below starts at eValues[0], so at least
            // one sample is needed.
            double[] eValues = eRangeDr.buildLinSpacedValues(plotterParams.getPixelsWidth());
            double[] shapes = BtSpec.computeLineSpectrumShape(selectedLine, styp, atomicNumber, massNumber, eValues);
            ContinuousPlot2.Path path = new ContinuousPlot2.Path();
            // The first sample opens the path, and each later sample extends it with a straight
            // segment.
            path.moveTo(eValues[0], shapes[0]);
            for (int i = 1; i < eValues.length; i++) {
                path.lineTo(eValues[i], shapes[i]);
            }
            return new ContinuousPlot2(ELECTRONVOLT, Unit.DIMENSIONLESS, path);
        } else {
            throw new RuntimeException("Unexpected variable [" + xVariable + "]");
        }
    }
}

/*
 * Wraps the tabulated continuous decay spectrum of one radiation type (STYP) and offers it to the
 * data pane, the plotter and the tabler. The constructor turns the ENDF TAB1 record into an
 * energy-dependent function, and nearly every query is then handed to that function with energies
 * in eV. Ranges and plots give intensities in particles per eV per decay. Tables turn each per-eV
 * value into a per-MeV column and a per-MeV-per-decay column, scaled by the inherited
 * normalization factor. The nested Id names a spectrum by its STYP alone and turns it into and
 * back from a text code.
 */
package org.brametro.janis.format.endf.data.decay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneValue;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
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
import org.brametro.math.units.Prefix;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * Implements the concept of "Decay continuous spectrum", i.e. the spectrum for
 * the continuous radiation produced by the decay of a radionuclide.
 */
public class DecayContinuousSpectrum extends DecaySpectrum implements PlotProducer, TableProducer {

	/**
	 * Identity of a continuous spectrum: equals and hashCode use only styp, so two spectra with
	 * the same STYP get equal ids, whatever their data.
	 */
	public static class Id extends DataLeafId {
		/**
		 * Generated Serial Version UID
		 */
		public static final long serialVersionUID = 5350643909130537284L;

		private final int styp;

		@Override
		public boolean equals(final Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof DecayContinuousSpectrum.Id)) {
				return false;
			}
			final DecayContinuousSpectrum.Id oId = (DecayContinuousSpectrum.Id) o;
			return this.styp == oId.styp;
		}

		@Override
		public int hashCode() {
			// Returning styp itself keeps hashCode consistent with equals, which compares nothing
			// else.
			return this.styp;
		}

		public Id(final int styp) {
			this.styp = styp;
		}

		@Override
		public String toString() {
			return "Continuous " + DecayConstants.STYP.getRadiationName(this.styp);
		}

		@Override
		public String code() {
			// Example: styp 1 gives "continuous_beta-"; an unlisted styp 12 gives
			// "continuous_styp12", which decode accepts back.
			return "continuous_" + DecayConstants.STYP.code(this.styp);
		}

		/**
		 * Gives null instead of throwing for a wrong prefix or a STYP text that cannot be read:
		 * "continuous_styp12" gives Id(12), while "continuous_foo" and "continuous_stypx" make
		 * STYP.decode throw, which is caught here and turned into null. A null argument fails at
		 * startsWith.
		 */
		public static DataId decode(final String continuousCode) {
			if (continuousCode.startsWith("continuous_")) {
				final String stypStr = continuousCode.substring("continuous_".length());
				try {
					return new DecayContinuousSpectrum.Id(DecayConstants.STYP.decode(stypStr));
				} catch (final IllegalArgumentException e) {
					return null;
				}
			}
			return null;
		}

	}

	/**
	 * The single energy axis, ESIMPLE in eV, passed to the tabulated function for both plots and
	 * tables.
	 */
	private static VariableDimension[] SPECTRUM_X_DIMENSIONS = new VariableDimension[] {
			new VariableDimension(Variable.ESIMPLE, NuclearUnit.ELECTRONVOLT) };
	/**
	 * Per-MeV intensity unit, used for the plot type's y dimension and the table's per-decay
	 * column.
	 */
	private static Unit PRT_PER_MEV_PER_DECAY = NuclearUnit.PARTICLES
			.divide(Prefix.MEGA.unit(NuclearUnit.ELECTRONVOLT)).divide(NuclearUnit.DECAY);

	/**
	 * Per-eV intensity unit, used to wrap every y range and the plot.
	 */
	private static Unit PRT_PER_EV_PER_DECAY = NuclearUnit.PARTICLES.divide(NuclearUnit.ELECTRONVOLT)
			.divide(NuclearUnit.DECAY);

	/**
	 * Generated Serial Version UID
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Built once by the constructor; every range, plot and table below reads from it.
	 */
	private final ENDF_Tabulated1 spectrum;

	public DecayContinuousSpectrum(final int styp, final BigDecimal FC, final BigDecimal deltaFC, final ENDF_TAB1 tab1,
			final BigDecimal averageDecayEnergy, final BigDecimal deltaAverageDecayEnergy) {
		// normalizationFactor, deltaNormalizationFactor and decayRadiationType, used below, are
		// fields inherited from DecaySpectrum.
		super(new DecayContinuousSpectrum.Id(styp), styp, FC, deltaFC, averageDecayEnergy, deltaAverageDecayEnergy);
		this.spectrum = new ENDF_Tabulated1(Variable.ESIMPLE, tab1);

	}

	//
	// Data pane element method
	//

	@Override
	public List<DataPaneElement> getDataPaneElements() {
		// Copies the parent's elements into a new list, so adding the factor here leaves the list
		// the parent returned untouched.
		final List<DataPaneElement> result = new ArrayList<>(super.getDataPaneElements());
		result.add(new DataPaneValue("ENDF Normalization factor :",
				new BigDecimalValue(normalizationFactor, Unit.DIMENSIONLESS),
				new BigDecimalValue(deltaNormalizationFactor, Unit.DIMENSIONLESS)));
		return result;
	}

	//
	// Data method
	//

	@Override
	public DataVariableValues getVariableAvailableValues(final RenderingDataParameters dataParams,
			final Variable requestedVariable) {
		// ESIMPLE is the only variable this spectrum has; any other variable throws.
		if (!requestedVariable.equals(Variable.ESIMPLE)) {
			throw new RuntimeException("Unexpected variable [" + requestedVariable + "]");
		}
		final FunctionVariableValues fvv = this.spectrum.getXAvailableValues();
		return new DataVariableValues(fvv, NuclearUnit.ELECTRONVOLT);
	}

	@Override
	public AbstractValue getVariablePreferredValue(final RenderingDataParameters dataParams,
			final Variable requestedVariable) {
		if (!requestedVariable.equals(Variable.ESIMPLE)) {
			throw new RuntimeException("Unexpected variable [" + requestedVariable + "]");
		}
		throw new RuntimeException("Unexpected variable [" + requestedVariable + "]");
	}

	/**
	 * For each variable of the tabulated function, the viewer's x variable is marked as requested,
	 * and any other variable fixed in dataParams is pinned to its value in eV. Variables that are
	 * neither stay unset. Both y-range methods build their query here; getAutomaticYRange passes
	 * its plotter parameters in as the viewer parameters.
	 */
	private VariableValuesFunctionQuery buildVariableValuesFunctionQuery(final RenderingViewer2DParameters viewerParams,
			final RenderingDataParameters dataParams) {
		Variable[] variables = this.spectrum.getVariables();
		final VariableValuesFunctionQuery query = new VariableValuesFunctionQuery(variables);
		for (int i = 0; i < variables.length; i++) {
			final Variable v = variables[i];
			if (v.equals(viewerParams.getXVariable())) {
				query.setRequestedVariable(viewerParams.getXVariable());
			} else if (dataParams.isVariableFixed(v)) {
				query.setFixedValue(v, ((dataParams.getVariableFixedValue(v)).getValue())
						.doubleValue(NuclearUnit.ELECTRONVOLT));
			}
		}
		return query;
	}

	@Override
	public ValueRange getXRange(final RenderingViewer2DParameters viewerParams, final RenderingDataParameters dataParams) {
		// Passes false, where getAutomaticXRange passes the plotter's positive-only flag instead.
		return ValueRange.fromDoubleRange(this.spectrum.getXRange(false), NuclearUnit.ELECTRONVOLT);
	}

	@Override
	public ValueRange getYRange(final RenderingViewer2DParameters viewerParams,
			final RenderingDataParameters dataParams, final ValueRange xRange) {
		final VariableValuesFunctionQuery query = this.buildVariableValuesFunctionQuery(viewerParams, dataParams);
		// The x range is turned into plain eV doubles before the lookup, matching the function's
		// axis.
		final DoubleRange dr = this.spectrum.getYRange(query, xRange.doubleRange(NuclearUnit.ELECTRONVOLT));
		return ValueRange.fromDoubleRange(dr, DecayContinuousSpectrum.PRT_PER_EV_PER_DECAY);
	}

	//
	// Plot methods
	//

	@Override
	public PlotType getPlotTypeNeeded() {
		// The y dimension comes from the factory under the key "decayContinuousSpectrum" with the
		// per-MeV unit; the title is the short Unicode name, e.g. "β-" for STYP 1.
		final PlotType result = new PlotType(Variable.ESIMPLE,
				ENDF_PhysDimensionFactory.get("decayContinuousSpectrum", DecayContinuousSpectrum.PRT_PER_MEV_PER_DECAY));
		result.setTitle(DecayConstants.STYP.getRadiationShortName(this.decayRadiationType, true));
		// Energy on a linear axis, intensity on a logarithmic one.
		result.setXScaleType(ScaleType.LIN_SCALE);
		result.setYScaleType(ScaleType.LOG_SCALE);
		return result;
	}

	@Override
	public PlotProperty getDefaultPlotProperty() {
		return new ContinuousPlotProperty();
	}

	@Override
	public ValueRange getAutomaticXRange(final PlottingPlotterParameters plotterParams,
			final RenderingDataParameters dataParams) {
		return ValueRange.fromDoubleRange(this.spectrum.getXRange(plotterParams.displayOnlyPositiveXValues()),
				NuclearUnit.ELECTRONVOLT);
	}

	@Override
	public ValueRange getAutomaticYRange(final PlottingPlotterParameters plotterParams,
			final RenderingDataParameters dataParams, final ValueRange xRange) {

		final VariableValuesFunctionQuery query = this.buildVariableValuesFunctionQuery(plotterParams, dataParams);
		// Unlike getYRange, this also passes the plotter's positive-only flag for y.
		final DoubleRange dr = this.spectrum.getAutomaticYRange(query,
				xRange.doubleRange(NuclearUnit.ELECTRONVOLT), plotterParams.displayOnlyPositiveYValues());
		return ValueRange.fromDoubleRange(dr, PRT_PER_EV_PER_DECAY);
	}

	@Override
	public Plot getPlot(final PlottingPlotterParameters plotterParams, final RenderingDataParameters dataParams) {
		// Plotting is left entirely to the tabulated function, with x in eV and y per eV per
		// decay.
		return this.spectrum.getPlot(plotterParams, dataParams, DecayContinuousSpectrum.SPECTRUM_X_DIMENSIONS,
				DecayContinuousSpectrum.PRT_PER_EV_PER_DECAY);
	}

	//
	// Table methods
	//

	@Override
	public TableType getTableTypeNeeded() {
		final TableType result = new TableType(Variable.ESIMPLE, true);
		result.setTitle(DecayConstants.STYP.getRadiationShortName(this.decayRadiationType, true));
		return result;
	}

	@Override
	public AbstractValue[] getDataXValues(final TablingTablerParameters tablerParams,
			final RenderingDataParameters dataParams) {
		return this.spectrum.getDataXValues(tablerParams, dataParams, DecayContinuousSpectrum.SPECTRUM_X_DIMENSIONS);
	}

	@Override
	public TableColumns getTableColumns(final TablingTablerParameters tablerParams,
			final RenderingDataParameters dataParams) {
		// Three columns; completeCells below is built three wide to match these names and classes.
		return new TableColumns(new String[] { "E", "Intensity", "Intensity per decay" },
				new Class<?>[] { Double.class, DoubleValue.class, DoubleValue.class });
	}

	@Override
	public Table getTable(final TablingTablerParameters tablerParams, final RenderingDataParameters dataParams,
			final AbstractValue[] tablerXValues) throws TablingException {

		// The delegated table gives energy in column 0 and the per-eV relative intensity as a
		// Double in column 1; any other type in column 1 would fail the cast below.
		final Table spectrumTable = this.spectrum.getTable(tablerParams, dataParams, tablerXValues,
				DecayContinuousSpectrum.SPECTRUM_X_DIMENSIONS);

		final Unit PRT_PER_MEV = NuclearUnit.PARTICLES.divide(Prefix.MEGA.unit(NuclearUnit.ELECTRONVOLT));
		// Builds a table with the intensity per MeV and the intensity per MeV
		// per decay (relative intensity scaled by the normalization factor)
		final Object[][] relativeCells = spectrumTable.getColumns();
		final Object[][] completeCells = new Object[relativeCells.length][3];
		// Converted once, outside the loop; normalizationFactor must not be null here.
		final double normalizationFactorDouble = this.normalizationFactor.doubleValue();
		// Worked example: a relative value of 2.5e-7 per eV becomes 0.25 per MeV, and with a
		// normalization factor of 0.8 it gives 0.2 per MeV per decay.
		for (int i = 0; i < relativeCells.length; i++) {
			completeCells[i][0] = relativeCells[i][0];
			final double relative = (double) ((Double) relativeCells[i][1]);
			// Relative value is per eV, scaled by 10^6 to be per MeV
			completeCells[i][1] = new DoubleValue(relative * 1e6, PRT_PER_MEV);
			// Intensity per decay is the per MeV value times the normalization factor
			completeCells[i][2] = new DoubleValue(relative * 1e6 * normalizationFactorDouble,
					DecayContinuousSpectrum.PRT_PER_MEV_PER_DECAY);
		}

		return new Table(completeCells);
	}

}

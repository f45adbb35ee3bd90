/*
 * Exposes a BOXER covariance matrix as a colour map and as a table. Each request calls the
 * inherited getCovariance, which multiplies the stored matrix by X and Y cross sections (ITYPE 3)
 * or by absolute standard deviations (ITYPE 4). Only the cross sections and relative deviations it
 * reads are cached; the matrix itself is recomputed on every call. The Z range and default colour
 * scale are derived from the largest absolute cell, and both axes use the shared energy-group
 * bounds in eV.
 */
package org.brametro.janis.format.boxer.data;

import java.text.DecimalFormat;

import org.brametro.janis.data.DataException;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.map.MapColorMode;
import org.brametro.janis.view.map.MapColorModeContinuous;
import org.brametro.janis.view.map.MapPlot;
import org.brametro.janis.view.map.MapPlotGrid;
import org.brametro.janis.view.map.MapPlotProperty;
import org.brametro.janis.view.map.MapPlotType;
import org.brametro.janis.view.map.MapPlottingException;
import org.brametro.janis.view.map.MapPlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * Класс для работы с ковариацией в формате boxer.
 */
public class BOXER_MatrixCov
	extends BOXER_MatrixAbstract {

	/** SerialVersionUID. */
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Key type for this leaf. The private constructor leaves ID as the only instance built here,
	 * and equality is by type alone.
	 */
	public static final class Id
		extends DataLeafId {

		/** SerialVersionUID. */
		public static final long serialVersionUID = 5350643909130537284L;

		private Id() {
			super();
		}

		// Section: Object
		// ----------------------------------------------------------------------------------------

		/** {@inheritDoc} */
		@Override
		public boolean equals(final Object o) {
			if (o == this) {
				return true;
			}

			return o instanceof Id;
		}

		/** {@inheritDoc} */
		@Override
		public int hashCode() {
			// A constant hash stays consistent with the type-only equals above.
			return 1531;
		}

		/** {@inheritDoc} */
		@Override
		public String toString() {
			return "Covariance matrix";
		}

		// Section: DataId
		// ----------------------------------------------------------------------------------------

		/** {@inheritDoc} */
		@Override
		public String code() {
			return "boxer_cov";
		}

		/**
		 * Создает ID по текстовому коду.
		 *
		 * @param str текстовый код
		 * @return искомый ID.
		 */
		public static DataId decode(
			final String str
		) {
			// Exact, case-sensitive match only; any other string, null included, gives null.
			return "boxer_cov".equals(str) ? BOXER_MatrixCov.ID : null;
		}
	}

	/** ID узла. */
	public static final Id ID = new Id();

	/** Единицы измерения по оси Z. */
	private final Unit zUnit;

	/**
	 * Конструктор.
	 *
	 * @param parent родительский узел с данными
	 */
	public BOXER_MatrixCov(final BOXER_Matrices parent) {
		super(ID, parent);

		// Barn squared, because each cell is a dimensionless factor times the product of an X-axis
		// and a Y-axis cross-section value.
		zUnit = NuclearUnit.BARN.pow(2);
	}

	/** {@inheritDoc} */
	@Override
	public ValueRange getZRange()
		throws RenderingException {
		try {
			// The range is symmetric about zero because chooseZRange returns the larger absolute
			// extreme. For example, cells from -0.02 to 0.05 give a range of -0.05 to +0.05.
			final double magnitude = chooseZRange(getCovariance());
			return new ValueRange(
				new DoubleValue(-magnitude, zUnit),
				new DoubleValue(+magnitude, zUnit));
		} catch (final DataException e) {
			throw new RenderingException("Cannot determine Z range", e);
		}
	}

	// Section: MapPlotText
	// --------------------------------------------------------------------------------------------
	/** {@inheritDoc} */
	@Override
	public MapPlotType getMapPlotTypeNeeded() {
		final PhysDimension xDim = new PhysDimension("Energy", NuclearUnit.ELECTRONVOLT);
		final PhysDimension yDim = new PhysDimension("Energy", NuclearUnit.ELECTRONVOLT);
		final PhysDimension zDim = new PhysDimension("Covariance", zUnit);

		// X carries the parent's X-axis MAT/MT pair and Y its Y-axis pair, matching getCovariance,
		// where columns take X values and rows take Y values.
		final MapPlotType result = new MapPlotType(parent.getXAxis(), xDim, parent.getYAxis(), yDim, zDim);

		result.setTitle("Covariance");
		result.setAllowedXScaleTypes(new ScaleType[] {ScaleType.LIN_SCALE, ScaleType.LOG_SCALE});
		result.setAllowedYScaleTypes(new ScaleType[] {ScaleType.LIN_SCALE, ScaleType.LOG_SCALE});
		result.setZScaleType(ScaleType.LIN_SCALE);

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public MapPlotProperty getDefaultMapPlotProperty() {
		try {
			// This rebuilds the full covariance matrix again, separately from the rebuild done in
			// getZRange.
			final double magnitude = chooseZRange(getCovariance());
			final MapColorMode colorMode = MapColorModeContinuous.defaultMatrixColorMode(magnitude, zUnit);

			return new MapPlotProperty(colorMode);

		} catch (final DataException e) {
			// Unlike getZRange, a data failure does not propagate here. The colour mode falls back
			// to a magnitude of 1.0 in barn squared.
			final MapColorMode colorMode = MapColorModeContinuous.defaultMatrixColorMode(1.0, zUnit);

			return new MapPlotProperty(colorMode);
		}
	}

	/** {@inheritDoc} */
	@Override
	public MapPlot getMapPlot(
		final MapPlottingPlotterParameters plotterParameters,
		final RenderingDataParameters dataParameters
	) throws MapPlottingException {
		try {
			final double[] bounds = getGroupsBounds();
			// For ITYPE 4, a cell is corr[r][c] times relstdX[c]*xsX[c] times relstdY[r]*xsY[r].
			// For example, a correlation of 0.5 with relative deviations 0.1 and 0.2 and cross
			// sections 2 and 3 gives 0.5*0.2*0.6 = 0.06.
			final double[][] cov = getCovariance();

			return new MapPlotGrid(
				NuclearUnit.ELECTRONVOLT,
				NuclearUnit.ELECTRONVOLT,
				this.zUnit,
				bounds, bounds, cov);
		} catch (final DataException e) {
			throw new MapPlottingException(e);
		}
	}

	// Section: TableSimpleProducer
	// --------------------------------------------------------------------------------------------

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return "Covariance matrix";
	}

	/** {@inheritDoc} */
	@Override
	public Table getTable()
		throws TableSimpleException {
		try {
			// No scaling is applied, and values use scientific notation with four fraction digits,
			// so 0.001234 shows as 1.2340E-3.
			return getTableImpl(getCovariance(), 1.0, new DecimalFormat("0.0000E0"));
		} catch (final DataException e) {
			// An unexpected ITYPE or a failed cross-section or deviation lookup reaches the caller
			// as a table exception.
			throw new TableSimpleException(e);
		}
	}
}

/*
 * Exposes a BOXER correlation matrix both as a colour map and as a table. Each request rebuilds
 * the matrix through the inherited getCorrelation. For ITYPE 3 that method divides the stored
 * relative covariance by the X and Y relative standard deviations, and for ITYPE 4 it returns the
 * stored matrix as is. The matrix is paired with the shared energy-group bounds for both axes, and
 * the Z scale is fixed to the dimensionless range -1 to +1.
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
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * Класс для работы с корреляцией в формате boxer.
 */
public class BOXER_MatrixCorr
	extends BOXER_MatrixAbstract {

	/** SerialVersionUID. */
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Key type for this leaf. The private constructor leaves ID, declared below, as the only
	 * instance built here, and equals compares by type alone, so any two Id objects are equal.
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
			// A constant hash stays consistent with equals, which treats every Id instance as
			// equal.
			return 1523;
		}

		/** {@inheritDoc} */
		@Override
		public String toString() {
			return "Correlation matrix";
		}

		// Section: DataId
		// ----------------------------------------------------------------------------------------

		/** {@inheritDoc} */
		@Override
		public String code() {
			return "boxer_corr";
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
			// Only an exact, case-sensitive match returns ID. Any other string, null included,
			// yields null, because the literal's equals returns false for null.
			return "boxer_corr".equals(str) ? BOXER_MatrixCorr.ID : null;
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
	public BOXER_MatrixCorr(final BOXER_Matrices parent) {
		super(ID, parent);

		this.zUnit = Unit.DIMENSIONLESS;
	}

	/** {@inheritDoc} */
	@Override
	public ValueRange getZRange()
		throws RenderingException {

		// Correlation coefficients lie between -1 and 1, so this range needs no data and, unlike
		// the covariance version, cannot fail on a data error.
		return new ValueRange(
			new BigDecimalValue("-1", zUnit),
			new BigDecimalValue("+1", zUnit));
	}

	// Section: MapPlotText
	// --------------------------------------------------------------------------------------------
	/** {@inheritDoc} */
	@Override
	public MapPlotType getMapPlotTypeNeeded() {
		final PhysDimension xDim = new PhysDimension("Energy", NuclearUnit.ELECTRONVOLT);
		final PhysDimension yDim = new PhysDimension("Energy", NuclearUnit.ELECTRONVOLT);
		final PhysDimension zDim = new PhysDimension("Correlation", zUnit);

		// The X descriptor is the parent's X-axis MAT/MT pair and the Y descriptor its Y-axis
		// pair. This matches getCorrelation, where columns use the X deviations and rows the Y
		// deviations.
		final MapPlotType result = new MapPlotType(parent.getXAxis(), xDim, parent.getYAxis(), yDim, zDim);

		result.setTitle("Correlation");
		result.setAllowedXScaleTypes(new ScaleType[] {ScaleType.LIN_SCALE, ScaleType.LOG_SCALE});
		result.setAllowedYScaleTypes(new ScaleType[] {ScaleType.LIN_SCALE, ScaleType.LOG_SCALE});
		result.setZScaleType(ScaleType.LIN_SCALE);

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public MapPlotProperty getDefaultMapPlotProperty() {
		// A colour magnitude of 1.0 lines up with the fixed Z range of -1 to +1.
		final MapColorMode colorMode = MapColorModeContinuous.defaultMatrixColorMode(1.0);

		return new MapPlotProperty(colorMode);
	}

	/** {@inheritDoc} */
	@Override
	public MapPlot getMapPlot(
		final MapPlottingPlotterParameters plotterParameters,
		final RenderingDataParameters dataParameters
	) throws MapPlottingException {
		try {
			// The same bounds array gives both the X and Y edges, so N+1 bounds describe an N by N
			// grid with one cell per pair of groups.
			final double[] bounds = getGroupsBounds();
			final double[][] corr = getCorrelation();

			return new MapPlotGrid(
				NuclearUnit.ELECTRONVOLT,
				NuclearUnit.ELECTRONVOLT,
				this.zUnit,
				bounds,
				bounds,
				corr);
		} catch (final DataException e) {
			throw new MapPlottingException(e);
		}
	}

	// Section: TableSimpleProducer
	// --------------------------------------------------------------------------------------------

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return "Correlation matrix";
	}

	/** {@inheritDoc} */
	@Override
	public Table getTable()
		throws TableSimpleException {
		try {
			// Scales by 1000 and rounds to whole numbers, so a coefficient of 0.8734 shows as 873.
			return getTableImpl(getCorrelation(), 1000, new DecimalFormat("0"));
		} catch (final DataException e) {
			// A DataException from getCorrelation, such as an ITYPE other than 3 or 4, is
			// rewrapped as the table exception this method declares.
			throw new TableSimpleException(e);
		}
	}
}

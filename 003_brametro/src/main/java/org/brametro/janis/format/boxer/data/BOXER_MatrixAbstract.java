package org.brametro.janis.format.boxer.data;

import java.text.DecimalFormat;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.data.DataException;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.Variable;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer3DParameters;
import org.brametro.janis.view.map.MapPlotProducer;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;

/**
 * Абстрактный класс для определения ковариационных/корреляционных матриц формата boxer.
 */
public abstract class BOXER_MatrixAbstract
	extends DataLeaf
	implements MapPlotProducer, TableSimpleProducer {

	/** SerialVersionUID. */
	public static final long serialVersionUID = 5350643909130537284L;

	/** Ссылка на родительский узел с данными. */
	protected final BOXER_Matrices parent;

	/** Границы энергетических групп (сделано на лету). */
	private transient double[] bounds;
	/** Кросс-секции: ось X (сделано на лету). */
	private transient double[] crossSectionX;
	/** Кросс-секции: ось Y (сделано на лету). */
	private transient double[] crossSectionY;
	/** Относительные стандартные отклонения: ось X (сделано на лету). */
	private transient double[] relStdDevX;
	/** Относительные стандартные отклонения: ось Y (сделано на лету). */
	private transient double[] relStdDevY;

	/**
	 * Конструктор.
	 *
	 * @param id id данных
	 * @param parent родительский узел данных
	 */
	public BOXER_MatrixAbstract(final DataLeafId id, final BOXER_Matrices parent) {
		super(id);

		this.parent = parent;
	}

	/**
	 * Getter.
	 *
	 * @return границы энергетических групп
	 * @throws DataException на ошибках
	 */
	public double[] getGroupsBounds()
		throws DataException {
		// Group bounds are fetched once and kept in a transient field, so after deserialization
		// they are fetched again on first use.
		if (bounds == null) {
			final BOXER_EnergyGroups groupsData = BOXER_EnergyGroups.getEnergyGroups(
				getOrigin(), getOriginRefs());
			bounds = groupsData.getEnergyGroupsBounds();
		}

		return bounds;
	}

	/**
	 * Расчет для отрисовки. Диапазон по обеим осям.
	 *
	 * @return макс. и минимальное значение энергии.
	 * @throws DataException на ошибках
	 */
	private DoubleRange getXYRange()
		throws DataException {
		final double[] bounds = getGroupsBounds();
		// The same first and last group bounds serve as the range of both axes, since rows and
		// columns share one energy grid; with N groups the array holds N+1 bounds.
		return new DoubleRange(bounds[0], bounds[bounds.length - 1]);
	}

	/**
	 * Функция, получающая ссылки на запрашиваемые данные по сечению и извлекающая само сечение.
	 *
	 * @param axis ось на которой строится матрица
	 * @return массив с сечением, соответствующий запрашиваемой оси
	 * @throws DataException на ошибках
	 */
	private double[] retrieveCrossSectionData(final BOXER_MatrixAxis axis)
		throws DataException {
		try {
			final int mt = axis.getMT();

			// A copy of this node's references is retargeted to the axis's MAT and MT, so the
			// original references are left unchanged.
			final AbsoluteRefs xsRefs = new AbsoluteRefs(getOriginRefs());

			xsRefs.setMaterialId(MATMaterialId.of(axis.getMAT()));
			xsRefs.setDatablockId(new ReactionId(mt));

			// MT 452, 455 and 456 are read from the neutron production node instead of the cross
			// section node; every other MT goes to the cross section node.
			if ((mt == 452) || (mt == 455) || (mt == 456)) {
				xsRefs.setDataIds(new DataId[] {
					BOXER_DataNode.ID, BOXER_NeutronProduction.ID
				});

			final BOXER_NeutronProduction neutronProductionData =
				(BOXER_NeutronProduction) getOrigin().getJanisNode(xsRefs);
			return neutronProductionData.getCrossSection();
			} else {
				xsRefs.setDataIds(new DataId[] {
					BOXER_DataNode.ID, BOXER_CrossSection.ID
				});

				final BOXER_CrossSection crossSectionData =
					(BOXER_CrossSection) getOrigin().getJanisNode(xsRefs);
				return crossSectionData.getCrossSection();
			}
		} catch (final JanisConnectionException e) {
			throw new DataException("Cannot retrieve cross section "
				+ axis.getShortString(), e);
		}
	}

	/**
	 * Getter.
	 *
	 * @return сечение по оси X
	 * @throws DataException на ошибках
	 */
	public double[] getCrossSectionX()
		throws DataException {
		if (crossSectionX == null) {
			crossSectionX = retrieveCrossSectionData(parent.getXAxis());
		}

		return crossSectionX;
	}

		/**
	 * Getter.
	 *
	 * @return сечение по оси Y
	 * @throws DataException на ошибках
	 */
	public double[] getCrossSectionY()
		throws DataException {
		if (crossSectionY == null) {
			crossSectionY = retrieveCrossSectionData(parent.getYAxis());
		}

		return crossSectionY;
	}

	/**
	 * Getter.
	 *
	 * @return стандартное отклонение для каждой точки по оси X
	 * @throws DataException на ошибках
	 */
	public double[] getStandardDeviationX()
		throws DataException {
		final double[] xs = getCrossSectionX();
		final double[] relstd = getRelativeStandardDeviationX();

		// The result length follows the cross section array, so the relative deviation array must
		// be at least as long.
		final double[] std = new double[xs.length];

		for (int i = 0; i < std.length; i++) {
			// Absolute deviation is the relative deviation times the value, e.g. 0.05 * 2.0 barn =
			// 0.1 barn.
			std[i] = relstd[i] * xs[i];
		}

		return std;
	}

	/**
	 * Getter.
	 *
	 * @return стандартное отклонение для каждой точки по оси Y
	 * @throws DataException на ошибках
	 */
	public double[] getStandardDeviationY()
		throws DataException {
		final double[] xs = getCrossSectionY();
		final double[] relstd = getRelativeStandardDeviationY();

		// As for X, the relative deviation array must have at least as many entries as the Y cross
		// section.
		final double[] std = new double[xs.length];

		for (int i = 0; i < std.length; i++) {
			std[i] = relstd[i] * xs[i];
		}

		return std;
	}

	/**
	 * Функция получения относительное стандартное отклонение. Извлекает данные с некоторой оси с помощью
	 * janisConnection.
	 *
	 * @param axis ось, с которой планируется извлечение данных
	 * @return относительное стандартное отклонение для каждой точки по некоторой оси
	 * @throws DataException на ошибках
	 */
	private double[] retrieveRelStandardDeviation(final BOXER_MatrixAxis axis)
		throws DataException {
		try {
			final AbsoluteRefs relStdDevRefs = new AbsoluteRefs(getOriginRefs());

			relStdDevRefs.setMaterialId(MATMaterialId.of(axis.getMAT()));
			relStdDevRefs.setDatablockId(new ReactionId(axis.getMT()));
			relStdDevRefs.setDataIds(new DataId[] {
				BOXER_DataNode.ID,
				BOXER_RelStdDev.ID
			});

			final BOXER_RelStdDev relStdDevData =
				(BOXER_RelStdDev) getOrigin().getJanisNode(relStdDevRefs);

			return relStdDevData.getRelStdDev();
		} catch (final JanisConnectionException e) {
			throw new DataException("Cannot retrieve relative standard deviation "
				+ axis.getShortString(), e);
		}
	}


	/**
	 * Getter.
	 *
	 * @return относительное стандартное отклонение для каждой точки по оси X
	 * @throws DataException на ошибках
	 */
	public double[] getRelativeStandardDeviationX()
		throws DataException {
		if (relStdDevX == null) {
			relStdDevX = retrieveRelStandardDeviation(parent.getXAxis());
		}

		return relStdDevX;
	}

	/**
	 * Getter.
	 *
	 * @return относительное стандартное отклонение для каждой точки по оси Y
	 * @throws DataException на ошибках
	 */
	public double[] getRelativeStandardDeviationY()
		throws DataException {
		if (relStdDevY == null) {
			relStdDevY = retrieveRelStandardDeviation(parent.getYAxis());
		}

		return relStdDevY;
	}

	/**
	 * Calculates max magnitude of data.
	 *
	 * @param arr data array
	 * @return max magnitude of data
	 */
	protected double chooseZRange(final double[][] arr) {
		// Every cell goes into one range, and the larger magnitude of its ends is returned, so the
		// Z scale can be symmetric about zero, e.g. min -3, max 2 gives 3.
		final DoubleRange.Builder b = new DoubleRange.Builder();

		for (int r = 0; r < arr.length; r++) {
			for (int c = 0; c < arr[r].length; c++) {
				b.addInRange(arr[r][c]);
			}
		}

		final DoubleRange dr = b.getResult();

		return Math.max(Math.abs(dr.getMin()), Math.abs(dr.getMax()));
	}

	/**
	 * Функция по умолчанию для расчета корреляции в boxer-формате.
	 *
	 * @return корреляция
	 * @throws DataException на ошибках
	 */
	public double[][] getCorrelation()
		throws DataException {
		// ITYPE picks what the stored matrix holds: 3 means relative covariance and 4 means
		// correlation; any other value is rejected.
		final int size = parent.getSize();
		final int type = parent
			.getBoxerTable()
			.getHeader()
			.getITYPE();

		switch (type) {
			case 3: {
				final double[][] relcov = parent
					.getBoxerTable()
					.getMatrix();
				final double[] relstdX = getRelativeStandardDeviationX();
				final double[] relstdY = getRelativeStandardDeviationY();
				final double[][] corr = new double[size][size];

				for (int r = 0; r < size; r++) {
					for (int c = 0; c < size; c++) {
						// Columns use X deviations and rows use Y, matching the other conversions,
						// e.g. 0.0025 / (0.05 * 0.05) = 1.0. A zero deviation gives an infinite or
						// NaN entry.
						corr[r][c] = relcov[r][c] / (relstdX[c] * relstdY[r]);
					}
				}

				return corr;
			}

			case 4: {
				// For ITYPE 4 the stored matrix is returned itself, not a copy.
				return parent
					.getBoxerTable()
					.getMatrix();
			}

			default: {
				throw new DataException("Unexpected BOXER ITYPE : " + type);
			}
		}
	}

	/**
	 * Функция по умолчанию для расчета ковариации в boxer-формате.
	 *
	 * @return ковариация
	 * @throws DataException на ошибках
	 */
	public double[][] getCovariance()
		throws DataException {
		final int size = parent.getSize();
		final int type = parent
			.getBoxerTable()
			.getHeader()
			.getITYPE();

		switch (type) {
			case 3: {
				final double[][] relcov = parent
					.getBoxerTable()
					.getMatrix();
				final double[] valX = getCrossSectionX();
				final double[] valY = getCrossSectionY();
				final double[][] cov = new double[size][size];

				for (int r = 0; r < size; r++) {
					for (int c = 0; c < size; c++) {
						// Covariance is relative covariance scaled by the column X value and the
						// row Y value, e.g. 0.01 * (2 * 3) = 0.06.
						cov[r][c] = relcov[r][c] * (valX[c] * valY[r]);
					}
				}

				return cov;
			}

			case 4: {
				final double[][] corr = parent
					.getBoxerTable()
					.getMatrix();
				final double[] stdX = getStandardDeviationX();
				final double[] stdY = getStandardDeviationY();
				final double[][] cov = new double[size][size];

				for (int r = 0; r < size; r++) {
					for (int c = 0; c < size; c++) {
						// Covariance is correlation scaled by the absolute deviations, column by X
						// and row by Y.
						cov[r][c] = corr[r][c] * (stdX[c] * stdY[r]);
					}
				}

				return cov;
			}

			default: {
				throw new DataException("Unexpected BOXER ITYPE : " + type);
			}
		}
	}

	/**
	 * Функция по умолчанию для расчета относительной ковариации в boxer-формате.
	 *
	 * @return относительная ковариация
	 * @throws DataException на ошибках
	 */
	public double[][] getRelativeCovariance()
		throws DataException {
		final int size = parent.getSize();
		final int type = parent
			.getBoxerTable()
			.getHeader()
			.getITYPE();

		switch (type) {
			case 3: {
				// For ITYPE 3 the stored relative covariance is returned itself, not a copy.
				return parent
					.getBoxerTable()
					.getMatrix();
			}

			case 4: {
				final double[][] corr = parent
					.getBoxerTable()
					.getMatrix();
				final double[] relstdX = getRelativeStandardDeviationX();
				final double[] relstdY = getRelativeStandardDeviationY();
				final double[][] relcov = new double[size][size];

				for (int r = 0; r < size; r++) {
					for (int c = 0; c < size; c++) {
						relcov[r][c] = corr[r][c] * (relstdX[c] * relstdY[r]);
					}
				}

				return relcov;
			}

			default: {
				throw new DataException("Unexpected BOXER ITYPE : " + type);
			}
		}
	}

	// Section: MapPlot
	// --------------------------------------------------------------------------------------------

	/** {@inheritDoc} */
	@Override
	public DataVariableValues getVariableAvailableValues(
		final RenderingDataParameters dataParams,
		final Variable v
	) {
		// This producer has no free variables, so these lookups are not expected to be called.
		throw new IllegalStateException("getVariableAvailableValues(," + v.getSymbol() + ")");
	}

	/** {@inheritDoc} */
	@Override
	public AbstractValue getVariablePreferredValue(
		final RenderingDataParameters dataParams,
		final Variable v
	) {
		throw new IllegalStateException("getVariablePreferredValue(," + v.getSymbol() + ")");
	}

	/** {@inheritDoc} */
	@Override
	public ValueRange getXRange(
		final RenderingViewer3DParameters viewerParams,
		final RenderingDataParameters dataParams
	) throws RenderingException {
		try {
			return ValueRange.fromDoubleRange(getXYRange(), NuclearUnit.ELECTRONVOLT);
		} catch (final DataException e) {
			// Only the message and cause are kept, so the stack trace points here instead of to
			// the DataException.
			throw new RenderingException(e.getMessage(), e.getCause());
		}
	}

	/** {@inheritDoc} */
	@Override
	public ValueRange getYRange(
		final RenderingViewer3DParameters viewerParams,
		final RenderingDataParameters dataParams
	) throws RenderingException {
		try {
			return ValueRange.fromDoubleRange(getXYRange(), NuclearUnit.ELECTRONVOLT);
		} catch (final DataException e) {
			throw new RenderingException(e.getMessage(), e.getCause());
		}
	}

	// Section: Table
	// --------------------------------------------------------------------------------------------
	/** {@inheritDoc} */
	@Override
	public TableColumns getTableColumns()
		throws TableSimpleException {
		try {
			final double[] bounds = getGroupsBounds();
			// N+1 bounds give N groups; the first column holds row labels, so there are N+1
			// columns.
			final int nbGroups = bounds.length - 1;
			final DecimalFormat dfBounds = new DecimalFormat("0.########");

			final String[] headers = new String[1 + nbGroups];
			final Class<?>[] classes = new Class<?>[1 + nbGroups];

			headers[0] = "";
			classes[0] = String.class;

			for (int i = 0; i < nbGroups; i++) {
				// Each column is labelled by its group's upper bound; the string form of the
				// double goes into a BigDecimal so the label shows the stored digits.
				final Value upperBound = new BigDecimalValue(String.valueOf(bounds[i + 1]), NuclearUnit.ELECTRONVOLT);
				headers[i + 1] = ValueFormat.formatBestUnit(upperBound, dfBounds);
				classes[i + 1] = String.class;
			}

			return new TableColumns(headers, classes);
		} catch (final DataException e) {
			throw new TableSimpleException(e);
		}
	}

	/**
	 * Function that builds the matrix table.
	 *
	 * @param  mx          the matrix
	 * @param  multCoeff   multiplication coefficient
	 * @param  df          number format
	 * @return  table that gets displayed in a table with medium amount of rows
	 * @throws TableSimpleException на ошибках
	 */
	protected Table getTableImpl(final double[][] mx, final double multCoeff, final DecimalFormat df)
		throws TableSimpleException {
		try {
			final double[] bounds = getGroupsBounds();
			final int nbGroups = bounds.length - 1;
			final DecimalFormat dfBounds = new DecimalFormat("0.########");

			final Object[][] cells = new Object[nbGroups][nbGroups + 1];

			for (int y = 0; y < nbGroups; y++) {
				final Value upperBound = new DoubleValue(bounds[y + 1], NuclearUnit.ELECTRONVOLT);
				cells[y][0] = ValueFormat.formatBestUnit(upperBound, dfBounds);

				for (int x = 0; x < nbGroups; x++) {
					// Cells are read as mx[y][x], so table row y is matrix row y, keeping the
					// row/column order used to build the matrix.
					cells[y][x + 1] = df.format(mx[y][x] * multCoeff);
				}
			}

			return new Table(cells);
		} catch (final DataException e) {
			throw new TableSimpleException(e);
		}
	}
}

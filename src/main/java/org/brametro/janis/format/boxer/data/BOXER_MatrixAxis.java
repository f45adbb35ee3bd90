package org.brametro.janis.format.boxer.data;

import org.brametro.janis.view.map.MapPlotAxis;

/**
 * Класс для построения оси координат в ковариационных/корреляционных матрицах формата boxer.
 */
public class BOXER_MatrixAxis
	implements MapPlotAxis {

	/** SerialVersionUID. */
	public static final long serialVersionUID = 5350643909130537284L;

	/** Номер МАТ (формат ENDF). */
	private final int mat;
	/** Номер реакции (формат ENDF). */
	private final int mt;

	/**
	 * Конструктор по умолчанию.
	 *
	 * @param mat номер МАТ (формат ENDF)
	 * @param mt номер реакции (формат ENDF)
	 */
	public BOXER_MatrixAxis(final int mat, final int mt) {
		this.mat = mat;
		this.mt = mt;
	}

	// Section: Getters / Setters
	// --------------------------------------------------------------------------------------------

	/**
	 * Геттер для параметра mat.
	 *
	 * @return номер МАТ (формат ENDF)
	 */
	public int getMAT() {
		// MAT and MT together choose which cross section and deviation data an axis refers to.
		return mat;
	}

	/**
	 * Геттер для параметра mt.
	 *
	 * @return номер реакции (формат ENDF)
	 */
	public int getMT() {
		return mt;
	}

	// Section: MapPlotAxis
	// --------------------------------------------------------------------------------------------
	/** {@inheritDoc} */
	@Override
	public String getLongString() {
		final StringBuilder sb = new StringBuilder();

		sb.append("MAT ");
		sb.append(mat);
		sb.append(", MT ");
		sb.append(mt);

		return sb.toString();
	}

	/** {@inheritDoc} */
	@Override
	public String getShortString() {
		// The short form is the same as the long one and is also used in data error messages.
		final StringBuilder sb = new StringBuilder();

		sb.append("MAT ");
		sb.append(mat);
		sb.append(", MT ");
		sb.append(mt);

		return sb.toString();
	}

}

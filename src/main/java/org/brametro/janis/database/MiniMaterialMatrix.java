package org.brametro.janis.database;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.brametro.janis.database.minimaterials.MiniMaterial;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorMode;

/**
 * The chart of nuclides of a category: one cell (a {@link MiniMaterial}) per nuclide that has
 * data, placed by Z (rows) and N (columns), with the color modes that paint them. Points are given
 * as (x = N, y = Z).
 */
public class MiniMaterialMatrix implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	/** A matrix with no cell and no color mode */
	public static final MiniMaterialMatrix EMPTY_MATRIX = new MiniMaterialMatrix(new ColorMode[0]);

	private final ColorMode[] colorModes;

	/** Rows by Z; a null entry is an empty row */
	private MiniMaterialMatrixRow[] rows;

	public MiniMaterialMatrix(ColorMode colorMode) {
		this(new ColorMode[] { colorMode });
	}

	public MiniMaterialMatrix(ColorMode[] colorModes) {
		// The array is copied, so later changes to the caller's array do not reach this matrix.
		// The ColorMode objects themselves are shared.
		this.colorModes = colorModes.clone();
		this.rows = new MiniMaterialMatrixRow[0];
	}

	public ColorMode[] getColorModes() {
		return colorModes.clone();
	}

	/**
	 * @return the rows by Z (null for an empty row), as stored
	 */
	protected MiniMaterialMatrixRow[] getRows() {
		// This is the live array, not a copy. Writes through it change the matrix.
		return rows;
	}

	protected void setRows(MiniMaterialMatrixRow[] rows) {
		// null becomes an empty array, so rows is never null.
		this.rows = rows != null ? rows : new MiniMaterialMatrixRow[0];
	}

	private MiniMaterialMatrixRow getRow(int z) {
		return (z >= 0 && z < rows.length) ? rows[z] : null;
	}

	/**
	 * Puts the state in the cell of its nuclide, creating the cell if needed.
	 */
	public synchronized void setMiniMaterialState(MiniMaterialState state) {
		int z = state.getMaterialId().getZ();
		if (z < 0) {
			throw new IllegalArgumentException("Negative Z : " + state.getMaterialId());
		}
		if (z >= rows.length) {
			// The array grows to exactly z + 1 slots and old rows keep their index. With 10 rows
			// and Z=26 there are 27 slots, and slots 10 to 25 stay null.
			MiniMaterialMatrixRow[] tmp = new MiniMaterialMatrixRow[z + 1];
			System.arraycopy(rows, 0, tmp, 0, rows.length);
			rows = tmp;
		}
		if (rows[z] == null) {
			rows[z] = new MiniMaterialMatrixRow(z);
		}
		rows[z].setMiniMaterialState(state);
	}

	/**
	 * @return the state of the material, or null if it has none (or cannot be charted)
	 */
	public synchronized MiniMaterialState getMiniMaterialState(MaterialId materialId) {
		// Ids that are not ChartableMaterialId, such as MATMaterialId, never have a cell.
		if (!(materialId instanceof ChartableMaterialId)) {
			return null;
		}
		ChartableMaterialId chartableId = (ChartableMaterialId) materialId;
		MiniMaterialMatrixRow row = getRow(chartableId.getZ());
		return row != null ? row.getMiniMaterialState(chartableId) : null;
	}

	/**
	 * @return the cell at (Z, N), or null
	 */
	public synchronized MiniMaterial getMiniMaterial(int z, int n) {
		MiniMaterialMatrixRow row = getRow(z);
		return row != null ? row.getMiniMaterial(n) : null;
	}

	public synchronized boolean isEmpty() {
		for (MiniMaterialMatrixRow row : rows) {
			if (row != null && !row.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the lowest Z of the chart: 0, as the chart always starts at the neutron corner
	 *         whatever the materials held (the chart counts its rows from Z = 0)
	 */
	public int getZMin() {
		return 0;
	}

	/**
	 * @return the highest Z with a cell, 0 for an empty matrix
	 */
	public synchronized int getZMax() {
		for (int z = rows.length - 1; z >= 0; z--) {
			if (rows[z] != null && !rows[z].isEmpty()) {
				return z;
			}
		}
		return 0;
	}

	/**
	 * @return the lowest N of the chart: 0, as the chart always starts at the neutron corner
	 *         whatever the materials held (the chart counts its columns from N = 0)
	 */
	public int getNMin() {
		return 0;
	}

	/**
	 * @return the highest N with a cell, 0 for an empty matrix
	 */
	public synchronized int getNMax() {
		// Integer.MIN_VALUE marks "no row found". It is turned into 0 so that an empty matrix
		// reports 0.
		int result = Integer.MIN_VALUE;
		for (MiniMaterialMatrixRow row : rows) {
			if (row != null && !row.isEmpty()) {
				result = Math.max(result, row.getNMax());
			}
		}
		return result == Integer.MIN_VALUE ? 0 : result;
	}

	/**
	 * @return the lowest N of the row Z, greater than {@link #getNMax(int)} if the row is empty
	 */
	public synchronized int getNMin(int z) {
		MiniMaterialMatrixRow row = getRow(z);
		// The extremes make a loop from getNMin(z) to getNMax(z) run zero times on an empty row.
		return row != null ? row.getNMin() : Integer.MAX_VALUE;
	}

	/**
	 * @return the highest N of the row Z, lower than {@link #getNMin(int)} if the row is empty
	 */
	public synchronized int getNMax(int z) {
		MiniMaterialMatrixRow row = getRow(z);
		return row != null ? row.getNMax() : Integer.MIN_VALUE;
	}

	/**
	 * @return the lowest Z of the column N, greater than {@link #getZMax(int)} if the column is empty
	 */
	public synchronized int getZMin(int n) {
		// This scans every row, so the cost grows with the highest Z held.
		for (int z = 0; z < rows.length; z++) {
			if (rows[z] != null && rows[z].getMiniMaterial(n) != null) {
				return z;
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * @return the highest Z of the column N, lower than {@link #getZMin(int)} if the column is empty
	 */
	public synchronized int getZMax(int n) {
		for (int z = rows.length - 1; z >= 0; z--) {
			if (rows[z] != null && rows[z].getMiniMaterial(n) != null) {
				return z;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * @return (lowest N, lowest Z) of the chart, i.e. its origin
	 */
	public Point getMin() {
		return new Point(getNMin(), getZMin());
	}

	/**
	 * @return (highest N, highest Z)
	 */
	public Point getMax() {
		// getNMax and getZMax each lock separately, so the two coordinates may come from different
		// moments.
		return new Point(getNMax(), getZMax());
	}

	/**
	 * @return the ids of the materials of every cell of the matrix (with data or not)
	 */
	public synchronized Set<MaterialId> getBackgroundMaterialIds() {
		// Duplicate states collapse here through MaterialId equals and hashCode.
		Set<MaterialId> result = new HashSet<MaterialId>();
		for (MiniMaterialMatrixRow row : rows) {
			if (row != null) {
				for (MiniMaterial miniMaterial : row.getMiniMaterials()) {
					for (MiniMaterialState state : miniMaterial.getStates()) {
						result.add(state.getMaterialId());
					}
				}
			}
		}
		return result;
	}

	/**
	 * @return an iterator on the cells, by increasing Z, each row starting with its natural element
	 */
	public synchronized MatrixIterator iterator() {
		// The cells are collected under the lock, so later changes to the matrix do not show in
		// the iterator. remove is not overridden, so it throws UnsupportedOperationException.
		List<MiniMaterial> all = new ArrayList<MiniMaterial>();
		for (MiniMaterialMatrixRow row : rows) {
			if (row != null) {
				all.addAll(row.getMiniMaterials());
			}
		}
		return new MatrixIterator(all);
	}

	/**
	 * Iterator on the cells of a matrix, taken when it was built.
	 */
	public static class MatrixIterator implements Iterator<MiniMaterial> {

		private final Iterator<MiniMaterial> it;

		private MatrixIterator(List<MiniMaterial> miniMaterials) {
			this.it = miniMaterials.iterator();
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public MiniMaterial next() {
			if (!it.hasNext()) {
				throw new NoSuchElementException();
			}
			return it.next();
		}

	}

}

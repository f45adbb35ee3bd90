package org.brametro.janis.app.gui.database;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.DripLines;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;

/**
 * Small chart of nuclides showing the progress of an import: each material read is painted in its
 * cell (N across, Z up); natural elements are painted left of N = 0.
 */
public class ImportProgressMiniChart extends JComponent {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Two pixels per (N, Z) cell, so the whole chart stays small.
	 */
	private static final int CELL = 2;
	private static final int Z_MAX = DripLines.Z_MAX;
	private static final int N_MAX = 180;
	/** column of the natural elements */
	private static final int N_NATURAL = -2;

	private static final Color BACKGROUND = Color.white;
	private static final Color NUCLIDES_AREA = new Color(0xE0, 0xE0, 0xE0);

	/** color of each cell painted (cell = (N, Z)) */
	private final Map<Point, Color> cells = new LinkedHashMap<Point, Color>();

	public ImportProgressMiniChart() {
		super();
		setOpaque(true);
		setBackground(BACKGROUND);
	}

	/**
	 * Paints the cell of the material (nothing for a material not on the chart).
	 */
	public void paintMaterial(MaterialId materialId, Color color) {
		Point cell = getCell(materialId);
		if (cell == null) {
			return;
		}
		// Same lock as paintComponent, which iterates the map while painting.
		synchronized (cells) {
			cells.put(cell, color);
		}
		// Only the one changed cell is repainted, not the whole chart.
		repaint(toRectangleX(cell.x), toRectangleY(cell.y), CELL, CELL);
	}

	/**
	 * @return the cell (N, Z) of the material, null if not on the chart
	 */
	static Point getCell(MaterialId materialId) {
		if (materialId instanceof IsotopeMaterialId) {
			IsotopeMaterialId iso = (IsotopeMaterialId) materialId;
			return new Point(iso.getN(), iso.getZ());
		}
		if (materialId instanceof ChartableMaterialId) {
			return new Point(N_NATURAL, ((ChartableMaterialId) materialId).getZ());
		}
		return null;
	}

	private int toRectangleX(int n) {
		// N_NATURAL is column 0. For example, with no insets, N = 0 starts at (0 + 2) * 2 = 4 px.
		return getInsets().left + (n - N_NATURAL) * CELL;
	}

	private int toRectangleY(int z) {
		// Z is flipped so that it grows upward, with Z_MAX in the top row.
		return getInsets().top + (Z_MAX - z) * CELL;
	}

	@Override
	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		// The columns run from N_NATURAL to N_MAX inclusive: (180 + 2 + 1) * 2 = 366 px plus the
		// insets.
		return new Dimension((N_MAX - N_NATURAL + 1) * CELL + insets.left + insets.right,
				(Z_MAX + 1) * CELL + insets.top + insets.bottom);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		// the nuclides known to exist: between the drip lines
		g.setColor(NUCLIDES_AREA);
		for (int z = 0; z <= Z_MAX; z++) {
			int nMin = DripLines.instance.getNMin(z);
			int nMax = DripLines.instance.getNMax(z);
			// A row whose bounds cross has no nuclide and gets no band.
			if (nMin <= nMax) {
				g.fillRect(toRectangleX(nMin), toRectangleY(z), (nMax - nMin + 1) * CELL, CELL);
			}
		}
		// Cells are painted after the drip-line band so that they show on top of it.
		synchronized (cells) {
			for (Map.Entry<Point, Color> e : cells.entrySet()) {
				g.setColor(e.getValue());
				g.fillRect(toRectangleX(e.getKey().x), toRectangleY(e.getKey().y), CELL, CELL);
			}
		}
	}
}

/*
 * Shows read-only lines about one cell of a decay path in a popup menu. display builds them with
 * the static buildText, which reads only the cell and the path's outgoing arrows, then packs the
 * popup around them.
 */
package org.brametro.janis.app.gui.viewer.decaypathviewer;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

import org.brametro.janis.view.decaypath.DecayPath;
import org.brametro.janis.view.decaypath.DecayPathArrow;
import org.brametro.janis.view.decaypath.DecayPathCell;

/**
 * Popup shown on a cell of the decay path: the nuclide, its half-life, the part of the initial
 * nuclide that reaches it and its decays.
 */
public class DecayPathPopup extends JPopupMenu {
	public static final long serialVersionUID = 5350643909130537284L;

	private final JTextArea jTextArea;

	public DecayPathPopup() {
		super();
		setName("DecayPathPopup");
		setLayout(new BorderLayout());
		jTextArea = new JTextArea();
		jTextArea.setEditable(false);
		jTextArea.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		add(jTextArea, BorderLayout.CENTER);
	}

	/**
	 * Shows the informations of a cell of the decay path.
	 */
	public void display(DecayPath decayPath, DecayPathCell cell) {
		jTextArea.setText(buildText(decayPath, cell));
		// Packing after each new text resizes the popup to the number and length of its lines.
		pack();
	}

	/**
	 * @return the lines describing the cell
	 */
	static String buildText(DecayPath decayPath, DecayPathCell cell) {
		// Fractions are multiplied by 100 and printed with at most four decimals and no trailing
		// zeros: 0.5 gives "50 %", 0.123456 gives "12.3456 %".
		DecimalFormat percent = new DecimalFormat("0.####");
		StringBuilder sb = new StringBuilder();
		sb.append(cell.getIsotopeId()).append('\n');
		sb.append("Z=").append(cell.getZ()).append("  N=").append(cell.getN()).append("  A=").append(cell.getA());
		// The state number is written only when it is above 0.
		if (cell.getState() > 0) {
			sb.append("  state=").append(cell.getState());
		}
		sb.append('\n');
		if (cell.isStable()) {
			sb.append("Stable");
		} else {
			BigDecimal halfLife = cell.getHalfLife();
			// A null half-life of an unstable nuclide is printed as unknown.
			sb.append("Half-life : ").append(halfLife == null ? "unknown" : halfLife.toString() + " s");
		}
		sb.append('\n');
		sb.append("Cumulative branching : ").append(percent.format(cell.getCumulativeBranching() * 100.0)).append(" %");
		List<DecayPathArrow> arrows = decayPath.getOutgoingArrows(cell.getIsotopeId(), 0.0);
		// One line per outgoing arrow, in the order getOutgoingArrows returns them. An arrow
		// without a branching gets no percentage.
		for (DecayPathArrow arrow : arrows) {
			sb.append('\n');
			sb.append(arrow.getDecayMode()).append(" -> ").append(arrow.getProductId());
			if (arrow.getBranching() != null) {
				sb.append(" (").append(percent.format(arrow.getBranching().doubleValue() * 100.0)).append(" %)");
			}
		}
		return sb.toString();
	}
}

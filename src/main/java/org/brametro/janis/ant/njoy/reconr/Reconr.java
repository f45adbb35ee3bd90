package org.brametro.janis.ant.njoy.reconr;

import java.io.File;
import java.math.BigDecimal;
import java.util.SortedSet;

import org.brametro.janis.ant.njoy.Checks;
import org.brametro.janis.ant.njoy.InputLineHelper;
import org.brametro.janis.ant.njoy.NJOYModule;

/**
 * RECONR module parameters: reconstructs pointwise cross sections from the resonance parameters
 * of an ENDF tape and writes a PENDF tape.
 * <ul>
 * <li>card1: nendf npend</li>
 * <li>card2: 'tlabel'/ (label of the PENDF tape, 66 characters at most)</li>
 * <li>card3: mat ncards ngrid (no comment card, no added grid point)</li>
 * <li>card4: err [tempr [errmax [errint]]]/</li>
 * </ul>
 * Cards 3 and 4 are written for the given mat, or for every MAT of the tape when mat is 0;
 * "0/" ends the list.
 */
public class Reconr implements NJOYModule {

	private static final int LABEL_MAX_LENGTH = 66;

	/*
	 * card1
	 */
	private int nendf; // unit of the input ENDF tape
	private int npend; // unit of the output PENDF tape

	/*
	 * card2
	 */
	private String label; // label of the PENDF tape

	/*
	 * card3
	 */
	private int mat; // material to process (0: every material of the tape)

	/*
	 * card4
	 */
	private BigDecimal err; // fractional reconstruction tolerance
	private BigDecimal tempr; // reconstruction temperature (K)
	private BigDecimal errmax; // fractional tolerance for resonance integral check
	private BigDecimal errint; // maximum resonance integral error (barns)

	public void setNendf(final int nendf) {
		this.nendf = nendf;
	}

	public void setNpend(final int npend) {
		this.npend = npend;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public void setMat(final int mat) {
		this.mat = mat;
	}

	public void setErr(final BigDecimal err) {
		this.err = err;
	}

	public void setTempr(final BigDecimal tempr) {
		this.tempr = tempr;
	}

	public void setErrmax(final BigDecimal errmax) {
		this.errmax = errmax;
	}

	public void setErrint(final BigDecimal errint) {
		this.errint = errint;
	}

	/**
	 * The label of the tape: the given one, else "PENDF of" and the name of the ENDF tape; quotes
	 * are removed (they end the label in NJOY) and the text is cut to 66 characters.
	 */
	private String getLabel(final File endfTape) {
		String s = (label != null) ? label : "PENDF of " + endfTape.getName();
		// Each quote becomes a space, so the length is unchanged before the cut.
		s = s.replace('\'', ' ');
		// For example, a 70-character label keeps its first 66 characters.
		if (s.length() > LABEL_MAX_LENGTH) {
			s = s.substring(0, LABEL_MAX_LENGTH);
		}
		return s;
	}

	private void appendMaterial(final StringBuilder sb, final int material) {
		sb.append(material).append(" 0 0").append('\n');
		sb.append(err).append(' ');
		InputLineHelper.optionalParams(sb, new String[]{"tempr", "errmax", "errint"},
				new Object[]{tempr, errmax, errint});
	}

	@Override
	public String generateNJOYInput(final File endfTape, final SortedSet<Integer> tapeMatNumbers,
			final SortedSet<Integer> tapeMfNumbers) {
		Checks.checkValidTape("reconr nendf", nendf, false);
		Checks.checkValidTape("reconr npend", npend, false);
		Checks.required("reconr err", err);

		final StringBuilder sb = new StringBuilder();
		sb.append("reconr").append('\n');
		sb.append(nendf).append(' ').append(npend).append('\n');
		// For a tape named n.endf with no label set, this writes 'PENDF of n.endf'/.
		sb.append('\'').append(getLabel(endfTape)).append("'/").append('\n');
		// A positive MAT reconstructs that material only; otherwise every material of the tape,
		// in ascending order.
		if (mat > 0) {
			appendMaterial(sb, mat);
		} else {
			for (final Integer tapeMat : tapeMatNumbers) {
				appendMaterial(sb, tapeMat);
			}
		}
		// Ends the list of materials.
		sb.append("0/").append('\n');
		return sb.toString();
	}
}

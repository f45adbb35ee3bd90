package org.brametro.janis.ant.njoy;

import java.io.File;
import java.util.SortedSet;

/**
 * UNRESR module parameters: prepares unresolved resonances directly from
 * File-2 data.
 */
public class Unresr implements NJOYModule {

	/*
	 * card2
	 */
	private int nendf; // Logical unit containing input endf tape
	private int nin; // Logical unit containing input pendf tape
	private int nout; // Logical unit for output pendf tape

	/*
	 * card3
	 */
	private int mat; // mat number to process (0 for all tape materials)
	private int ntemp; // number of temperatures per MAT
	private int nsigz; // number of sigz values per temperature
	private int iprint; // print option (0=minimum, 1=maximum*)

	/*
	 * card3b
	 */
	private double temp; // temperature in deg K

	/*
	 * card4
	 */
	private double sigz; // sigma zero value

	public void setNendf(final int nendf) {
		this.nendf = nendf;
	}

	public void setNin(final int nin) {
		this.nin = nin;
	}

	public void setNout(final int nout) {
		this.nout = nout;
	}

	public void setMat(final int mat) {
		this.mat = mat;
	}

	public void setNtemp(int ntemp) {
		this.ntemp = ntemp;
	}

	public void setNsigz(int nsigz) {
		this.nsigz = nsigz;
	}

	public void setIprint(int iprint) {
		this.iprint = iprint;
	}

	public void setTemp(double temp) {
		this.temp = temp;
	}

	public void setSigz(double sigz) {
		this.sigz = sigz;
	}

	@Override
	public String generateNJOYInput(final File endfTape, SortedSet<Integer> tapeMatNumbers,
			SortedSet<Integer> tapeMfNumbers) {
		final StringBuilder sb = new StringBuilder();

		sb.append("unresr").append('\n');

		sb.append(nendf).append(' ').append(nin).append(' ').append(nout)
				.append('\n');
		// A positive MAT writes one card set; otherwise one identical set is written for every MAT
		// found on the tape, in ascending order.
		if (mat > 0) {
			sb.append(mat).append(' ').append(ntemp).append(' ')
					.append(nsigz).append(' ').append(iprint).append('\n');
			// Only one temperature and one sigma-zero value are written, whatever ntemp and nsigz
			// say.
			sb.append(temp).append('/').append('\n');
			sb.append(sigz).append('/').append('\n');
		} else {
			for (Integer tapeMat : tapeMatNumbers) {
				sb.append(tapeMat).append(' ').append(ntemp).append(' ')
						.append(nsigz).append(' ').append(iprint).append('\n');
				sb.append(temp).append('/').append('\n');
				sb.append(sigz).append('/').append('\n');
			}
		}
		// This card ends the list of materials for UNRESR.
		sb.append("0/").append('\n');

		return sb.toString();
	}
}

package org.brametro.janis.ant.njoy.thermr;

import java.io.File;
import java.math.BigDecimal;
import java.util.SortedSet;

import org.apache.tools.ant.BuildException;
import org.brametro.janis.ant.njoy.Checks;
import org.brametro.janis.ant.njoy.NJOYModule;
import org.brametro.janis.ant.njoy.common.TemperaturesSet;
import org.brametro.janis.ant.njoy.common.Value;

/**
 * THERMR module parameters: adds thermal scattering cross sections (free gas or bound, from an
 * ENDF thermal tape) to a PENDF tape.
 * <ul>
 * <li>card1: nendf nin nout</li>
 * <li>card2: matde matdp nbin ntemp iinc icoh iform natom mtref iprint</li>
 * <li>card3: the temperatures (K), one per nested &lt;temp&gt;</li>
 * <li>card4: tol emax</li>
 * </ul>
 * THERMR handles one material: the given mat, else the first MAT of the tape.
 */
public class Thermr implements NJOYModule {

	/*
	 * card1
	 */
	private int nendf; // unit of the thermal ENDF tape (0 for free gas)
	private int nin; // unit of the input PENDF tape
	private int nout; // unit of the output PENDF tape

	/*
	 * card2
	 */
	private int matde; // material of the thermal data on nendf (0 for free gas)
	private int mat; // material on the PENDF tape (0: first material of the tape)
	/**
	 * These defaults apply when the attribute is not set; mtref 221 goes with iinc 1 (free gas).
	 */
	private int nbin = 8; // number of equiprobable angles
	private int iinc = 1; // inelastic option (0 none, 1 free gas, 2 reserved, 4 S(a,b))
	private int icoh = 0; // elastic option (0 none, 1 graphite, 2 beryllium, 3 BeO, ... 11 poly...)
	private int iform = 0; // output format (0 E-mu-E', 1 E-E'-mu)
	private int natom = 1; // number of principal atoms
	private int mtref = 221; // MT for the inelastic reaction (221 for free gas)
	private int iprint = 0; // print option (0 minimum, 1 maximum, 2 max. plus intermediate)

	/*
	 * card3
	 */
	private final TemperaturesSet temperatures = new TemperaturesSet();

	/*
	 * card4
	 */
	private BigDecimal tol; // tolerance
	private BigDecimal emax; // maximum energy for thermal treatment (eV)

	public void setNendf(final int nendf) {
		this.nendf = nendf;
	}

	public void setNin(final int nin) {
		this.nin = nin;
	}

	public void setNout(final int nout) {
		this.nout = nout;
	}

	public void setMatde(final int matde) {
		this.matde = matde;
	}

	public void setMat(final int mat) {
		this.mat = mat;
	}

	public void setNbin(final int nbin) {
		this.nbin = nbin;
	}

	public void setIinc(final int iinc) {
		this.iinc = iinc;
	}

	public void setIcoh(final int icoh) {
		this.icoh = icoh;
	}

	public void setIform(final int iform) {
		this.iform = iform;
	}

	public void setNatom(final int natom) {
		this.natom = natom;
	}

	public void setMtref(final int mtref) {
		this.mtref = mtref;
	}

	public void setIprint(final int iprint) {
		this.iprint = iprint;
	}

	public void setTol(final BigDecimal tol) {
		this.tol = tol;
	}

	public void setEmax(final BigDecimal emax) {
		this.emax = emax;
	}

	public Value createTemp() {
		return temperatures.createValue();
	}

	@Override
	public String generateNJOYInput(final File endfTape, final SortedSet<Integer> tapeMatNumbers,
			final SortedSet<Integer> tapeMfNumbers) {
		Checks.checkValidTape("thermr nin", nin, false);
		Checks.checkValidTape("thermr nout", nout, false);
		// iinc 3 is rejected; icoh is written as given.
		Checks.checkValidValue("thermr iinc", iinc, new int[]{0, 1, 2, 4});
		Checks.checkValidValue("thermr iform", iform, new int[]{0, 1});
		Checks.required("thermr tol", tol);
		Checks.required("thermr emax", emax);
		// Card2 carries the temperature count, so at least one temperature is required.
		if (temperatures.size() == 0) {
			throw new BuildException("thermr needs at least one temp");
		}
		// A zero or negative mat takes the smallest MAT of the tape. Unlike Reconr, a tape with no
		// material is an error here.
		int matdp = mat;
		if (matdp <= 0) {
			if (tapeMatNumbers.isEmpty()) {
				throw new BuildException("thermr : no material in " + endfTape);
			}
			matdp = tapeMatNumbers.first();
		}

		// Repeated temperatures are written once, and counted once.
		final SortedSet<BigDecimal> temps = temperatures.getTemperatures();
		final StringBuilder sb = new StringBuilder();
		sb.append("thermr").append('\n');
		sb.append(nendf).append(' ').append(nin).append(' ').append(nout).append('\n');
		// The card2 fields must follow the order given in the class comment; ntemp is the size of
		// the set written as card3 below.
		sb.append(matde).append(' ').append(matdp).append(' ').append(nbin).append(' ')
				.append(temps.size()).append(' ').append(iinc).append(' ').append(icoh).append(' ')
				.append(iform).append(' ').append(natom).append(' ').append(mtref).append(' ').append(iprint)
				.append('\n');
		// The temperatures are written in ascending order.
		for (final BigDecimal temp : temps) {
			sb.append(temp).append('\n');
		}
		sb.append(tol).append(' ').append(emax).append('\n');
		return sb.toString();
	}
}

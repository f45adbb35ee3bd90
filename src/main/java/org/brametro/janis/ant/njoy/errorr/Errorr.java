/*
 * Turns Ant task settings into the text input for the NJOY errorr module. Setters check tape
 * numbers and option values as Ant applies them, and the create methods hold the single nested
 * groups element, the single weighting element and the list of mt elements. generateNJOYInput
 * checks that required values are present and that they agree with each other. It then fills in a
 * default weighting when none was given and writes one errorr deck per material, so all setters
 * and nested elements must be in place before it is called.
 */
package org.brametro.janis.ant.njoy.errorr;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.brametro.janis.ant.njoy.Checks;
import org.brametro.janis.ant.njoy.NJOYModule;
import org.brametro.janis.ant.njoy.common.EnergiesSet;

public class Errorr implements NJOYModule {
	/**
	 * Boxed so that an unset value stays null; endf and pendf go to Checks.required, and a null
	 * mat switches generation to the tape's material numbers.
	 */
	private Integer endf;
	private Integer pendf;
	/**
	 * Zero means no GENDF tape, and only then is Card 3 written.
	 */
	private int gendf;
	private int out;
	private int in;
	private int standards;
	private Integer mat;
	private int mf;
	private boolean absoluteCovariance;
	private boolean verbose;
	private int mf32Method;
	private int mf34LegOrder;
	private int mf35ifissp;
	private Groups groups;
	private Weighting weighting;
	/**
	 * Keeps the order of the mt elements, which is the order Card 8a lists them in.
	 */
	private final List<MT> mts = new ArrayList<>();

	public Errorr() {
		defaults();
	}

	/**
	 * Card 1 optional tapes start at 0; Card 7 options start at mfcov 33, relative covariances,
	 * irespr 1, Legendre order 1 and ifissp -1.
	 */
	private void defaults() { // Card 1
		gendf = 0;
		out = 0;
		in = 0;
		standards = 0;
		// Card 7
		mf = 33;
		absoluteCovariance = false;
		verbose = false;
		mf32Method = 1;
		mf34LegOrder = 1;
		mf35ifissp = -1;
	}

	@Override
	public String generateNJOYInput(File endfTape, SortedSet<Integer> tapeMatNumbers,
			SortedSet<Integer> tapeMfNumbers) {
		Checks.required("'endf' [Card1 nendf]", endf);
		Checks.required("'pendf' [Card1 npend]", pendf);
		// Card 7 mfcov 31 and 35 both need a GENDF output tape.
		if (mf == 31) {
			Checks.required("'gendf' [Card1 ngout]", "'mf'=31 [Card7 mfcov]", gendf);
		}
		if (mf == 35) {
			Checks.required("'gendf' [Card1 ngout]", "'mf'=35 [Card7 mfcov]", gendf);
		}
		// Only opposite signs are rejected, so a zero on either side passes: in=20, out=-21 fails,
		// while in=0, out=-21 is accepted.
		if ((in > 0 && out < 0) || (in < 0 && out > 0)) {
			throw new BuildException("'in' and 'out' [Card1 nout and nin] must be both coded (>0) or binary (<0)");
		}
		if (groups == null) {
			throw new BuildException("'groups' element required");
		}
		if (groups.getIgn() == null) {
			throw new BuildException("'groups' element attribute 'ign' required");
		}
		// ign 1 (arbitrary) and 19 (endf_grid) take explicit bounds, and n bounds make n-1 groups,
		// so at least two are needed.
		if ((groups.getIgn().getIGN() == 1 || groups.getIgn().getIGN() == 19) && groups.getEnergies().size() < 2) {
			throw new BuildException("'groups' element require at least two inner 'e' elements when 'ign'="
					+ groups.getIgn());
		}
		if (weighting != null) {
			if (weighting.getIwt() == null) {
				throw new BuildException("'weighting' element attribute 'iwt' is required");
			}
			if (weighting.getIwt() == 1 && weighting.getTab1() == null) {
				throw new BuildException("'weighting' element require a TAB1 as content when 'iwt'=1");
			}
		}
		// The default is stored in the field, so later calls reuse it and createWeighting would
		// then throw.
		if (weighting == null) {
			weighting = new Weighting();
			weighting.setIwt(6);
			weighting.setVerbose(true);
			weighting.setTemp(new BigDecimal("300"));
		}
		StringBuilder sb = new StringBuilder();
		// An explicit mat gives a single deck; otherwise one deck is written for each material
		// number on the tape, in ascending order.
		SortedSet<Integer> mats = (this.mat == null ? tapeMatNumbers
				: new TreeSet<Integer>(Collections.singleton(this.mat)));
		for (Integer mat : mats) {
			sb.append("errorr").append('\n');
			// Card 1
			sb.append(endf + " " + pendf + " " + gendf + " " + out + " " + in + " " + standards).append('\n');
			// Card2
			int ign = groups.getIgn().getIGN();
			int iwt = weighting.getIwt();
			int iprint = (verbose ? 1 : 0);
			// irelco is 1 for relative covariances and 0 for absolute ones.
			int irelco = (absoluteCovariance ? 0 : 1);
			sb.append(mat + " " + ign + " " + iwt + " " + iprint + " " + irelco).append('\n');
			// Card 3
			if (gendf == 0) {
				// Writes the weighting print flag and temperature, for example "1 300" with the
				// default weighting.
				sb.append((weighting.isVerbose() ? "1" : "0") + " " + weighting.getTemp()).append('\n');
			}
			// Card 7
			int iread = (mts.isEmpty() ? 0 : 1);
			// With the defaults and no mt elements, this line reads "0 33 1 1 -1/".
			sb.append(iread + " " + mf + " " + mf32Method + " " + mf34LegOrder + " " + mf35ifissp + "/").append('\n');
			if (iread == 1) {
				// Card 8
				int nek = 0;
				// Writes the mt count and nek, which is always 0 here.
				sb.append(mts.size() + " " + nek).append('\n');
				// Card 8a
				for (MT mt : mts) {
					// All mt numbers go on one space-separated line, and getValue throws for an mt
					// element with no text.
					sb.append(mt.getValue() + " ");
				}
				sb.append('\n');
				if (nek != 0) {
					throw new IllegalStateException("Cards 8b,9 not implemented");
				}
			} else if (iread == 2) {
				throw new IllegalStateException("Cards 10 not implemented");
			}
			if (ign == 1 || ign == 19) {
				// Card 11
				int ngn = groups.getEnergies().size() - 1;
				sb.append(ngn).append('\n');
				// Card 12
				for (BigDecimal bound : groups.getEnergies()) {
					sb.append(bound).append('\n');
				}
			}
			// The TAB1 text from the weighting element is copied as written.
			if (iwt == 1) {
				// Card 13a
				sb.append(weighting.getTab1()).append('\n');
			}
			if (iwt == 4) {
				// Card 13b
				throw new IllegalStateException("Cards 13b not implemented");
			}
		}
		return sb.toString();
	}

	public void setEndf(int endf) {
		Checks.checkValidTape("'endf' [Card1 nendf]", endf, false);
		this.endf = endf;
	}

	public void setPendf(int pendf) {
		Checks.checkValidTape("'pendf' [Card1 npend]", pendf, false);
		this.pendf = pendf;
	}

	public void setGendf(int gendf) {
		Checks.checkValidTape("'gendf' [Card1 ngout]", gendf, true);
		this.gendf = gendf;
	}

	public void setOut(int out) {
		Checks.checkValidTape("'out' [Card1 nout]", out, true);
		this.out = out;
	}

	public void setIn(int in) {
		Checks.checkValidTape("'in' [Card1 nin]", in, true);
		this.in = in;
	}

	public void setStandards(int standards) {
		Checks.checkValidTape("'standards' [Card1 nstan]", standards, true);
		this.standards = standards;
	}

	public void setMat(int mat) {
		this.mat = mat;
	}

	public void setMf(int mf) {
		// mfcov must be one of 31, 33, 34, 35, -33 or 333.
		Checks.checkValidValue("'mf' [Card7 mfcov]", mf, new int[] { 31, 33, 34, 35, -33, 333 });
		this.mf = mf;
	}

	public void setAbsoluteCovariance(boolean absoluteCovariance) {
		this.absoluteCovariance = absoluteCovariance;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setMf32Method(int mf32Method) {
		Checks.checkValidValue("'mf32Method' [Card7 irespr]", mf32Method, new int[] { 0, 1 });
		this.mf32Method = mf32Method;
	}

	public void setMf34LegOrder(int mf34LegOrder) {
		this.mf34LegOrder = mf34LegOrder;
	}

	public void setMf35Ifissp(int mf35ifissp) {
		this.mf35ifissp = mf35ifissp;
	}

	/**
	 * Returned as the EnergiesSet base type; a second call throws, so only one group structure
	 * exists.
	 */
	public EnergiesSet createGroups() {
		if (groups != null) {
			throw new BuildException("Only a single 'groups' element is supported");
		}
		this.groups = new Groups();
		return groups;
	}

	public Weighting createWeighting() {
		if (weighting != null) {
			throw new BuildException("Only a single 'weighting' element is supported");
		}
		this.weighting = new Weighting();
		return weighting;
	}

	/**
	 * Every call appends a new entry, and duplicate numbers are kept.
	 */
	public MT createMt() {
		MT mt = new MT();
		mts.add(mt);
		return mt;
	}
}

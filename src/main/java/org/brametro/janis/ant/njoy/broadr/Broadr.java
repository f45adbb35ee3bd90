/*
 * Builds a text input block headed "broadr" from values set through the setters and from nested
 * temperature elements, which createTemp adds, so all of these must be set before
 * generateNJOYInput is called. generateNJOYInput first resolves the thnmax option, then writes the
 * endf, in and out line, a material line carrying the temperature count, the tolerance line and
 * one line per temperature, and ends with "0/". When mat is not positive, the material numbers
 * come from the tape set instead: the first gets the full block and each later one gets only its
 * number on its own line.
 */
package org.brametro.janis.ant.njoy.broadr;

import java.io.File;
import java.math.BigDecimal;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.ant.njoy.InputLineHelper;
import org.brametro.janis.ant.njoy.NJOYModule;
import org.brametro.janis.ant.njoy.common.TemperaturesSet;
import org.brametro.janis.ant.njoy.common.Value;

public class Broadr implements NJOYModule {
	private int endf;
	
	private int in;
	
	private int out;

	private int mat;

	private BigDecimal errThn;

    private String thnMaxStr;

	private BigDecimal errMax;

	private BigDecimal errInt;
	
	private final TemperaturesSet temperatures = new TemperaturesSet();

	public void setEndf(final int endf) {
		this.endf = endf;
	}

	public void setIn(final int in) {
		this.in = in;
	}

	public void setOut(final int out) {
		this.out = out;
	}

	public void setMat(final int mat) {
		this.mat = mat;
	}

	public void setErrthn(final BigDecimal errthn) {
		this.errThn = errthn;
	}

	public void setThnmax(String thnmaxStr) {
        this.thnMaxStr = thnmaxStr;
    }

	public void setErrmax(final BigDecimal errmax) {
		this.errMax = errmax;
	}

	public void setErrint(final BigDecimal errint) {
		this.errInt = errint;
	}

	public Value createTemp() {
		return temperatures.createValue();
	}
	
	/**
	 * Returns null when thnmax was never set, so the optional parameter is passed on as null. A
	 * value matching "RRR,<default>" (case-insensitive, whole string) reads the tape: with a
	 * resolved range up to 2000 eV, "rrr,5000" gives -2000, and with no resolved range it gives
	 * 5000. Any other text is parsed as a plain number.
	 */
	private BigDecimal getThnMax(File endfTape, String thnMaxStr) {
	    if (thnMaxStr == null) {
	        return null;
	    }
        Pattern pat = Pattern.compile("RRR,(.*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pat.matcher(thnMaxStr);
        if (matcher.matches()) {
            // get RRR in ENDF tape
            BigDecimal maxRRR = ExtractUpperLimitResolvedRange.extractUpperLimitResolvedRange(endfTape);
            if (maxRRR != null) {
                return maxRRR.negate();
            }
            else {
                // The default text is parsed only here, so a non-numeric default throws
                // NumberFormatException only when the tape has no resolved range.
                return new BigDecimal(matcher.group(1));
            }
        }
        else {
            return new BigDecimal(thnMaxStr);
        }
	}
	
	@Override
	public String generateNJOYInput(final File endfTape,
			final SortedSet<Integer> tapeMatNumbers, final SortedSet<Integer> tapeMfNumbers) {

	    final BigDecimal thnMax = getThnMax(endfTape, thnMaxStr);
	    
		StringBuilder sb = new StringBuilder();
		sb.append("broadr").append('\n');
		sb.append(endf).append(' ').append(in).append(' ').append(out).append('\n');
		// A positive mat writes a single block for that material and ignores the tape's material
		// numbers.
		if (mat > 0) {
			sb.append(mat).append(' ').append(temperatures.size())
					.append(" 0 1 0.0").append('\n');
			sb.append(errThn).append(' ');
			InputLineHelper.optionalParams(sb, new String[]{"thnmax", "errmax", "errint"},
                new Object[]{thnMax, errMax, errInt});
			// Temperatures come out in ascending order, whatever order the nested elements were
			// declared in.
			for (final BigDecimal temp : temperatures.getTemperatures()) {
				sb.append(temp).append('\n');
			}

		} else {
			// Counts tape materials so that only the first, which is the smallest because the set
			// is sorted, gets the full block; an empty set writes no material line.
			int iMat = 0;
			for (final Integer tapeMat : tapeMatNumbers) {
				if (iMat == 0) {
					sb.append(tapeMat).append(' ').append(
							temperatures.size()).append(" 0 1 0.0").append(
							'\n');
					sb.append(errThn).append(' ');
					InputLineHelper.optionalParams(sb, new String[]{"thnmax", "errmax", "errint"},
                        new Object[]{thnMax, errMax, errInt});
					for (final BigDecimal temp : temperatures.getTemperatures()) {
						sb.append(temp).append('\n');
					}

				} else {
				    sb.append(tapeMat).append('\n');
				}
				iMat++;
			}
		}		
		// Closes the block on every path, including when no material line was written.
		sb.append("0/").append('\n');
		return sb.toString();
	}

}

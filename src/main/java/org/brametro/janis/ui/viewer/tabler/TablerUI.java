/*
 * Turns the table viewer's sampling inputs into a Sampler and checks that sampler against an x
 * range, reporting bad input as a UserInputException tagged with the id of the field to blame
 * ("lin_step", "log_step", "xmin", "xmax"). samplerChanged validates only the step text itself.
 * checkSampler also needs the range, so it runs once a sampler exists and the range is known.
 * Neither method keeps any state.
 */
package org.brametro.janis.ui.viewer.tabler;

import org.brametro.janis.ui.UserInputException;
import org.brametro.janis.view.table.LinSampler;
import org.brametro.janis.view.table.LogSampler;
import org.brametro.janis.view.table.NullSampler;
import org.brametro.janis.view.table.Sampler;
import org.brametro.janis.view.table.TooManySamplesException;
import org.brametro.math.units.UnitException;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;

public class TablerUI {

	private TablerUI() {
	}

	/**
	 * Builds the sampler for the chosen type: NULL ignores stepStr, LIN parses it as a value with
	 * a unit, and LOG parses it as a whole count per decade; stepStr must not be null for LIN or
	 * LOG.
	 */
	public static Sampler samplerChanged(Sampler.Type xSampler, String stepStr, boolean logEquidistant) throws UserInputException {
		Sampler newSampler;
		switch (xSampler) {
		case NULL:
			newSampler = NullSampler.INSTANCE;
			break;
		case LIN: {
			stepStr = stepStr.trim();
			if (stepStr.length() <= 0) {
				throw new UserInputException("enter a 'step' value", "lin_step");
			}
			Value step;
			try {
				step = ValueFormat.parse(stepStr);
			} catch (NumberFormatException nFE) {
				throw new UserInputException("invalid 'step' value", "lin_step");
			} catch (UnitException uE) {
				throw new UserInputException("'step' value : " + uE.getMessage(), "lin_step");
			}
			// A zero or negative step is refused; for example "0" has sign 0 and fails here.
			if (step.getSign() <= 0) {
				throw new UserInputException("'step' must be positive", "lin_step");
			}
			newSampler = new LinSampler(step);
			break;
		}
		case LOG: {
			stepStr = stepStr.trim();
			if (stepStr.length() <= 0) {
				throw new UserInputException("enter a 'per decade' value", "log_step");
			}
			int perDecade;
			try {
				// Decimal text such as "2.5" fails parseInt and is reported as invalid rather than
				// rounded.
				perDecade = Integer.parseInt(stepStr);
			} catch (NumberFormatException nFE) {
				throw new UserInputException("invalid 'per decade' value", "log_step");
			}
			if (perDecade < 1) {
				throw new UserInputException("'per decade' must be >= 1", "log_step");
			}
			newSampler = new LogSampler(perDecade, logEquidistant);
			break;
		}
		default:
			throw new IllegalStateException("Unexpected sampler type : " + xSampler);
		}
		return newSampler;
	}

	public static void checkSampler(Sampler sampler, ValueRange range) throws UserInputException {
		if (sampler.getType() == Sampler.Type.LIN && (!((LinSampler) sampler).getStep().getUnit()
				.isHomogeneous(range.getMin().getUnit()))) {
			throw new UserInputException("non homogeneous units", "lin_step");
		}
		if (sampler.getType() == Sampler.Type.LOG) {
			// Both bounds are tested together first, so a range like -1..0 flags xmin and xmax at
			// once, while -1..10 flags only xmin in the next check.
			if (range.getMin().getSign() <= 0 && range.getMax().getSign() <= 0) {
				throw new UserInputException("min and max must be > 0", "xmin", "xmax");
			}
			if (range.getMin().getSign() <= 0) {
				throw new UserInputException("min must be > 0", "xmin");
			}
			if (range.getMax().getSign() <= 0) {
				throw new UserInputException("max must be > 0", "xmax");
			}
		}
		if (sampler.getType() != Sampler.Type.NULL) {
			String stepField;
			switch (sampler.getType()) {
			case LIN:
				stepField = "lin_step";
				break;
			case LOG:
				stepField = "log_step";
				break;
			default:
				throw new IllegalStateException("Unexpected sampler type : " + sampler.getType());
			}
			try {
				// Reached only after the unit and LOG bound checks pass; an estimate above
				// Sampler.LIMIT and a TooManySamplesException both give the same message on the
				// step field.
				int estimatedNbSamples = sampler.estimateNumberOfSamples(range);
				if (estimatedNbSamples > Sampler.LIMIT) {
					throw new UserInputException("too many interpolated values", stepField);
				}
			} catch (UnitException uE) {
				throw new UserInputException("non homogeneous units", stepField);
			} catch (TooManySamplesException tmsE) {
				throw new UserInputException("too many interpolated values", stepField);
			}
		}
	}
}

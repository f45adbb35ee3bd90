package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import java.awt.Color;
import java.math.BigDecimal;

import org.brametro.janis.view.decaypath.DecayPathArrow;
import org.brametro.janis.view.decaypath.DecayPathCell;
import org.brametro.tools.ColorToolbox;

/**
 * How cells and arrows are colored: not at all, by decay mode (arrows), by branching ratio
 * (arrows), or by half-life on a continuous or a discrete scale (cells). Legacy numbers 0 to 4
 * are the older stored codes.
 */
public enum DecayPathColorMode {
	NONE(0),
	DECAY(1),
	BRANCHING(2),
	HALF_LIFE_CONTINUOUS(3),
	HALF_LIFE_DISCRETE(4),
	;

	private final int legacy;

	DecayPathColorMode(int legacy) {
		this.legacy = legacy;
	}

	/** The modes a cell can be colored with. */
	public static DecayPathColorMode[] valuesForCells() {
		// DECAY and BRANCHING are arrow-only; getCellColor gives them no fill.
		return new DecayPathColorMode[] { NONE, HALF_LIFE_CONTINUOUS, HALF_LIFE_DISCRETE };
	}

	/** The modes an arrow can be colored with. */
	public static DecayPathColorMode[] valuesForArrows() {
		return new DecayPathColorMode[] { NONE, DECAY, BRANCHING };
	}

	/**
	 * All-digit input is matched as a legacy code, anything else as an enum name. Unknown values
	 * throw IllegalArgumentException.
	 */
	public static DecayPathColorMode valueOfLegacy(String legacy) {
		if (legacy.matches("\\d+")) {
			int legacyInt = Integer.parseInt(legacy);
			for (DecayPathColorMode v : values()) {
				if (v.legacy == legacyInt) {
					return v;
				}
			}
			throw new IllegalArgumentException("Unexpected legacy DecayPathColorMode code : " + legacy);
		} else {
			return valueOf(legacy);
		}
	}

	@Override
	public String toString() {
		switch (this) {
		case NONE:
			return "None";
		case DECAY:
			return "Decay mode";
		case BRANCHING:
			return "Branching";
		case HALF_LIFE_CONTINUOUS:
			return "Half-life (continuous)";
		case HALF_LIFE_DISCRETE:
			return "Half-life (discrete)";
		default:
			return name();
		}
	}

	/**
	 * The fill color of a cell, following the cells color mode of the scheme; null for no fill.
	 */
	public static Color getCellColor(DecayPathScheme scheme, DecayPathCell cell) {
		// Any mode without a case here, NONE or an arrow-only mode, means no fill.
		switch (scheme.getCells().getColorMode()) {
		case HALF_LIFE_CONTINUOUS:
			return halfLifeContinuousColor(scheme.getColorScaleHalfLifeContinuous(), cell);
		case HALF_LIFE_DISCRETE:
			return halfLifeDiscreteColor(scheme.getColorScaleHalfLifeDiscrete(), cell);
		default:
			return null;
		}
	}

	/**
	 * The fill color of an arrow, following the arrows color mode of the scheme; null for no fill.
	 */
	public static Color getArrowColor(DecayPathScheme scheme, DecayPathArrow arrow) {
		switch (scheme.getArrows().getColorMode()) {
		case DECAY:
			// An arrow without a decay mode gets -1, which the decay scale maps to colorUnknown.
			return scheme.getColorScaleDecay().getColor(arrow.getDecayMode() == null ? -1
					: arrow.getDecayMode().getPrimaryDecayType());
		case BRANCHING:
			return scheme.getColorScaleBranching().getColor(arrow.getBranching());
		default:
			return null;
		}
	}

	private static Color halfLifeContinuousColor(DecayPathColorScaleHalfLifeContinuous scale, DecayPathCell cell) {
		// Stability is checked before the half-life, so a stable cell gets colorStable whatever
		// its half-life.
		if (cell.isStable())
			return scale.getColorStable();
		BigDecimal halfLife = cell.getHalfLife();
		if (halfLife == null)
			return scale.getColorUnknown();
		// The half-life is taken as seconds and compared with the limits converted to seconds.
		double t = halfLife.doubleValue();
		double min = scale.getValueMin().doubleValue(org.brametro.math.units.SIUnit.SECOND);
		double max = scale.getValueMax().doubleValue(org.brametro.math.units.SIUnit.SECOND);
		if (t < min)
			return scale.getColorBelowMin();
		if (t > max)
			return scale.getColorAboveMax();
		// Logarithmic position between the limits: min 1 s, max 1000 s and t 31.6 s give k = 1.5 /
		// 3 = 0.5. With min not above 0 or max not above min, k is 0 and colorMin is used.
		double k = (min > 0 && max > min) ? Math.log(t / min) / Math.log(max / min) : 0;
		return ColorToolbox.rgbGradient(0, scale.getColorMin(), 1, scale.getColorMax(), k);
	}

	private static Color halfLifeDiscreteColor(DecayPathColorScaleHalfLifeDiscrete scale, DecayPathCell cell) {
		if (cell.isStable())
			return scale.getColorStable();
		BigDecimal halfLife = cell.getHalfLife();
		if (halfLife == null)
			return scale.getColorUnknown();
		double t = halfLife.doubleValue();
		double[] bounds = DecayPathColorScaleHalfLifeDiscrete.getBounds();
		Color[] colors = scale.getColors();
		int i = 0;
		// i counts the leading bounds not above t. With bounds 60 and 3600, t 30 gives 0, t 60
		// gives 1 and t 7200 gives 2. Any i past the end of the colors takes the last color.
		while (i < bounds.length && t >= bounds[i])
			i++;
		return colors[Math.min(i, colors.length - 1)];
	}
}

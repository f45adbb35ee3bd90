package org.brametro.janis.database.local.endf;

import java.math.BigDecimal;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.janis.database.minimaterials.RadioactiveMiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorMode;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeAbstractBranching;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeAbstractHalfLifeContinuous;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeAbstractHalfLifeDiscrete;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeAbstractParity;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeAbstractSpin;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeAbstractSpinParity;
import org.brametro.janis.format.endf.data.decay.DecayMode;

/**
 * Chart state of the decay data category of an ENDF library, built from a row of
 * endf_matrix_decay (half-life, spin, parity and the three main decay modes of MF8 MT457).
 */
public class ENDFDecayMiniMaterialState extends RadioactiveMiniMaterialState {
	public static final long serialVersionUID = 5350643909130537284L;

	/** Spin given to the states whose spin is not known (ENDF writes -77.777) */
	static final BigDecimal SPIN_UNKNOWN = new BigDecimal("-77.777");

	/**
	 * @param halfLife null for an unknown half-life
	 * @param decayModes null for a stable material
	 */
	public ENDFDecayMiniMaterialState(ChartableMaterialId materialId, int parity, BigDecimal spin, BigDecimal halfLife,
			DecayMode[] decayModes) {
		// A null spin is stored as -77.777, the same value ENDF uses for an unknown spin, so both
		// read the same way later.
		super(materialId, parity, spin != null ? spin : SPIN_UNKNOWN, halfLife, null, null, decayModes);
	}

	/**
	 * State of a material having decay data but no row in endf_matrix_decay: nothing is known.
	 */
	public ENDFDecayMiniMaterialState(ChartableMaterialId materialId) {
		// Parity 0 and the -77.777 spin both count as unknown in getSpinParityValue, which
		// therefore gives NaN for this state.
		this(materialId, 0, null, null, new DecayMode[0]);
	}

	/**
	 * @return the half-life in seconds, infinite for a stable material, NaN when unknown
	 */
	double getHalfLifeValue() {
		// Stability is checked first, so a stable material gives infinity even when its half-life
		// is null.
		if (isStable())
			return Double.POSITIVE_INFINITY;
		return halfLife != null ? halfLife.doubleValue() : Double.NaN;
	}

	/**
	 * @return the spin, negative when unknown
	 */
	double getSpinValue() {
		double value = spin != null ? spin.doubleValue() : -1;
		// Every negative spin, the -77.777 marker included, collapses to -1. For example, -77.777
		// gives -1 and 2.5 gives 2.5.
		return value < 0 ? -1 : value;
	}

	/**
	 * @return the spin signed by the parity, NaN when either is unknown
	 */
	double getSpinParityValue() {
		double value = getSpinValue();
		// Parity 0 and Integer.MIN_VALUE both mean unknown. For example, spin 1.5 with parity -1
		// gives -1.5, and with parity 0 gives NaN.
		if (value < 0 || parity == 0 || parity == Integer.MIN_VALUE)
			return Double.NaN;
		return parity > 0 ? value : -value;
	}

	/**
	 * @return the color modes of the decay charts of ENDF libraries, new ones at each call since
	 *         the user may change their colors
	 */
	public static ColorMode[] createColorModes() {
		// The array order sets the order in which the modes are offered.
		return new ColorMode[] { new HalfLifeDiscrete(), new HalfLifeContinuous(), new Branching(), new Spin(),
				new Parity(), new SpinParity() };
	}

	private static ENDFDecayMiniMaterialState cast(MiniMaterialState state) {
		// Gives null for any other state type; each color mode then returns its own fallback
		// value.
		return state instanceof ENDFDecayMiniMaterialState ? (ENDFDecayMiniMaterialState) state : null;
	}

	public static class HalfLifeDiscrete extends ColorModeAbstractHalfLifeDiscrete {
		public static final long serialVersionUID = 5350643909130537284L;

		public HalfLifeDiscrete() {
			super("Stable or T >= 1Gy");
		}

		@Override
		public boolean support(MiniMaterialState miniMatState) {
			return miniMatState instanceof ENDFDecayMiniMaterialState;
		}

		@Override
		protected double getHalfLife(MiniMaterialState miniMatState) {
			ENDFDecayMiniMaterialState state = cast(miniMatState);
			return state != null ? state.getHalfLifeValue() : Double.NaN;
		}
	}

	public static class HalfLifeContinuous extends ColorModeAbstractHalfLifeContinuous {
		public static final long serialVersionUID = 5350643909130537284L;

		@Override
		public boolean support(MiniMaterialState miniMatState) {
			return miniMatState instanceof ENDFDecayMiniMaterialState;
		}

		@Override
		protected double getHalfLife(MiniMaterialState miniMatState) {
			ENDFDecayMiniMaterialState state = cast(miniMatState);
			return state != null ? state.getHalfLifeValue() : Double.NaN;
		}
	}

	public static class Branching extends ColorModeAbstractBranching {
		public static final long serialVersionUID = 5350643909130537284L;

		@Override
		public boolean support(MiniMaterialState miniMatState) {
			return miniMatState instanceof ENDFDecayMiniMaterialState;
		}

		@Override
		protected int getBranching(MiniMaterialState miniMatState) {
			ENDFDecayMiniMaterialState state = cast(miniMatState);
			return state != null ? state.getMainDecayType() : 10;
		}
	}

	public static class Spin extends ColorModeAbstractSpin {
		public static final long serialVersionUID = 5350643909130537284L;

		@Override
		public boolean support(MiniMaterialState miniMatState) {
			return miniMatState instanceof ENDFDecayMiniMaterialState;
		}

		@Override
		protected double getSpin(MiniMaterialState miniMatState) {
			ENDFDecayMiniMaterialState state = cast(miniMatState);
			return state != null ? state.getSpinValue() : -1;
		}
	}

	public static class Parity extends ColorModeAbstractParity {
		public static final long serialVersionUID = 5350643909130537284L;

		@Override
		public boolean support(MiniMaterialState miniMatState) {
			return miniMatState instanceof ENDFDecayMiniMaterialState;
		}

		@Override
		protected int getParity(MiniMaterialState miniMatState) {
			ENDFDecayMiniMaterialState state = cast(miniMatState);
			// Integer.MIN_VALUE is reported as 0, the same value as an unknown parity.
			if (state == null || state.getParity() == Integer.MIN_VALUE)
				return 0;
			return state.getParity();
		}
	}

	public static class SpinParity extends ColorModeAbstractSpinParity {
		public static final long serialVersionUID = 5350643909130537284L;

		@Override
		public boolean support(MiniMaterialState miniMatState) {
			return miniMatState instanceof ENDFDecayMiniMaterialState;
		}

		@Override
		protected double getSpinParity(MiniMaterialState miniMatState) {
			ENDFDecayMiniMaterialState state = cast(miniMatState);
			return state != null ? state.getSpinParityValue() : Double.NaN;
		}
	}
}

/*
 * Base chart state for decay data, holding spin, parity, half-life, excitation energy and decay
 * modes as BigDecimal values plus a stable flag. Each constructor decides the stable flag and
 * leaves decayModes non-null, so later code never has to check it for null. getChartStrings
 * formats a fixed three-line label, and getMainDecayType reports the type of the highest-branching
 * mode. Subclasses choose which constructor to use.
 */
package org.brametro.janis.database.minimaterials;

import java.math.BigDecimal;
import java.util.Arrays;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.format.endf.data.decay.DecayMode;
import org.brametro.janis.format.endf.data.decay.DecayToolbox;
import org.brametro.tools.TimeToolbox;

/**
 * Chart state of a radioactive material, with its decay modes.
 *
 * @see NubaseMiniMaterialState
 */
public abstract class RadioactiveMiniMaterialState extends MiniMaterialState {
	/**
	 * Serial UID
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	protected BigDecimal M;

	protected BigDecimal eEx;

	/**
	 * The different decays modes of the current ID, sorted by decreasing branching.
	 */
	protected DecayMode[] decayModes;

	protected BigDecimal spin;

	protected int parity;

	protected BigDecimal halfLife;
	
	protected boolean isStable;

	/**
	 * For states without half-life data: always marked stable with no decay modes. Only data
	 * availability comes from the caller.
	 */
	protected RadioactiveMiniMaterialState(final ChartableMaterialId materialId,
	final int parity,
	final BigDecimal spin,
	final boolean dataAvailable
	) {
		super(materialId, dataAvailable);
		this.parity = parity;
		this.spin = spin;
		halfLife = null;
		eEx = null;
		M = null;
		decayModes = new DecayMode[0];
		isStable=true;
	}
	
	/**
	 * A null decayModes array means stable. Otherwise the modes are copied and then sorted, so the
	 * caller's array keeps its order and index 0 holds the largest branching. A non-null empty
	 * array gives an unstable state with no modes, which getMainDecayType reports as 10.
	 */
	public RadioactiveMiniMaterialState(final ChartableMaterialId materialId,
	final int parity,
	final BigDecimal spin,
	final BigDecimal halfLife,
	final BigDecimal M,
	final BigDecimal eEx,
	final DecayMode[] decayModes
	) {
		super(materialId, true);
		this.parity = parity;
		this.spin = spin;
		this.halfLife = halfLife;
		this.eEx = eEx;
		this.M = M;
		if (decayModes==null) {
			isStable=true;
			this.decayModes=new DecayMode[0];
		} else {
			isStable=false;
			this.decayModes=new DecayMode[decayModes.length];
			System.arraycopy(decayModes, 0, this.decayModes, 0,decayModes.length);
			Arrays.sort(this.decayModes, DecayMode.ComparatorDecreasingBranching.getInstance());
		}
	}
	
	/**
	 * Shares the source's already-sorted decayModes array instead of copying it. A null source
	 * gives an unknown state: not stable, no modes, parity Integer.MIN_VALUE, and all BigDecimal
	 * fields null.
	 */
	protected RadioactiveMiniMaterialState(final ChartableMaterialId materialId,
	final RadioactiveMiniMaterialState radio
	) {
		super(materialId, true);
		if (radio!=null) {
			this.parity = radio.parity;
			this.spin = radio.spin;
			this.halfLife = radio.halfLife;
			this.eEx = radio.eEx;
			this.M = radio.M;
			this.decayModes=radio.decayModes;
			this.isStable=radio.isStable;
		} else {
			this.parity = Integer.MIN_VALUE;
			this.spin = null;
			this.halfLife = null;
			this.eEx = null;
			this.M = null;
			this.decayModes = new DecayMode[0];
			this.isStable=false;			
		}
	}
	
	@Override
	public String[] getChartStrings() {
		// Always three entries; unused entries stay "" rather than null.
		final String[] result = new String[3];

		if (isStable) {
			result[0]="Stable";
			result[1]=DecayToolbox.getFormattedSpinParityShort(spin, parity);
			result[2]="";
		} else {
			for (int j=0;j<3;j++) {
				result[j]="";
			}
			// Index of the next label line to fill.
			int i=0;
			
			final StringBuilder sbHlSp = new StringBuilder();
			if (halfLife != null) {
				sbHlSp.append(TimeToolbox.getFormattedTimeShort(halfLife.doubleValue()));
				sbHlSp.append(' ');
			}
			sbHlSp.append(DecayToolbox.getFormattedSpinParityShort(spin, parity));
			result[i++]=sbHlSp.toString();
			if (decayModes.length>0) {
				// A lone mode's branching ratio is hidden only when it equals exactly one.
				// compareTo is used, so a value of 1.00 also counts. For example, one mode at 1
				// shows just its symbol, while two modes show both ratios.
				final boolean displayBranchingMode0 = ((decayModes.length>1) || (decayModes[0].getBR().compareTo(BigDecimal.ONE)!=0));
				result[i]=decayModes[0].getSymbol() + (displayBranchingMode0 ? " "+decayModes[0].getFormattedBranchingRatio() :"");
				if (decayModes.length>1) {
					i++;
					result[i]=decayModes[1].getSymbol() + " "+decayModes[1].getFormattedBranchingRatio();
				}
				// With three or more modes, i is 2 at this point, so "..." is added to the second
				// mode's line.
				if (decayModes.length>2) {
					result[i]=result[i]+"...";
				}
			}
		}
		return result;
	}
	
	public BigDecimal getEEx() {
		return eEx;
	}

	public BigDecimal getHalfLife() {
		return halfLife;
	}

	public BigDecimal getM() {
		return M;
	}

	public int getParity() {
		return parity;
	}


	public BigDecimal getSpin() {
		return spin;
	}

	public boolean isStable() {
		return isStable;
	}

	/**
	 * 20 if stable, 10 if unstable with no modes, otherwise the primary type of the mode sorted
	 * first.
	 */
	public int getMainDecayType() {
		if (isStable) {
			return 20;
		}
		if (decayModes.length<1) {
			return 10;
		}
		return decayModes[0].getPrimaryDecayType();
		
	}
}

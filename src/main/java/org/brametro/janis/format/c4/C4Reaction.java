package org.brametro.janis.format.c4;

import org.brametro.tools.StringToolbox;

/**
 * The reaction of a C4 data set, as the first 22 columns of its C4 lines give it: projectile ZA,
 * target ZA and state, MF, MT, product state, EXFOR status and a blank centre-of-mass flag.
 */
public class C4Reaction {

	private int projectile;
	private int target;
	private char targetState=' ';
	private int mf;
	private int mt;
	/**
	 * -1 until setProduct is called; getProduct hands it back unchanged, so -1 is the value
	 * callers test for "no product".
	 */
	private int product=-1;
	/**
	 * Blank means the ground state; toC4BeginString writes this char as-is in one column, so any
	 * state must be a single char.
	 */
	private char productState=' ';
	private char exforStatus=' ';

	public int getProjectile() {
		return projectile;
	}

	public void setProjectile(int projectile) {
		this.projectile=projectile;
	}

	public void setTarget(int target) {
		this.target=target;
	}

	public void setTargetState(char targetState) {
		this.targetState=targetState;
	}

	public int getMf() {
		return mf;
	}

	public void setMf(int mf) {
		this.mf=mf;
	}

	public int getMt() {
		return mt;
	}

	public void setMt(int mt) {
		this.mt=mt;
	}

	/**
	 * @return the product ZA, -1 when the reaction gives none
	 */
	public int getProduct() {
		return product;
	}

	public void setProduct(int product) {
		this.product=product;
	}

	public void setProductState(char productState) {
		this.productState=productState;
	}

	/**
	 * @return the product state as a number: 0 for the ground state (blank), 1 for 'M', else the
	 *         digit
	 */
	public int getProductStateInt() {
		switch(productState){
		case ' ' : return 0;
		case 'M' : return 1;
		default :
			// Digits map to their own value, so '0' and a blank both give 0; any other letter than
			// 'M' throws rather than guessing.
			if(productState>='0'&&productState<='9')return productState-'0';
			throw new IllegalStateException("Unexpected product state ["+productState+"]");
		}
	}

	public void setExforStatus(char exforStatus) {
		this.exforStatus=exforStatus;
	}

	/**
	 * @return the target ZA followed by its state when it is not the ground state, e.g. "95242M"
	 */
	public String getTargetForDatasetHeader() {
		// The ground state adds nothing, e.g. target 95242 gives "95242", not "95242 ".
		return targetState==' '?Integer.toString(target):Integer.toString(target)+targetState;
	}

	/**
	 * Columns 1-22 of the C4 lines: projectile ZA (I5), target ZA (I6), target state, MF (I3), MT
	 * (I4), product state, EXFOR status, centre-of-mass flag (blank).
	 */
	public String toC4BeginString() {
		StringBuilder sb=new StringBuilder();
		// Widths 5+6+1+3+4+1+1+1 make the 22 columns that come before the values of each C4 line.
		sb.append(StringToolbox.rightJustisfy(projectile,5,' '));
		sb.append(StringToolbox.rightJustisfy(target,6,' '));
		sb.append(targetState);
		sb.append(StringToolbox.rightJustisfy(mf,3,' '));
		sb.append(StringToolbox.rightJustisfy(mt,4,' '));
		sb.append(productState);
		sb.append(exforStatus);
		// The centre-of-mass flag is always written blank.
		sb.append(' ');
		return sb.toString();
	}

	@Override
	public String toString() {
		return "["+toC4BeginString()+"]";
	}
}

/*
 * Mutable set of seven GENDF reference values (MAT, MF, MT, Z, A, State, TEMP), each null until
 * set. These refs are attached to logged exceptions to show where in a tape something happened.
 * clone copies every field, while toString prints only some of them.
 */
package org.brametro.janis.format.gendf;

import java.math.BigDecimal;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.FormatRefsVisitor;

public final class GENDF_Refs extends FormatRefs {
	
	private java.lang.Integer MAT = null;
	private java.lang.Integer MF = null;
	private java.lang.Integer MT = null;
	private java.lang.Integer Z = null;
	private java.lang.Integer A = null;
	private java.lang.Integer State = null;
	private java.math.BigDecimal TEMP = null;

	@Override
	public void accept(FormatRefsVisitor visitor) {
		visitor.visitGENDF(this);
	}

	@Override
	public GENDF_Refs clone() {
		GENDF_Refs result = new GENDF_Refs();
		result.A = A;
		result.MAT = MAT;
		result.MF = MF;
		result.MT = MT;
		result.State = State;
		result.Z = Z;
		result.TEMP = TEMP;
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (MAT!=null) 
			sb.append(",MAT=").append(MAT);
		if (MF!= null)
			sb.append(",MF=").append(MF);
		if (MT!=null)
			sb.append(",MT=").append(MT);
		if (TEMP != null){
			sb.append(",TEMP=").append(TEMP);
		}
		if (sb.length() <= 0) {
			return "<empty>";
		}
		else {
			// Each appended part starts with a comma, so the leading one is stripped.
			if (sb.charAt(0)==',') {
				return sb.substring(1);
			}
			else {
				return sb.toString();
			}
		}
	}

	//
	// GETTERS
	//
	
	public java.lang.Integer getA() {
		return A;
	}

	public java.lang.Integer getMAT() {
		return MAT;
	}

	public java.lang.Integer getMF() {
		return MF;
	}

	public java.lang.Integer getMT() {
		return MT;
	}

	public java.lang.Integer getState() {
		return State;
	}

	public java.lang.Integer getZ() {
		return Z;
	}
	
	public java.math.BigDecimal getTEMP() {
		return TEMP;
	}

	//
	// SETTERS
	//
	
	public void setA(int newA) {
		A = newA;
	}

	public void setMAT(int newMAT) {
		MAT = newMAT;
	}

	public void setMF(int newMF) {
		MF = newMF;
	}

	public void setMT(int newMT) {
		MT = newMT;
	}

	public void setState(int newState) {
		State = newState;
	}

	public void setZ(int newZ) {
		Z = newZ;
	}
	
	public void setTEMP(java.math.BigDecimal newTEMP) {
		TEMP = newTEMP;
	}
}

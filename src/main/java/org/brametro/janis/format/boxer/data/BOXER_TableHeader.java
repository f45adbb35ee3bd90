/*
 * Holds the fields of one BOXER header card as plain mutable properties, which the reader fills
 * through setters and the table code reads back through getters. checkContinuation compares a
 * continuation page's header with the first page's, rejecting a page that names another table or
 * another shape. BOXER_Table reads nbRows, nbCols and symetricFlag to lay the expanded values out
 * as a matrix. toString gives the type, reactions and shape, and BOXER_Table puts it in its error
 * messages.
 */
package org.brametro.janis.format.boxer.data;

import java.io.Serializable;

import org.brametro.janis.format.boxer.BOXER_Exception;

/**
 * Header card of a BOXER table (or of a continuation page of it): table type, library and
 * description, the two reactions (MAT/MT and MAT1/MT1), the number and format of the values and of
 * the controls, and the shape of the table.
 */
public class BOXER_TableHeader implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private int ITYPE;
	private String HLIBID;
	private String HDESCR;
	private int MAT;
	private int MT;
	private int MAT1;
	private int MT1;
	private int nbValues;
	private int valuesFormatCode;
	private int nbControls;
	private int controlsFormatCode;
	private boolean lastTablePage;
	/**
	 * With symetricFlag set, BOXER_Table expects nbRows*(nbRows+1)/2 values, for example 10 for 4
	 * rows; otherwise it expects nbRows*nbCols.
	 */
	private int nbRows;
	private int nbCols;
	private boolean symetricFlag;

	/**
	 * A continuation page must be of the same table: same type, reactions and shape.
	 * 
	 * @throws BOXER_Exception if the page header differs from this header
	 */
	public void checkContinuation(BOXER_TableHeader page) throws BOXER_Exception {
		// Identity is checked before shape, so a page of another reaction is reported as such even
		// if its shape also differs.
		if (page.ITYPE != ITYPE || page.MAT != MAT || page.MT != MT || page.MAT1 != MAT1 || page.MT1 != MT1) {
			throw new BOXER_Exception("Continuation page of another table", "ITYPE=" + page.ITYPE + " MAT=" + page.MAT
					+ " MT=" + page.MT + " MAT1=" + page.MAT1 + " MT1=" + page.MT1);
		}
		// The counts, format codes, last-page flag and the two texts are never compared, so they
		// may differ from page to page.
		if (page.nbRows != nbRows || page.nbCols != nbCols || page.symetricFlag != symetricFlag) {
			// The message shows the row and column counts only, although a symmetry mismatch also
			// leads here.
			throw new BOXER_Exception("Continuation page with another shape", "NROW=" + page.nbRows + " NCOL=" + page.nbCols);
		}
	}

	public int getITYPE() {
		return ITYPE;
	}

	public void setITYPE(int ITYPE) {
		this.ITYPE = ITYPE;
	}

	public String getHLIBID() {
		return HLIBID;
	}

	public void setHLIBID(String HLIBID) {
		this.HLIBID = HLIBID;
	}

	public String getHDESCR() {
		return HDESCR;
	}

	public void setHDESCR(String HDESCR) {
		this.HDESCR = HDESCR;
	}

	public int getMAT() {
		return MAT;
	}

	public void setMAT(int MAT) {
		this.MAT = MAT;
	}

	public int getMT() {
		return MT;
	}

	public void setMT(int MT) {
		this.MT = MT;
	}

	public int getMAT1() {
		return MAT1;
	}

	public void setMAT1(int MAT1) {
		this.MAT1 = MAT1;
	}

	public int getMT1() {
		return MT1;
	}

	public void setMT1(int MT1) {
		this.MT1 = MT1;
	}

	public int getNbValues() {
		return nbValues;
	}

	public void setNbValues(int nbValues) {
		this.nbValues = nbValues;
	}

	public int getValuesFormatCode() {
		return valuesFormatCode;
	}

	public void setValuesFormatCode(int valuesFormatCode) {
		this.valuesFormatCode = valuesFormatCode;
	}

	public int getNbControls() {
		return nbControls;
	}

	public void setNbControls(int nbControls) {
		this.nbControls = nbControls;
	}

	public int getControlsFormatCode() {
		return controlsFormatCode;
	}

	public void setControlsFormatCode(int controlsFormatCode) {
		this.controlsFormatCode = controlsFormatCode;
	}

	public boolean isLastTablePage() {
		return lastTablePage;
	}

	public void setLastTablePage(boolean lastTablePage) {
		this.lastTablePage = lastTablePage;
	}

	public int getNbRows() {
		return nbRows;
	}

	public void setNbRows(int nbRows) {
		this.nbRows = nbRows;
	}

	public int getNbCols() {
		return nbCols;
	}

	public void setNbCols(int nbCols) {
		this.nbCols = nbCols;
	}

	public boolean isSymetricFlag() {
		return symetricFlag;
	}

	public void setSymetricFlag(boolean symetricFlag) {
		this.symetricFlag = symetricFlag;
	}

	@Override
	public String toString() {
		// Leaves out the library, description, counts and formats; only type, reactions and shape
		// are shown.
		return "ITYPE=" + ITYPE + " MAT=" + MAT + " MT=" + MT + " MAT1=" + MAT1 + " MT1=" + MT1 + " NROW=" + nbRows
				+ " NCOL=" + nbCols;
	}
}

/*
 * Node for one BOXER matrix table, keyed by the four header numbers MAT, MT, MAT1 and MT1. The
 * constructor builds the id and two axes from the header, then adds correlation, covariance and
 * relative covariance children. Each child is given this node, through which it can reach the
 * table, the axes and the size. Matrix ids sort after the cross section and relative standard
 * deviation ids, and among themselves by the four numbers in turn.
 */
package org.brametro.janis.format.boxer.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.db.JanisId;

public class BOXER_Matrices extends DataNode {
	public static final long serialVersionUID=5350643909130537284L;

	public static class Id extends DataNodeId {
		public static final long serialVersionUID=5350643909130537284L;

		private final int MAT;
		private final int MT;
		private final int MAT1;
		private final int MT1;

		public Id(int MAT, int MT, int MAT1, int MT1) {
			this.MAT = MAT;
			this.MT = MT;
			this.MAT1 = MAT1;
			this.MT1 = MT1;
		}

		public int getMAT() {
			return MAT;
		}

		public int getMT() {
			return MT;
		}

		public int getMAT1() {
			return MAT1;
		}

		public int getMT1() {
			return MT1;
		}

		@Override
		public boolean equals(Object o) {
			if (o==this) return true;
			if (!(o instanceof Id)) return false;
			Id oId=(Id)o;
			return MAT==oId.MAT&&MT==oId.MT&&MAT1==oId.MAT1&&MT1==oId.MT1;
		}

		@Override
		public int hashCode() {
			// Base-47 polynomial of the four fields. For example, (1,2,3,4) gives
			// ((1*47+2)*47+3)*47+4 = 108386.
			int result=MAT;
			result=47*result+MT;
			result=47*result+MAT1;
			result=47*result+MT1;
			return result;
		}

		@Override
		public int compareTo(JanisId o) {
			// Counterpart of the -1 returned by BOXER_CrossSection.Id and BOXER_RelStdDev.Id,
			// which keeps the ordering symmetric.
			if (BOXER_CrossSection.ID.equals(o)) return 1;
			if (BOXER_RelStdDev.ID.equals(o)) return 1;
			if (o instanceof Id) return compareToSameType((Id)o);
			return super.compareTo(o);
		}

		/**
		 * Compares the four numbers in order, and the first difference decides. For example,
		 * (9228,18,9228,102) sorts before (9228,102,9228,18) because 18 < 102.
		 */
		private int compareToSameType(Id oId) {
			if (MAT<oId.MAT) return -1;
			if (MAT>oId.MAT) return 1;
			if (MT<oId.MT) return -1;
			if (MT>oId.MT) return 1;
			if (MAT1<oId.MAT1) return -1;
			if (MAT1>oId.MAT1) return 1;
			if (MT1<oId.MT1) return -1;
			if (MT1>oId.MT1) return 1;
			return 0;
		}

		@Override
		public String toString() {
			// When both sides share MAT it is left out. For example, (9228,18,9228,102) shows as
			// "MT18 / MT102".
			if (MAT1!=MAT) {
				return "MAT"+MAT+" MT"+MT+" / MAT"+MAT1+" MT"+MT1;
			} else {
				return "MT"+MT+" / MT"+MT1;
			}
		}

		@Override
		public String code() {
			// Produces, for example, "boxer_matrix(9228,18/9228,102)", which decode parses back
			// into an equal Id.
			StringBuilder sb=new StringBuilder();
			sb.append("boxer_matrix(");
			sb.append(MAT).append(',');
			sb.append(MT);
			sb.append('/');
			sb.append(MAT1).append(',');
			sb.append(MT1);
			sb.append(')');
			return sb.toString();
		}

		public static DataId decode(String text) {
			// Only unsigned digit groups match. Anything else returns null, and a number too large
			// for an int makes parseInt throw NumberFormatException.
			Pattern pat=Pattern.compile("boxer_matrix\\((\\d+),(\\d+)/(\\d+),(\\d+)\\)");
			Matcher mat=pat.matcher(text);
			if (mat.matches()) {
				int mat0=Integer.parseInt(mat.group(1));
				int mt0=Integer.parseInt(mat.group(2));
				int mat1=Integer.parseInt(mat.group(3));
				int mt1=Integer.parseInt(mat.group(4));
				return new Id(mat0,mt0,mat1,mt1);
			}
			return null;
		}

	}

	private final BOXER_Table boxerTable;
	private final BOXER_MatrixAxis xAxis;
	private final BOXER_MatrixAxis yAxis;

	public BOXER_Matrices(BOXER_Table boxerTable) {
		super(new Id(boxerTable.getHeader().getMAT(),boxerTable.getHeader().getMT(),boxerTable.getHeader().getMAT1(),boxerTable.getHeader().getMT1()));
		this.boxerTable=boxerTable;
		// Columns (x) follow MAT1/MT1 and rows (y) follow MAT/MT.
		xAxis=new BOXER_MatrixAxis(boxerTable.getHeader().getMAT1(),boxerTable.getHeader().getMT1());
		yAxis=new BOXER_MatrixAxis(boxerTable.getHeader().getMAT(),boxerTable.getHeader().getMT());

		// The children are added last, after boxerTable and both axes are assigned, because each
		// one receives this node.
		addData(new BOXER_MatrixCorr(this));
		addData(new BOXER_MatrixCov(this));
		addData(new BOXER_MatrixRelCov(this));
	}

	public BOXER_MatrixAxis getXAxis() {
		return xAxis;
	}

	public BOXER_MatrixAxis getYAxis() {
		return yAxis;
	}

	public BOXER_Table getBoxerTable() {
		return boxerTable;
	}
	
	/**
	 * The size is the header's column count.
	 */
	public int getSize() {
		return boxerTable.getHeader().getNbCols();
	}
}

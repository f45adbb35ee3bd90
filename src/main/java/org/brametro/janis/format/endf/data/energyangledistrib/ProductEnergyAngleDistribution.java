/*
 * Groups the data that belongs to one reaction product: a node keyed by the nested Id, which names
 * the product by its ZAP value, its LIP flag and an index that tells apart repeated entries for
 * the same product. The constructor stores the product yield as a child, and the two setters add
 * the continuous and discrete distribution parts to the same node. The Id also produces a readable
 * label through toString and a short text key through code, which decode parses back into an Id;
 * both text forms give pions, photons, neutrons and protons special names. Getters read the yield
 * back by its fixed data id and take ZAP and LIP from the node's Id.
 */
package org.brametro.janis.format.endf.data.energyangledistrib;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * Contains things that depend from the product (ZAP, LIP) and its yield.
 */
public class ProductEnergyAngleDistribution extends DataNode {
	// SERIALVERSIONUID
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Identity of one product within its parent node; two Ids are equal only when ZAP compares
	 * numerically equal and LIP and index match.
	 */
	public static class Id extends DataNodeId {
		// SERIALVERSIONUID
		public static final long serialVersionUID = 5350643909130537284L;

		/* Represents pi+ */
		public static final BigDecimal ZAP_PI_PLUS_JENDLHE = new BigDecimal("1000.670");
		/* Represents pi- */
		public static final BigDecimal ZAP_PI_MINUS_JENDLHE = new BigDecimal("-1000.670");
		/* Represents pi0 */
		public static final BigDecimal ZAP_PI_ZERO_JENDLHE = new BigDecimal("0.6666670");
		
		/**
		 * Kept as a BigDecimal because the pion codes listed above carry fractional or negative
		 * values that an int could not hold.
		 */
		private final BigDecimal ZAP;
		private final int LIP;
		/**
		 * Zero for the first entry of a given ZAP and LIP pair; toString and code print it only
		 * when it is above zero.
		 */
		private final int index;

		public Id(final BigDecimal ZAP, final int LIP, final int index) {
			super();
			this.ZAP = canonicalBigDecimal(ZAP);
			this.LIP = LIP;
			this.index = index;
		}

		@Override
		public boolean equals(final Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof Id)) {
				return false;
			}
			final Id oId = (Id) o;
			// compareTo rather than equals, so a ZAP of 1001 and one of 1001.0 match despite their
			// different scales.
			if (this.ZAP.compareTo(oId.ZAP) != 0) {
				return false;
			}
			if (this.LIP != oId.LIP) {
				return false;
			}
			if (this.index != oId.index) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int result = this.ZAP.hashCode();
			result = 37 * result + this.LIP;
			result = 37 * result + this.index;
			return result;
		}

		/**
		 * Sorts by numeric ZAP, then LIP, then index, so entries for the same product sit together
		 * in order; any other kind of id is left to the parent ordering.
		 */
		@Override
		public int compareTo(final JanisId o) {
			if (!(o instanceof Id)) {
				return super.compareTo(o);
			}
			final Id oId = (Id) o;
			int r = this.ZAP.compareTo(oId.ZAP);
			if (r != 0) {
				return r;
			}
			if (this.LIP < oId.LIP) {
				return -1;
			}
			if (this.LIP > oId.LIP) {
				return 1;
			}
			if (this.index < oId.index) {
				return -1;
			}
			if (this.index > oId.index) {
				return 1;
			}
			return 0;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Product ");
			// The three pion codes are checked first because they are not whole numbers and would
			// fail the exact int conversion below.
			if (this.ZAP.compareTo(ZAP_PI_PLUS_JENDLHE) == 0) {
				sb.append("pi+");
			}
			else if (this.ZAP.compareTo(ZAP_PI_MINUS_JENDLHE) == 0) {
				sb.append("pi-");
			}
			else if (this.ZAP.compareTo(ZAP_PI_ZERO_JENDLHE) == 0) {
				sb.append("pi0");
			}
			else {
				try {
					// Throws ArithmeticException when ZAP has a nonzero fractional part or lies
					// outside the int range, for example 1001.5, which leads to the raw
					// "(ZAP=1001.5, LIP=0)" label.
					int ZAPi = this.ZAP.intValueExact();
					if (ZAPi == 0 && this.LIP == 0) {
						sb.append("Photon");
					}
					else if (ZAPi == 1 && this.LIP == 0) {
						sb.append("Neutron");
					}
					else if (ZAPi == 1001 && this.LIP == 0) {
						sb.append("Proton");
					}
					else {
						// Any other whole ZAP is turned into a material id from Z and A together
						// with LIP as the level, for example 26056 with LIP 0.
						sb.append(ENDF_DatabaseIdConverter.ZA2MaterialId(ZAPi, this.LIP));
					}
				}
				catch (ENDF_Exception e) {
					sb.append("(ZAP=").append(this.ZAP).append(", LIP=").append(this.LIP).append(')');
				}
				catch (ArithmeticException e) {
					sb.append("(ZAP=").append(this.ZAP).append(", LIP=").append(this.LIP).append(')');
				}
			}
			// The label counts from one while the stored index counts from zero, so index 1 is
			// shown as "#2".
			if (this.index > 0) {
				sb.append(" #").append(this.index + 1);
			}
			return sb.toString();
		}

		/**
		 * Builds the text key read by decode, for example "product(n)", "product(pi+,2)", or
		 * "product(1001.5,0)" when conversion fails; the raw index is written here so that decode
		 * reads back the same value.
		 */
		@Override
		public String code() {
			final StringBuilder sb = new StringBuilder();
			sb.append("product(");
			if (this.ZAP.compareTo(ZAP_PI_PLUS_JENDLHE) == 0) {
				sb.append("pi+");
			}
			else if (this.ZAP.compareTo(ZAP_PI_MINUS_JENDLHE) == 0) {
				sb.append("pi-");
			}
			else if (this.ZAP.compareTo(ZAP_PI_ZERO_JENDLHE) == 0) {
				sb.append("pi0");
			}
			else {
				try {
					int ZAPi = this.ZAP.intValueExact();
					if (ZAPi == 0 && this.LIP == 0) {
						sb.append("photon");
					}
					else if (ZAPi == 1 && this.LIP == 0) {
						sb.append('n');
					}
					else if (ZAPi == 1001 && this.LIP == 0) {
						sb.append('p');
					}
					else {
						final ChartableMaterialId prodId = ENDF_DatabaseIdConverter.ZA2MaterialId(ZAPi, this.LIP);
						sb.append(prodId.code());
					}
				}
				catch (ENDF_Exception e) {
					sb.append(this.ZAP).append(',').append(this.LIP);
				}
				catch (ArithmeticException e) {
					sb.append(this.ZAP).append(',').append(this.LIP);
				}
			}
			if (this.index > 0) {
				sb.append(',').append(this.index);
			}
			sb.append(')');
			return sb.toString();
		}

		/**
		 * Returns null when the text fits neither form, or when the product names a material that
		 * is not an isotope.
		 */
		public static DataId decode(final String str) {
			// First tries the numeric form "product(ZAP,LIP[,index])"; the third group is either
			// empty or a comma followed by digits, so substring(1) below drops that comma.
			final Pattern patZapLip = Pattern.compile("product\\(([0-9.]+),([0-9]+)(|,[0-9]+)\\)");
			final Matcher matZapLip = patZapLip.matcher(str);
			if (matZapLip.matches()) {
				final BigDecimal zap = new BigDecimal(matZapLip.group(1));
				final int lip = Integer.parseInt(matZapLip.group(2));
				final String indexStr = matZapLip.group(3);
				int index = 0;
				if (!indexStr.isEmpty()) {
					index = Integer.parseInt(indexStr.substring(1));
				}
				return new Id(zap, lip, index);
			}
			// Falls back to a name form in which the product part contains no comma, such as
			// "product(photon,1)" or a material code.
			final Pattern pat = Pattern.compile("product\\(([^,]+)(|,[0-9]+)\\)");
			final Matcher mat = pat.matcher(str);
			if (mat.matches()) {
				final String prodStr = mat.group(1);
				final String indexStr = mat.group(2);
				int index = 0;
				if (!indexStr.isEmpty()) {
					index = Integer.parseInt(indexStr.substring(1));
				}
				// Names are matched ignoring case and are given the same ZAP and LIP values that
				// code() tests for, so a key written by code() maps back to an equal Id.
				if ("pi+".equalsIgnoreCase(prodStr)) {
					return new Id(ZAP_PI_PLUS_JENDLHE, 0, index); // Pi+
				}
				if ("pi-".equalsIgnoreCase(prodStr)) {
					return new Id(ZAP_PI_MINUS_JENDLHE, 0, index);// Pi-
				}
				if ("pi0".equalsIgnoreCase(prodStr)) {
					return new Id(ZAP_PI_ZERO_JENDLHE, 0, index);// Pi0
				}
				if ("photon".equalsIgnoreCase(prodStr)) {
					return new Id(BigDecimal.ZERO, 0, index); // Photon
				}
				if ("n".equalsIgnoreCase(prodStr)) {
					return new Id(BigDecimal.ONE, 0, index); // n
				}
				if ("p".equalsIgnoreCase(prodStr)) {
					return new Id(new BigDecimal(1001), 0, index); // p
				}
				// TODO : make cleaner version
				try {
					MaterialId prodId = MaterialId.decode(prodStr);
					if (!(prodId instanceof IsotopeMaterialId)) {
						return null;
					}
					IsotopeMaterialId isoId = (IsotopeMaterialId) prodId;
					// Rebuilds ZAP as 1000*Z + A, so Z=26 and A=56 give 26056, and uses the
					// isotope state as LIP.
					return new Id(new BigDecimal(1000 * isoId.getZ() + isoId.getA()), isoId.getState(), index);
				}
				catch (IllegalArgumentException e) {
					return null;
				}
			}
			return null;
		}

		public BigDecimal getZAP() {
			return this.ZAP;
		}

		public int getLIP() {
			return this.LIP;
		}
	}

	/**
	 * @param ZAP
	 *        Particle type
	 * @param LIP
	 *        Partial energy distribution flag. Level flag for nuclear states and multiplicity flag for neutrons.
	 * @param yield
	 *        Gives the yield dependence on the incident energy.
	 */
	public ProductEnergyAngleDistribution(Id id, final BigDecimal ZAP, final int LIP, final ProductYield yield) {
		super(id);
		// The yield is the one child every node receives; the distributions are added afterwards
		// through the setters.
		addData(yield);
	}

	public void setContinuousDistribution(AbstractEnergyAngleDistribution distribution) {
		addData(distribution);
	}

	public void setDiscreteDistribution(ContinuumEnergyAngleDiscreteEnergies discretePart) {
		addData(discretePart);
	}

	public ProductYield getProductYield() {
		// Looks the yield up by its shared fixed id, which every ProductYield instance uses.
		return (ProductYield) getData(ProductYield.ID);
	}

	public BigDecimal getProductZAP() {
		// The id given to the constructor must be this nested Id, otherwise the cast throws
		// ClassCastException.
		Id myId=(Id) getDataId();
		return myId.getZAP();
	}

	public int getProductLIP() {
		Id myId=(Id) getDataId();
		return myId.getLIP();
	}
}

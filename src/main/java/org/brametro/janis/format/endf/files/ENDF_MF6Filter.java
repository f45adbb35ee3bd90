/*
 * Reads the MF6 (energy-angle distribution) sections of an ENDF file and stores one product
 * distribution object per outgoing particle of each reaction. parseMT reads the HEAD record and
 * uses its L2 value (LCT) to choose a path. LCT 5, 6 and 7 only consume the section and raise a
 * warning. Any other LCT leads to parsing NK subsections. Each subsection is a TAB1 yield record
 * followed by records whose shape depends on LAW, and it becomes a ProductEnergyAngleDistribution
 * with computed production cross-section functions attached. Call order matters: ctx.beginMT comes
 * first, every subsection is read before SEND, and the Location returned by ctx.endMT is only then
 * used to put the products into the output.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.calculus.DataFunctionComputed;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.DataFunctionProduct;
import org.brametro.janis.data.calculus.DataFunctionVirtual;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.ENDF_Polynomial;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.ENDF_Tabulated2;
import org.brametro.janis.format.endf.data.ENDF_TabulatedSupport;
import org.brametro.janis.format.endf.data.LegendreBase;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.energyangledistrib.AbstractEnergyAngleDistribution;
import org.brametro.janis.format.endf.data.energyangledistrib.ChargedParticleElasticScattering;
import org.brametro.janis.format.endf.data.energyangledistrib.ContinuumEnergyAngle;
import org.brametro.janis.format.endf.data.energyangledistrib.ContinuumEnergyAngleDiscreteEnergies;
import org.brametro.janis.format.endf.data.energyangledistrib.DiscreteTwoBodyRecoils;
import org.brametro.janis.format.endf.data.energyangledistrib.DiscreteTwoBodyScattering;
import org.brametro.janis.format.endf.data.energyangledistrib.IsotropicDiscreteEmission;
import org.brametro.janis.format.endf.data.energyangledistrib.KalbachMannFunction;
import org.brametro.janis.format.endf.data.energyangledistrib.LaboratoryAngleEnergy;
import org.brametro.janis.format.endf.data.energyangledistrib.NBodyPhaseSpace;
import org.brametro.janis.format.endf.data.energyangledistrib.ProductEnergyAngleDistribution;
import org.brametro.janis.format.endf.data.energyangledistrib.ProductYield;
import org.brametro.janis.format.endf.data.energyangledistrib.UnknownDistribution;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
import org.brametro.janis.format.endf.records.ENDF_TabulableRecord;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.math.DoubleRange;
import org.brametro.tools.StringToolbox;

/**
 * Declares no fields of its own, so all per-section state lives in locals, in the passed context
 * and in the ZapLip set created for each MT.
 */
public class ENDF_MF6Filter extends ENDF_FileFilter
{
	/**
	 * Names given to the two DataFunctionProduct objects that parseSubsection attaches to every
	 * product: cross section times yield, and, for plottable continuous parts, that product times
	 * the distribution over 2 pi.
	 */
	public static final String PRODUCT_MF6YIELD_MF3 = "Production cross section";
	public static final String PRODUCT_MF6YIELD_MF6DISTRIB_MF3_2PI = "Differential production cross section";

	/**
	 * Key that identifies one product inside a single MT section; index tells apart subsections
	 * that repeat the same ZAP and LIP.
	 */
	private static class ZapLip
	{
		private final BigDecimal ZAP;
		private final int LIP;
		private final int index;

		public ZapLip(BigDecimal ZAP, int LIP, int index)
		{
			this.ZAP = ZAP;
			this.LIP = LIP;
			this.index = index;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof ZapLip))
				return false;
			ZapLip other = (ZapLip) o;
			// BigDecimal.equals is scale-sensitive, so a ZAP read as 1001 and one read as 1001.0
			// count as different keys; hashCode below is scale-sensitive in the same way.
			return index == other.index && LIP == other.LIP && ZAP.equals(other.ZAP);
		}

		@Override
		public int hashCode()
		{
			// Leaves index out, so keys that differ only by index share a hash while equals still
			// separates them; that stays consistent with equals.
			long v = ZAP.hashCode();
			// v is the sign-extended int hash, so for non-negative hashes this yields the hash
			// itself and for negative ones its bitwise complement (-5 gives 4); LIP is then added.
			return (int) (v ^ (v >>> 32)) + LIP;
		}

		@Override
		public String toString()
		{
			return "ZAP=" + ZAP + ", LIP=" + LIP + ", index=" + index;
		}
	}

	/**
	 * Result of the per-LAW parsers: the continuous distribution, which can be null in the
	 * Legendre case, and an optional discrete-energy part, which only LAW=1 Legendre fills.
	 */
	private static class LAWDependent
	{
		private final AbstractEnergyAngleDistribution continuousPart;
		private final ContinuumEnergyAngleDiscreteEnergies discretePart;

		public LAWDependent(AbstractEnergyAngleDistribution continuousPart)
		{
			this(continuousPart, null);
		}

		public LAWDependent(AbstractEnergyAngleDistribution continuousPart, ContinuumEnergyAngleDiscreteEnergies discretePart)
		{
			this.continuousPart = continuousPart;
			this.discretePart = discretePart;
		}

		public AbstractEnergyAngleDistribution getContinuousPart()
		{
			return continuousPart;
		}

		public ContinuumEnergyAngleDiscreteEnergies getDiscretePart()
		{
			return discretePart;
		}
	}

	@Override
	public void parseMT(ENDF_FilterContext ctx, int MT)
			throws FormatFilterOutputException, ENDF_Exception, IOException
	{
		ctx.beginMT(MT);
		ENDF_HEAD head = ctx.in.parseHEAD(ctx);
		int LCT = head.getL2();
		// LCT comes from the HEAD L2 field; 5, 6 and 7 take the THERMR path, and every other
		// value, including unexpected ones, takes the standard ENDF path.
		switch (LCT)
		{
			case 5:
			case 6:
			case 7:
				parseMT_THERMR(ctx, MT, head);
				break;
			default:
				parseMT_ENDF(ctx, MT, head);
				break;
		}
	}

	private void parseMT_ENDF(ENDF_FilterContext ctx, int MT, ENDF_HEAD head) throws FormatFilterOutputException, ENDF_Exception, IOException
	{
		// JP is HEAD L1 and NK (HEAD N1) is the number of subsections, which sizes the product
		// array.
		int JP = head.getL1();
		int LCT = head.getL2();
		int NK = head.getN1();

		ctx.statistic("MF6 JP", "JP=" + JP);
		if (JP > 0)
		{
			// JP is only split for statistics, for example JP=21 gives JPP=2 and JPN=1; it also
			// matters later because a nonzero JP lets parseSubsection accept LAW values outside 0
			// to 7.
			int JPP = JP / 10;
			int JPN = JP % 10;
			ctx.statistic("MF6 JP>0", "JPP=" + JPP + " JPN=" + JPN);
		}

		// Shared across all NK subsections of this MT so that a repeated ZAP/LIP pair gets the
		// next free index instead of colliding.
		Set<ZapLip> zapLipsSet = new HashSet<>();
		ProductEnergyAngleDistribution[] productDistributions = new ProductEnergyAngleDistribution[NK];
		for (int i = 0; i < NK; i++)
		{
			productDistributions[i] = parseSubsection(ctx, head, ctx.currentRefs.getMaterialId(), MT, JP, LCT, ctx.currentRefs.getDatatypeId(), i, zapLipsSet);
		}
		// SEND must be consumed and endMT called before any output, because the Location stored
		// with every product comes from endMT.
		ctx.in.parseSEND();
		Location location = ctx.endMT();
		for (int i = 0; i < productDistributions.length; i++)
		{
			if (productDistributions[i] != null)
			{
				// Each product is stored with the current material and data type refs, but its
				// category is set to energy-angle and its datablock to the reaction id of this MT.
				AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
				refs.setCategoryId(CategoryId.ENERGYANGLE);
				refs.setDatablockId(new ReactionId(MT));
				ctx.output.put(refs, productDistributions[i], ctx.currentENDFRefs, location);
			}
		}
	}

	/**
	 * Parse MT in file 6 in the THERMR module format.
	 */
	private void parseMT_THERMR(ENDF_FilterContext ctx, int MT, ENDF_HEAD head) throws ENDF_Exception, IOException
	{
		int LCT = head.getL2();
		// The records are read only to move the input to SEND: a TAB2 list for LCT 5 or 6 and a
		// single CONT for LCT 7. Nothing is output, and the warning is raised for every LCT that
		// reaches here.
		if ((LCT == 5) || (LCT == 6))
		{
			ENDF_TAB2 tab2list = ctx.in.parseTAB2LIST();
			ctx.statistic(tab2list);
		} else if (LCT == 7)
		{
			ctx.in.parseCONT();
		}
		ctx.in.parseSEND();
		ctx.endMT();
		ctx.warning("MF6 NJOY THERMR : not viewable", "LCT=" + LCT);
	}

	/**
	 * Parse one energy-angle distribution in MF6 for one reaction.
	 * 
	 * @param iSubsection
	 *            No. of the distribution (0-based).
	 */
	private ProductEnergyAngleDistribution parseSubsection(ENDF_FilterContext ctx, ENDF_HEAD head, MaterialId matId, int MT, int JP, int LCT,
			DataTypeId datatypeId, int iSubsection, Set<ZapLip> zapLipsAlreadyPresent)
			throws ENDF_Exception, IOException
	{
		// The TAB1 record carries the yield as its table; its header gives ZAP (C1), AWP (C2), LIP
		// (L1) and LAW (L2).
		ENDF_TAB1 tab1 = ctx.in.parseTAB1();
		BigDecimal ZAP = tab1.getC1();
		BigDecimal AWP = tab1.getC2();
		// LIP != 0 : residual nucleus left in an excited state =
		// ZA (nb proton, neutron in target nucleus) + LIP (level index number).
		int LIP = tab1.getL1();
		int LAW = tab1.getL2();

		ProductYield yield = new ProductYield(tab1);

		int A;
		try
		{
			// Mass number taken from ZAP, for example ZAP=2004 gives A=4; intValueExact throws for
			// a fractional ZAP or an int overflow, and that lands in the catch.
			A = ZAP.intValueExact() % 1000;
		} catch (ArithmeticException e)
		{
			// Only the three pion ZAP constants are accepted without a whole-number value, each
			// with A=0; any other such ZAP throws and aborts the whole MT.
			if (ZAP.compareTo(ProductEnergyAngleDistribution.Id.ZAP_PI_PLUS_JENDLHE) == 0)
			{
				A = 0;
			} else if (ZAP.compareTo(ProductEnergyAngleDistribution.Id.ZAP_PI_MINUS_JENDLHE) == 0)
			{
				A = 0;
			} else if (ZAP.compareTo(ProductEnergyAngleDistribution.Id.ZAP_PI_ZERO_JENDLHE) == 0)
			{
				A = 0;
			} else
				throw new ENDF_Exception("Unexpected ZAP field", ZAP.toString());
		}

		// Finds the smallest index not yet taken for this ZAP/LIP. The first product with ZAP=1,
		// LIP=0 gets 0, the second gets 1 and a warning, the third gets 2.
		int zapLipIndex = 0;
		ZapLip zapLip = new ZapLip(ZAP, LIP, zapLipIndex);
		while (zapLipsAlreadyPresent.contains(zapLip))
		{
			zapLipIndex++;
			zapLip = new ZapLip(ZAP, LIP, zapLipIndex);
		}
		if (zapLipIndex > 0)
			ctx.warning("MF=6 : Duplicate ZAP/LIP", "ZAP=" + ZAP + " LIP=" + LIP);
		zapLipsAlreadyPresent.add(zapLip);

		LAWDependent lawDependent = null;

		// Each case reads exactly the records its law carries so the input is left at the next
		// subsection's TAB1. LAW 0, 3 and 4 read nothing more, LAW 6 reads one CONT, and LAW 1, 2,
		// 5 and 7 read TAB2 structures.
		switch (LAW)
		{
			case 0:
				ctx.statistic("MF6 representation", "LAW=0 Unknown distribution");
				lawDependent = parseUnknownDistribution(LCT, A);
				break;

			case 1:
				ctx.statistic("MF6 representation", "LAW=1 Continuum energy-angle distributions");
				ENDF_TAB2 tab2list = ctx.in.parseTAB2LIST();
				ctx.statistic(tab2list);
				lawDependent = parseContinuumEnergyAngle(ctx,LCT, A, head.getZA(), head.getAWR(), ZAP, AWP, tab2list, MT, datatypeId);
				break;

			case 2:
				tab2list = ctx.in.parseTAB2LIST();
				ctx.statistic(tab2list);
				// The first LIST's L1 (LANG) is the reference; if any LIST differs, lawDependent
				// stays null and the product keeps only its yield and production cross section.
				ENDF_LIST l = (ENDF_LIST) tab2list.getDistributions()[0];
				int LANG = l.getL1();
				boolean commonLANG = true;
				for (int i = 0; i < tab2list.getDistributions().length; i++)
				{
					l = (ENDF_LIST) tab2list.getDistributions()[i];
					if (l.getL1() != LANG)
						commonLANG = false;
				}
				if (!commonLANG)
				{
					ctx.warning("MF=6 : Discrete two-body scattering (LAW=2) : differents LANG in TAB2 -> not saved !",
							"Product [ZAP=" + ZAP + "] in MT" + MT + " of material " + matId.toShortString());
				} else
				{
					ctx.statistic("MF6 representation", "LAW=2 Discrete two-body scattering, LANG=" + LANG);
					try
					{
						lawDependent = parseDiscreteTwoBodyScattering(LCT, A, tab2list);
					} catch (ENDF_Exception e)
					{
						// A failure while building the LAW=2 distribution is reported to the
						// context instead of propagating, which again leaves the product without a
						// distribution.
						ctx.exception(e);
					}
				}
				break;

			case 3:
				ctx.statistic("MF6 representation", "LAW=3 Isotropic discrete emission");
				lawDependent = parseIsotropicDiscreteEmission(LCT, A);
				break;

			case 4:
				ctx.statistic("MF6 representation", "LAW=4 Discrete two-body recoils");
				lawDependent = parseDiscreteTwoBodyRecoils(LCT, A);
				break;

			case 5:
				ctx.statistic("MF6 representation", "LAW=5 Charged-particle elastic scattering");

				tab2list = ctx.in.parseTAB2LIST();
				ctx.statistic(tab2list);

				ENDF_TabulableRecord[] lists = tab2list.getDistributions();
				ENDF_LIST list = (ENDF_LIST) lists[0];
				// All LISTs must share the first one's L1 (LTP); a mismatch throws out of
				// parseSubsection and parseMT, so no product of this MT is stored.
				int LTP = list.getL1();
				ctx.statistic("MF6 LAW=5 LTP (representation)", "LTP=" + LTP);
				for (int i = 0; i < lists.length; i++)
				{
					ENDF_LIST otherList = (ENDF_LIST) lists[i];
					int otherLTP = otherList.getL1();
					if (otherLTP != LTP)
						throw new ENDF_Exception("MF6: Charged-Particle elastic scattering : several LTP values in TAB2");
				}
				lawDependent = parseChargedParticleElasticScattering(LCT, A, tab2list);
				break;

			case 6:
				ctx.statistic("MF6 representation", "LAW=6 N-body phase-space distributions");
				ctx.warning("MF=6 : N-body phase-space distributions (LAW=6) : not viewable");
				ENDF_CONT cont = ctx.in.parseCONT();
				lawDependent = parseNBodyPhaseSpace(LCT, A, cont);
				break;

			case 7:
				ctx.statistic("MF6 representation", "LAW=7 Laboratory angle-energy law");
				ENDF_TAB2 tab2tab2tab1 = ctx.in.parseTAB2TAB2TAB1();
				ctx.statistic(tab2tab2tab1);
				lawDependent = parseLaboratoryAngleEnergy(LCT, A, tab2tab2tab1);
				break;

			default:
				// Law numbers outside 0 to 7 are accepted only when JP is positive, and are then
				// treated like LAW=0; with JP of 0 or less they abort the MT.
				if (JP > 0)
				{
					ctx.statistic("MF6 representation", "LAW=" + LAW + " Average ditribution given in MF4/5 or 14/15");
					lawDependent = parseUnknownDistribution(LCT, A);
				} else
				{
					throw new ENDF_Exception("ENDF_MF6Filter - Unexpected case", "LAW=" + LAW);
				}
				break;
		}

		// zapLipIndex goes into the id so that duplicate ZAP/LIP products end up with distinct
		// data ids.
		ProductEnergyAngleDistribution.Id productId = new ProductEnergyAngleDistribution.Id(ZAP, LIP, zapLipIndex);
		ProductEnergyAngleDistribution product = new ProductEnergyAngleDistribution(productId, ZAP, LIP, yield);
		if ((lawDependent != null) && (lawDependent.getContinuousPart() != null))
			product.setContinuousDistribution(lawDependent.getContinuousPart());
		if ((lawDependent != null) && (lawDependent.getDiscretePart() != null))
			product.setDiscreteDistribution(lawDependent.getDiscretePart());

		// The functions below hold relative references, not values: the reaction's cross section,
		// and this product's yield and distribution found through its data id.
		RelativesRefs relRefsCrossSection = new RelativesRefs();
		relRefsCrossSection.setCategoryId(CategoryId.CROSS);
		relRefsCrossSection.setDataIds(new DataId[]
		{ ENDF_CrossSection.ID });

		RelativesRefs relRefsYield = new RelativesRefs();
		relRefsYield.setDataIds(new DataId[]
		{ product.getDataId(), ProductYield.ID });

		RelativesRefs relRefsDistrib = new RelativesRefs();
		relRefsDistrib.setDataIds(new DataId[]
		{ product.getDataId(), AbstractEnergyAngleDistribution.ID });

		DataFunctionVirtual[] opsProdXs = new DataFunctionVirtual[2];
		opsProdXs[0] = new DataFunctionLink(relRefsCrossSection);
		opsProdXs[1] = new DataFunctionLink(relRefsYield);
		// Production cross section is the cross section times the yield, with factor 1.
		DataFunctionComputed productionCrossSection = new DataFunctionProduct(PRODUCT_MF6YIELD_MF3, opsProdXs, 1.);

		product.addData(productionCrossSection);

		if ((lawDependent != null) && (lawDependent.getContinuousPart() != null))
		{
			AbstractEnergyAngleDistribution continuousPart = lawDependent.getContinuousPart();
			// The differential function is added only when the continuous part implements
			// PlotProducer; discrete-only products get only the production cross section.
			if (continuousPart instanceof PlotProducer)
			{
				DataFunctionVirtual[] opsDiffProdXs = new DataFunctionVirtual[3];
				opsDiffProdXs[0] = new DataFunctionLink(relRefsCrossSection);
				opsDiffProdXs[1] = new DataFunctionLink(relRefsYield);
				opsDiffProdXs[2] = new DataFunctionLink(relRefsDistrib);
				// Factor 1/(2 pi), about 0.159, multiplies cross section times yield times
				// distribution.
				DataFunctionComputed diffProductionCrossSection = new DataFunctionProduct(PRODUCT_MF6YIELD_MF6DISTRIB_MF3_2PI,
						opsDiffProdXs, 1. / (2. * Math.PI));
				product.addData(diffProductionCrossSection);
			}
		}

		return product;
	}

	//
	// ---------- LAW = 0 ----------
	//

	private LAWDependent parseUnknownDistribution(int LCT, int A)
	{
		// LAW=0 carries no distribution data, so only LCT and A are kept.
		return new LAWDependent(new UnknownDistribution(LCT, A));
	}

	//
	// ---------- LAW = 1 ----------
	//

	private LAWDependent parseContinuumEnergyAngle(ENDF_FilterContext ctx, int LCT, int A, int ZA_A, BigDecimal AWR_A, BigDecimal ZA_b, BigDecimal AWR_b,
			ENDF_TAB2 tab2, int MT, DataTypeId datatypeId) throws ENDF_Exception
	{
		LAWDependent result = null;
		// LANG is the TAB2 L1 value; for 11 to 15 the inner mu interpolation law is LANG-10, so
		// LANG=12 gives law 2.
		int LANG = tab2.getL1();
		switch (LANG)
		{
			case 1:
				ctx.statistic("MF6 LAW=1", "Continuum energy-angle distributions (LAW=1) with Legendre coefficients (LANG=1)");
				result = parseContinuumEnergyAngleLegendre(ctx,LCT, A, tab2);
				break;
			case 2:
				ctx.statistic("MF6 LAW=1", "Continuum energy-angle distributions (LAW=1) with Kallbach-Mann systematics (LANG=2)");
				// For MT other than 5 the product ZA is computed only as a check. If that fails, a
				// warning is raised and null is returned before the Kalbach-Mann function is
				// built, which also skips the statistic at the end.
				if (MT != 5)
				{
					try
					{
						ENDF_DatabaseIdConverter.determineZAProduct(ZA_A, datatypeId, MT);
					} catch (ENDF_Exception e)
					{
						ctx.warning("MF=6 : Continuum energy-angle distributions (LAW=1) with Kallbach-Mann systematics (LANG=2) : can't compute separation energies",
								"MT=" + MT);
						return null;
					}
				}
				result = parseContinuumEnergyAngleKalbachMann(ctx,LCT, A, ZA_A, AWR_A, ZA_b, AWR_b, tab2, MT, datatypeId);
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				ctx.statistic("MF6 LAW=1", "Continuum energy-angle distributions (LAW=1) with Tabulated (LANG=" + (LANG) + ")");
				result = parseContinuumEnergyAngleTabulated(ctx,LCT, A, tab2, LANG - 10);
				break;
			// An unknown LANG leaves result null, so the product gets no distribution.
			default:
				ctx.warning("Continuum energy-angle distributions (LAW=1) : Unknown LANG !", "LANG=" + LANG);
				break;
		}
		if ((result != null) && (result.getDiscretePart() != null))
			ctx.statistic("MF6 LAW1 Legendre discrete part", "ZAP=" + ZA_b);

		return result;
	}

	/**
	 * Splits each incident-energy LIST into discrete outgoing lines and a continuous spectrum,
	 * then stacks the continuous spectra into a three-variable E, E', mu table of Legendre
	 * polynomials.
	 */
	private LAWDependent parseContinuumEnergyAngleLegendre(ENDF_FilterContext ctx,int LCT,  int A, ENDF_TAB2 tab2) throws ENDF_Exception
	{
		ContinuumEnergyAngleDiscreteEnergies discretePart = null;

		int[] NBT = tab2.getNBT();
		int[] INT = tab2.getINT();
		ENDF_LIST[] records = new ENDF_LIST[tab2.getDistributions().length];
		for (int i = 0; i < tab2.getDistributions().length; i++)
			records[i] = (ENDF_LIST) tab2.getDistributions()[i];
		int LEP = tab2.getL2();
		List<ENDF_TAB2> continuousDistribsTAB2LISTs = new ArrayList<>();
		List<Integer> continuousDistribsINTs = new ArrayList<>();

		for (int i = 0; i < records.length; i++)
		{
			// Per LIST: C2 is the incident energy, L1 (ND) the discrete count, L2 (NA) the
			// Legendre order and N2 (NEP) the total outgoing-energy count. The data holds NEP rows
			// of NA+2 values each: E' followed by NA+1 coefficients.
			BigDecimal Ei = records[i].getC2();
			int ND = records[i].getL1();
			int NA = records[i].getL2();
			int NEP = records[i].getN2();
			BigDecimal[] data = records[i].getDataBD();

			ctx.statistic("MF6 LAW1 Legendre, ND", "ND=" + ND);
			ctx.statistic("MF6 LAW1 Legendre", "Legendre order NA=" + NA);

			// Discrete energies
			if (ND > 0)
			{
				List<ContinuumEnergyAngleDiscreteEnergies.DiscreteEnergy> discreteEnergies = new ArrayList<>(ND);

				for (int j = 0; j < ND; j++)
				{
					// With NA=2, row j=1 starts at offset 4; its coefficients are at offsets 5 to
					// 7.
					int offset = (NA + 2) * j;
					BigDecimal EPj = data[offset];

					ENDF_CONT listHeader = new ENDF_CONT(BigDecimal.ZERO, EPj, 0, 0, NA + 1, 0);
					BigDecimal[] listVals = new BigDecimal[NA + 1];
					for (int k = 0; k <= NA; k++)
					{
						// Each coefficient is scaled by k+0.5, that is (2k+1)/2, so k=0 gives 0.5
						// and k=2 gives 2.5. Building it from a string keeps the factor an exact
						// decimal.
						BigDecimal tkp1_2 = new BigDecimal(Integer.toString(k) + ".5");
						listVals[k] = tkp1_2.multiply(data[offset + k + 1]);
					}
					ENDF_LIST list = new ENDF_LIST(listHeader, listVals);
					ENDF_Polynomial poly = new ENDF_Polynomial(Variable.MU, list, LegendreBase.INSTANCE, new DoubleRange(-1., 1.));

					ContinuumEnergyAngleDiscreteEnergies.DiscreteEnergy discreteEnergy = new ContinuumEnergyAngleDiscreteEnergies.DiscreteEnergy(EPj, poly);
					discreteEnergies.add(discreteEnergy);
				}
				if (discretePart == null)
					discretePart = new ContinuumEnergyAngleDiscreteEnergies();
				discretePart.addSpectrum(new ContinuumEnergyAngleDiscreteEnergies.Spectrum(Ei, discreteEnergies));
			}

			// Continuous spectrum, energy-dependent
			if (NEP - ND > 0)
			{
				ENDF_CONT tab2listHeader = new ENDF_CONT(BigDecimal.ZERO, Ei, 0, 0, 1, NEP - ND);
				ENDF_TAB2 tab2list = new ENDF_TAB2(tab2listHeader);
				tab2list.addInterpolationRange(NEP - ND, LEP);

				for (int j = 0; j < NEP - ND; j++)
				{
					int offset = (NA + 2) * (ND + j);
					BigDecimal EPj = data[offset];

					ENDF_CONT listHeader = new ENDF_CONT(BigDecimal.ZERO, EPj, 0, 0, NA + 1, 0);
					BigDecimal[] listVals = new BigDecimal[NA + 1];
					for (int k = 0; k <= NA; k++)
					{
						BigDecimal tkp1_2 = new BigDecimal(Integer.toString(k) + ".5");
						listVals[k] = tkp1_2.multiply(data[offset + k + 1]);
					}
					ENDF_LIST list = new ENDF_LIST(listHeader, listVals);
					tab2list.addDistribution(list);
				}
				tab2list.check();
				continuousDistribsTAB2LISTs.add(tab2list);

				// Stores the incident-energy law for the interval after record i, taken from the
				// original NBT/INT; the last record has no following interval, and records without
				// a continuous part add nothing.
				if (i != records.length - 1)
					continuousDistribsINTs.add(ENDF_TabulatedSupport.getINTforIndex(NBT, INT, i));
			}
		}

		ContinuumEnergyAngle continuousDistrib = null;
		// Fewer than two continuous spectra produce no ContinuumEnergyAngle: one raises a warning,
		// and none passes silently, so the continuous part stays null.
		if (continuousDistribsTAB2LISTs.size() == 1)
		{
			ctx.warning("MF6 LAW1 Legendre degenerated case : only one continuous distrib", "records.length=" + records.length
					+ ", discrete spectra=" + (discretePart == null ? "none" : discretePart.getSpectra().size()));
		} else if (continuousDistribsTAB2LISTs.size() >= 2)
		{
			int[] cdINTvalues = new int[continuousDistribsINTs.size()];
			for (int j = 0; j < cdINTvalues.length; j++)
				cdINTvalues[j] = continuousDistribsINTs.get(j).intValue();
			// Turns the per-interval laws into NBT and INT arrays for the outer level of the
			// combined table.
			int[][] cdScheme = ENDF_TabulatedSupport.buildENDFInterpolationArrays(cdINTvalues);
			int[] cdNBT = cdScheme[0];
			int[] cdINT = cdScheme[1];
			ctx.statistic("MF6 LAW1 Legendre, interp. scheme", "E interpolation scheme=" + StringToolbox.join(",", cdINT));

			ENDF_CONT tab2tab2listHeader = new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, cdNBT.length, continuousDistribsTAB2LISTs.size());
			ENDF_TAB2 tab2tab2list = new ENDF_TAB2(tab2tab2listHeader);
			for (int i = 0; i < cdNBT.length; i++)
			{
				tab2tab2list.addInterpolationRange(cdNBT[i], cdINT[i]);
			}
			for (ENDF_TAB2 tab2list : continuousDistribsTAB2LISTs)
				tab2tab2list.addDistribution(tab2list);
			tab2tab2list.check();
			ctx.statistic(tab2tab2list);

			// Parameters for the inner ENDF_Polynomial level: the Legendre basis and the mu range
			// from -1 to 1.
			Object[] specificParameters = new Object[2];
			specificParameters[0] = LegendreBase.INSTANCE;
			specificParameters[1] = new DoubleRange(-1., 1.);
			ENDF_Tabulated2 function = new ENDF_Tabulated2(new Variable[]
			{ Variable.E, Variable.E_PRIME, Variable.MU }, tab2tab2list,
					new Class[]
					{ ENDF_Tabulated2.class, ENDF_Polynomial.class }, specificParameters);
			continuousDistrib = new ContinuumEnergyAngle(LCT, A, function, "Legendre");
		}

		if ((discretePart != null) && (discretePart.isEmpty()))
			discretePart = null;

		if (discretePart != null)
		{
			// Compares each later spectrum's E' list with the first, first by length and then by
			// value, counting at most one value difference per spectrum; the result only feeds
			// statistics.
			int nbEpNbDiffers = 0;
			int nbEpValDiffers = 0;
			BigDecimal[] epValuesFirstSpectrum = null;
			for (ContinuumEnergyAngleDiscreteEnergies.Spectrum sp : discretePart.getSpectra())
			{
				if (epValuesFirstSpectrum == null)
					epValuesFirstSpectrum = sp.getEPrimeValues();
				else
				{
					BigDecimal[] epValues = sp.getEPrimeValues();
					if (epValues.length != epValuesFirstSpectrum.length)
						nbEpNbDiffers++;
					else
					{
						for (int i = 0; i < epValues.length; i++)
						{
							if (epValues[i].compareTo(epValuesFirstSpectrum[i]) != 0)
							{
								nbEpValDiffers++;
								break;
							}
						}
					}
				}
			}
			if (nbEpNbDiffers > 0)
				ctx.statistic("MF6 LAW1 Legendre discrete part", "E' lists length differs");
			else if (nbEpValDiffers > 0)
				ctx.statistic("MF6 LAW1 Legendre discrete part", "E' lists values differs");
			else
				ctx.statistic("MF6 LAW1 Legendre discrete part", "E' lists identical");
		}
		return new LAWDependent(continuousDistrib, discretePart);
	}

	/**
	 * Builds an E, E', mu table whose innermost level is a TAB1 of mu against f, with the outer
	 * interpolation ranges copied from the input TAB2.
	 */
	private LAWDependent parseContinuumEnergyAngleTabulated(ENDF_FilterContext ctx, int LCT, int A, ENDF_TAB2 tab2, int LANGminus10) throws ENDF_Exception
	{
		int[] NBT = tab2.getNBT();
		int[] INT = tab2.getINT();
		ENDF_LIST[] records = new ENDF_LIST[tab2.getDistributions().length];
		for (int i = 0; i < tab2.getDistributions().length; i++)
			records[i] = (ENDF_LIST) tab2.getDistributions()[i];
		int LEP = tab2.getL2();

		// Three-level interpolation scheme : NBE, INTE, NBA, INTA : INTA
		// interpolation law for f(mu) [law 1]

		ENDF_CONT tab2tab2tab1Header = new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, NBT.length, records.length);
		ENDF_TAB2 tab2tab2tab1 = new ENDF_TAB2(tab2tab2tab1Header);
		for (int i = 0; i < tab2.getNBT().length; i++)
		{
			tab2tab2tab1.addInterpolationRange(NBT[i], INT[i]);
		}

		for (int i = 0; i < records.length; i++)
		{
			BigDecimal Ei = records[i].getC2();
			int ND = records[i].getL1();
			int NA = records[i].getL2();
			int NEP = records[i].getN2();
			// Each row holds NA+2 values: E', f0, then NA/2 pairs of mu and b. With NA=4 and j=1
			// the row starts at 6, f0 is at 7 and the pairs sit at 8 to 11; an odd NA is
			// truncated, so NA=5 gives 2 pairs.
			BigDecimal[] data = records[i].getDataBD();

			ctx.statistic("MF6 LAW1 Tabulated", "ND=" + ND);

			ENDF_CONT tab2tab1Header = new ENDF_CONT(BigDecimal.ZERO, Ei, 0, 0, 1, NEP);
			ENDF_TAB2 tab2tab1 = new ENDF_TAB2(tab2tab1Header);
			// The E' level of each incident energy uses one range with law LEP over its NEP
			// points.
			tab2tab1.addInterpolationRange(NEP, LEP);

			for (int j = 0; j < NEP; j++)
			{
				int offset = (NA + 2) * j;
				BigDecimal EPj = data[offset];

				ENDF_CONT tab1Header = new ENDF_CONT(BigDecimal.ZERO, EPj, 0, 0, 1, NA / 2);
				ENDF_TAB1 tab1 = new ENDF_TAB1(tab1Header);
				tab1.addInterpolationRange(NA / 2, LANGminus10);

				BigDecimal f0 = data[offset + 1];
				for (int k = 0; k < NA / 2; k++)
				{
					BigDecimal muk = data[offset + 1 + 1 + k * 2];
					BigDecimal b = data[offset + 1 + 1 + k * 2 + 1];
					// Each tabulated value is b times f0; with f0=0.4 and b=0.25
					// this gives 0.1.
					double fk = b.doubleValue() * f0.doubleValue();
					tab1.addData(muk.doubleValue(), fk);
				}
				tab1.check();
				tab2tab1.addDistribution(tab1);
			}
			tab2tab1.check();
			tab2tab2tab1.addDistribution(tab2tab1);
		}
		tab2tab2tab1.check();
		ctx.statistic(tab2tab2tab1);

		ENDF_Tabulated2 function = new ENDF_Tabulated2(new Variable[]
		{ Variable.E, Variable.E_PRIME, Variable.MU }, tab2tab2tab1,
				new Class[]
				{ ENDF_Tabulated2.class, ENDF_Tabulated1.class }, new Object[]
				{});
		ContinuumEnergyAngle continuousDistrib = new ContinuumEnergyAngle(LCT, A, function, "Tabulated");
		return new LAWDependent(continuousDistrib);
	}

	private LAWDependent parseContinuumEnergyAngleKalbachMann(ENDF_FilterContext ctx, int LCT, int A, int ZA_A, BigDecimal AWR_A, BigDecimal ZA_b, BigDecimal AWR_b,
			ENDF_TAB2 tab2, int MT,
			DataTypeId datatypeId) throws ENDF_Exception
	{
		// Each of commonND and commonNA takes the first LIST's value; every later mismatch raises
		// one warning. The comparison unboxes the Integer, so it compares numbers. With no LISTs
		// both stay null and no warning is raised.
		Integer commonND = null;
		Integer commonNA = null;
		for (ENDF_TabulableRecord rec : tab2.getDistributions())
		{
			ENDF_LIST list = (ENDF_LIST) rec;
			int ND = list.getL1();
			int NA = list.getL2();
			if (commonND == null)
				commonND = ND;
			else if (commonND != ND)
				ctx.warning("MF6 LAW1 Kalbach-Mann : different ND values in TAB2");
			if (commonNA == null)
				commonNA = NA;
			else if (commonNA != NA)
				ctx.warning("MF6 LAW1 Kalbach-Mann : different NA values in TAB2");
		}
		// ND other than 0 and NA other than 1 only raise warnings; parsing still goes on and the
		// whole TAB2 is handed to KalbachMannFunction.
		if ((commonND != null) && (commonND != 0))
			ctx.warning("MF6 LAW1 Kalbach-Mann : ND != 0 not documented", "ND=" + commonND);
		if ((commonNA != null) && (commonNA != 1))
		{
			ctx.warning("MF6 LAW1 Kalbach-Mann : NA != 1 not implemented", "NA=" + commonNA);
		}

		KalbachMannFunction function = new KalbachMannFunction(ctx,ZA_A, AWR_A,ZA_b, AWR_b, tab2,MT,datatypeId);
		ContinuumEnergyAngle continuousDistrib = new ContinuumEnergyAngle(LCT, A, function, "Kalbach-Mann");

		return new LAWDependent(continuousDistrib);
	}

	//
	// ---------- LAW = 2 ----------
	//

	private LAWDependent parseDiscreteTwoBodyScattering(int LCT, int A, ENDF_TAB2 tab2list) throws ENDF_Exception
	{
		// Can throw ENDF_Exception, which the LAW=2 case catches and reports to the context.
		return new LAWDependent(new DiscreteTwoBodyScattering(LCT, A, tab2list));
	}

	//
	// ---------- LAW = 3 ----------
	//

	private LAWDependent parseIsotropicDiscreteEmission(int LCT, int A)
	{
		// Like LAW=0, LAW=3 reads no extra record, so the distribution is built only from LCT and
		// A.
		return new LAWDependent(new IsotropicDiscreteEmission(LCT, A));
	}

	//
	// ---------- LAW = 4 ----------
	//

	private LAWDependent parseDiscreteTwoBodyRecoils(int LCT, int A)
	{
		// LAW=4 also reads no extra record.
		return new LAWDependent(new DiscreteTwoBodyRecoils(LCT, A));
	}

	//
	// ---------- LAW = 5 ----------
	//

	private LAWDependent parseChargedParticleElasticScattering(int LCT, int A, ENDF_TAB2 tab2list) throws ENDF_Exception
	{
		// Called only once every LIST in the TAB2 shares the same LTP.
		return new LAWDependent(new ChargedParticleElasticScattering(LCT, A, tab2list));
	}

	//
	// ---------- LAW = 6 ----------
	//

	private LAWDependent parseNBodyPhaseSpace(int LCT, int A, ENDF_CONT cont)
	{
		// The single CONT read in the LAW=6 case is the only data kept for this law.
		return new LAWDependent(new NBodyPhaseSpace(LCT, A, cont));
	}

	//
	// ---------- LAW = 7 ----------
	//

	private LAWDependent parseLaboratoryAngleEnergy(int LCT, int A, ENDF_TAB2 tab2tab2tab1) throws ENDF_Exception
	{
		// The TAB2/TAB2/TAB1 structure is passed whole; any ENDF_Exception from it propagates and
		// aborts the MT.
		return new LAWDependent(new LaboratoryAngleEnergy(LCT, A, tab2tab2tab1));
	}
}

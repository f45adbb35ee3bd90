/*
 * Reads one reaction section of secondary energy distributions and turns it into stored Data
 * objects. The HEAD record's N1 gives the number of partial distributions. Each partial is read as
 * a TAB1 of fractional probability, followed by records chosen by its LF representation code.
 * Virtual functions are then built that link the distribution to cross-section or
 * neutron-production data by relative references. All results are written under the ENERGETIC
 * category with the reaction id built from MT.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.calculus.DataFunctionComputed;
import org.brametro.janis.data.calculus.DataFunctionLinearCombination;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.DataFunctionProduct;
import org.brametro.janis.data.calculus.DataFunctionVirtual;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.energydistrib.ArbitraryTabulatedDistribution;
import org.brametro.janis.format.endf.data.energydistrib.EnergyDependantWattSpectrum;
import org.brametro.janis.format.endf.data.energydistrib.EnergyDifferentialCrossSection;
import org.brametro.janis.format.endf.data.energydistrib.EnergyDifferentialYield;
import org.brametro.janis.format.endf.data.energydistrib.EnergyDistributionComposant;
import org.brametro.janis.format.endf.data.energydistrib.EvaporationSpectrum;
import org.brametro.janis.format.endf.data.energydistrib.FractionnalProbability;
import org.brametro.janis.format.endf.data.energydistrib.GeneralEvaporationSpectrum;
import org.brametro.janis.format.endf.data.energydistrib.MadlandAndNixSpectrum;
import org.brametro.janis.format.endf.data.energydistrib.PartialEnergyDistribution;
import org.brametro.janis.format.endf.data.energydistrib.SimpleFissionSpectrum;
import org.brametro.janis.format.endf.data.neutronproduction.NeutronProductionData;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.format.endf.records.ENDF_TAB2;

public class ENDF_MF5Filter extends ENDF_FileFilter {

	/**
	 * Link targets for the CROSS category, one to cross-section data and one to neutron-production
	 * data. They are built once in the constructor and reused by every parseMT call.
	 */
	private final RelativesRefs relRefsCrossSection;
	private final RelativesRefs relRefsNeutronProduction;

	public ENDF_MF5Filter() {
		super();
		relRefsCrossSection = new RelativesRefs();
		relRefsCrossSection.setCategoryId(CategoryId.CROSS);
		relRefsCrossSection.setDataIds(new DataId[] { ENDF_CrossSection.ID });
		relRefsNeutronProduction = new RelativesRefs();
		relRefsNeutronProduction.setCategoryId(CategoryId.CROSS);
		relRefsNeutronProduction.setDataIds(new DataId[] { NeutronProductionData.ID });
	}

	@Override
	public void parseMT(final ENDF_FilterContext ctx, final int MT) throws FormatFilterOutputException, ENDF_Exception, IOException {
		ctx.beginMT(MT);
		final ENDF_HEAD head = ctx.in.parseHEAD(ctx);
		final int NK = head.getN1();

		final List<Data> dataList; 
		// Only NK exactly 1 takes the single path; any other value goes to the multi path. With
		// NK=0 that path reads no TAB1 but still adds an empty linear combination and its product.
		if (NK==1) {
			dataList=parseSingleSubsection(ctx, MT);
		} else {
			dataList=parseMultiSubsection(ctx, MT, NK);
		}
		ctx.in.parseSEND();

		final Location location = ctx.endMT();
		final AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
		// Every object of this section shares the same refs, so a later put differs from the
		// others only by its data.
		refs.setCategoryId(CategoryId.ENERGETIC);
		refs.setDatablockId(new ReactionId(MT));

		for (final Data data:dataList) {
			ctx.output.put(refs, data,  ctx.currentENDFRefs , location);
		}

	}

	/**
	 * Builds the partial distribution and one product linking it to the reaction data. The
	 * fractional probability is either folded in as a scalar or linked as a third operand.
	 */
	private List<Data> parseSingleSubsection(final ENDF_FilterContext ctx, final int MT) throws ENDF_Exception, IOException {
		final List<Data> result = new ArrayList<>();
		ctx.statistic("MF5 nb distributions","Single-part distributions");
		// In this TAB1, C1 carries U, L2 carries the LF code, and the tabulated values are the
		// fractional probability p(E).
		final ENDF_TAB1 p_E = ctx.in.parseTAB1();
		final BigDecimal U = p_E.getC1();
		final int LF = p_E.getL2();
		final FractionnalProbability fractionnalProba = new FractionnalProbability(p_E);
		// Index 0 of 1 marks this as the only partial.
		final PartialEnergyDistribution partial = parsePartialDistribution(ctx,0,1,U,LF);
		result.add(partial);
		// A constant p(E) becomes the scalar factor of the product instead of a linked operand.
		// For example, a constant of 0.8 gives 0.8 × distribution × cross section, and the
		// probability object is also stored with a warning. A constant of exactly 1.0 is not
		// stored at all.
		if (fractionnalProba.isConstant()) {
			final double fracProbaConstant = fractionnalProba.getConstantValue();
			if (fracProbaConstant==1.0) {
				ctx.statistic("MF5 Single-part distributions", "One partial, simple fractionnal probability (=1.0)");
			} else {
				ctx.statistic("MF5 Single-part distributions", "One partial, simple fractionnal probability, (="+fracProbaConstant+")");
				ctx.warning("MF5: Only one partial but fractionnal probability is not 1.0",Double.toString(fracProbaConstant));
				result.add(fractionnalProba);
			}

			final RelativesRefs relRefsDistrib = new RelativesRefs();
			relRefsDistrib.setDataIds(new DataId[] { partial.getDataId() });

			final DataFunctionVirtual[] operands = new DataFunctionVirtual[2];
			operands[0] = new DataFunctionLink(relRefsDistrib);
			// MT 452, 455 and 456 link to neutron-production data instead of the cross section.
			// The same test is repeated in the other two product builders.
			if ((MT==452) || (MT==455) || (MT==456)) {
				operands[1] =  new DataFunctionLink(relRefsNeutronProduction);
			} else {
				operands[1] =  new DataFunctionLink(relRefsCrossSection);
			}
			final DataFunctionComputed product;
			product = new DataFunctionProduct("Distrib x section", operands, fracProbaConstant);
			result.add(product);
		} else {
			ctx.statistic("MF5 Single-part distributions", "One partial, fractionnal probability not simple");
			ctx.warning("Only one partial but fractionnal probability is not simple");
			result.add(fractionnalProba);

			final RelativesRefs relRefsDistrib = new RelativesRefs();
			relRefsDistrib.setDataIds(new DataId[] { partial.getDataId() });
			final RelativesRefs relRefsFracProba = new RelativesRefs();
			relRefsFracProba.setDataIds(new DataId[] { fractionnalProba.getDataId() });

			// A non-constant p(E) must be linked rather than folded in, so the product has three
			// operands: distribution × p(E) × cross section or production. It yields a yield
			// object or a cross-section object depending on MT.
			final DataFunctionVirtual[] operands = new DataFunctionVirtual[3];
			operands[0] = new DataFunctionLink(relRefsDistrib);
			operands[1] = new DataFunctionLink(relRefsFracProba);
			
			final DataFunctionComputed product;
			if ((MT==452) || (MT==455) || (MT==456)) {
				operands[2] =  new DataFunctionLink(relRefsNeutronProduction);
				product = new EnergyDifferentialYield(operands);
			} else {
				operands[2] =  new DataFunctionLink(relRefsCrossSection);
				product = new EnergyDifferentialCrossSection(operands);
			}
			result.add(product);
		}
		return result;
	}

	private List<Data> parseMultiSubsection(final ENDF_FilterContext ctx, final int MT, final int NK) throws ENDF_Exception, IOException {
		// The capacity NK+2 holds the NK components plus the combined distribution and the final
		// product.
		final List<Data> result = new ArrayList<>(NK+2);
		ctx.statistic("MF5 nb distributions","Multi-part distributions");
		final EnergyDistributionComposant[] components = new EnergyDistributionComposant[NK];
		final double[] coeffs = new double[components.length];
		final DataFunctionVirtual[] operands = new DataFunctionVirtual[components.length];
		for (int k=0;k<NK;k++) {
			final ENDF_TAB1 p_E = ctx.in.parseTAB1();
			final BigDecimal U = p_E.getC1();
			final int LF = p_E.getL2();
			final FractionnalProbability fractionnalProba = new FractionnalProbability(p_E);
			final PartialEnergyDistribution partial = parsePartialDistribution(ctx,k,NK,U,LF);
			// Each component bundles its partial and its probability. The component's data id is
			// then the first step of a two-id path that reaches either child.
			components[k] = new EnergyDistributionComposant(k,NK, partial, fractionnalProba);
			final DataId componentId =  components[k].getDataId();
			result.add(components[k]);
			if (fractionnalProba.isConstant()) {
				ctx.statistic("MF5 Multi-part distributions", "Simple fractionnal probability");
			} else {
				ctx.statistic("MF5 Multi-part distributions", "Complex fractionnal probability");
			}
			final RelativesRefs relRefsPartial = new RelativesRefs();
			// The path [componentId, child ID] picks the partial distribution, or below the
			// probability, inside this component only.
			relRefsPartial.setDataIds(new DataId[] { componentId, PartialEnergyDistribution.ID });
			
			final RelativesRefs relRefsFracProb = new RelativesRefs();
			relRefsFracProb.setDataIds(new DataId[] { componentId, FractionnalProbability.ID });
			
			final DataFunctionVirtual[] productOperands = new DataFunctionVirtual[2];
			productOperands[0] = new DataFunctionLink(relRefsPartial);
			productOperands[1] = new DataFunctionLink(relRefsFracProb);
			// The scalar is 1.0 because p(E) is linked as an operand. The product is attached to
			// its component and also becomes the k-th term of the sum.
			final DataFunctionProduct partialProduct = new DataFunctionProduct("Partial distrib x frac prob #"+String.valueOf(k+1),productOperands, 1.0);
			components[k].addData(partialProduct);
			operands[k] = partialProduct;
			coeffs[k] = 1.0;
		}
		
		// All coefficients are 1.0, so the total is the plain sum of the partial products. For
		// example, NK=2 gives p1·f1 + p2·f2.
		final DataFunctionVirtual complete = new DataFunctionLinearCombination("Energy distribution", 0.0,  operands,coeffs );
		result.add(complete);
		// Distribution x cross-section (or neutron production)
		final RelativesRefs relRefsDistrib = new RelativesRefs();
		relRefsDistrib.setDataIds(new DataId[] { complete.getDataId() });
		
		final DataFunctionVirtual[] operands2 = new DataFunctionVirtual[2];
		operands2[0] = new DataFunctionLink(relRefsDistrib);
		
		final DataFunctionComputed product;
		// The combined distribution, not each partial, is multiplied by the reaction data, so the
		// multi path always yields one product.
		if ((MT==452) || (MT==455) || (MT==456)) {
			operands2[1] =  new DataFunctionLink(relRefsNeutronProduction);
			product = new EnergyDifferentialYield(operands2);
		} else {
			operands2[1] =  new DataFunctionLink(relRefsCrossSection);
			product = new EnergyDifferentialCrossSection(operands2);
		}
		result.add(product);
		return result;
	}
	
	/**
	 * Reads the records that follow the probability TAB1, in an order fixed by LF. U is passed on
	 * only to the LF 7, 9 and 11 spectra.
	 */
	private PartialEnergyDistribution parsePartialDistribution(final ENDF_FilterContext ctx, final int i, final int NK, final BigDecimal U, final int LF) throws ENDF_Exception, IOException {
		final PartialEnergyDistribution partial;
		switch (LF) {
		case 1:
			ctx.statistic("MF5 representation","LF= 1 : Arbitrary tabulated function");
			// LF 1 reads a TAB2 with its nested TAB1 records as one tabulated distribution.
			final ENDF_TAB2 tab2tab1 = ctx.in.parseTAB2TAB1();
			ctx.statistic(tab2tab1);
			partial  = new ArbitraryTabulatedDistribution(tab2tab1); 
			break;
		case 5:
			ctx.statistic("MF5 representation","LF= 5 : General evaporation spectrum");
			final ENDF_TAB1 tab1_Theta_E= ctx.in.parseTAB1();
			final ENDF_TAB1 tab1_g_x= ctx.in.parseTAB1();
			// Having more than two x points counts as "complicated" only for statistics and has no
			// effect on the spectrum built.
			final boolean thetaEComplicated = tab1_Theta_E.getX().length>2;
			final boolean gXComplicated = tab1_g_x.getX().length>2;
			if (thetaEComplicated && gXComplicated) {ctx.statistic("MF5 LF= 5", "Complicated theta and g");}
			else if (thetaEComplicated) {ctx.statistic("MF5 LF= 5", "Complicated theta");}
			else if (gXComplicated) {ctx.statistic("MF5 LF= 5", "Complicated g");}
			partial  = new GeneralEvaporationSpectrum(tab1_Theta_E, tab1_g_x); 
			break;
		case 7:
			ctx.statistic("MF5 representation","LF= 7 : Simple fission spectrum");
			final ENDF_TAB1 tab1_Theta_E1 = ctx.in.parseTAB1();
			ctx.statistic("MF5 LF=7", "Theta : "+tab1_Theta_E1.getX().length+" pts");
			partial  = new SimpleFissionSpectrum(tab1_Theta_E1, U); 
			break;
		case 9:
			ctx.statistic("MF5 representation","LF= 9 : Evaporation spectrum");
			final ENDF_TAB1 tab1_Theta_E2 = ctx.in.parseTAB1();
			partial  = new EvaporationSpectrum(tab1_Theta_E2, U); 
			break;
		case 11:
			ctx.statistic("MF5 representation","LF=11 : Energy-dependent Watt spectrum");
			// LF 11 reads two TAB1 records in sequence, a(E) then b(E), and their order must match
			// the constructor arguments.
			final ENDF_TAB1 tab1_a_E = ctx.in.parseTAB1();
			final ENDF_TAB1 tab1_b_E = ctx.in.parseTAB1();
			partial = new EnergyDependantWattSpectrum(tab1_a_E, tab1_b_E, U );			
			break;
		case 12:
			ctx.statistic("MF5 representation","LF=12 : Madland and Nix");
			final ENDF_TAB1 tab1_TM_E = ctx.in.parseTAB1();
			partial = new MadlandAndNixSpectrum(tab1_TM_E);			
			break;
		default:
			// Any other LF aborts the whole section, so no Data object of this MT is written and
			// SEND is not consumed.
			throw new ENDF_Exception("ENDF_MF5Filter - Unexpected case","LF="+LF);
		}
		return partial;
	}
}

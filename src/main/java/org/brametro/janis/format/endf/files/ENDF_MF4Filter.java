/*
 * Reads one MF4 angular distribution section for each MT from the ENDF input and stores the
 * resulting data items under the ANGULAR category for that reaction. parseMT reads the HEAD record
 * and chooses a reader by its L2 flag (LTT). It then requires the SEND record and closes the
 * section to obtain its location. Each reader consumes the records that follow HEAD and returns
 * the distribution objects it built. Except for the isotropic case, these may include a
 * transformation matrix and a computed product that combines the distribution with a cross section
 * or with neutron production data. The two RelativesRefs fields are built once per filter instance
 * and shared by the products it creates.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.calculus.DataFunctionComputed;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.DataFunctionUnion;
import org.brametro.janis.data.calculus.DataFunctionVirtual;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.angular.AbstractAngularDistribution;
import org.brametro.janis.format.endf.data.angular.AngularDifferentialCrossSection;
import org.brametro.janis.format.endf.data.angular.AngularDifferentialYield;
import org.brametro.janis.format.endf.data.angular.IsotropicDistribution;
import org.brametro.janis.format.endf.data.angular.PolynomialDistribution;
import org.brametro.janis.format.endf.data.angular.TabulatedDistribution;
import org.brametro.janis.format.endf.data.angular.TransformationMatrix;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.neutronproduction.NeutronProductionData;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
import org.brametro.janis.format.endf.records.ENDF_TabulableRecord;

/**
 * Parses the angular distribution sections (MF4) of each reaction
 */
public class ENDF_MF4Filter extends ENDF_FileFilter {

    /**
     * Relative reference to the cross section data item in the CROSS category, used as the second
     * operand of AngularDifferentialCrossSection products built by legendre and tabulated.
     */
    private final RelativesRefs relRefsCrossSection = new RelativesRefs();

    {
        relRefsCrossSection.setCategoryId(CategoryId.CROSS);
        relRefsCrossSection.setDataIds(new DataId[]{ENDF_CrossSection.ID});
    }

    /**
     * Relative reference to the neutron production item, also in the CROSS category, used for MT
     * 452, 455 and 456 to build AngularDifferentialYield products.
     */
    private final RelativesRefs relRefsNeutronProduction;

    {
        relRefsNeutronProduction = new RelativesRefs();
        relRefsNeutronProduction.setCategoryId(CategoryId.CROSS);
        relRefsNeutronProduction.setDataIds(new DataId[]{NeutronProductionData.ID});
    }

    /**
     * HEAD gives LVT in L1 and LTT in L2. The records are read in a fixed order: HEAD, then the
     * LTT-specific body, then SEND. endMT is called only after SEND, so the returned location
     * covers the whole section. An LTT outside 0 to 3 throws before SEND is read, and nothing is
     * output.
     */
    @Override
    public void parseMT(ENDF_FilterContext ctx, int MT) throws ENDF_Exception, IOException, FormatFilterOutputException {
        ctx.beginMT(MT);
        final ENDF_HEAD head = ctx.in.parseHEAD(ctx);
        final int LVT = head.getL1();
        final int LTT = head.getL2();
        final List<Data> dataList;
        switch (LTT) {
            case 0:
                ctx.statistic("MF4", "Isotropic (LTT=0)");
                dataList = isotropic(ctx, MT, LVT, LTT);
                break;
            case 1:
                ctx.statistic("MF4", "Legendre (LTT=1)");
                dataList = legendre(ctx, MT, LVT, LTT);
                break;
            case 2:
                ctx.statistic("MF4", "Tabulated (LTT=2)");
                dataList = tabulated(ctx, MT, LVT, LTT);
                break;
            case 3:
                ctx.statistic("MF4", "Two energy ranges (LTT=3)");
                dataList = twoEnergyRegions(ctx, MT, LVT, LTT);
                break;
            default:
                throw new ENDF_Exception("Unexpected case", "LTT=" + LTT);
        }
        ctx.in.parseSEND();
        final Location location = ctx.endMT();
        // Each item in dataList is stored with the same refs, which start from ctx.currentRefs and
        // are then given the ANGULAR category and a ReactionId for MT.
        final AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
        refs.setCategoryId(CategoryId.ANGULAR);
        refs.setDatablockId(new ReactionId(MT));
        for (final Data data : dataList) {
            ctx.output.put(refs, data, ctx.currentENDFRefs, location);
        }
    }

    /**
     * Requires LVT 0, then reads one CONT whose L1 (LI) must be 1 and whose L2 is LCT. It returns
     * a single-item list with no matrix and no product.
     */
    private List<Data> isotropic(final ENDF_FilterContext ctx, final int MT, final int LVT, final int LTT) throws ENDF_Exception, IOException {
        if (LVT != 0)
            throw new ENDF_Exception("ENDF_MF4Filter - Unexpected case", "LTT=" + LTT + " LVT=" + LVT);
        final ENDF_CONT cont = ctx.in.parseCONT();
        final int LI = cont.getL1();
        final int LCT = cont.getL2();
        if (LI != 1) {
            throw new ENDF_Exception("ENDF_MF4Filter - Unexpected case", "LTT=" + LTT + " LVT=" + LVT + " LI=" + LI);
        }
        final AbstractAngularDistribution distribution = new IsotropicDistribution(AbstractAngularDistribution.SINGLE_RANGE_ID, LCT);
        return Collections.singletonList((Data) distribution);
    }

    /**
     * With LVT 0, reads a CONT with LI 0 and builds no matrix. With LVT 1, reads a LIST with LI 0
     * whose contents build a TransformationMatrix. In both cases LCT comes from L2. The
     * coefficients then come from a TAB2 record followed by its LIST records.
     */
    private List<Data> legendre(final ENDF_FilterContext ctx, final int MT, final int LVT, final int LTT) throws ENDF_Exception, IOException {
        final int LCT;
        final TransformationMatrix matrix;
        switch (LVT) {
            case 0: {
                final ENDF_CONT cont = ctx.in.parseCONT();
                final int LI = cont.getL1();
                LCT = cont.getL2();
                if (LI != 0) {
                    throw new ENDF_Exception("ENDF_MF4Filter - Unexpected case", "LTT=" + LTT + " LVT=" + LVT + " LI=" + LI);
                }
                matrix = null;
                break;
            }
            case 1: {
                final ENDF_LIST list = ctx.in.parseLIST();
                final int LI = list.getL1();
                LCT = list.getL2();
                if (LI != 0) {
                    throw new ENDF_Exception("ENDF_MF4Filter - Unexpected case", "LTT=" + LTT + " LVT=" + LVT + " LI=" + LI);
                }
                matrix = new TransformationMatrix(LCT, list);
                break;
            }
            default:
                throw new ENDF_Exception("ENDF_MF4Filter - Unexpected case", "LTT=" + LTT + " LVT=" + LVT);
        }
        final ENDF_TAB2 tab2list = ctx.in.parseTAB2LIST();
        ctx.statistic(tab2list);
        final ENDF_TabulableRecord[] distribs = tab2list.getDistributions();
        for (int i = 0; i < distribs.length; i++) {
            // Casts each distribution record to ENDF_LIST and records its N1 as a highest-order
            // statistic, so any other record type here would throw ClassCastException.
            final int highestOrder = ((ENDF_LIST) distribs[i]).getN1();
            ctx.statistic("MF4 Legendre highest order", Integer.toString(highestOrder));
        }
        // Items are added in this order: the distribution, then the matrix (only when LVT was 1),
        // then the product.
        final List<Data> result = new ArrayList<>();
        final AbstractAngularDistribution distribution = new PolynomialDistribution(AbstractAngularDistribution.SINGLE_RANGE_ID, LCT, tab2list);
        result.add(distribution);
        if (matrix != null)
            result.add(matrix);

        // The product refers to the distribution through a RelativesRefs that holds only its data
        // id and sets no category. The second operand is one of the shared field refs.
        final RelativesRefs relRefsDistrib = new RelativesRefs();
        relRefsDistrib.setDataIds(new DataId[]{distribution.getDataId()});
        final DataFunctionVirtual[] operands = new DataFunctionVirtual[2];
        operands[0] = new DataFunctionLink(relRefsDistrib);
        final DataFunctionComputed product;
        // MT 452, 455 and 456 combine with neutron production data to form a yield. Any other MT,
        // for example MT 2, combines with the cross section to form
        // AngularDifferentialCrossSection.
        if (MT == 452 || MT == 455 || MT == 456) {
            operands[1] = new DataFunctionLink(relRefsNeutronProduction);
            product = new AngularDifferentialYield(operands);
        } else {
            operands[1] = new DataFunctionLink(relRefsCrossSection);
            product = new AngularDifferentialCrossSection(operands);
        }
        result.add(product);
        return result;
    }

    /**
     * Handles LVT exactly as legendre does, but parses the body with parseTAB2TAB1 and wraps it as
     * a TabulatedDistribution. Unlike legendre, it records no per-record order statistics.
     */
    private List<Data> tabulated(final ENDF_FilterContext ctx, final int MT, final int LVT, final int LTT) throws ENDF_Exception, IOException {
        final int LCT;
        final TransformationMatrix matrix;
        switch (LVT) {
            case 0: {
                final ENDF_CONT cont = ctx.in.parseCONT();
                final int LI = cont.getL1();
                LCT = cont.getL2();
                if (LI != 0) {
                    throw new ENDF_Exception("ENDF_MF4Filter - Unexpected case", "LTT=" + LTT + " LVT=" + LVT + " LI=" + LI);
                }
                matrix = null;
                break;
            }
            case 1: {
                final ENDF_LIST list = ctx.in.parseLIST();
                final int LI = list.getL1();
                LCT = list.getL2();
                if (LI != 0) {
                    throw new ENDF_Exception("ENDF_MF4Filter - Unexpected case", "LTT=" + LTT + " LVT=" + LVT + " LI=" + LI);
                }
                matrix = new TransformationMatrix(LCT, list);
                break;
            }
            default:
                throw new ENDF_Exception("ENDF_MF4Filter - Unexpected case", "LTT=" + LTT + " LVT=" + LVT);
        }
        final ENDF_TAB2 tab2tab1 = ctx.in.parseTAB2TAB1();
        ctx.statistic(tab2tab1);
        final List<Data> result = new ArrayList<>();
        final AbstractAngularDistribution distribution = new TabulatedDistribution(AbstractAngularDistribution.SINGLE_RANGE_ID, LCT, tab2tab1);
        result.add(distribution);
        if (matrix != null)
            result.add(matrix);

        final RelativesRefs relRefsDistrib = new RelativesRefs();
        relRefsDistrib.setDataIds(new DataId[]{distribution.getDataId()});
        final DataFunctionVirtual[] operands = new DataFunctionVirtual[2];
        operands[0] = new DataFunctionLink(relRefsDistrib);
        final DataFunctionComputed product;
        if (MT == 452 || MT == 455 || MT == 456) {
            operands[1] = new DataFunctionLink(relRefsNeutronProduction);
            product = new AngularDifferentialYield(operands);
        } else {
            operands[1] = new DataFunctionLink(relRefsCrossSection);
            product = new AngularDifferentialCrossSection(operands);
        }
        result.add(product);
        return result;
    }

    /**
     * Requires LVT 0 and a CONT with LI 0. It reads a TAB2 of LIST records for the lower Legendre
     * range and then a TAB2 of TAB1 records for the higher tabulated range. Both distributions are
     * always returned, tagged LOWER_RANGE_ID and HIGHER_RANGE_ID and sharing the same LCT.
     */
    private List<Data> twoEnergyRegions(final ENDF_FilterContext ctx, final int MT, final int LVT, final int LTT) throws ENDF_Exception, IOException {
        if (LVT != 0)
            throw new ENDF_Exception("ENDF_MF4Filter - Unexpected case", "LTT=" + LTT + " LVT=" + LVT);

        final ENDF_CONT cont = ctx.in.parseCONT();
        final int LI = cont.getL1();
        final int LCT = cont.getL2();
        if (LI != 0)
            throw new ENDF_Exception("ENDF_MF4Filter - Unexpected case", "LTT=" + LTT + " LVT=" + LVT + " LI=" + LI);

        final ENDF_TAB2 tab2list = ctx.in.parseTAB2LIST();
        ctx.statistic(tab2list);
        // Takes the incident energy (C2) of the last Legendre record. An empty distribution array
        // here, or for the TAB1 set below, raises ArrayIndexOutOfBoundsException.
        final BigDecimal E_NE1_list = tab2list.getDistributions()[tab2list.getDistributions().length - 1].getC2();
        final ENDF_TAB2 tab2tab1 = ctx.in.parseTAB2TAB1();
        ctx.statistic(tab2tab1);
        final BigDecimal E_NE1_tab1 = tab2tab1.getDistributions()[0].getC2();
        final BigDecimal bound;
        // The boundary counts only when the last lower energy equals the first higher energy.
        // compareTo ignores BigDecimal scale, so 2.0E+7 and 20000000 match where equals would not.
        // On a mismatch, a warning is logged and bound stays null, so only the two distributions
        // are returned, with no union and no product.
        if (E_NE1_list.compareTo(E_NE1_tab1) != 0) {
            ctx.warning("Angular distribution over two energy ranges : no double energy point at the boundary", "list=" + E_NE1_list + " tab1=" + E_NE1_tab1);
            bound = null;
        } else {
            bound = E_NE1_list;
        }

        final List<Data> result = new ArrayList<>();
        final AbstractAngularDistribution lowerDistribution = new PolynomialDistribution(AbstractAngularDistribution.LOWER_RANGE_ID, LCT, tab2list);
        final AbstractAngularDistribution higherDistribution = new TabulatedDistribution(AbstractAngularDistribution.HIGHER_RANGE_ID, LCT, tab2tab1);
        result.add(lowerDistribution);
        result.add(higherDistribution);
        if (bound != null) {
            final RelativesRefs relRefsDistribLower = new RelativesRefs();
            relRefsDistribLower.setDataIds(new DataId[]{lowerDistribution.getDataId()});
            final RelativesRefs relRefsDistribHigher = new RelativesRefs();
            relRefsDistribHigher.setDataIds(new DataId[]{higherDistribution.getDataId()});
            final DataFunctionVirtual[] parts = new DataFunctionVirtual[2];
            parts[0] = new DataFunctionLink(relRefsDistribLower);
            parts[1] = new DataFunctionLink(relRefsDistribHigher);
            // The shared energy becomes the single split point on Variable.E. parts[0] covers
            // energies below it and parts[1] covers energies above it.
            final double[] bounds = new double[]{bound.doubleValue()};
            final DataFunctionComputed union = new DataFunctionUnion("Recombined distribution", parts, bounds, Variable.E);
            // This local shadows the field of the same name and is built with the same settings.
            // The cross-section branch therefore uses a fresh instance on each call, while the
            // neutron production branch uses the shared field.
            final RelativesRefs relRefsCrossSection = new RelativesRefs();
            relRefsCrossSection.setCategoryId(CategoryId.CROSS);
            relRefsCrossSection.setDataIds(new DataId[]{ENDF_CrossSection.ID});
            final DataFunctionVirtual[] operands = new DataFunctionVirtual[2];
            // The union object itself is the first operand, not a link to a stored item, so the
            // product combines the recombined distribution directly. The union is not added to the
            // result on its own.
            operands[0] = union;
            final DataFunctionComputed product;
            if (MT == 452 || MT == 455 || MT == 456) {
                operands[1] = new DataFunctionLink(relRefsNeutronProduction);
                product = new AngularDifferentialYield(operands);
            } else {
                operands[1] = new DataFunctionLink(relRefsCrossSection);
                product = new AngularDifferentialCrossSection(operands);
            }
            // The product is appended after the two distributions, so the result holds three items
            // when the boundary matched and two items otherwise.
            result.add(product);
        }
        return result;
    }

}

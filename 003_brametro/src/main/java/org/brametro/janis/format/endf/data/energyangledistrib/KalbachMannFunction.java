/*
 * Models an energy/angle distribution as a function of incident energy E, emitted energy E' and
 * angle cosine MU, built from a TAB2 of LIST records. The constructor splits each LIST's (E', f0,
 * r) triples into two tables over E then E', f0 and r. It then derives the separation energies Sa
 * and Sb from mass-formula differences between the compound nucleus and the target or residual
 * nucleus, along with the mass ratios and the M_a and m_b factors. getY looks up f0 and r at (E,
 * E'), converts both energies with these stored values, and shapes the angular dependence with a
 * slope a. isDefined and the range queries combine both tables with the fixed MU interval [-1, 1].
 */
package org.brametro.janis.format.endf.data.energyangledistrib;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.ENDF_Tabulated2;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
import org.brametro.math.DoubleRange;
import org.brametro.math.JMath;

/**
 * A function for Kalbach-Mann energy/angle distributions
 *
 */
public class KalbachMannFunction extends Function {
    
    public static final long serialVersionUID = 5350643909130537284L;
    
    private static final Logger logger = Logger.getLogger(KalbachMannFunction.class);

    
    /**
     * Factor multiplied into every getY result, tabulated over E then E'; filled once by
     * buildF0AndR and never changed afterwards.
     */
    private ENDF_Tabulated2 f0;
    
    /**
     * Weight of the odd sinh(mu*a) term in getY. It shares the outer E grid, the interpolation
     * ranges and the E' points with f0.
     */
    private ENDF_Tabulated2 r;
    
    /**
     * Added to the converted incident energy eps_a in getY; set once by computeSeparationEnergies
     * during construction.
     */
    private double Sa;
    
    /**
     * Added to the converted emitted energy eps_b in getY; set in the same call as Sa.
     */
    private double Sb;
    
    /**
     * Internal particle codes used by getParticle, getEmittedParticle and the mass, break-up
     * energy and m_b switches; only their distinctness matters.
     */
    private static final int NEUTRON  = 1;
    
    private static final int DEUTERON = 2;
    
    private static final int PROTON   = 3;
    
    private static final int ALPHA    = 4;
    
    private static final int TRITON   = 5;
    
    private static final int HE3      = 6;
    
    private static final int GAMMA    = 7;
    
    /**
     * Coefficients of the slope a in getY and, for Et1 and Et3, the caps applied to the entrance
     * energy before X1 and X3 are formed.
     */
    private final double C1  = 4.0E-8;
    private final double C2  = 1.8E-24;
    private final double C3  = 6.7E-31;
    private final double Et1 = 130.0E6;
    private final double Et3 = 41.0E6;
    
    /**
     * Mass ratios of target A, incident a, residual B and emitted b; AWR_B is derived in the
     * constructor so that A + a = B + b holds exactly in BigDecimal.
     */
    private final BigDecimal AWR_A;
    
    private final BigDecimal AWR_a;
    
    private final BigDecimal AWR_B;
    
    private final BigDecimal AWR_b;
    
    private final BigDecimal M_a;
    
    /**
     * Emitted-particle factor in the C3 term: 0.5 for a neutron, 1 for p, d, t and He-3, 2 for an
     * alpha.
     */
    private final BigDecimal m_b;
   
    
    /**
     * Construct from TAB2 records data
     * @param ctx the context to warn data problems
     * @param ZA_A target
     * @param AWR_A target mass (ratio to neutron mass)
     * @param ZA_b emitted particle 
     * @param AWR_b emitted particle mass (ratio to neutron mass)
     * @param tab2 TAB2 records data
     * @param MT reaction type
     * @param datatypeId MF3 ENDF TypeId -- this is the INCIDENT particle for the reaction
     * @throws ENDF_Exception
     */
    public KalbachMannFunction(ENDF_FilterContext ctx, int ZA_A, BigDecimal AWR_A, BigDecimal ZA_b,
                               BigDecimal AWR_b, ENDF_TAB2 tab2, int MT, DataTypeId datatypeId)
                    throws ENDF_Exception {
        // The variable order E, E', MU is the order getY reads from its parameters and the order
        // range queries refer to.
        super(new Variable[] { Variable.E, Variable.E_PRIME, Variable.MU });
        int incidentParticle;
        // An unrecognised data type throws ENDF_Exception here, so construction fails before any
        // table is built.
        incidentParticle = getParticle(datatypeId);
        buildF0AndR(ctx, tab2, ZA_b);
        computeSeparationEnergies(ZA_A, datatypeId, ZA_b, MT);
        this.AWR_A = AWR_A;
        AWR_a = getParticleMass(incidentParticle);
        this.AWR_b = AWR_b;
        // Example: AWR_A = 55.45, an incident neutron (AWR_a = 1) and an emitted alpha with AWR_b
        // = 3.96713 give AWR_B = 52.48287.
        AWR_B = AWR_A.add(AWR_a).subtract(AWR_b);
        logger.debug("KalbachMann : AWR_A=" + this.AWR_A + ", AWR_a=" + AWR_a + ", AWR_B=" + AWR_B + ", AWR_b="
                             + this.AWR_b);
        
        // M_a is 1, or 0 for an incident alpha or gamma, which removes the C3 term from the slope
        // in getY.
        M_a = (incidentParticle == ALPHA || incidentParticle == GAMMA) ? BigDecimal.ZERO : BigDecimal.ONE;
        // getEmittedParticle throws ENDF_Exception for a non-integer ZA_b or for a ZA outside the
        // six light particles, such as 2005.
        switch (getEmittedParticle(ZA_b)) {
            case NEUTRON:
                m_b = new BigDecimal("0.5");
                break;
            case DEUTERON:
            case PROTON:
            case TRITON:
            case HE3:
                m_b = new BigDecimal("1.0");
                break;
            case ALPHA:
                m_b = new BigDecimal("2.0");
                break;
            default:
                throw new RuntimeException(getClass() + "unknown particle :" + " ZA_b=" + ZA_b);
        }
    }
    
    /**
     * Reads each LIST as NEP triples (E', f0, r). It checks E' order and sign, but only emits
     * warnings, then writes the triples into two parallel TAB2-of-TAB1 structures. These share the
     * outer NBT/INT ranges and use the single E' law LEP inside.
     */
    private void buildF0AndR(ENDF_FilterContext ctx, ENDF_TAB2 tab2, BigDecimal ZA_b) throws ENDF_Exception {
        int[] NBT = tab2.getNBT();
        int[] INT = tab2.getINT();
        ENDF_LIST[] records = new ENDF_LIST[tab2.getDistributions().length];
        for (int i = 0; i < tab2.getDistributions().length; i++) {
            // Every distribution of the TAB2 must be a LIST record; any other type fails this cast
            // with ClassCastException.
            records[i] = (ENDF_LIST) tab2.getDistributions()[i];
        }
        // L2 of the TAB2 header carries LEP, the E' interpolation law applied as the single range
        // of each inner TAB1.
        int LEP = tab2.getL2();
        // One header object serves both new TAB2s, sized for NBT.length interpolation ranges and
        // records.length distributions.
        ENDF_CONT tab2tab1Header = new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, NBT.length, records.length);
        ENDF_TAB2 tab2tab1_f0 = new ENDF_TAB2(tab2tab1Header);
        ENDF_TAB2 tab2tab1_r = new ENDF_TAB2(tab2tab1Header);
        for (int i = 0; i < tab2.getNBT().length; i++) {
            tab2tab1_f0.addInterpolationRange(NBT[i], INT[i]);
            tab2tab1_r.addInterpolationRange(NBT[i], INT[i]);
        }
        for (int i = 0; i < records.length; i++) {
            // C2 of each LIST is the incident energy of that distribution. It becomes C2 of both
            // TAB1 headers, which hold one interpolation range covering all NEP points.
            BigDecimal Ei = records[i].getC2();
            int NEP = records[i].getN2();
            ENDF_CONT tab1Header = new ENDF_CONT(BigDecimal.ZERO, Ei, 0, 0, 1, NEP);
            ENDF_TAB1 tab1_f0 = new ENDF_TAB1(tab1Header);
            ENDF_TAB1 tab1_r = new ENDF_TAB1(tab1Header);
            tab1_f0.addInterpolationRange(NEP, LEP);
            tab1_r.addInterpolationRange(NEP, LEP);
            double[] data = records[i].getData();
            for (int j = 0; j < NEP; j++) {
                // The data is laid out with a stride of 3, so point j = 2 reads E' = data[6], f0 =
                // data[7] and r = data[8].
                int offset = 3 * j;
                double EPj = data[offset];
                // A descending E' is only reported; the point is still added in its original
                // place.
                if (j > 0 && EPj < data[offset - 3]) {
                    ctx.warning("Kalbach-Mann, E' values not sorted?"
                                        + (j == NEP - 1 ? " (last E' value)" : ""), "ZAP="
                                        + ZA_b.stripTrailingZeros() + " i=" + i + " E=" + Ei + " E'=" + EPj
                                        + " (previous E'=" + data[offset - 3] + ")");
                }
                // Equal consecutive E' values are both kept, which forms a step. The warning shows
                // the previous pair at offset-2/offset-1 and the current pair at
                // offset+1/offset+2.
                if (j > 0 && EPj == data[offset - 3]) {
                    double f0_1 = data[offset - 2];
                    double r_1 = data[offset - 1];
                    
                    double f0_2 = data[offset + 1];
                    double r_2 = data[offset + 2];
                    ctx.warning("Kalbach-Mann, duplicated E' values"
                                        + (j == NEP - 1 ? " (last E' value)" : ""), "ZAP="
                                        + ZA_b.stripTrailingZeros() + " i=" + i + " E=" + Ei + " E'=" + EPj
                                        + " (f0=[" + f0_1 + "," + f0_2 + "]" + " r=[" + r_1 + "," + r_2 + "])");
                }
                if (EPj < 0) {
                    ctx.warning("Kalbach-Mann, negative E' value"
                                        + (j == NEP - 1 ? " (last E' value)" : ""), "ZAP="
                                        + ZA_b.stripTrailingZeros() + " i=" + i + " E=" + Ei + " E'=" + EPj
                                        + (j > 0 ? " (previous E'=" + data[offset - 3] + ")" : ""));
                    // A negative E' is replaced by the previous E', or by 0.0 for the first point.
                    // For example, E' = 0, 1000, -5 becomes 0, 1000, 1000, which is a duplicate
                    // that was already passed by the check above.
                    EPj = (j > 0) ? data[offset - 3] : 0.0;
                }
                double f0j = data[offset + 1];
                double rj = data[offset + 2];
                tab1_f0.addData(EPj, f0j);
                tab1_r.addData(EPj, rj);
            }
            // Each TAB1 is checked once it is complete and before it joins its TAB2; the TAB2s are
            // checked after all their distributions are added.
            tab1_f0.check();
            tab1_r.check();
            tab2tab1_f0.addDistribution(tab1_f0);
            tab2tab1_r.addDistribution(tab1_r);
        }
        tab2tab1_f0.check();
        tab2tab1_r.check();
        ctx.statistic(tab2tab1_f0);
        ctx.statistic(tab2tab1_r);
        // Each wrapped table uses E as the outer variable and ENDF_Tabulated1 for every inner E'
        // table; getY queries them with MU removed.
        f0 = new ENDF_Tabulated2(new Variable[] { Variable.E, Variable.E_PRIME }, tab2tab1_f0, new Class[] {
            ENDF_Tabulated1.class }, new Object[0]);
        r = new ENDF_Tabulated2(new Variable[] { Variable.E, Variable.E_PRIME }, tab2tab1_r, new Class[] {
            ENDF_Tabulated1.class }, new Object[0]);
    }
    
    
    /**
     * For MT 5, the residual is the compound nucleus minus the emitted particle, which needs an
     * integer ZA_b. For example, 26057 - 2004 = 24053. Any other MT is delegated to
     * determineZAProduct.
     */
    private int compute_ZA_B(int ZA_A, int ZA_C, DataTypeId datatypeId, int MT, BigDecimal ZA_b)
                    throws ENDF_Exception {
        if (MT == 5) {
            try {
                int ZA_b_int = ZA_b.intValueExact();
                return ZA_C - ZA_b_int;
            }
            catch (ArithmeticException e) {
                throw new ENDF_Exception("KalbachMann : cannot determine recoil Z and A" + " with non integer ZA_b field",
                        ZA_b.toString(), e);
            }
        }
        else {
            return ENDF_DatabaseIdConverter.determineZAProduct(ZA_A, datatypeId, MT);
        }
    }
    
    /**
     * Computes the separation energies Sa and Sb of the incident and emitted
     * particles from the compound nucleus
     * 
     * @param ZA_A
     * @param datatypeId
     */
    private void computeSeparationEnergies(int ZA_A, DataTypeId datatypeId, BigDecimal ZA_b, int MT)
                    throws ENDF_Exception {
        // ZA is decoded as 1000*Z + A, so 26056 gives Z = 26, A = 56 and N = 30.
        int A_A = ZA_A % 1000;
        int Z_A = ZA_A / 1000;
        int N_A = A_A - Z_A;
        int ZA_incident = ENDF_DatabaseIdConverter.getZAIncidentParticle(datatypeId);
        int Z_incident = ZA_incident / 1000;
        int A_incident = ZA_incident % 1000;
        // The compound nucleus is the target plus the incident particle. For example, target 26056
        // with incident ZA 1 gives ZA_C = 26057.
        int Z_C = Z_A + Z_incident;
        int A_C = A_A + A_incident;
        int N_C = A_C - Z_C;
        int ZA_C = 1000 * Z_C + A_C;
        int ZA_B = compute_ZA_B(ZA_A, ZA_C, datatypeId, MT, ZA_b);
        int A_B = ZA_B % 1000;
        int Z_B = ZA_B / 1000;
        int N_B = A_B - Z_B;
        // Sa takes the break-up energy of the incident particle.
        double I_a = getParticleBreakRequiredEnergy(getParticle(datatypeId));
        double I_b = getParticleBreakRequiredEnergy(getEmittedParticle(ZA_b));
        // Sa and Sb use the same mass-formula terms. Each takes the difference between the
        // compound nucleus C and one other nucleus, the target A for Sa and the residual B for Sb,
        // minus that particle's break-up energy.
        Sa = 1.568E+7 * (A_C - A_A) - 2.807E+7
                    * (JMath.sqr(N_C - Z_C) / A_C - JMath.sqr(N_A - Z_A) / A_A) - 1.856E+7
                    * (Math.pow(A_C, 2.0 / 3.0) - Math.pow(A_A, 2.0 / 3.0)) + 3.322E+7
                    * (JMath.sqr(N_C - Z_C) / Math.pow(A_C, 4.0 / 3.0) - JMath.sqr(N_A - Z_A)
                                                                         / Math.pow(A_A, 4.0 / 3.0)) - 0.717E+6
                    * (JMath.sqr(Z_C) / Math.pow(A_C, 1.0 / 3.0) - JMath.sqr(Z_A) / Math.pow(A_A, 1.0 / 3.0))
                    + 1.211E+6 * (JMath.sqr(Z_C) / A_C - JMath.sqr(Z_A) / A_A) - I_a;
        Sb = 1.568E+7 * (A_C - A_B) - 2.807E+7
                    * (JMath.sqr(N_C - Z_C) / A_C - JMath.sqr(N_B - Z_B) / A_B) - 1.856E+7
                    * (Math.pow(A_C, 2.0 / 3.0) - Math.pow(A_B, 2.0 / 3.0)) + 3.322E+7
                    * (JMath.sqr(N_C - Z_C) / Math.pow(A_C, 4.0 / 3.0) - JMath.sqr(N_B - Z_B)
                                                                         / Math.pow(A_B, 4.0 / 3.0)) - 0.717E+6
                    * (JMath.sqr(Z_C) / Math.pow(A_C, 1.0 / 3.0) - JMath.sqr(Z_B) / Math.pow(A_B, 1.0 / 3.0))
                    + 1.211E+6 * (JMath.sqr(Z_C) / A_C - JMath.sqr(Z_B) / A_B) - I_b;
    }
    
    /**
     * Only integer ZA values 1, 1001, 1002, 1003, 2003 and 2004 are accepted; any other value,
     * including a non-integer, throws ENDF_Exception.
     */
    private int getEmittedParticle(BigDecimal ZA) throws ENDF_Exception {
        int ZA_int;
        try {
            ZA_int = ZA.intValueExact();
        }
        catch (ArithmeticException e) {
            throw new ENDF_Exception("KalbachMann : cannot determine emitted particle Z and A"
                    + " with non integer ZA field", ZA.toString(), e);
        }
        int Z = ZA_int / 1000;
        int A = ZA_int % 1000;
        switch (Z) {
            case 0:
                switch (A) {
                    case 1:
                        return NEUTRON;
                    default:
                        throw new ENDF_Exception(getClass() + ".getEmittedParticle : unknown particle", "Z=" + Z
                                                + ", A=" + A);
                }
            case 1:
                switch (A) {
                    case 1:
                        return PROTON;
                    case 2:
                        return DEUTERON;
                    case 3:
                        return TRITON;
                    default:
                        throw new ENDF_Exception(getClass() + ".getEmittedParticle : unknown particle", "Z=" + Z
                                                + ", A=" + A);
                }
            case 2:
                switch (A) {
                    case 3:
                        return HE3;
                    case 4:
                        return ALPHA;
                    default:
                        throw new ENDF_Exception(getClass() + ".getEmittedParticle : unknown particle", "Z=" + Z
                                                + ", A=" + A);
                }
            default:
                throw new ENDF_Exception(getClass() + ".getEmittedParticle : unknown particle", "Z=" + Z + ", A=" + A);
        }
    }
    
    /**
     * Maps the seven incident-particle data types; unlike getEmittedParticle, it also recognises
     * gamma.
     */
    private static int getParticle(DataTypeId id) throws ENDF_Exception {
        if (id.equals(DataTypeId.INTER_ALPHA)) {
            return ALPHA;
        }
        if (id.equals(DataTypeId.INTER_DEUTERON)) {
            return DEUTERON;
        }
        if (id.equals(DataTypeId.INTER_HE3)) {
            return HE3;
        }
        if (id.equals(DataTypeId.INTER_NEUTRON)) {
            return NEUTRON;
        }
        if (id.equals(DataTypeId.INTER_PROTON)) {
            return PROTON;
        }
        if (id.equals(DataTypeId.INTER_TRITON)) {
            return TRITON;
        }
        if (id.equals(DataTypeId.INTER_GAMMA)) {
            return GAMMA;
        }
        throw new ENDF_Exception("KallbachMannFunction.getParticle : unknown particle for datatypeId",
                                 id.toShortString());
    }
    
    /**
     * Subtracted at the end of Sa or Sb; it is zero for the neutron, proton and gamma.
     */
    private double getParticleBreakRequiredEnergy(int particleType) throws ENDF_Exception {
        switch (particleType) {
            case NEUTRON:
                return 0;
            case DEUTERON:
                return 2.22E+6;
            case PROTON:
                return 0;
            case ALPHA:
                return 28.3E+6;
            case TRITON:
                return 8.48E+6;
            case HE3:
                return 7.72E+6;
            case GAMMA:
                return 0;
            default:
                throw new ENDF_Exception(getClass() + ".getParticleBreakRequiredEnergy : unknown particle",
                        particleType);
        }
    }
    
    /**
     * A gamma's zero mass makes the ratio in eps_a equal to 1, so eps_a equals E.
     */
    private BigDecimal getParticleMass(int particleType) throws ENDF_Exception {
        switch (particleType) {
            case NEUTRON:
                return BigDecimal.ONE;
            case DEUTERON:
                return new BigDecimal("1.99626");
            case PROTON:
                return new BigDecimal("0.99862");
            case ALPHA:
                return new BigDecimal("3.96713");
            case TRITON:
                return new BigDecimal("2.98960");
            case HE3:
                return new BigDecimal("2.98903");
            case GAMMA:
                return BigDecimal.ZERO;
            default:
                throw new ENDF_Exception(getClass() + ".getParticleMass : unknown particle", particleType);
        }
    }
    
    @Override
    public boolean isDefined(Parameters params) {
        // This applies the same MU range that getY checks, and also needs both f0 and r defined at
        // (E, E').
        double mu_b = params.getValue(Variable.MU);
        return mu_b >= -1 && mu_b <= 1 && f0.isDefined(params) && r.isDefined(params);
    }
    
    @Override
    public double getY(Parameters params) {
        double E_a = params.getValue(Variable.E);
        double E_b = params.getValue(Variable.E_PRIME);
        double mu_b = params.getValue(Variable.MU);
        if (mu_b < -1 || mu_b > 1) {
            return Double.NaN;
        }
        else {
            // MU is removed so that the two-variable f0 and r tables can be queried at (E, E').
            Parameters frParam = params.constructUnder(Variable.MU);
            double f0Value = f0.getY(frParam);
            double rValue = r.getY(frParam);
            if (Double.isNaN(f0Value) || Double.isNaN(rValue)) {
                return Double.NaN;
            }
            else {
                double d_AWR_A = AWR_A.doubleValue();
                double d_AWR_a = AWR_a.doubleValue();
                // Example: E = 14e6, AWR_A = 55.45 and AWR_a = 1 give eps_a = 14e6 * 55.45 / 56.45
                // ≈ 13.75e6.
                double eps_a = E_a * (d_AWR_A / (d_AWR_A + d_AWR_a));
                double e_a = eps_a + Sa;
                double d_AWR_B = AWR_B.doubleValue();
                double d_AWR_b = AWR_b.doubleValue();
                double eps_b = E_b * ((d_AWR_B + d_AWR_b) / d_AWR_B);
                double e_b = eps_b + Sb;
                // Et1 and Et3 cap the entrance energy in the two slope terms; E' is scaled by
                // (AWR_B + AWR_b) / AWR_B above.
                double R1 = Math.min(e_a, Et1);
                // While e_a ≤ Et3, both X1 and X3 equal e_b. When e_a = 50e6 and e_b = 10e6, X1
                // stays 10e6 but X3 = 41e6 * 10e6 / 50e6 = 8.2e6.
                double X1 = R1 * e_b / e_a;
                double R3 = Math.min(e_a, Et3);
                double X3 = R3 * e_b / e_a;
                double a = C1 * X1 + C2 * Math.pow(X1, 3) + C3 * M_a.doubleValue() * m_b.doubleValue() * Math.pow(X3, 4);
                // f2 is even in mu and f3 is odd in mu and weighted by r, so r = 0 gives a shape
                // symmetric about mu = 0.
                double f1 = a / JMath.sinh(a);
                double f2 = JMath.cosh(mu_b * a);
                double f3 = JMath.sinh(mu_b * a) * rValue;
                return (f2 + f3) * f1 * f0Value;
            }
        }
    }
    
    @Override
    public DoubleRange getVariableRange(VariableValuesFunctionQuery query) {
        // E and E' are limited to where both tables overlap, because getY needs both values; MU is
        // fixed, and any other variable is unconstrained.
        Variable v = query.getRequestedVariable();
        if (v.equals(Variable.E) || v.equals(Variable.E_PRIME)) {
            DoubleRange fRange = f0.getVariableRange(query);
            DoubleRange rRange = r.getVariableRange(query);
            return fRange.intersection(rRange);
        }
        else if (v.equals(Variable.MU)) {
            return new DoubleRange(-1.0, 1.0);
        }
        else {
            return DoubleRange.INFINITY;
        }
    }
    
   
    @Override
    public FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query) {
        Variable v = query.getRequestedVariable();
        // The available E and E' values are those common to f0 and r, following the same rule as
        // getVariableRange.
        if (v.equals(Variable.E) || v.equals(Variable.E_PRIME)) {
            FunctionVariableValues fValues = f0.getVariableAvailableValues(query);
            FunctionVariableValues rValues = r.getVariableAvailableValues(query);
            return fValues.intersection(rValues);
        }
        else if (v.equals(Variable.MU)) {
            return new FunctionVariableValues(-1.0, 1.0);
        }
        else {
            return FunctionVariableValues.FULL;
        }
    }
}

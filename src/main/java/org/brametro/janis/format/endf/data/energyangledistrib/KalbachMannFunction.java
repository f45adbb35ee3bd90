/*
 * Evaluates a Kalbach-Mann energy-angle distribution over incident energy E, outgoing energy E'
 * and cosine MU, built from an ENDF TAB2 of LIST records. The constructor splits each record's
 * (E', f0, r) triples into two tables, f0 and r. It derives Sa and Sb from the ZA numbers of the
 * target, incident particle, compound and residual nuclei, and fixes the mass ratios and the
 * factors M_a and m_b. getY looks up f0 and r at (E, E'), rescales both energies with the mass
 * ratios and adds Sa or Sb. It then builds the slope a and returns
 * f0·a/sinh(a)·(cosh(μa)+r·sinh(μa)). Range and value queries on E or E' intersect the two tables,
 * while MU is fixed to [-1, 1].
 */
package org.brametro.janis.format.endf.data.energyangledistrib;

import static java.lang.Math.min;
import static java.lang.Math.pow;
import static org.brametro.math.JMath.cosh;
import static org.brametro.math.JMath.sinh;
import static org.brametro.math.JMath.sqr;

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

public class KalbachMannFunction extends Function
{
    public static final long serialVersionUID = 5350643909130537284L;
    
    private static final Logger logger = Logger.getLogger(KalbachMannFunction.class);
    /**
     * Two-variable tables over (E, E'), filled once by buildF0AndR during construction and read by
     * every query method.
     */
    private ENDF_Tabulated2 f0, r;
    /**
     * Set by computeSeparationEnergies in the constructor and added to the rescaled incident and
     * outgoing energies in getY.
     */
    private double Sa, Sb;
    /**
     * AWR_B is derived as AWR_A + AWR_a - AWR_b. M_a and m_b are the multipliers applied to the C3
     * term of the slope.
     */
    private final BigDecimal AWR_A, AWR_a, AWR_B, AWR_b, M_a, m_b;
    

    /**
     * Internal particle codes shared by getParticle, getEmittedParticle,
     * getParticleBreakRequiredEnergy and getParticleMass; they are not ZA values.
     */
    private static final int NEUTRON = 1;
    private static final int DEUTERON = 2;
    private static final int PROTON = 3;
    private static final int ALPHA = 4;
    private static final int TRITON = 5;
    private static final int HE3 = 6;
    private static final int GAMMA = 7;
    
    ///Constants of the slope parameter a (energies in eV)
    private final double C1 = 4.0E-8;
    private final double C2 = 1.8E-24;
    private final double C3 = 6.7E-31;
    
    ///Energy thresholds (units : Volt)
    private final double Et1 = 130E6;
    /**
     * Et1 caps the energy used for the C1 and C2 terms and Et3 caps it for the C3 term, through R1
     * and R3 in getY.
     */
    private final double Et3 = 41E6;
    
    public KalbachMannFunction(ENDF_FilterContext ctx, int ZA_A, BigDecimal AWR_A, BigDecimal ZA_b, BigDecimal AWR_b, ENDF_TAB2 f0_r, int MT, DataTypeId datatypeId) throws ENDF_Exception
    {
        super(new Variable[]{Variable.E, Variable.E_PRIME, Variable.MU });
        // Throws ENDF_Exception for a data type outside the seven INTER_* ids, before any table is
        // built.
        final int incidentParticle = getParticle(datatypeId);
        buildF0AndR(ctx, f0_r, ZA_b);
        // Must run after buildF0AndR only in the sense that both throw ENDF_Exception on bad
        // input; Sa and Sb do not depend on the tables.
        computeSeparationEnergies(ZA_A, datatypeId, ZA_b, MT);
        this.AWR_A = AWR_A;
        AWR_a = getParticleMass(incidentParticle);
        this.AWR_b = AWR_b;
        // Example: AWR_A=55.0, a neutron (AWR_a=1) and an emitted proton AWR_b=0.99862 give
        // AWR_B=55.00138.
        AWR_B = AWR_A.add(AWR_a).subtract(AWR_b);
        logger.debug("KalbachMann : AWR_A=" + this.AWR_A + ", AWR_a=" + AWR_a + ", AWR_B=" + AWR_B + ", AWR_b=" + this.AWR_b);
        // A zero here removes the whole C3·X3^4 term of the slope in getY for incident alphas and
        // photons.
        M_a = (incidentParticle == ALPHA || incidentParticle == GAMMA) ? BigDecimal.ZERO : BigDecimal.ONE;
        // Emitted photons are rejected earlier by getEmittedParticle, which only recognises
        // neutrons and Z=1 or Z=2 particles.
        switch (getEmittedParticle(ZA_b))
        {
            case NEUTRON:
                m_b = new BigDecimal("0.5");
            break;
            case DEUTERON:case PROTON:case HE3:case TRITON:
                m_b = new BigDecimal("1.0");
            break;
            case ALPHA:
                m_b = new BigDecimal("2.0");
            break;
            default:
                throw new RuntimeException(getClass() + "unknown particle : ZA_b=" + ZA_b);
        }
    }
    
    /**
     * Splits one TAB2 whose distributions are LIST records into two parallel TAB2s, one holding
     * f0(E') and one holding r(E') per incident energy, both keeping the original NBT/INT
     * interpolation over E.
     */
    private void buildF0AndR(ENDF_FilterContext ctx, ENDF_TAB2 tab2, BigDecimal ZA_b) throws ENDF_Exception
    {
        final int[] NBT = tab2.getNBT();
        final int[] INT = tab2.getINT();
        // Every distribution is cast to ENDF_LIST, so a TAB1 or other record here ends in a
        // ClassCastException.
        final ENDF_LIST[] records = new ENDF_LIST[tab2.getDistributions().length];
        for (int i = 0; i < tab2.getDistributions().length; i++)
            records[i] = (ENDF_LIST) tab2.getDistributions()[i];
        // LEP from the TAB2 header becomes the single interpolation law applied to all NEP points
        // of every inner table.
        final int LEP = tab2.getL2();
        final ENDF_CONT tab2tab1Header = new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, NBT.length, records.length);
        final ENDF_TAB2 tab2tab1_f0 = new ENDF_TAB2(tab2tab1Header);
        final ENDF_TAB2 tab2tab1_r = new ENDF_TAB2(tab2tab1Header);
        for (int i = 0; i < tab2.getNBT().length; i++)
        {
            tab2tab1_f0.addInterpolationRange(NBT[i], INT[i]);
            tab2tab1_r.addInterpolationRange(NBT[i], INT[i]);
        }
        for (int i = 0; i < records.length; i++)
        {
            final BigDecimal Ei = records[i].getC2();
            final int NEP = records[i].getN2();
            // Each inner table carries its incident energy Ei in C2 and declares one interpolation
            // range covering NEP points.
            final ENDF_CONT tab1Header = new ENDF_CONT(BigDecimal.ZERO, Ei, 0, 0, 1, NEP);
            final ENDF_TAB1 tab1_f0 = new ENDF_TAB1(tab1Header);
            final ENDF_TAB1 tab1_r = new ENDF_TAB1(tab1Header);
            tab1_f0.addInterpolationRange(NEP, LEP);
            tab1_r.addInterpolationRange(NEP, LEP);
            final double[] data = records[i].getData();
            for (int j = 0; j < NEP; j++)
            {
                // The LIST data is read as consecutive triples (E', f0, r), so point j starts at
                // 3*j and the previous E' sits at offset-3.
                final int offset = 3*j;
                double EPj = data[offset];
                // Out-of-order E' values only raise a warning; the point is still added as read.
                if ((j > 0) && (EPj < data[offset-3]))
                {
                    ctx.warning("Kalbach-Mann, E' values not sorted?" + ((j==NEP-1) ? " (last E' value)" : ""),
                            "ZAP=" + ZA_b.stripTrailingZeros() + " i=" + i + " E=" + Ei + " E'=" +EPj + " (previous E'=" + data[offset-3] + ")");
                }
                // For repeated E' the warning reports both points: offset-2 and offset-1 are the
                // previous f0 and r, offset+1 and offset+2 the current ones.
                if ((j > 0) && (EPj == data[offset-3]))
                {
                    double f0_1 = data[offset-2];
                    double r_1 = data[offset-1];
                    double f0_2 = data[offset+1];
                    double r_2 = data[offset+2];
                    ctx.warning("Kalbach-Mann, duplicated E' values" + ((j==NEP-1) ? " (last E' value)" : ""),
                            "ZAP=" + ZA_b.stripTrailingZeros() + " i=" + i + " E=" + Ei + " E'=" +EPj + " (f0=[" + f0_1 + "," + f0_2 + "] r=[" + r_1 + "," + r_2 + "])");
                }
                if (EPj < 0)
                {
                    ctx.warning("Kalbach-Mann, negative E' value" + ((j==NEP-1) ? " (last E' value)" : ""),
                            "ZAP=" + ZA_b.stripTrailingZeros() + " i=" + i + " E=" + Ei + " E'=" +EPj + (j > 0 ? (" (previous E'=" + data[offset-3] + ")") : ""));
                    // A negative E' is replaced by the previous raw E' value, or by 0 when it is
                    // the first point. Example: E' = 0, 5, -2 becomes 0, 5, 5.
                    EPj = (j > 0 ) ? data[offset-3] : 0d; // if first value of EPj is negative, shift to zero
                }
                // f0 and r are always taken from the original triple, even when E' was replaced
                // above.
                final double f0j = data[offset + 1];
                final double rj = data[offset + 2];
                tab1_f0.addData(EPj, f0j);
                tab1_r.addData(EPj, rj);
                
            }
            tab1_f0.check();
            tab1_r.check();
            tab2tab1_f0. addDistribution(tab1_f0);
            tab2tab1_r. addDistribution(tab1_r);
        }
        tab2tab1_f0.check();
        tab2tab1_r.check();
        ctx.statistic(tab2tab1_f0);
        ctx.statistic(tab2tab1_r);
        // The two TAB2s are wrapped as functions of E and E' only, with ENDF_Tabulated1 as the
        // inner type, so they can be queried without MU.
        f0 = new ENDF_Tabulated2(new Variable[]{Variable.E, Variable.E_PRIME}, tab2tab1_f0, new Class[]{ENDF_Tabulated1.class}, new Object[0]);
        r = new ENDF_Tabulated2(new Variable[]{Variable.E, Variable.E_PRIME}, tab2tab1_r, new Class[]{ENDF_Tabulated1.class}, new Object[0]);
    }
    
    /**
     * Returns the residual nucleus ZA. For MT=5 it subtracts the emitted ZA from the compound ZA,
     * e.g. 26057 - 1001 = 25056; other MT values are resolved by ENDF_DatabaseIdConverter.
     */
    private int compute_ZA_B(int ZA_A, int ZA_C, DataTypeId datatypeId, int MT, BigDecimal ZA_b) throws ENDF_Exception {
        if (MT == 5) //if MT=5, ZA_B is the ZA field of the subsection
        {
            try{
                // toBigIntegerExact and intValueExact throw ArithmeticException for a fractional
                // ZA_b or one outside int range, which is turned into an ENDF_Exception.
                final BigDecimal ZA_b_integer = new BigDecimal(ZA_b.toBigIntegerExact());
                final int ZA_b_int = ZA_b_integer.intValueExact();
                return ZA_C-ZA_b_int;
            }
            catch (ArithmeticException e) // non integer value in ZA field
            {
                throw new ENDF_Exception("KalbachMann : cannot determine recoil Z and A with non integer ZA_b field", ZA_b.toString());
            }
        }
        else return ENDF_DatabaseIdConverter.determineZAProduct(ZA_A, datatypeId, MT);
    }
    
    /**
     * Splits ZA = 1000*Z + A. Example: target 26056 gives Z=26, A=56, N=30; an incident ZA of 1
     * gives compound Z=26, A=57, ZA_C=26057. The same formula then yields Sa for target to
     * compound and Sb for residual to compound.
     */
    private void computeSeparationEnergies(int ZA_A, DataTypeId datatypeId, BigDecimal ZA_b, int MT) throws ENDF_Exception
    {
        final int A_A = ZA_A % 1000;
        final int Z_A = ZA_A/1000;
        final int N_A = A_A - Z_A;
        final int ZA_incident =  ENDF_DatabaseIdConverter.getZAIncidentParticle(datatypeId);
        final int Z_incident = ZA_incident/1000;
        final int A_incident = ZA_incident % 1000;
        final int Z_C = Z_A+Z_incident;
        final int A_C = A_A+A_incident;
        final int N_C = A_C-Z_C;
        final int ZA_C = 1000*Z_C+A_C;
        final int ZA_B = compute_ZA_B(ZA_A, ZA_C, datatypeId, MT, ZA_b);
        final int A_B = ZA_B % 1000;
        final int Z_B = ZA_B/1000;
        final int N_B = A_B - Z_B;
        // This term is taken for the incident particle.
        final double I_a = getParticleBreakRequiredEnergy(getParticle(datatypeId));
        // The subtracted term for Sb belongs to the emitted particle, while I_a above belongs to
        // the incident one.
        final double I_b = getParticleBreakRequiredEnergy(getEmittedParticle(ZA_b));
        Sa = 1.568E7*(A_C-A_A) - 2.807E7*(sqr(N_C-Z_C)/A_C - sqr(N_A-Z_A)/A_A)
        - 1.856E7*(Math.pow(A_C, 2d/3d) - Math.pow(A_A, 2d/3d)) + 3.322E7*(sqr(N_C-Z_C)/Math.pow(A_C, 4d/3d) - sqr(N_A-Z_A)/Math.pow(A_A, 4d/3d))
        - 717E3*(sqr(Z_C)/Math.pow(A_C, 1d/3d) - sqr(Z_A)/Math.pow(A_A, 1d/3d)) + 1.211E6*(sqr(Z_C)/A_C - sqr(Z_A)/A_A)
        - I_a;
        Sb = 1.568E7*(A_C-A_B) - 2.807E7*(sqr(N_C-Z_C)/A_C - sqr(N_B-Z_B)/A_B)
        - 1.856E7*(Math.pow(A_C, 2d/3d) - Math.pow(A_B, 2d/3d)) + 3.322E7*(sqr(N_C-Z_C)/Math.pow(A_C, 4d/3d) - sqr(N_B-Z_B)/Math.pow(A_B, 4d/3d))
        - 717E3*(sqr(Z_C)/Math.pow(A_C, 1d/3d) - sqr(Z_B)/Math.pow(A_B, 1d/3d)) + 1.211E6*(sqr(Z_C)/A_C - sqr(Z_B)/A_B)
        - I_b;
    }
    
    /**
     * Maps an integer ZA to a particle code: 1 gives a neutron, 1001/1002/1003 give Z=1 particles,
     * 2003/2004 give helium-3 and alpha. Any other value, including 0, throws ENDF_Exception.
     */
    private int getEmittedParticle(BigDecimal ZA) throws ENDF_Exception {
        try{
            // intValueExact accepts 1001.0 but throws ArithmeticException for 1001.5, which the
            // catch below reports.
            final int ZA_int = ZA.intValueExact();
            final int Z = ZA_int/1000;
            final int A = ZA_int % 1000;
            switch (Z){
                case 0: switch(A){
                    case 1: return NEUTRON;
                    default: throw new ENDF_Exception(getClass() + ".getEmittedParticle : unknown particle","Z=" + Z + ", A=" + A);
                }
                case 1: switch (A){
                    case 1: return PROTON;
                    case 2: return DEUTERON;
                    case 3: return TRITON;
                    default: throw new ENDF_Exception(getClass() + ".getEmittedParticle : unknown particle","Z=" + Z + ", A=" + A);
                }
                case 2: switch (A){
                    case 4: return ALPHA;
                    case 3: return HE3;
                    default: throw new ENDF_Exception(getClass() + ".getEmittedParticle : unknown particle","Z=" + Z + ", A=" + A);
                }
                default: throw new ENDF_Exception(getClass() + ".getEmittedParticle : unknown particle","Z=" + Z + ", A=" + A);
            }
        }
        catch (ArithmeticException e) // non integer value in ZA field
        {
            throw new ENDF_Exception("KalbachMann : cannot determine emitted particle Z and A with non integer ZA field", ZA.toString());
        }
    }
    
    /**
     * Maps the data type of the incident beam to a particle code; this is the only place a photon
     * code is produced.
     */
    private static int getParticle(DataTypeId id)throws ENDF_Exception
    {
        if (id.equals(DataTypeId.INTER_ALPHA))
            return ALPHA;
        if (id.equals(DataTypeId.INTER_DEUTERON))
            return DEUTERON;
        if (id.equals(DataTypeId.INTER_HE3))
            return HE3;
        if (id.equals(DataTypeId.INTER_NEUTRON))
            return NEUTRON;
        if (id.equals(DataTypeId.INTER_PROTON))
            return PROTON;
        if (id.equals(DataTypeId.INTER_TRITON))
            return TRITON;
        if (id.equals(DataTypeId.INTER_GAMMA))
            return GAMMA;

        throw new ENDF_Exception("KallbachMannFunction.getParticle : unknown particle for datatypeId", id.toShortString());
    }
    
    private double getParticleBreakRequiredEnergy(int particle) throws ENDF_Exception{
        switch (particle){
            case NEUTRON: return 0.0;
            case DEUTERON: return 2.22E6;
            case PROTON: return 0.0;
            case ALPHA: return 28.30E6;
            case TRITON: return 8.48E6;
            case HE3: return 7.72E6;
            case GAMMA: return 0.0;
            default: throw new ENDF_Exception(getClass() + ".getParticleBreakRequiredEnergy : unknown particle", particle);
        }
    }
    
    /**
     * Returns the incident particle's mass ratio used as AWR_a; photons get zero, so in getY eps_a
     * then equals e_a.
     */
    private BigDecimal getParticleMass(int particle) throws ENDF_Exception
    {
        switch (particle)
        {
            case NEUTRON: return BigDecimal.ONE;
            case DEUTERON: return new BigDecimal("1.99626");
            case PROTON: return new BigDecimal("0.99862");
            case ALPHA: return new BigDecimal("3.96713");
            case TRITON: return new BigDecimal("2.98960");
            case HE3: return new BigDecimal("2.98903");
            case GAMMA: return BigDecimal.ZERO;
            default: throw new ENDF_Exception(getClass() + ".getParticleMass : unknown particle", particle);
        }
    }
    
    /**
     * MU outside [-1, 1] is rejected before the tables are consulted; otherwise the point is
     * defined only where both f0 and r are.
     */
    @Override public boolean isDefined(Parameters p)
    {
        final double mu_b = p.getValue(Variable.MU);
        if (mu_b < -1 || mu_b > 1)
            return false;
        return f0.isDefined(p) && r.isDefined(p);
    }
    
    @Override public double getY(Parameters params)
    {
        // Energy values are read from params as given and are not checked for range here.
        final double e_a = params.getValue(Variable.E), e_b = params.getValue(Variable.E_PRIME);
        final double mu_b = params.getValue(Variable.MU);
        if (mu_b < -1 || mu_b > 1)
            return Double.NaN; // undefined mu(cos(theta))
        // The parameters without MU are passed to the E/E' tables f0 and r.
        final Parameters frParam = params.constructUnder(Variable.MU) ;
        final double f0Value = f0.getY(frParam);
        final double rValue = r.getY(frParam);
        // NaN from either table, for instance outside its energy range, is passed on as NaN.
        if (Double.isNaN(f0Value) || Double.isNaN(rValue))
        {
            return Double.NaN;
        }
        final double AWR_A_double = AWR_A.doubleValue();
        final double AWR_a_double = AWR_a.doubleValue();
        // Example: AWR_A=55, AWR_a=1 and e_a=14E6 give eps_a = 14E6·55/56 = 13.75E6.
        final double eps_a = e_a*(AWR_A_double/(AWR_A_double+AWR_a_double));
        final double ea = eps_a+Sa;
        final double AWR_B_double = AWR_B.doubleValue();
        // The outgoing energy is scaled up by (AWR_B+AWR_b)/AWR_B, the reverse sense of the
        // incident-energy factor.
        final double eps_b = e_b*((AWR_B_double+AWR_b.doubleValue())/AWR_B_double);
        final double eb = eps_b+Sb;
        // R1 caps ea at Et1=130E6 and R3 caps it at Et3=41E6, so above those energies X1 and X3
        // shrink with eb/ea instead of tracking eb.
        final double R1 = min(ea,Et1);
        final double X1 = R1*eb/ea;
        final double R3 = min(ea,Et3);
        final double X3 = R3*eb/ea;
        
        // Slope a = C1·X1 + C2·X1³ + C3·M_a·m_b·X3⁴; the last term vanishes when M_a is zero.
        final double a = C1*X1 + C2*pow(X1, 3) + C3*M_a.doubleValue()*m_b.doubleValue()*pow(X3, 4);
        final double f1 = a/sinh(a);
        final double f2 = cosh(mu_b*a);
        final double f3 = sinh(mu_b*a)*rValue;
        
        // Result is f0·(a/sinh a)·(cosh(μa) + r·sinh(μa)). With r=0 it is symmetric in μ, and a
        // positive r weights forward angles.
        return (f2 + f3)*f1*f0Value;
    }
    
    /**
     * For E or E' the range is the overlap of the f0 and r tables. MU is always [-1, 1], and any
     * other variable is unbounded.
     */
    @Override public DoubleRange getVariableRange(VariableValuesFunctionQuery query)
    {
        final Variable v = query.getRequestedVariable();
        if (!v.equals(Variable.E) && !v.equals(Variable.E_PRIME))
        {
            if (v.equals(Variable.MU))
                return new DoubleRange(-1.0d, 1.0d);
            return DoubleRange.INFINITY;
        }
        else
        {
            final DoubleRange fRange = f0.getVariableRange(query);
            final DoubleRange rRange = r.getVariableRange(query);
            return fRange.intersection(rRange);
        }
    }
    
    @Override public FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query)
    {
        final Variable v = query.getRequestedVariable();
        if (!v.equals(Variable.E) && !v.equals(Variable.E_PRIME))
        {
            if (v.equals(Variable.MU))
                return new FunctionVariableValues(-1.0d, 1.0d);
            return FunctionVariableValues.FULL;
        }
        // E and E' values are intersected so that only values valid for both f0 and r are offered.
        final FunctionVariableValues fValues = f0.getVariableAvailableValues(query);
        final FunctionVariableValues rValues = r.getVariableAvailableValues(query);
        return fValues.intersection(rValues);
    }
}

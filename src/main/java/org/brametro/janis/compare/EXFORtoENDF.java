/*
 * Finds evaluated (ENDF) data that can be compared with an EXFOR reaction, over every open
 * connection, and returns one result per dataset. Each reaction component's SF1 to SF8 codes are
 * mapped to ENDF references for cross sections, angular distributions or alpha/eta ratios, and
 * several reaction numbers are summed when needed. A reaction with several components is walked in
 * postfix order: each component pushes a dataset-to-result map onto evaluationStack, and each sum,
 * difference, product or ratio visit pops two maps and pushes a map of combined function nodes. A
 * failure replaces the whole stack with its exception, so later visits do nothing and the public
 * entry method rethrows it. Results can also be averaged over a Maxwellian or fission spectrum
 * whose temperature is read from the EXFOR table held in exforData; because exforData and the
 * stack are reset in fields on each call, calls on one instance must not overlap.
 */
package org.brametro.janis.compare;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.connection.tools.MatchingConnectionIterator;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.calculus.DataFunctionComputed;
import org.brametro.janis.data.calculus.DataFunctionLinearCombination;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.DataFunctionProduct;
import org.brametro.janis.data.calculus.DataFunctionRatio;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.data.calculus.NonConvergentIntegralException;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.DicDataHeadingCodes;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.cross.activation.ActivationCrossSection;
import org.brametro.janis.format.endf.data.cross.activation.ActivationProductsNode;
import org.brametro.janis.format.endf.data.cross.activation.ActivationYield;
import org.brametro.janis.format.endf.data.energyangledistrib.ProductEnergyAngleDistribution;
import org.brametro.janis.format.endf.data.neutronproduction.NeutronProductionData;
import org.brametro.janis.format.endf.data.weighting.AverageGroupSet;
import org.brametro.janis.format.endf.data.weighting.BadGroupException;
import org.brametro.janis.format.endf.data.weighting.BadSpectrumException;
import org.brametro.janis.format.endf.data.weighting.FissionSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.MaxwellSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.Weighting;
import org.brametro.janis.format.endf.data.weighting.WeightingDataNode;
import org.brametro.janis.format.endf.data.weighting.WeightingParameters;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.EXFOR_Variables;
import org.brametro.janis.format.exfor.data.EXFOR_DataPT;
import org.brametro.janis.format.exfor.data.EXFOR_DataTableVariableValuesQuery;
import org.brametro.janis.format.exfor.data.EXFOR_DataVariables;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionProduct;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionVisitor;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;

/**
 * EXFOR to ENDF data visitor.
 * 
 * Given an {@link EXFOR_Reaction} AST, retrieve ENDF data corresponding to that {@link EXFOR_Reaction}.
 */
public class EXFORtoENDF implements EXFOR_ReactionVisitor {
	
	/**
	 * Receives debug messages for operands, datasets or weightings that are skipped rather than
	 * reported as errors.
	 */
	private static final Logger logger = Logger.getLogger( EXFORtoENDF.class );
	
	/**
	 * Holds a short reason and a separate detail so that callers can group failures by reason and
	 * still show the SF text that caused them.
	 */
	public static class CannotCompareException extends Exception {

		public static final long serialVersionUID = 5350643909130537284L;
		
		private final String reason;
		private final String detail;
	
		/**
		 * The message joins both parts, so reason "SF6 not supported" with detail "XYZ" gives the
		 * message "SF6 not supported : XYZ".
		 */
		public CannotCompareException(String reason, String detail) {
			super(reason+" : "+detail);
			this.reason = reason;
			this.detail = detail;
		}
		
		/**
		 * Keeps the EXFOR exception's message as it is and takes its message type as the reason
		 * and its message detail as the detail.
		 */
		public CannotCompareException(EXFOR_Exception e) {
			super(e.getMessage());
			this.reason = e.getMessageType();
			this.detail = e.getMessageDetail();
		}
		
		public String getMessageType() {
			return reason;
		}
		
		public String getMessageDetail() {
			return detail;
		}
		
	}
	
	
	/**
	 * Chosen from SF8 ("MXW" or "FIS") and handed to computations(); NONE makes computations()
	 * return its input map untouched.
	 */
	public static enum Computation { NONE, MAXWELLIAN_AVERAGE, FISSION_NEUTRON_SPECTRUM_AVERAGE }

	
	/**
	 * Pairs the temperature with the EXFOR variable it was read from; that variable is handed to
	 * WeightingParameters, and a variable of null with a temperature of NaN means nothing was
	 * found.
	 */
	private static class SpectrumTemperatureAndVariable {
		/** independant variable representing the spectrum temperature in EXFOR (such as EN-DUMMY). */
		public Variable variable;
		/** Spectrum temperature (or KT) in eV */
		public double temp;
		
		public SpectrumTemperatureAndVariable(Variable variable, double temp) {
			this.variable = variable;
			this.temp = temp;
		}
	}
	
	/**
	 * Passed as the precision argument of every WeightingParameters built in computations().
	 */
	private static final double WEIGHTING_PRECISION = 1E-5;
	
	/**
	 * Looked up only after SF3 has matched none of the codes tested explicitly (TOT, EL, NON, INL,
	 * N, F, ABS); lookup is by exact text, so "N+P" is found while "P+N" is not.
	 */
	private static Map<String, Integer> simpleMTs = new HashMap<String, Integer>();
	static {
		// SF3 codes to ENDF reaction numbers
		// Note : SF3 = ABS is handled outside
		simpleMTs.put( "2N+D",     11 );
		simpleMTs.put( "2N",       16 );
		simpleMTs.put( "3N",       17 );
		simpleMTs.put( "N+A",      22 );
		simpleMTs.put( "N+3A",     23 );
		simpleMTs.put( "2N+A",     24 );
		simpleMTs.put( "3N+A",     25 );
		simpleMTs.put( "N+P",      28 );
		simpleMTs.put( "N+2A",     29 );
		simpleMTs.put( "2N+2A",    30 );
		simpleMTs.put( "N+D",      32 );
		simpleMTs.put( "N+T",      33 );
		simpleMTs.put( "N+HE3",    34 );
		simpleMTs.put( "N+D+2A",   35 );
		simpleMTs.put( "N+T+2A",   36 );
		simpleMTs.put( "4N",       37 );
		simpleMTs.put( "2N+P",     41 );
		simpleMTs.put( "3N+P",     42 );
		simpleMTs.put( "N+2P",     44 );
		simpleMTs.put( "N+P+A",    45 );
		simpleMTs.put( "G",       102 );
		simpleMTs.put( "P",       103 );
		simpleMTs.put( "D",       104 );
		simpleMTs.put( "T",       105 );
		simpleMTs.put( "HE3",     106 );
		simpleMTs.put( "A",       107 );
		simpleMTs.put( "2A",      108 );
		simpleMTs.put( "3A",      109 );
		simpleMTs.put( "2P",      111 );
		simpleMTs.put( "P+A",     112 );
		simpleMTs.put( "T+2A",    113 );
		simpleMTs.put( "D+2A",    114 );
		simpleMTs.put( "P+D",     115 );
		simpleMTs.put( "P+T",     116 );
		simpleMTs.put( "D+A",     117 );
		simpleMTs.put( "5N",      152 );
		simpleMTs.put( "6N",      153 );
		simpleMTs.put( "2N+T",    154 );
		simpleMTs.put( "T+A",     155 );
		simpleMTs.put( "4N+P",    156 );
		simpleMTs.put( "3N+D",    157 );
		simpleMTs.put( "N+D+A",   158 );
		simpleMTs.put( "2N+P+A",  159 );
		simpleMTs.put( "7N",      160 );
		simpleMTs.put( "8N",      161 );
		simpleMTs.put( "5N+P",    162 );
		simpleMTs.put( "6N+P",    163 );
		simpleMTs.put( "7N+P",    164 );
		simpleMTs.put( "4N+A",    165 );
		simpleMTs.put( "5N+A",    166 );
		simpleMTs.put( "6N+A",    167 );
		simpleMTs.put( "7N+A",    168 );
		simpleMTs.put( "4N+D",    169 );
		simpleMTs.put( "5N+D",    170 );
		simpleMTs.put( "6N+D",    171 );
		simpleMTs.put( "3N+T",    172 );
		simpleMTs.put( "4N+T",    173 );
		simpleMTs.put( "5N+T",    174 );
		simpleMTs.put( "6N+T",    175 );
		simpleMTs.put( "2N+HE3",  176 );
		simpleMTs.put( "3N+HE3",  177 );
		simpleMTs.put( "4N+HE3",  178 );
		simpleMTs.put( "3N+2P",   179 );
		simpleMTs.put( "3N+2A",   180 );
		simpleMTs.put( "3N+P+A",  181 );
		simpleMTs.put( "D+T",     182 );
		simpleMTs.put( "N+P+D",   183 );
		simpleMTs.put( "N+P+T",   184 );
		simpleMTs.put( "N+D+T",   185 );
		simpleMTs.put( "N+P+HE3", 186 );
		simpleMTs.put( "N+D+HE3", 187 );
		simpleMTs.put( "N+T+HE3", 188 );
		simpleMTs.put( "N+T+A",   189 );
		simpleMTs.put( "2N+2P",   190 );
		simpleMTs.put( "P+HE3",   191 );
		simpleMTs.put( "D+HE3",   192 );
		simpleMTs.put( "HE3+A",   193 );
		simpleMTs.put( "4N+2P",   194 );
		simpleMTs.put( "4N+2A",   195 );
		simpleMTs.put( "4N+P+A",  196 );
		simpleMTs.put( "3P",      197 );
		simpleMTs.put( "N+3P",    198 );
		simpleMTs.put( "3N+2P+A", 199 );
		simpleMTs.put( "5N+2P",   200 );
	}
	
	/**
	 * getMF3CrossSection checks the requested reaction number here; for 27 it builds, per dataset,
	 * a sum of the 17 listed reaction numbers (18 and 102 to 117) that replaces any value stored
	 * directly under 27.
	 */
	private static Map<Integer,int[]> sumMTs = new HashMap<Integer, int[]>();
	static {
		// Sum of ENDF reaction numbers for SF3 = ABS
		sumMTs.put(  27, new int[] { 18, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117 } );
	}
	

	/**
	 * Every lookup runs over all connection ids of this pool, so one dataset name can be found on
	 * several connections.
	 */
	private final JanisReadConnections connections;
	/**
	 * Used to turn SF1 and SF2 into database ids and to find the EXFOR heading codes read for
	 * spectrum temperatures.
	 */
	private final ArcDicProvider dicProvider;
	
	/**
	 * Measured EXFOR table used only to read a spectrum temperature; it is null after the
	 * one-argument entry method, so averaging then falls back to its defaults.
	 */
	private EXFOR_DataPT exforData;
	
	// Map<DataSetId, CompareResultLib> or Throwable
	private Stack<Object> evaluationStack;
	
	
	
	/**
	 * Only stores its arguments; nothing is read until a comparison is requested.
	 */
	public EXFORtoENDF(JanisReadConnections connections, ArcDicProvider dicProvider) {
		this.connections = connections;
		this.dicProvider = dicProvider;
	}
	
	
	/**
	 * Get ENDF data comparable to an EXFOR reaction.
	 * @param reaction
	 * @return a map : DataSetId -> data of dataset
	 * @throws CannotCompareException either when reaction is not of the expected shape:
	 *                                component/component/(+|/|=)
	 *                                or when evaluating reaction by ENDF data would require
	 *                                more than simple arithmetic operators 
	 * @throws JanisConnectionException
	 */
	public Map<DataSetId, CompareResultLib> getComparableENDFData(EXFOR_Reaction reaction) throws CannotCompareException, JanisConnectionException {
		// fixme : no handling of multiple data
		exforData = null;
		
		// Special case for single ENTRY/SUBENT/SF with one data column
		if ( reaction.getComponents().size() == 1 ) {
			// With one component no combination is needed, so it is converted directly and any
			// exception propagates as thrown, without touching the stack.
			return getComparableENDFData( reaction.getComponents().get(0) );
		}
		
		// A fresh stack per call keeps anything left from an earlier call from being popped as an
		// operand.
		evaluationStack = new Stack<Object>();
		// Postfix order pushes both operands before their operator is visited; for A/B the visits
		// are A, B, then the ratio, which pops B first and A second.
		reaction.acceptPostfix( this );
		// A complete evaluation leaves exactly one map, and a failure leaves exactly one
		// Throwable, so this check passes in both cases and only a malformed expression stops
		// here.
		if ( evaluationStack.size() != 1 )
			throw new CannotCompareException( "Evaluation of reaction has not produced a final result", evaluationStack.size()+" element(s)" );
		// A stored failure is rethrown with its own type, so callers see the same exception the
		// visit caught.
		if ( evaluationStack.peek() instanceof CannotCompareException ) {
			throw (CannotCompareException)evaluationStack.pop();
		}
		if ( evaluationStack.peek() instanceof JanisConnectionException )
			throw (JanisConnectionException)evaluationStack.pop();
		// Anything else left on top is the result map pushed by the last visit.
		@SuppressWarnings("unchecked")
		Map<DataSetId, CompareResultLib> result = (Map<DataSetId, CompareResultLib>)evaluationStack.pop();
		return result;
	}
	
	
	/**
	 * Same flow as the one-argument form, but it first stores the measured data so that
	 * computations() can read KT, EN-MEAN or EN-DUMMY from it.
	 */
	public Map<DataSetId, CompareResultLib> getComparableENDFData(EXFOR_DataPT exforData, EXFOR_Reaction reaction) throws CannotCompareException, JanisConnectionException {
		// fixme : no handling of multiple data
		this.exforData = exforData;
		
		// Special case for single ENTRY/SUBENT/SF with one data column
		if ( reaction.getComponents().size() == 1 ) {
			// exforData is set before this shortcut, so a single component also gets its spectrum
			// temperature from the table.
			return getComparableENDFData( reaction.getComponents().get(0) );
		}
		
		evaluationStack = new Stack<Object>();
		reaction.acceptPostfix( this );
		// As above, one element is left both on success and on failure; the checks below tell them
		// apart.
		if ( evaluationStack.size() != 1 )
			throw new CannotCompareException( "Evaluation of reaction has not produced a final result", evaluationStack.size()+" element(s)" );
		if ( evaluationStack.peek() instanceof CannotCompareException ) {
			throw (CannotCompareException)evaluationStack.pop();
		}
		if ( evaluationStack.peek() instanceof JanisConnectionException )
			throw (JanisConnectionException)evaluationStack.pop();
		@SuppressWarnings("unchecked")
		Map<DataSetId, CompareResultLib> result = (Map<DataSetId, CompareResultLib>)evaluationStack.pop();
		return result;
	}
	
	
	/**
	 * Visitor methods throw no checked exceptions, so failures are turned into the
	 * single-Throwable stack state here instead of propagating.
	 */
	public void visitComponent(EXFOR_ReactionImpl reactionComponent) {
		// Once a failure is stored, further pushes are skipped so that the Throwable stays the
		// only element.
		if ( hasEvaluationFailed() )
			return;
		try {
			Map<DataSetId, CompareResultLib> result = getComparableENDFData( reactionComponent );
			evaluationStack.push(result);
		} catch (JanisConnectionException e) {
			evaluationFailed( e );
		} catch (CannotCompareException e) {
			evaluationFailed( e );
		}
	}


	/**
	 * NOP
	 */
	public void visitCombinationBegin() {
		// NOP
	}


	/**
	 * NOP
	 */
	public void visitCombinationEnd() {
		// NOP
	}


	/**
	 * A coefficient of 1 makes the combination left + right.
	 */
	public void visitSum() {
		visitSumDifferenceImpl( 1.0D );
	}


	/**
	 * A coefficient of -1 makes the combination left - right.
	 */
	public void visitDifference() {
		visitSumDifferenceImpl( -1.0D );
	}
	
	
	/**
	 * The right operand is popped first because it was pushed last; each dataset present on both
	 * sides gets the node 1*left + k*right. Datasets found on only one side, or whose operands are
	 * not functions, are dropped, so the pushed map can be empty and still counts as a result.
	 */
	private void visitSumDifferenceImpl(double k) {
		if ( hasEvaluationFailed() )
			return;
		@SuppressWarnings("unchecked")
		Map<DataSetId, CompareResultLib> endfDataMapRight = (Map<DataSetId, CompareResultLib>)evaluationStack.pop();
		@SuppressWarnings("unchecked")
		Map<DataSetId, CompareResultLib> endfDataMapLeft = (Map<DataSetId, CompareResultLib>)evaluationStack.pop();
		
		Map<DataSetId, CompareResultLib> result = new HashMap<DataSetId, CompareResultLib>();
		
		Set<DataSetId> commonDatasetIds = getCommonDatasetIds(endfDataMapLeft.keySet(), endfDataMapRight.keySet());
		for ( DataSetId datasetId : commonDatasetIds ) {
			// fixme : get and filter data types (both lefs and right are DataFunction for instance)
			CompareResultLib leftOperand = endfDataMapLeft.get(datasetId);
			CompareResultLib rightOperand = endfDataMapRight.get(datasetId);
			
			if ( leftOperand.isResultDataFunction() && rightOperand.isResultDataFunction() ) {
				DataFunctionLink leftLink = leftOperand.createLinkForResult();
				DataFunctionLink rightLink = rightOperand.createLinkForResult();
				// The node name is built from both short ids, for example "A - B" when k is -1,
				// and the coefficient array {1, k} matches the operand order.
				DataFunctionLinearCombination node = new DataFunctionLinearCombination(leftLink.getId().toShortString()+(k>0.0D?" + ":" - ")+rightLink.getId().toShortString(), 0.0D, new DataFunction[] { leftLink, rightLink }, new double[] { 1.0D, k }, true, 0.0D);
				// The combined node is placed under the left operand's result refs, so it takes
				// that operand's connection and dataset.
				AbsoluteRefs nodeRefs = new AbsoluteRefs(leftOperand.getResultRefs(), node.getDataId());
				CompareResultLibItem nodeItem = new CompareResultLibItem(nodeRefs, true, node);
				// The operands are kept with the new item, so the result carries the data it was
				// built from.
				CompareResultLib crl = new CompareResultLib(nodeItem, leftOperand, rightOperand);
				result.put( datasetId, crl );
			}
			else {
				logger.debug("EXFOR sum/diff with operands which are not functions");
			}
		}
		
		evaluationStack.push(result);
	}


	/**
	 * Same pop order and dataset filtering as sums, building left × right with a factor of 1.
	 */
	public void visitProduct() {
		if ( hasEvaluationFailed() )
			return;
		@SuppressWarnings("unchecked")
		Map<DataSetId, CompareResultLib> endfDataMapRight = (Map<DataSetId, CompareResultLib>)evaluationStack.pop();
		@SuppressWarnings("unchecked")
		Map<DataSetId, CompareResultLib> endfDataMapLeft = (Map<DataSetId, CompareResultLib>)evaluationStack.pop();
		
		Map<DataSetId, CompareResultLib> result = new HashMap<DataSetId, CompareResultLib>();
		
		Set<DataSetId> commonDatasetIds = getCommonDatasetIds(endfDataMapLeft.keySet(), endfDataMapRight.keySet());
		for ( DataSetId datasetId : commonDatasetIds ) {
			// fixme : get and filter data types (both lefs and right are DataFunction for instance)
			CompareResultLib leftOperand = endfDataMapLeft.get(datasetId);
			CompareResultLib rightOperand = endfDataMapRight.get(datasetId);
			
			if ( leftOperand.isResultDataFunction() && rightOperand.isResultDataFunction() ) {
				DataFunctionLink leftLink = leftOperand.createLinkForResult();
				DataFunctionLink rightLink = rightOperand.createLinkForResult();
				// The name reads "Product A * B" from the two operands' short ids.
				DataFunctionProduct node = new DataFunctionProduct("Product "+leftLink.getId().toShortString()+" * "+rightLink.getId().toShortString(), new DataFunction[] { leftLink, rightLink }, 1.0D);
				// As for sums, the product node is placed under the left operand's refs.
				AbsoluteRefs nodeRefs = new AbsoluteRefs(leftOperand.getResultRefs(), node.getDataId());
				CompareResultLibItem nodeItem = new CompareResultLibItem(nodeRefs, true, node);
				CompareResultLib crl = new CompareResultLib(nodeItem, leftOperand, rightOperand);
				result.put( datasetId, crl );
			}
			else {
				logger.debug("EXFOR product with operands which are not functions");
			}
		}
		
		evaluationStack.push(result);
	}


	/**
	 * Same pop order and dataset filtering as sums, building left / right; the left operand popped
	 * second is the numerator.
	 */
	public void visitRatio() {
		if ( hasEvaluationFailed() )
			return;
		@SuppressWarnings("unchecked")
		Map<DataSetId, CompareResultLib> endfDataMapRight = (Map<DataSetId, CompareResultLib>)evaluationStack.pop();
		@SuppressWarnings("unchecked")
		Map<DataSetId, CompareResultLib> endfDataMapLeft = (Map<DataSetId, CompareResultLib>)evaluationStack.pop();
		
		Map<DataSetId, CompareResultLib> result = new HashMap<DataSetId, CompareResultLib>();
		
		Set<DataSetId> commonDatasetIds = getCommonDatasetIds(endfDataMapLeft.keySet(), endfDataMapRight.keySet());
		for ( DataSetId datasetId : commonDatasetIds ) {
			// fixme : get and filter data types (both lefs and right are DataFunction for instance)
			CompareResultLib leftOperand = endfDataMapLeft.get(datasetId);
			CompareResultLib rightOperand = endfDataMapRight.get(datasetId);
			
			if ( leftOperand.isResultDataFunction() && rightOperand.isResultDataFunction() ) {
				DataFunctionLink leftLink = leftOperand.createLinkForResult();
				DataFunctionLink rightLink = rightOperand.createLinkForResult();
				// Numerator and denominator are passed in that order with a factor of 1, named
				// "Ratio A / B".
				DataFunctionRatio node = new DataFunctionRatio("Ratio "+leftLink.getId().toShortString()+" / "+rightLink.getId().toShortString(), leftLink, rightLink, 1.0D);
				AbsoluteRefs nodeRefs = new AbsoluteRefs(leftOperand.getResultRefs(), node.getDataId());
				CompareResultLibItem nodeItem = new CompareResultLibItem(nodeRefs, true, node);
				CompareResultLib crl = new CompareResultLib(nodeItem, leftOperand, rightOperand);
				result.put( datasetId, crl );
			}
			else {
				logger.debug("EXFOR ratio with operands which are not functions");
			}
		}
		
		evaluationStack.push(result);
	}


	/**
	 * Sets the failure state without checking for an earlier failure, replacing whatever is on the
	 * stack.
	 */
	public void visitRatioIndepVars() {
		evaluationFailed( new CannotCompareException( "EXFOR ratio with different independant variables", "not implemented" ) );
	}


	/**
	 * Like the other unsupported operators, this clears the stack and leaves this exception as the
	 * result.
	 */
	public void visitTautology() {
		evaluationFailed( new CannotCompareException( "EXFOR tautology", "not implemented" ) );
	}


	/**
	 * Sets the failure state unconditionally, so the entry method throws this exception.
	 */
	public void visitObsoleteOperator() {
		evaluationFailed( new CannotCompareException( "Obsolete EXFOR combination operator", "not implemented" ) );
	}

	
	/**
	 * Get the list os dataset ids present both in datasetIds1 and in datasetIds2 set.
	 * @param datasetIds1
	 * @param datasetIds2
	 * @return
	 */
	private Set<DataSetId> getCommonDatasetIds(Set<DataSetId> datasetIds1, Set<DataSetId> datasetIds2) {
		// Iterates the first set and keeps ids also in the second, in a new set; either set being
		// empty gives an empty result.
		Set<DataSetId> result = new HashSet<DataSetId>();
		for ( DataSetId datasetId : datasetIds1 ) {
			if ( datasetIds2.contains(datasetId) )
				result.add(datasetId);
		}		
		return result;
	}
	
	
	/** Get the list os dataset ids present in all 3 sets.
	 * @param datasetIds1
	 * @param datasetIds2
	 * @param datasetIds3
	 * @return
	 */
	private Set<DataSetId> getCommonDatasetIds(Set<DataSetId> datasetIds1, Set<DataSetId> datasetIds2, Set<DataSetId> datasetIds3) {
		// Intersects the second and third sets first, then intersects that with the first.
		return getCommonDatasetIds(datasetIds1, getCommonDatasetIds(datasetIds2, datasetIds3) );
	}
	
	
	/**
	 * Clearing first leaves the Throwable as the only element, which is the state
	 * hasEvaluationFailed and the entry methods test for.
	 */
	private void evaluationFailed(Throwable t) {
		evaluationStack.clear();
		evaluationStack.push(t);
	}

	
	/**
	 * A successful intermediate map on top is never a Throwable, so only the state written by
	 * evaluationFailed matches.
	 */
	private boolean hasEvaluationFailed() {
		return evaluationStack.size() == 1  &&  evaluationStack.peek() instanceof Throwable;
	}
	
	
	/**
	 * Walks every reference that matches endfRelRefs from its defined root part, with minimum and
	 * maximum depth both set to the length of the refs, and keeps only Data nodes; a later match
	 * with the same dataset overwrites an earlier one.
	 */
	private Map<DataSetId, Data> getENDFData(RelativesRefs endfRelRefs) throws JanisConnectionException {
		Map<DataSetId, Data> result = new HashMap<DataSetId, Data>();
		
		AbsoluteRefs startRefs = endfRelRefs.getDefinedRootPart();
		
		MatchingConnectionIterator connIt = new MatchingConnectionIterator(connections, startRefs, endfRelRefs.length(), endfRelRefs.length(), endfRelRefs);
	
		while ( connIt.hasNextRefs() ) {
			AbsoluteRefs absRefs = connIt.nextRefs();
			
			JanisNode node = connections.getJanisNode(absRefs);
			
			if ( node instanceof Data ) {
				result.put( absRefs.getDatasetId(), (Data)node );
			}
			else {
				logger.debug("Not a Data "+absRefs.toShortString());
			}
		}
		
		return result;
	}
	
	
	/**
	 * Get the {@link CompareResultLib} items of referenced data functions comparable to EXfor data.
	 * @param endfRelRefs
	 * @return a map : DataSetId -> CompareResultLib where data functions are instances of {@link DataFunction}.
	 * @throws JanisConnectionException
	 */
	@Deprecated
	private Map<DataSetId, CompareResultLib> getENDFDataFunctionSLOW(RelativesRefs endfRelRefs) throws JanisConnectionException {
		// Same walk over all matching refs as getENDFData, but each DataFunction found is wrapped
		// in a CompareResultLib keyed by dataset.
		Map<DataSetId, CompareResultLib> result = new HashMap<DataSetId, CompareResultLib>();
		
		AbsoluteRefs startRefs = endfRelRefs.getDefinedRootPart();
		
		MatchingConnectionIterator connIt = new MatchingConnectionIterator(connections, startRefs, endfRelRefs.length(), endfRelRefs.length(), endfRelRefs);
		
		while ( connIt.hasNextRefs() ) {
			AbsoluteRefs absRefs = connIt.nextRefs();
			
			// Hard coded restrictions about libraries
			if ( "FENDL 2.1 MG".equals(absRefs.getDatasetId().getName()) ) {
				continue;
			}
			if ( "ENDF/B-VI.8".equals(absRefs.getDatasetId().getName()) ) {
				continue;
			}
			
			JanisNode node = connections.getJanisNode(absRefs);
			
			// The node is kept only when it is a DataFunction; anything else is logged and left
			// out.
			if ( node instanceof DataFunction ) {
				result.put( absRefs.getDatasetId(), new CompareResultLib(absRefs, false, (Data)node) );
			}
			else {
				logger.debug("Not a DataFunction"+absRefs.toShortString());
			}
		}
		
		return result;
	}
	
	
	/**
	 * Get the {@link CompareResultLib} items of referenced data functions comparable to EXfor data.
	 * @param endfRelRefs
	 * @return a map : DataSetId -> CompareResultLib where data functions are instances of {@link DataFunction}.
	 * @throws JanisConnectionException
	 */
	private Map<DataSetId, CompareResultLib> getENDFDataFunction(RelativesRefs endfRelRefs) throws JanisConnectionException {
		// Instead of walking every match, this lists, per connection, the dataset children of the
		// datatype node and probes the exact reference for each dataset, so only nodes that exist
		// are read; a dataset found on a later connection overwrites the earlier entry.
		Map<DataSetId, CompareResultLib> result = new HashMap<DataSetId, CompareResultLib>();
		
		Set<JanisConnectionId> connIds = connections.getConnectionsIds();
		for ( JanisConnectionId connId : connIds ) {
			
			AbsoluteRefs baseRefs = new AbsoluteRefs(connId);
			
			AbsoluteRefs datatypeRefs = new AbsoluteRefs(baseRefs,endfRelRefs.getDatatypeId());
			
			// Children of the datatype node are the datasets of that connection; each is tried in
			// turn.
			JanisIdSet datasetIds = connections.getChildren(datatypeRefs);
			
			for ( JanisId id : datasetIds ) {
				// The cast relies on every child of a datatype node being a DataSetId.
				DataSetId datasetId = (DataSetId)id;
				
				// Each dataset gets its own RelativesRefs built from endfRelRefs with the dataset
				// id set, which is then made absolute on this connection.
				RelativesRefs comparableRelRefs = new RelativesRefs(endfRelRefs);
				comparableRelRefs.setDatasetId(datasetId);
				
				AbsoluteRefs comparableRefs = new AbsoluteRefs(connId, comparableRelRefs);
				// The presence test avoids reading a node the dataset does not have; absent
				// datasets are just left out of the map.
				if ( connections.isJanisNodePresent(comparableRefs) ) {					
					// Any node found here is taken as Data, not only functions, so callers check
					// isResultDataFunction before combining.
					Data data = (Data)connections.getJanisNode(comparableRefs);
					
					CompareResultLib crl = new CompareResultLib( data.getRefs(), false, data);
					result.put( datasetId, crl );
				}
			}
		}
			
		return result;
	}
	
	
	/**
	 * Entries of map1 win; an entry of map2 is added only for a dataset not yet present, and
	 * clashes are only logged.
	 */
	private Map<DataSetId, CompareResultLib> mergeENDFData(Map<DataSetId, CompareResultLib> map1, Map<DataSetId, CompareResultLib> map2) throws JanisConnectionException {
		Map<DataSetId, CompareResultLib> result = new HashMap<DataSetId, CompareResultLib>();
		
		result.putAll(map1);
		
		for ( Map.Entry<DataSetId, CompareResultLib> entry : map2.entrySet() ) {
			DataSetId datasetId = entry.getKey();
			CompareResultLib data = entry.getValue();
			
			if ( ! result.containsKey(datasetId) ) {
				result.put( datasetId, data );
			}
			else {
				logger.debug("More than one ways");
			}
		}
		return result;
	}
	
	
	/**
	 * Argument order is precedence order: call sites pass MF9, MF10, then MF6, so for a dataset
	 * found in all three the MF9 result is kept.
	 */
	private Map<DataSetId, CompareResultLib> mergeENDFData(Map<DataSetId, CompareResultLib> map1, Map<DataSetId, CompareResultLib> map2, Map<DataSetId, CompareResultLib> map3) throws JanisConnectionException {
		Map<DataSetId, CompareResultLib> map12 = mergeENDFData( map1, map2 );
		return mergeENDFData( map12, map3 );
	}
	
	/**
	 * A null str gives false, since equals on each choice returns false for null; the choices must
	 * not be null.
	 */
	private static boolean strIn(String str, String[] choices) {
		for ( int i=0; i<choices.length; i++ ) {
			if ( choices[i].equals(str) )
				return true;
		}
		return false;
	}


	/**
	 * Converts the component's SF1 and SF2 into material and datatype, then branches on SF6 (the
	 * quantity) and within it on SF3, SF4 and SF8; every branch either returns a map, possibly
	 * empty, or throws CannotCompareException.
	 */
	private Map<DataSetId, CompareResultLib> getComparableENDFData(EXFOR_ReactionImpl reactionComponent) throws CannotCompareException, JanisConnectionException {
		// Absent SF fields come back as null, which is why comparisons below are written with the
		// literal first or through strIn.
		String sf1 = reactionComponent.getSF(1);
		String sf2 = reactionComponent.getSF(2);
		String sf3 = reactionComponent.getSF(3);
		String sf4 = reactionComponent.getSF(4);
		String sf5 = reactionComponent.getSF(5);
		String sf6 = reactionComponent.getSF(6);
		String sf7 = reactionComponent.getSF(7);
		String sf8 = reactionComponent.getSF(8);
		
		MaterialId materialId;
		try {
			// Conversion failures are rethrown with the EXFOR message type and detail kept.
			materialId = EXFOR_DatabaseIdConverter.SF1toMaterialId(dicProvider, sf1);
		} catch (EXFOR_Exception e) {
			throw new CannotCompareException(e);
		}
		
		DataTypeId datatypeId;
		try {
			datatypeId = EXFOR_DatabaseIdConverter.SF2toDatatypeId(dicProvider, sf2);
		}
		catch (EXFOR_Exception e) {
			throw new CannotCompareException(e);
		}
		
		// These two datatypes are rejected before any lookup.
		if ( datatypeId.equals(DataTypeId.RADIO)  ||  datatypeId.equals(DataTypeId.INTER_HEAVY) ) {
			throw new CannotCompareException("SF2 not supported", sf2);
		}
		
		// All three SIG forms follow the same path; the SF6 text itself is not looked at again.
		if ( strIn( sf6, new String[] { "SIG", "SIG/RAT", "SIG/SUM" } ) ) {
			// SF5 and SF7 must be absent, and SF8 may only be absent or one of the listed codes;
			// anything else reaches the "SF5/7/8" error below.
			if ( sf5==null  &&  sf7==null  &&  ( sf8==null  ||  strIn( sf8, new String[] { "RAW", "AV", "RAW/AV", "AV/RAW", "MXW", "FIS" } ) ) ) {
				// The averaging codes of SF8 are rejected here, so only null, "RAW", "MXW" and
				// "FIS" go on.
				if ( (sf8!=null)  &&  strIn(sf8, new String[] { "AV", "RAW/AV", "AV/RAW" })  ) {
					throw new CannotCompareException("SF8=AV not implemented (Average)", sf8);
				}
				else {
					// "RAW" and a missing SF8 both keep NONE, so no averaging is applied to such
					// data.
					Computation computationCode = Computation.NONE;
					if ( "MXW".equals(sf8) )
						computationCode = Computation.MAXWELLIAN_AVERAGE;
					else if ( "FIS".equals(sf8) )
						computationCode = Computation.FISSION_NEUTRON_SPECTRUM_AVERAGE;
					
					// SF3
					if ( sf4==null  &&  "TOT".equals(sf3) ) {
						// MT 1 : total					
						return getMF3CrossSection(datatypeId, materialId, 1, computationCode);
					}
					else if ( "EL".equals(sf3)  &&  ( sf4==null  ||  sf1.equals(sf4) ) ) {
						// MT 2 : elastic
						return getMF3CrossSection(datatypeId, materialId, 2, computationCode);
					}
					else if ( sf4==null  &&  "NON".equals(sf3) ) {
						// MT 3 : non-elastic
						return getMF3CrossSection(datatypeId, materialId, 3, computationCode);
					}
					else if ( "N".equals(sf2)  &&  "INL".equals(sf3) ) {
						// MT 4 (or production cross-section) : inelastic
						if ( sf4==null  || sf1.equals(sf4) ) {
							// MT 4 : inelastic
							return getMF3CrossSection(datatypeId, materialId, 4, computationCode);
						}
						else {
							// Try to get production cross-section in ENDF
							return mergeENDFData(getMF9ProductionCrossSection(datatypeId, materialId, reactionComponent.getProductMaterialId(), 4, computationCode),
												 getMF10ProductionCrossSection(datatypeId, materialId, reactionComponent.getProductMaterialId(), 4, computationCode),
												 getMF6ProductionCrossSection(datatypeId, materialId, reactionComponent.getProductMaterialId(), 4, computationCode) );
						}
					}
					else if ( !"N".equals(sf2)  &&  "N".equals(sf3) ) {
						// When SF2 is not "N" and SF3 is "N", reaction number 4 is used as well;
						// this test comes after the INL test, so an SF2 of "N" never reaches it.
						return getMF3CrossSection(datatypeId, materialId, 4, computationCode);
					}
					else if ( sf4==null  &&  "F".equals(sf3) ) {
						// MT 18 : fission
						return getMF3CrossSection(datatypeId, materialId, 18, computationCode);
					}
					else if ( sf4==null  &&  "ABS".equals(sf3) ) {
						// Reaction number 27 is listed in sumMTs, so the result is rebuilt as a
						// sum of several reaction numbers.
						return getMF3CrossSection(datatypeId, materialId, 27, computationCode);
					}
					else {
						// try simple MT
						// ie. 2N, N+D, G, A, P, N+P...
						Integer simpleMT;
						// A code found in simpleMTs yields its reaction number; for example SF3
						// "2N" gives 16.
						if ( (simpleMT=simpleMTs.get(sf3)) != null ) {
							int mt = simpleMT.intValue();
							// With no product, or with the product the reaction leads to, the
							// plain cross section is used; otherwise the product's production
							// cross section is sought in MF9, MF10 and MF6 and merged.
							if ( isExpectedProduct(reactionComponent) ) {
								return getMF3CrossSection(datatypeId, materialId, mt, computationCode);
							}
							else {
								return mergeENDFData(getMF9ProductionCrossSection(datatypeId, materialId, reactionComponent.getProductMaterialId(), mt, computationCode),
													 getMF10ProductionCrossSection(datatypeId, materialId, reactionComponent.getProductMaterialId(), mt, computationCode),
													 getMF6ProductionCrossSection(datatypeId, materialId, reactionComponent.getProductMaterialId(), mt, computationCode) );
							}
						}
						else if ( sf4 != null  &&  "X".equals(sf3) ) {
							// MT 5 : production cross-section
							return mergeENDFData(getMF9ProductionCrossSection(datatypeId, materialId, reactionComponent.getProductMaterialId(), 5, computationCode),
												 getMF10ProductionCrossSection(datatypeId, materialId, reactionComponent.getProductMaterialId(), 5, computationCode),
												 getMF6ProductionCrossSection(datatypeId, materialId, reactionComponent.getProductMaterialId(), 5, computationCode) );
						}
						else {
							// The detail echoes SF3 and SF4, so SF3 "XYZ" with no SF4 gives
							// "*(*,XYZ)".
							throw new CannotCompareException("SF6=SIG, SF3/SF4 not supported", "*(*,"+sf3+")"+(sf4==null?"":sf4));							
						}
					}
				}
			}
			else {
				// The detail lists SF5 to SF8 with missing fields left empty, for example
				// "*(*,*)*,,SIG,,AV" for SF6 "SIG" and SF8 "AV".
				throw new CannotCompareException("SF6=SIG, SF5/7/8 not supported", "*(*,*)*,"+(sf5==null?"":sf5)+","+sf6+","+(sf7==null?"":sf7)+","+(sf8==null?"":sf8));
			}
		}
		else if ( "DA".equals(sf6) ) {
			// Only a missing SF8 or "RAW" is accepted here, so angular data is never averaged.
			if ( sf5==null  &&  sf7==null  &&  ( sf8==null  ||  "RAW".equals(sf8) ) ) {
				// SF3
				if ( "EL".equals(sf3) ) {
					// Each recognised SF3 is mapped to a reaction number and looked up as a
					// computed angular differential cross section.
					return getMF4AngDiffCs(datatypeId, materialId, 2);
				}
				else if ( "NON".equals(sf3) ) {
					return getMF4AngDiffCs(datatypeId, materialId, 3);
				}
				else if ( "N".equals(sf2)  &&  "INL".equals(sf3) ) {
					return getMF4AngDiffCs(datatypeId, materialId, 4);
				}
				else if ( !"N".equals(sf2)  &&  "N".equals(sf3) ) {
					return getMF4AngDiffCs(datatypeId, materialId, 4);
				}
				else if ( sf4==null  &&  "F".equals(sf3) ) {
					return getMF4AngDiffCs(datatypeId, materialId, 18);
				}
				else {
					// try simple MT
					// ie. 2N, N+D, N+P, 2N+2A...
					Integer simpleMT;
					// An SF3 not tested above, such as "TOT", goes through simpleMTs and ends in
					// an error when it is not found there.
					if ( (simpleMT=simpleMTs.get(sf3)) != null ) {
						if ( isExpectedProduct(reactionComponent) ) {
							int mt = simpleMT.intValue();
							return getMF4AngDiffCs(datatypeId, materialId, mt);
						}
						else {
							// Unlike SIG, a product other than the expected one has no production
							// fallback here and is rejected.
							throw new CannotCompareException("SF6=DA, SF4 not supported", "*(*,"+sf3+")"+(sf4==null?"":sf4));													
						}
					}
					else {
						throw new CannotCompareException("SF6=DA, SF3/SF4 not supported", "*(*,"+sf3+")"+(sf4==null?"":sf4));						
					}
				}
			}
			else {
				throw new CannotCompareException("SF6=DA, SF4/5/7/8 not supported", "*(*,*)*,"+(sf5==null?"":sf5)+","+sf6+","+(sf7==null?"":sf7)+","+(sf8==null?"":sf8));
			}
		}
		else if ( "ALF".equals(sf6) ) {
			// SF4 must also be absent here, and "FIS" is not in the allowed SF8 list, so alpha can
			// only be left plain or Maxwellian-averaged.
			if ( sf4==null  && sf5==null  &&  sf7==null  &&  ( sf8==null  ||  strIn( sf8, new String[] { "AV", "MXW" } ) ) ) {
				if ( (sf8!=null)  &&  strIn(sf8, new String[] { "AV" })  ) {
					throw new CannotCompareException("SF8=AV not implemented (Average)", sf8);
				}
				else {					
					// SF3
					if ( "ABS".equals(sf3) ) {
						// "MXW" selects the Maxwellian average; with SF8 absent NONE is kept.
						Computation computationCode = Computation.NONE;
						if ( "MXW".equals(sf8) )
							computationCode = Computation.MAXWELLIAN_AVERAGE;
						// The ratio of reaction 102 to reaction 18 is built per dataset and then
						// averaged if requested.
						return getMF3AlphaRatio(datatypeId, materialId, computationCode);
					}
					else {
						throw new CannotCompareException("SF6=ALF, SF3 not supported", sf3);
					}
				}
			}
			else {
				throw new CannotCompareException("SF6=ALF, SF4/5/7/8 not supported", "*(*,*)"+(sf4==null?"":sf4)+","+(sf5==null?"":sf5)+","+sf6+","+(sf7==null?"":sf7)+","+(sf8==null?"":sf8));
			}
		}
		else if ( "ETA".equals(sf6) ) {
			// Same guard as ALF: no SF4, SF5 or SF7, and SF8 only absent, "AV" or "MXW".
			if ( sf4==null  && sf5==null  &&  sf7==null  &&  ( sf8==null  ||  strIn( sf8, new String[] { "AV", "MXW" } ) ) ) {
				if ( (sf8!=null)  &&  strIn(sf8, new String[] { "AV" })  ) {
					throw new CannotCompareException("SF8=AV not implemented (Average)", sf8);
				}
				else {					
					// SF3
					if ( "ABS".equals(sf3) ) {
						Computation computationCode = Computation.NONE;
						if ( "MXW".equals(sf8) )
							computationCode = Computation.MAXWELLIAN_AVERAGE;
						// The eta combination is built per dataset and then averaged if requested.
						return getMF3EtaRatio(datatypeId, materialId, computationCode);
					}
					else {
						throw new CannotCompareException("SF6=ALF, SF3 not supported", sf3);
					}
				}
			}
			else {
				throw new CannotCompareException("SF6=ETA, SF4/5/7/8 not supported", "*(*,*)"+(sf4==null?"":sf4)+","+(sf5==null?"":sf5)+","+sf6+","+(sf7==null?"":sf7)+","+(sf8==null?"":sf8));
			}
		}	
		else {
			// Any other SF6, a missing one included, ends here with SF6 as the detail.
			throw new CannotCompareException("SF6 not supported", sf6);
		}
	}

	
	/**
	 * Check if the product of given {@link EXFOR_ReactionImpl} component, if any, is the expected one.
	 * @param component
	 * @return true if component has no explicit product specified (SF3 only) or if explicit expected product is present,
	 *         false if component has explict product and the expected product cannot be deduced or differs from the explicit one.
	 */
	private static boolean isExpectedProduct(EXFOR_ReactionImpl component) {
		// A target or product that is not isotopic is handled by the type checks below.
		MaterialId targetMatId = component.getTargetMaterialId();
		MaterialId productMatId = component.getProductMaterialId();
		
		// A reaction with no product needs no check and counts as expected.
		if ( productMatId == null ) {
			// No product, MF3 non state-specific reaction
			return true;
		}
		else {
			// The decision depends on the target's material type.
			switch ( targetMatId.getType() ) {
			// For a natural target the product is accepted only when SF4 is absent or names the
			// target itself.
			case MaterialId.NATURAL:
				// TODO test LIP & LISO State with element id
				if ( (component.getSF(4)==null) || targetMatId.equals(productMatId) )
					return true;
				else
					return false;
			// An isotopic target needs an isotopic product whose Z, A and state all match what the
			// reaction leads to.
			case MaterialId.ISOTOPIC:
				// isotope
				if ( productMatId.getType()!=MaterialId.ISOTOPIC ) {
					return false;
				}
				else {
					// When the expected product cannot be worked out, the product cannot be
					// confirmed and false is returned.
					if ( ! EXFOR_ReactionProduct.canDetermineExpectedProductZA(component) ) {
						return false;
					}
					else {
						int expectedProductZA = EXFOR_ReactionProduct.determineExpectedProductZA(component);
						// The ZA code packs Z as thousands and A as the remainder: 26056 splits
						// into Z 26 and A 56.
						int expectedProductZ = expectedProductZA / 1000;
						int expectedProductA = expectedProductZA % 1000;
						int productZ = ((IsotopeMaterialId)productMatId).getZ();
						int productA = ((IsotopeMaterialId)productMatId).getA();
						int productState = ((IsotopeMaterialId)productMatId).getState();
						// The state must equal the target's state, so a product in another state
						// is not expected even when Z and A match.
						return productZ==expectedProductZ  &&  productA==expectedProductA
								&&  productState == ((IsotopeMaterialId)targetMatId).getState();
					}
				}
			// Isomer codes, compounds and special materials never count as expected, which sends
			// SIG to the production lookups and DA to an error.
			case MaterialId.ISOMERECODES:
			case MaterialId.COMPOUND:
			case MaterialId.SPECIAL:
				return false;
			default:
				// Any other type constant raises this exception, which the callers do not catch.
				throw new IllegalStateException("Unexpected MaterialId type : "+productMatId);
			}
		}
	}


	/**
	 * Get the {@link CompareResultLib} items of all MF3 MTs sums in ENDFs libraries which are opened and consistant with the requested {@link MaterialId} MAT and MT.
	 * @param datatypeId
	 * @param targetMatId
	 * @param mt ENDF reaction number
	 * @return a map : DataSetId -> sum data.
	 * @throws JanisConnectionException
	 */
	private Map<DataSetId, CompareResultLib> getMF3CrossSection(DataTypeId datatypeId, MaterialId targetMatId, int mt, Computation computationCode) throws JanisConnectionException {		
		// The reference names the datatype, the CROSS category, the target, the reaction number
		// and the ENDF cross-section data in slot 0; the dataset is left open so that every
		// dataset is probed.
		RelativesRefs refs = new RelativesRefs();
		refs.setDatatypeId(datatypeId);
		refs.setCategoryId( CategoryId.CROSS );
		refs.setMaterialId(targetMatId);
		refs.setDatablockId( new ReactionId(mt) );
		refs.setDataId( 0, ENDF_CrossSection.ID );
		
		// Get data of requested MT
		Map<DataSetId, CompareResultLib> result = this.getENDFDataFunction(refs);

		// If needed, (re)make a sum of data of several MTs
		int[] mtsToSum = sumMTs.get(mt);
		// For a reaction listed in sumMTs a sum is built for each dataset and put over any
		// directly stored value, so the sum always wins.
		if ( mtsToSum != null ) {
			
			// One map per summed reaction number, in the order of the sumMTs array.
			List<Map<DataSetId, CompareResultLib>> functionsToSum = new ArrayList<Map<DataSetId, CompareResultLib>>(mtsToSum.length);
			for ( int mtToSum  : mtsToSum ) {
				// The operand references differ from the main one only in their reaction number.
				RelativesRefs relRefsOperand = new RelativesRefs(refs);
				relRefsOperand.setDatablockId( new ReactionId(mtToSum) );
				Map<DataSetId, CompareResultLib> fns = this.getENDFDataFunction(relRefsOperand);
				functionsToSum.add(fns);
			}
			
			// Group by dataset id
			Set<DataSetId> datasetIds = new HashSet<DataSetId>();
			for ( Map<DataSetId, CompareResultLib> map : functionsToSum ) {
				datasetIds.addAll( map.keySet() );
			}
			
			for ( DataSetId datasetId : datasetIds ) {
				List<CompareResultLib> operands = new ArrayList<CompareResultLib>();
				JanisConnectionId connId = null;
				for ( Map<DataSetId, CompareResultLib> map : functionsToSum ) {
					CompareResultLib crl = map.get(datasetId);
					
					// Operands that are missing or are not functions are left out of the sum.
					if ( crl!=null  &&  crl.isResultDataFunction() ) {
						operands.add( crl );
						
						// The sum is placed on the connection of its first operand, and all other
						// operands must come from that same connection.
						if ( connId == null )
							connId = crl.getResultRefs().getConnectionId();
						else if ( ! connId.equals(crl.getResultRefs().getConnectionId())  ) {
							// This exception ends the whole call, not just the current dataset.
							throw new JanisConnectionException("Several connections used to compute MT sum");
						}
					}
				}
				
				// Every operand has a coefficient of 1, so the result is a plain sum.
				double[] coeffs = new double[operands.size()];
				Arrays.fill(coeffs, 1.0D);
				
				DataFunctionLink[] operandsLinks = new DataFunctionLink[operands.size()];
				for ( int i=0; i<operandsLinks.length; i++ ) {
					operandsLinks[i] = operands.get(i).createLinkForResult();					
				}
				
				// The name is "MT" plus the requested number, for example "MT27".
				DataFunctionLinearCombination sum = new DataFunctionLinearCombination("MT"+mt, 0.0D, operandsLinks, coeffs, true, 0.0D); // fixme : ignoring xOperandIndex
				
				// The sum's references reuse the requested ones with this dataset set, made
				// absolute on the operands' connection.
				RelativesRefs relRefsSum = new RelativesRefs(refs);
				relRefsSum.setDatasetId(datasetId);
				
				AbsoluteRefs sumRefs = relRefsSum.computeAbsoluteRefs(new AbsoluteRefs(connId));
				
				CompareResultLibItem sumItem = new CompareResultLibItem(sumRefs, true, sum);
				
				CompareResultLib crl = new CompareResultLib(sumItem, operands);
				result.put(datasetId, crl);
			}
		}
		
		// Averaging is applied after summing, so it is the summed function that gets weighted.
		return computations(computationCode, result);
	}

	
	/**
	 * Reads the production data stored in slot 0 under the given reaction number; no averaging is
	 * applied here, since the caller averages after combining.
	 */
	private Map<DataSetId, CompareResultLib> getMF1NuBar(DataTypeId datatypeId, MaterialId targetMatId, int mt) throws JanisConnectionException {
		RelativesRefs refs = new RelativesRefs();
		refs.setDatatypeId(datatypeId);
		refs.setCategoryId( CategoryId.CROSS );
		refs.setMaterialId(targetMatId);
		refs.setDatablockId( new ReactionId(mt) );
		refs.setDataId( 0, NeutronProductionData.ID );
		
		return getENDFDataFunction(refs);
	}
	
	
	/**
	 * Multiplies, per dataset, the plain cross section of the reaction by the activation yield
	 * stored for the requested product.
	 */
	private Map<DataSetId, CompareResultLib> getMF9ProductionCrossSection(DataTypeId datatypeId, MaterialId targetMatId, MaterialId productMatId, int mt, Computation computationCode) throws JanisConnectionException {
		// + MF 3 xs
		// fixme : acceptable to combine MF3 and MF9 ? Add trace ?
		RelativesRefs mf9Refs = new RelativesRefs();
		mf9Refs.setDatatypeId(datatypeId);
		mf9Refs.setCategoryId( CategoryId.CROSS );
		mf9Refs.setMaterialId(targetMatId);
		mf9Refs.setDatablockId( new ReactionId(mt) );
		// Slot 0 is the activation products node and slot 1 the yield for this product material.
		mf9Refs.setDataId(0, ActivationProductsNode.ID);
		mf9Refs.setDataId(1, new ActivationYield.Id(productMatId) );
		Map<DataSetId, CompareResultLib> mf9Map = getENDFDataFunction(mf9Refs);
		
		// The cross section is fetched without averaging, so that the requested average is applied
		// once, to the product.
		Map<DataSetId, CompareResultLib> mf3Map = getMF3CrossSection(datatypeId, targetMatId, mt, Computation.NONE); 
		
		// Only datasets that have both the yield and the cross section give a result.
		Set<DataSetId> datasetIds = getCommonDatasetIds(mf9Map.keySet(), mf3Map.keySet());
		
		Map<DataSetId, CompareResultLib> result = new HashMap<DataSetId, CompareResultLib>();
		for ( DataSetId datasetId : datasetIds ) {
			CompareResultLib mf3Data = mf3Map.get(datasetId);
			CompareResultLib mf9Data = mf9Map.get(datasetId);
			
			if ( mf3Data.isResultDataFunction()  &&  mf9Data.isResultDataFunction() ) {
				DataFunctionLink mf3Link = mf3Data.createLinkForResult();
				DataFunctionLink mf9Link = mf9Data.createLinkForResult();
				// Cross section and yield are both passed as links into a product node with a
				// factor of 1.
				DataFunction product = new DataFunctionProduct("MF3xMF9", new DataFunction[] { mf3Link, mf9Link }, 1.0D );
				
				// The product node is placed under the yield's refs, so it takes that dataset and
				// connection.
				AbsoluteRefs productRefs = new AbsoluteRefs(mf9Data.getResultRefs(), product.getDataId());
				CompareResultLibItem productItem = new CompareResultLibItem(productRefs, true, product);
				CompareResultLib crl = new CompareResultLib( productItem, mf3Data, mf9Data );
				result.put(datasetId, crl);
			}
		}
		
		return computations(computationCode, result);
	}

	
	/**
	 * Reads the activation cross section stored for the product under the activation products
	 * node; it is used directly, without multiplication.
	 */
	private Map<DataSetId, CompareResultLib> getMF10ProductionCrossSection(DataTypeId datatypeId, MaterialId targetMatId, MaterialId productMatId, int mt, Computation computationCode) throws JanisConnectionException {
		RelativesRefs refs = new RelativesRefs();
		refs.setDatatypeId(datatypeId);
		refs.setCategoryId( CategoryId.CROSS );
		refs.setMaterialId(targetMatId);
		refs.setDatablockId( new ReactionId(mt) );
		refs.setDataId(0, ActivationProductsNode.ID);
		refs.setDataId(1, new ActivationCrossSection.Id(productMatId));
		
		Map<DataSetId, CompareResultLib> result = getENDFDataFunction(refs);
		
		return computations(computationCode, result);
	}
	
	
	/**
	 * Only isotopic products can be looked up here; any other product gives an empty map and
	 * leaves the result to MF9 and MF10.
	 */
	private Map<DataSetId, CompareResultLib> getMF6ProductionCrossSection(DataTypeId datatypeId, MaterialId targetMatId, MaterialId productMatId, int mt, Computation computationCode) throws JanisConnectionException {
		if ( ! (productMatId instanceof IsotopeMaterialId) ) {
			return Collections.emptyMap();
		}
		else {
			IsotopeMaterialId isotopeProductMatId = (IsotopeMaterialId) productMatId;
			
			// The product is addressed by its ZA code, 1000*Z + A, so Z 26 and A 56 give 26056.
			BigDecimal productZA = new BigDecimal(1000*isotopeProductMatId.getZ()+isotopeProductMatId.getA());
			int productLIP = isotopeProductMatId.getState();
			
			RelativesRefs refs = new RelativesRefs();
			refs.setDatatypeId(datatypeId);
			// This lookup uses the energy-angle category, reading the computed production cross
			// section under the product's distribution.
			refs.setCategoryId( CategoryId.ENERGYANGLE );
			refs.setMaterialId(targetMatId);
			refs.setDatablockId( new ReactionId(mt) );
			refs.setDataId(0, new ProductEnergyAngleDistribution.Id(productZA, productLIP, 0));
			refs.setDataId(1, new DataFunctionComputed.Id("Production cross section"));
			
			Map<DataSetId, CompareResultLib> result = getENDFDataFunction(refs);

			return computations(computationCode, result);
		}
	}
	
	
	/**
	 * Reads the computed angular differential cross section of the reaction; there is no averaging
	 * parameter, so DA data is never weighted.
	 */
	private Map<DataSetId, CompareResultLib> getMF4AngDiffCs(DataTypeId datatypeId, MaterialId targetMatId, int mt) throws JanisConnectionException {
		RelativesRefs refs = new RelativesRefs();
		refs.setDatatypeId(datatypeId);
		refs.setCategoryId( CategoryId.ANGULAR );
		refs.setMaterialId(targetMatId);
		refs.setDatablockId( new ReactionId(mt) );
		refs.setDataId( 0, new DataFunctionComputed.Id("Angular differential cross-section") );
		
		return getENDFDataFunction( refs );
	}
	
	
	/**
	 * Builds alpha as reaction 102 over reaction 18 per dataset that has both; the operands are
	 * fetched without averaging and the ratio is averaged at the end.
	 */
	private Map<DataSetId, CompareResultLib> getMF3AlphaRatio(DataTypeId datatypeId, MaterialId targetMatId, Computation computationCode) throws JanisConnectionException {
		Map<DataSetId, CompareResultLib> mt102Map = getMF3CrossSection( datatypeId, targetMatId, 102, Computation.NONE);
		Map<DataSetId, CompareResultLib> mt18Map = getMF3CrossSection( datatypeId, targetMatId, 18, Computation.NONE);
		
		Set<DataSetId> datasetIds = getCommonDatasetIds(mt102Map.keySet(), mt18Map.keySet());
		
		Map<DataSetId, CompareResultLib> result = new HashMap<DataSetId, CompareResultLib>();
		for ( DataSetId datasetId : datasetIds ) {
			CompareResultLib mt102Data = mt102Map.get(datasetId);
			CompareResultLib mt18Data = mt18Map.get(datasetId);
			
			if ( mt102Data.isResultDataFunction()  &&  mt18Data.isResultDataFunction() ) {
				DataFunctionLink mt102Link = mt102Data.createLinkForResult();
				DataFunctionLink mt18Link = mt18Data.createLinkForResult();
				DataFunction alpha = new DataFunctionRatio("Alpha", mt102Link, mt18Link, 1.0D );
				
				// The ratio is placed under the reaction 18 refs.
				AbsoluteRefs alphaRefs = new AbsoluteRefs(mt18Data.getResultRefs(), alpha.getDataId());
				CompareResultLibItem alphaItem = new CompareResultLibItem(alphaRefs, true, alpha);
				CompareResultLib crl = new CompareResultLib( alphaItem, mt102Data, mt18Data );
				result.put(datasetId, crl);
			}
		}
		
		return computations(computationCode, result);
	}
	
	
	/**
	 * Builds eta per dataset as the production data of reaction 452 times the ratio of reaction 18
	 * to reaction 27, where 27 is itself a sum.
	 */
	private Map<DataSetId, CompareResultLib> getMF3EtaRatio(DataTypeId datatypeId, MaterialId targetMatId, Computation computationCode) throws JanisConnectionException {
		Map<DataSetId, CompareResultLib> nubarMap = getMF1NuBar(datatypeId, targetMatId, 452);
		Map<DataSetId, CompareResultLib> fisMap = getMF3CrossSection( datatypeId, targetMatId, 18, Computation.NONE);
		Map<DataSetId, CompareResultLib> absMap = getMF3CrossSection( datatypeId, targetMatId, 27, Computation.NONE);
		
		// Only datasets that have all three quantities give a result.
		Set<DataSetId> datasetIds = getCommonDatasetIds(nubarMap.keySet(), fisMap.keySet(), absMap.keySet());
		
		Map<DataSetId, CompareResultLib> result = new HashMap<DataSetId, CompareResultLib>();
		for ( DataSetId datasetId : datasetIds ) {
			CompareResultLib nubarData = nubarMap.get(datasetId);
			CompareResultLib fisData = fisMap.get(datasetId);
			CompareResultLib absData = absMap.get(datasetId);
			
			if ( nubarData.isResultDataFunction()  &&  fisData.isResultDataFunction()  &&  absData.isResultDataFunction() ) {
				DataFunctionLink nubarLink = nubarData.createLinkForResult();
				DataFunctionLink fisLink = fisData.createLinkForResult();
				DataFunctionLink absLink = absData.createLinkForResult();
				
				// The fission over absorption ratio is built first, as an intermediate node.
				DataFunctionRatio fisOverAbs = new DataFunctionRatio("Fis/Abs", fisLink, absLink, 1.0D);
				
				AbsoluteRefs fisOverAbsRefs = new AbsoluteRefs(fisData.getResultRefs(), fisOverAbs.getDataId());
				// The intermediate ratio is wrapped so that a link to it can be made, like the
				// other operands.
				CompareResultLib fisOverAbsData = new CompareResultLib(fisOverAbsRefs, true, fisOverAbs); 
				DataFunctionLink fisOverAbsLink = fisOverAbsData.createLinkForResult();
				
				DataFunction eta = new DataFunctionProduct("Eta", new DataFunction[] { nubarLink, fisOverAbsLink }, 1.0D );
				
				AbsoluteRefs etaRefs = new AbsoluteRefs(fisData.getResultRefs(), eta.getDataId());
				CompareResultLibItem etaItem = new CompareResultLibItem(etaRefs, true, eta);
				// The intermediate ratio is kept as an operand next to the three source
				// quantities.
				CompareResultLib crl = new CompareResultLib( etaItem, fisOverAbsData, nubarData, fisData, absData );
				result.put(datasetId, crl);
			}
		}
		
		return computations(computationCode, result);
	}

	
	/**
	 * Returns the distinct values of one EXFOR variable, sorted; with no measured data, or when
	 * the variable is absent, the array is empty.
	 */
	private AbstractValue[] exforGetDistinctValuesOf(Variable variable) {
		if ( exforData == null  ||  ! exforData.getVariables().hasVariable(variable) ) {
			return new AbstractValue[0];
		}
		else {
			EXFOR_DataVariables variables = exforData.getVariables();
			Variable[] independantVariables = variables.getIndependantVariables();
			// The query is given the heading groups of all independent variables, in their table
			// order.
			EXFOR_DataVariables.HeadingsGroup[] headings = new EXFOR_DataVariables.HeadingsGroup[independantVariables.length];
			for ( int i=0; i<independantVariables.length; i++ ) {
				Variable v = independantVariables[i];
				EXFOR_DataVariables.HeadingsGroup hg = variables.getHeadingsGroupOfVariable(v);
				headings[i] = hg;
			}
			
			EXFOR_DataTableVariableValuesQuery query = new EXFOR_DataTableVariableValuesQuery(headings);
			// Then the heading group of the requested variable selects which column is read.
			query.setRequestedHeading( variables.getHeadingsGroupOfVariable(variable) );
			AbstractValue[] values = exforData.getDataTable().getDataXValues(query);
			
			// The sorted set removes repeats, so column values 1.0, 1.0 and 2.0 become the array
			// [1.0, 2.0].
			SortedSet<AbstractValue> distinctValues = new TreeSet<AbstractValue>();
			for ( int i=0; i<values.length; i++ ) {
				distinctValues.add( values[i] );
			}
			return distinctValues.toArray(new AbstractValue[0]);
		}
	}
	
	
	/**
	 * Gives a number only when the variable has exactly one distinct value that is not a range and
	 * whose unit is homogeneous with unit; every other case gives NaN.
	 */
	private double exforGetValueOf(Variable variable, Unit unit) {
		// Get value(s) of variable
		AbstractValue[] values = exforGetDistinctValuesOf( variable );
		if ( values.length > 0 ) {
			// Several distinct values, such as one per data row, give NaN, because one temperature
			// cannot be chosen.
			if ( values.length > 1 ) {
				logger.debug("More than one value for "+variable.getSymbol());
				return Double.NaN;
			}
			else {
				if ( values[0].isRange() ) {
					logger.debug("Range value for "+variable.getSymbol()+" : "+values[0]);
					return Double.NaN;
				}
				else {
					Value v = values[0].getValue();
					// A value whose unit is not homogeneous with the requested one is refused
					// rather than converted.
					if ( ! v.getUnit().isHomogeneous(unit) ) {
						logger.debug("Value not homogeneous to "+unit.getSymbol()+" for "+variable.getSymbol()+" : "+v);
						return Double.NaN;
					}
					else {
						// The value is always read in electronvolts, whatever unit was used for
						// the homogeneity check.
						return v.doubleValue(NuclearUnit.ELECTRONVOLT);
					}
				}
			}						
		}
		else {
			return Double.NaN;
		}
	}
	
	
	/**
	 * Tries headings in a fixed order and returns at the first hit: KT, then EN-MEAN (only when
	 * maxwellian is true), then EN-DUMMY; KT-K is only logged.
	 */
	private SpectrumTemperatureAndVariable getSpectrumTemperature(boolean maxwellian) {
		DicDataHeadingCodes dic = dicProvider.getDataHeadingCodes();
		
		// Try KT
		DataHeadingCode headingKt = dic.getDataHeadingCode("KT");
		Variable varKt = EXFOR_Variables.getVariable(headingKt);
		double kt = exforGetValueOf(varKt, NuclearUnit.ELECTRONVOLT);
		if ( ! Double.isNaN(kt) ) {
			return new SpectrumTemperatureAndVariable(varKt, kt);
		}
		
		// Check KT-K alone
		DataHeadingCode headingKtK = dic.getDataHeadingCode("KT-K");
		Variable varKtK = EXFOR_Variables.getVariable(headingKtK);
		double ktK = exforGetValueOf(varKtK, NuclearUnit.ELECTRONVOLT);
		// A KT-K value found here is never used as a temperature.
		if ( ! Double.isNaN(ktK) ) {
			logger.debug("KT-K not handled");
		}
		
		DataHeadingCode headingEnMean = dic.getDataHeadingCode("EN-MEAN");
		Variable varEnMean = EXFOR_Variables.getVariable(headingEnMean);
		double enMean = exforGetValueOf(varEnMean, NuclearUnit.ELECTRONVOLT);
		// The value is scaled by two thirds, so an EN-MEAN of 0.03 eV gives a temperature of 0.02
		// eV.
		if ( maxwellian  &&  !Double.isNaN(enMean) ) {
			// For Maxwellian the mean energy is 3kT/2 where kT is the temperature parameter
			return new SpectrumTemperatureAndVariable(varEnMean,  (2.0D/3.0D) * enMean);
		}
		
		// Check EN-DUMMY alone
		DataHeadingCode headingEnDummy = dic.getDataHeadingCode("EN-DUMMY");
		Variable varEnDummy = EXFOR_Variables.getVariable(headingEnDummy);
		double enDummy = exforGetValueOf(varEnDummy, NuclearUnit.ELECTRONVOLT);
		if ( ! Double.isNaN(enDummy) ) {
			return new SpectrumTemperatureAndVariable(varEnDummy, enDummy);
		}
		
		// Nothing usable was found; callers test temp for NaN and supply a default.
		return new SpectrumTemperatureAndVariable(null, Double.NaN);
	}
	
	
	/**
	 * Averages each function over the chosen spectrum; NONE returns the same map instance, and the
	 * other cases return a new map holding only the datasets that could be weighted.
	 */
	private Map<DataSetId, CompareResultLib> computations(Computation computationCode, Map<DataSetId, CompareResultLib> m) {
		if ( computationCode == Computation.NONE )
			return m;
		
		// Extract spectrum temperature
		SpectrumTemperatureAndVariable exforSpectrumTemperatureAndVariable=null;
		// The empty range is replaced in both spectrum cases before it is used.
		DoubleRange integrationRange = DoubleRange.EMPTY;
		
		SpectrumParameters<?> spectrumParams = null;
		String label = null;
		
		try {
			switch ( computationCode ) {
			case MAXWELLIAN_AVERAGE :
				// The Maxwellian average integrates from 1E-5 to 2E7.
				integrationRange = new DoubleRange(1E-5, 2E7);

				exforSpectrumTemperatureAndVariable = getSpectrumTemperature(true);
				
				if ( Double.isNaN(exforSpectrumTemperatureAndVariable.temp) ) {
					logger.debug("No spectrum temperature extracted from EXFOR, default to 23.5 meV");
					
					// The default temperature is attached to Variable.E, since no EXFOR variable
					// supplied it.
					exforSpectrumTemperatureAndVariable = new SpectrumTemperatureAndVariable(Variable.E, 0.0235D);
				}
				
				// These parameters may throw BadSpectrumException, which is caught below and
				// returns the input map unweighted.
				spectrumParams = new MaxwellSpectrumParameters(1.0D, exforSpectrumTemperatureAndVariable.temp );
				// The label shows the temperature, for example "Maxwellian average (θ=0.0235)".
				label = "Maxwellian average (θ="+Double.toString(exforSpectrumTemperatureAndVariable.temp)+")";
				break;
			case FISSION_NEUTRON_SPECTRUM_AVERAGE :
				// The fission-spectrum average integrates from 1E3 to 2E7.
				integrationRange = new DoubleRange( 1E3, 2E7 );

				// true is passed here too, so an EN-MEAN value is scaled by two thirds for the
				// fission case as well.
				exforSpectrumTemperatureAndVariable = getSpectrumTemperature(true);
				
				if ( Double.isNaN(exforSpectrumTemperatureAndVariable.temp) ) {
					logger.debug("No spectrum temperature extracted from EXFOR, default to 1.35 MeV");
					
					// The default temperature is attached to Variable.E, as in the Maxwellian
					// case.
					exforSpectrumTemperatureAndVariable = new SpectrumTemperatureAndVariable(Variable.E, 1.35E6);					
				}
				
				spectrumParams = new FissionSpectrumParameters( 1.0D, exforSpectrumTemperatureAndVariable.temp );
				label = "Fission spectrum average (θ="+Double.toString(exforSpectrumTemperatureAndVariable.temp)+")";
				break;				
			default :
				// NONE has already returned above, so only an enum constant added later would
				// reach this.
				throw new IllegalArgumentException("Unexpected computationCode : "+computationCode);
			}
		} catch (BadSpectrumException e) {
			logger.debug("Cannot weight : "+e);
			// When the spectrum is refused, the input map is returned whole, unlike per-dataset
			// failures, which drop that dataset.
			return m;
		}
		
		// Datasets that are not functions, have several x variables or fail to weight are left out
		// of this map.
		Map<DataSetId, CompareResultLib> result = new HashMap<DataSetId, CompareResultLib>();
		for ( Map.Entry<DataSetId, CompareResultLib> entry : m.entrySet() ) {
			DataSetId datasetId = entry.getKey();
			CompareResultLib crl = entry.getValue();
			
			// The class name is read before the function check so that it can appear in every
			// debug message.
			String dataClassStr = crl.getResult().getData().getClass().getName();
			
			if ( ! crl.isResultDataFunction() ) {
				logger.debug( "Cannot weight "+dataClassStr );
			}
			else {
				DataFunction dataFunction = crl.getResultDataFunction();
				Variable[] xVariables = dataFunction.getXVariables();
				
				switch ( computationCode ) {
				case MAXWELLIAN_AVERAGE:
				case FISSION_NEUTRON_SPECTRUM_AVERAGE:
					// Only functions of a single x variable can be averaged.
					if ( xVariables.length != 1 ) {
						logger.debug( "Cannot weight "+dataClassStr+" : "+xVariables.length+" variables" );
					}
					else {
						if ( exforSpectrumTemperatureAndVariable==null )
							continue;
						
						try {
							// One average group spanning the whole integration range is used, over
							// the function's x variable, with the EXFOR temperature variable and
							// the fixed precision.
							WeightingParameters weightingParams = new WeightingParameters(spectrumParams, new AverageGroupSet(integrationRange), xVariables[0], exforSpectrumTemperatureAndVariable.variable, WEIGHTING_PRECISION);
							WeightingDataNode wdn = Weighting.weigth(dataFunction, weightingParams, label, null);
							
							// Link on the weighting node
							AbsoluteRefs weightingRefs = new AbsoluteRefs(crl.getResultRefs(), wdn.getDataId());
							CompareResultLibItem weightingItem = new CompareResultLibItem(weightingRefs, true, wdn);
							
							// Link on the weighting node weighted data
							AbsoluteRefs weightedDataRefs = new AbsoluteRefs(weightingRefs, wdn.getWeightedData().getDataId());
							CompareResultLibItem weightedDataItem = new CompareResultLibItem(weightedDataRefs, true, wdn.getWeightedData());
							
							// The weighted data becomes the main item, with the weighting node and
							// the unweighted result kept as operands.
							CompareResultLib crlWeightedData = new CompareResultLib(weightedDataItem, new CompareResultLib(weightingItem), crl);
							
							result.put(datasetId, crlWeightedData);
						}
						catch (MissingOperandException e) {
							logger.debug("Cannot weight "+dataClassStr+" : "+e);
						} catch (NonConvergentIntegralException e) {
							logger.debug( "Cannot weight "+dataClassStr+" : "+e);
						} catch (BadGroupException e) {
							logger.debug( "Cannot weight "+dataClassStr+" : "+e);
						} catch (BadSpectrumException e) {
							logger.debug( "Cannot weight "+dataClassStr+" : "+e);
						} catch (InterruptedException e) {
							logger.debug( "Cannot weight "+dataClassStr+" : "+e);
						}
					}
					break;
				default:
					throw new IllegalArgumentException("Unexpected computationCode : "+computationCode);
				}
			}
		}
		
		return result;
	}

}

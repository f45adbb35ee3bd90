package org.brametro.janis.data.calculus;

import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.data.SingleVarFunctionAdapter;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.math.DoubleRange;
import org.brametro.math.JMath;
import org.brametro.tools.Stats;

/**
 * Numeric integration.
 */
public class Integral {
	private static final Logger logger = Logger.getLogger(Integral.class);
	
	public static final int METHOD_TRAPEZIUM = 1;
	public static final int METHOD_GAUS8     = 2;
	public static final int METHOD_DEBUG     = 3; // uses Gaus8 and check with METHOD_TRAPEZIUM
	public static final int DEFAULT_METHOD = METHOD_GAUS8;

	/**
	 * Relative precision 5e-5, i.e. 0.005%.
	 */
	public static final double DEFAULT_PRECISION = 50.0e-6;
	
	private Integral() {
		// nothing
	}
	
	/**
	 * Computes the integral of <tt>function</tt> in <tt>integrationRange</tt>
	 * using the trapezium method.
	 * <p>
	 * Returns NaN if <tt>integrationRange.isEmpty()</tt>
	 * <p>
	 * Returns 0 if <tt>integrationRange.isPoint()</tt>
	 * 
	 * @param precision Required relative precision for reaching convergence,
	 * e.g. 0.001 for 0.1%. The method stops the computation when 2 consecutive
	 * iterations are within the required precision.
	 * @throw NonConvergentIntegralException If no convergence is found after a
	 * given number of iterations.
	 * 
	 */
	protected static double trapeziumMethod(Function function, VariableValuesFunctionQuery query, DoubleRange integrationRange, double precision) throws NonConvergentIntegralException {
		long startTime = System.currentTimeMillis();		
		
		if(integrationRange.isPoint()) return 0.0;
		if(integrationRange.isEmpty()) return Double.NaN;
		
		Variable integrationVariable = query.getRequestedVariable();
		Variable[] functionVariables = function.getVariables();
		// Every variable other than the integration one takes its fixed value from the query.
		Parameters p = new Parameters(functionVariables);
		for (int i = 0; i < functionVariables.length; i++) {
			Variable v = functionVariables[i];
			if(!v.equals(integrationVariable)) {
				p.setValue(v, query.getFixedValue(v));
			}
		}
		
		int n = 1;
		double a = integrationRange.getMin();
		double b = integrationRange.getMax();
		double h = b-a;
		
		p.setValue(integrationVariable, a);
		double ya = function.getY(p);
		p.setValue(integrationVariable, b);
		double yb = function.getY(p);
		// Starting estimate: one trapezium over the whole range.
		double result = h*(ya+yb)/2.0;
		
		int nbIterations = 0;
		final int MAX_ITERATIONS = 20;
		double lastValue;
		do {
			lastValue = result;
			double toAdd = 0;
			double nextH = h/2.0;
			double x = a + nextH;
			// Each pass adds the midpoints of the current n intervals. Halving the old estimate
			// and adding h/2 times their sum gives the trapezium rule on 2n intervals. For n=1
			// this is h/4*(ya+yb) + h/2*y((a+b)/2).
			for(int i=0; i<n; i++) {
				p.setValue(integrationVariable, x);
				double ys = function.getY(p);
				toAdd += ys/2.0;
				x += h;
			}
			
			result = lastValue/2.0 + toAdd*h;
			
			n*=2;
			h=nextH;
			nbIterations++;
			
		} while (Math.abs(result/lastValue-1.0) >= precision && nbIterations <= MAX_ITERATIONS);
		
		// This is checked again because the loop may have stopped on the iteration cap rather than
		// on convergence.
		if(Math.abs(result/lastValue-1.0) >= precision) {
			throw new NonConvergentIntegralException(function, integrationRange, MAX_ITERATIONS);
		}
		
		long elapsedTime = System.currentTimeMillis()-startTime;
		if(logger.isDebugEnabled()) {
			logger.debug("trapeziumMethod : "+elapsedTime+"ms (nbIterations="+nbIterations+")");
		}
		
		return result;
	}

	public static double nonMonotonousFunction(SingleVarFunction function, DoubleRange integrationRange, int method, double precision) {
		// Convenience form: the query requests the function's only variable, and nothing is fixed.
		VariableValuesFunctionQuery query = new VariableValuesFunctionQuery(function.getVariables());
		query.setRequestedVariable(function.getVariables()[0]);
		
		return nonMonotonousFunction(function, query, integrationRange, method, precision);
	}	
	
	/**
	 * Computes the integral of <tt>function</tt> with the given method in <tt>integrationRange</tt>,
	 * taking local extrema and discontinuities into account
	 * <p>
	 * For each interval between points of <tt>xs</tt>, <tt>function</tt>
	 * must be monotonous.
	 * <p>
	 * Returns NaN if <tt>integrationRange.isEmpty()</tt>
	 * <p>
	 * Returns 0 if <tt>integrationRange.isPoint()</tt>
	 * <p>
	 * @throw NonConvergentIntegralException If no convergence is found after a
	 * given number of iteration.
	 */
	public static double nonMonotonousFunction(Function function, VariableValuesFunctionQuery query, DoubleRange integrationRange, int method, double precision) {
		long startTime = System.currentTimeMillis();		

		if(integrationRange.isPoint()) return 0.0;
		if(integrationRange.isEmpty()) return Double.NaN;
		
		// The range is first cut to where the function is defined. An empty result gives NaN even
		// when the requested range is not empty.
		DoubleRange definitionRange = function.getVariableRange(query);
		DoubleRange effectiveIntegrationRange = integrationRange.intersection(definitionRange);
		if(effectiveIntegrationRange.isPoint()) return 0.0;
		if(effectiveIntegrationRange.isEmpty()) return Double.NaN;
				
		double[] localExtrema = function.getLocalExtrema(query, effectiveIntegrationRange);
		double[] discontinuities = function.getDiscontinuities(query, effectiveIntegrationRange);
		
		// We add range bounds, local extrema,
		// discontinuities, and powers of ten
		// lying within the range
		double xMin = effectiveIntegrationRange.getMin();
		double xMax = effectiveIntegrationRange.getMax();
		// TreeSet keeps the split points sorted and drops exact duplicates.
		SortedSet<Double> tsXs = new TreeSet<Double>();
		tsXs.add(new Double(xMin));
		tsXs.add(new Double(xMax));
		for (int i = 0; i < localExtrema.length; i++) {
			if(effectiveIntegrationRange.isInRange(localExtrema[i])) {
				tsXs.add(new Double(localExtrema[i]));
			}
			else {
				// if this code is called, it probably means that:
				// - either the precision of findLocalExtrema has been exceeded by
				// the requested range, which is surely above the requested ranged bounds;
				// Anyway, the range's effective bounds should be very close to the requested
				// range's bounds.
				// This error can thus be safely ignored.
				// - either the getLocalExtrema() method did not take into account
				// the function's variable range.
				logger.error("nonMonotonousFunction : getLocalExtrema returned point not in specified range !");
			}
		}
		for (int i = 0; i < discontinuities.length; i++) {
            if(effectiveIntegrationRange.isInRange(discontinuities[i])) {
                tsXs.add(new Double(discontinuities[i]));
            }
            else {
				// if this code is called, it probably means that:
				// - either the precision of findDiscontinuities has been exceeded by
				// the requested range, which is surely above the requested ranged bounds;
				// Anyway, the range's effective bounds should be very close to the requested
				// range's bounds.
				// This error can thus be safely ignored.
				// - either the getDiscontinuities() method did not take into account
				// the function's variable range.
            	logger.error("nonMonotonousFunction : getDiscontinuities returned point not in specified range !");
            }
		}
		// Powers of ten are also split points. When xMin <= 0, they start six decades below the
		// top one. For example, xMin=3, xMax=500 gives 10 and 100, and xMin=0, xMax=500 gives
		// 10^-4..10^2.
		if(xMax > 0.0) {
			// adding 10^n points lying within the range
			int logMax = (int) Math.floor(JMath.log10(xMax));
			int logMin = xMin > 0.0 ? (int) Math.ceil(JMath.log10(xMin)) : logMax-6; 
			for (int log = logMin; log <= logMax; log++) {
				double d = JMath.pow10(log);
				if(effectiveIntegrationRange.isInRange(d)) {
					tsXs.add(new Double(d));
				}
			}
		}
		
		// creation of the array
		double[] xs = new double[tsXs.size()];
		int j=0;
		for(Double d : tsXs) {
			xs[j++] = d;
		}
		
		// xMin < xMax after the checks above, so this cannot fire unless the set lost a bound.
		if(xs.length < 2) {
			throw new IllegalStateException("nonMonotonousFunction : less than 2 points in integration bounds !");
		}
		
		boolean onlyNaNs = true;
		
		double[] integrals = new double[xs.length-1];
		
		// gaus8 takes its error values as one-element arrays. The same pair is shared by every
		// interval.
		double[] gausErr = new double[1];
		gausErr[0] = precision;
		int[] gausIErr = new int[1];
		SingleVarFunction function1Var = new SingleVarFunctionAdapter(function,query);
		
		for(int i=0; i<xs.length-1; i++) {
			// only integrates over non-empty intervals
			if(xs[i] < xs[i+1]) {
				double integral;
				switch (method) {
					case Integral.METHOD_DEBUG:
						double intTrapz = trapeziumMethod(function, query, new DoubleRange(xs[i], xs[i+1]), precision);
						double intGaus8 = IntegralGaus8.gaus8(function1Var, xs[i], xs[i+1], gausErr, gausIErr);
						// Debug mode logs when the trapezium/Gauss ratio exceeds 1.000001, but
						// always returns the Gauss result.
						if((!Double.isNaN(intTrapz) || !Double.isNaN(intGaus8)) && intTrapz != intGaus8 && intGaus8 != 0.0 && Math.abs(intTrapz/intGaus8) > 1.000001) {
							logger.error("intTrapz="+intTrapz+" intGaus8="+intGaus8);
						}
						integral = intGaus8;
						break;
					case Integral.METHOD_GAUS8:
						integral = IntegralGaus8.gaus8(function1Var, xs[i], xs[i+1], gausErr, gausIErr);
						break;
					case Integral.METHOD_TRAPEZIUM:
						integral = trapeziumMethod(function, query, new DoubleRange(xs[i], xs[i+1]), precision);
						break;
					
					default:
						throw new IllegalArgumentException("Unexpected method code : "+method);
				}
				integrals[i] = integral;
				
				if(Double.isNaN(integrals[i])) {
					logger.warn("Integral.getValue returns NaN for range ["+xs[i]+","+xs[i+1]+"]");
				}
				else {
					onlyNaNs = false;
				}
			}
			else {
				logger.warn("Duplicate X value : "+xs[i]);
			}
		}
		
		// NaN only when every interval gave NaN or no interval was integrated.
		double result = onlyNaNs ? Double.NaN : Stats.sum(integrals);
		
		long elapsedTime = System.currentTimeMillis()-startTime;
		if(logger.isDebugEnabled()) {
			logger.debug("nonMonotonousFunction : "+elapsedTime+"ms (xs.length="+xs.length+")");
		}
		
		return result;
	}
}
